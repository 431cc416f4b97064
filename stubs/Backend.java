// Stand-in for the app's backend (Authentification.aspx and getProfile.aspx), answering from the drivers in stubs/drivers.csv.
// Run from the project's root: java stubs/Backend.java [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
	static final String[] FIELDS = { "Firstname", "LastName", "Color", "LicensePlate", "Cell", "CarType" };
	static List<String> drivers;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		drivers = Files.readAllLines(Path.of("stubs", "drivers.csv"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
		System.out.println("backend stand-in on 127.0.0.1:" + port);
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
