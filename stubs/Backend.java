// Stand-in for the app's backend (Authentification.aspx and getProfile.aspx), answering from the drivers in stubs/drivers.csv.
// It speaks HTTPS only, with a certificate for the app's host that it makes once in stubs/backend.p12 (password changeit),
// and takes the app's connections on the port as its HTTPS proxy, tunnelling each CONNECT to itself.
// Run from the project's root: java stubs/Backend.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
	static final String[] FIELDS = { "Firstname", "LastName", "Color", "LicensePlate", "Cell", "CarType" };
	static final String HOST = "www.app-backend.example";
	static final Path STORE = Path.of("stubs", "backend.p12");
	static List<String> drivers;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		drivers = Files.readAllLines(Path.of("stubs", "drivers.csv"));
		if (!Files.exists(STORE)) {
			new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keystore", STORE.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "backend",
					"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST)
					.inheritIO().start().waitFor();
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(STORE.toFile())) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/backend/onduty_android/Authentification.aspx", exchange -> {
			Map<String, String> form = form(exchange);
			String[] driver = find(1, form.get("login"));
			boolean match = driver != null && driver[2].equals(form.get("password"));
			answer(exchange, match ? "{\"success\":1,\"id\":" + driver[0] + "}" : "{\"success\":0}");
		});
		server.createContext("/backend/onduty_android/getProfile.aspx", exchange -> {
			String[] driver = find(0, form(exchange).get("id_user"));
			if (driver == null) {
				answer(exchange, "{\"success\":0}");
				return;
			}
			StringBuilder json = new StringBuilder("{\"success\":1");
			for (int i = 0; i < FIELDS.length; i++) {
				json.append(",\"").append(FIELDS[i]).append("\":\"")
						.append(driver[3 + i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			}
			answer(exchange, json.append('}').toString());
		});
		server.start();
		ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("backend stand-in on 127.0.0.1:" + port);
		while (true) {
			Socket client = proxy.accept();
			new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
		}
	}

	/** Answers the CONNECT request's head, then carries the bytes both ways between the client and the server. */
	static void tunnel(Socket client, int port) {
		try (client; Socket backend = new Socket("127.0.0.1", port)) {
			InputStream in = client.getInputStream();
			String head = "";
			while (!head.endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c == -1) {
					return;
				}
				head += (char) c;
			}
			if (!head.startsWith("CONNECT ")) {
				return;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = new Thread(() -> {
				try {
					in.transferTo(backend.getOutputStream());
					backend.shutdownOutput();
				} catch (IOException e) {
					// the other way closes the tunnel
				}
			});
			up.start();
			backend.getInputStream().transferTo(client.getOutputStream());
			up.join();
		} catch (IOException | InterruptedException e) {
			// the client or the server went away
		}
	}

	/** The driver whose column holds the value, or null. */
	static String[] find(int column, String value) {
		for (String line : drivers.subList(1, drivers.size())) {
			String[] driver = line.split(",", -1);
			if (driver[column].equals(value)) {
				return driver;
			}
		}
		return null;
	}

	/** The form-encoded fields of the request body. */
	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static void answer(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
