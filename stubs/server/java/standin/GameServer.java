// A plain stand-in for the game's server, made for this project: it answers the app's requests from
// the made-up data in stubs/server/data and computes the few replies that depend on the request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on 127.0.0.1:80. Routes:
 * <ul>
 * <li>{@code .../<name>.cgi} and {@code .../<name>.php}: a JSON reply from {@code data/<name>_<season_id>_<gstory_id>.json},
 * {@code data/<name>_<gstory_id>.json}, {@code data/<name>_<season_id>.json} or {@code data/<name>.json} (the first that exists,
 * the ids taken from the request body), except the computed ones below; web pages ({@code view_*},
 * {@code transfer_playhistory}) from {@code data/pages/<name>.html} or {@code data/pages/generic.html}.</li>
 * <li>GET {@code /v3/ggl/<path>}: {@code data/files/<path>}; GET {@code /v3/common/img/download/ggl/<name>}:
 * {@code data/files/download/<name>}.</li>
 * </ul>
 * Anything else is 404.
 */
public class GameServer {

	/** System property naming the data directory; default {@code stubs/server/data} under the working directory. */
	public static final String DATA_DIR_PROPERTY = "standin.server.data";

	/** One request as received. */
	public record Request(String method, String path, String query, String body) {
	}

	/** Every request received since start, in order. Tests may read and clear it. */
	public static final List<Request> requests = new CopyOnWriteArrayList<>();

	/**
	 * Whether purchases count as paid. Off by default: every story then reads as not bought and the receipt
	 * finish gives nothing (give_status 0). Only tests may set it.
	 */
	public static volatile boolean paid = false;

	/**
	 * JSON replies a test puts in place of an endpoint's data, by endpoint name (e.g. {@code appli_get_status2}).
	 * Empty by default; only tests may fill it, and they clear it after.
	 */
	public static final Map<String, String> replies = new ConcurrentHashMap<>();

	/** Endpoints by name (as {@code appli_check_status}) that answer 503 instead. Only tests may fill it. */
	public static final Set<String> failing = ConcurrentHashMap.newKeySet();

	private static final Pattern PAYMENT_FLAG = Pattern.compile("(\"payment_flag\"\\s*:\\s*\")1\"");

	private static final Set<String> agreedUids = ConcurrentHashMap.newKeySet();
	private static final AtomicInteger userCount = new AtomicInteger();

	private static HttpServer server;
	private static ExecutorService executor;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-game-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", GameServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.stop(0);
		executor.shutdownNow();
		server = null;
		executor = null;
	}

	static Path dataDir() {
		return Paths.get(System.getProperty(DATA_DIR_PROPERTY, "stubs/server/data"));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));

			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.endsWith(".cgi") || name.endsWith(".php")) {
				name = name.substring(0, name.lastIndexOf('.'));
				if (failing.contains(name)) {
					send(exchange, 503, "text/plain", new byte[0]);
					return;
				}
				String json = jsonReply(name, body);
				if (json != null) {
					send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
				} else if (name.startsWith("view_") || name.equals("transfer_playhistory")) {
					Path page = dataDir().resolve("pages").resolve(name + ".html");
					if (!Files.exists(page)) {
						page = dataDir().resolve("pages").resolve("generic.html");
					}
					send(exchange, 200, "text/html; charset=UTF-8", Files.readAllBytes(page));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
				return;
			}

			Path file = null;
			if (path.startsWith("/v3/ggl/")) {
				file = dataDir().resolve("files").resolve(path.substring("/v3/ggl/".length()));
			} else if (path.startsWith("/v3/common/img/download/ggl/")) {
				file = dataDir().resolve("files/download").resolve(name);
			}
			if (file != null && Files.isRegularFile(file)) {
				send(exchange, 200, contentType(name), Files.readAllBytes(file));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	/** The JSON reply for an endpoint, or null when there is none. */
	private static String jsonReply(String name, String body) throws IOException {
		if (replies.containsKey(name)) {
			return replies.get(name);
		}
		String uid = field(body, "dlap_uid");
		switch (name) {
		case "transfer_user_id_create":
			// A new user id, unless the app sends one it already has.
			int n = userCount.incrementAndGet();
			if (uid.isEmpty()) {
				uid = String.format("U%07d", n);
			}
			return String.format("{\"data00\":{\"dlap_uid\":\"%s\",\"main_id\":\"M%07d\",\"sub_id\":\"S%07d\"}}", uid, n, n);
		case "appli_check_agreement":
			// 1 asks the app to show the policy dialogs, until appli_reg_agreement was posted for this uid.
			return "{\"agreement_flag\":\"" + (agreedUids.contains(uid) ? "0" : "1") + "\"}";
		case "appli_reg_agreement":
			agreedUids.add(uid);
			break;
		case "appli_user_play_check":
			// set_flag 0: start of a scenario; 1: its end. Every story here has one scenario, so each end is the last.
			if ("1".equals(field(body, "set_flag"))) {
				name = "appli_user_play_check_end";
			}
			break;
		case "comfirm_ggl_receipt_finish":
			return "{\"result\":\"1\",\"give_status\":\"" + (paid ? "1" : "0") + "\"}";
		default:
			break;
		}

		String season = field(body, "season_id");
		String story = field(body, "gstory_id");
		List<String> candidates = new ArrayList<>();
		if (!season.isEmpty() && !story.isEmpty()) {
			candidates.add(name + "_" + season + "_" + story);
		}
		if (!story.isEmpty()) {
			candidates.add(name + "_" + story);
		}
		if (!season.isEmpty()) {
			candidates.add(name + "_" + season);
		}
		candidates.add(name);
		for (String candidate : candidates) {
			Path file = dataDir().resolve(candidate + ".json");
			if (Files.isRegularFile(file)) {
				String json = Files.readString(file, StandardCharsets.UTF_8);
				return paid ? json : PAYMENT_FLAG.matcher(json).replaceAll("$10\"");
			}
		}
		return null;
	}

	/** A top-level value from a flat JSON or form body ("" when absent). */
	static String field(String body, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)").matcher(body);
		if (m.find()) {
			return m.group(1).trim();
		}
		m = Pattern.compile("(?:^|&)" + key + "=([^&]*)").matcher(body);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg")) {
			return "image/jpeg";
		} else if (name.endsWith(".ogg")) {
			return "audio/ogg";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		}
	}
}
