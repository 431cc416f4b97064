package com.ralbenor.onduty;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in of stubs/ on a free port, as the README does,
 * and points the proxy setting at it.
 */
public class StandInBackend extends ExternalResource {
	private Process server;

	@Override
	protected void before() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/Backend.java", "" + port).redirectErrorStream(true)
				.redirectOutput(new File("target/backend.log")).start();
		for (int tries = 0;; tries++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (tries == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@Override
	protected void after() {
		server.destroy();
	}
}
