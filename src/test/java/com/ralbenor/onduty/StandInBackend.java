/*
 * JUnit resource that runs Backend.java as a separate java process on a free local port and waits
 * until that port accepts connections. It then makes HttpsURLConnection trust the certificate in
 * backend.p12 and routes all HTTPS traffic through that port as a proxy. unreachable swaps the
 * proxy port for one step, and after kills the process.
 */
package com.ralbenor.onduty;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in of stubs/ on a free port, as the README does,
 * trusts its certificate and points the HTTPS proxy setting at it.
 */
public class StandInBackend extends ExternalResource {
	private Process server;

	@Override
	protected void before() throws Exception {
		int port;
		// The socket only picks a free port and is closed before the server binds it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/Backend.java", "" + port).redirectErrorStream(true)
				.redirectOutput(new File("target/backend.log")).start();
		// Retries every 100 ms for up to 301 attempts, about 30 seconds, and then rethrows the
		// last connection error. Backend.java creates backend.p12 before it opens this port, so
		// once a connection succeeds the file read below exists.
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
		// The certificate becomes the only trusted root of the default HTTPS socket factory, so
		// the app's HTTPS calls accept the server's certificate.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/backend.p12")) {
			store.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// With these properties HttpsURLConnection sends a CONNECT for the app's host to this
		// port, and Backend.java tunnels it to its HTTPS server.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + port);
	}

	/** Runs the step with the proxy pointed at a closed port. */
	public void unreachable(Runnable step) {
		String port = System.getProperty("https.proxyPort");
		// Nothing listens on port 1, so a connection made while this is set is refused and fails
		// with an IOException.
		System.setProperty("https.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("https.proxyPort", port);
		}
	}

	@Override
	protected void after() {
		server.destroy();
	}
}
