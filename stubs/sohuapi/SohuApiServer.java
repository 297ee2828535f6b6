// Stands in for the Sohu Weibo API server, which can't be had here. The sign-in form is not
// rebuilt: the first user given signs in.
package sohuapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class SohuApiServer implements HttpHandler {
	private static final String BYTES = "ISO-8859-1";
	private HttpServer server;
	/** screen_name by user id */
	private LinkedHashMap<String, String> users = new LinkedHashMap<String, String>();
	/** user id by token */
	private HashMap<String, String> tokens = new HashMap<String, String>();
	/**
	 * Posts and pictures live only in these in-memory maps, so they are lost on stop(), unlike the
	 * real service, which keeps them.
	 */
	private ArrayList<String> texts = new ArrayList<String>();
	private HashMap<String, byte[]> pictures = new HashMap<String, byte[]>();

	/** Starts on a loopback port (0: any free one) with users given as {id, screen_name}. */
	public SohuApiServer(int port, String[]... people) throws IOException {
		for (String[] p : people) {
			users.put(p[0], p[1]);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The text of a stored status. */
	public synchronized String text(Object id) {
		return texts.get(Integer.parseInt(String.valueOf(id)) - 1);
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		HashMap<String, String> query = form(ex.getRequestURI().getRawQuery());
		if (path.equals("/oauth2/authorize")) {
			// Only the presence of client_id is checked here, while a real OAuth2 provider also
			// rejects unknown client ids and redirect_uri values that were not registered.
			if (query.get("client_id") == null) {
				reply(ex, error("invalid_request", 400));
				return;
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, users.keySet().iterator().next());
			ex.getResponseHeaders().set("Location", query.get("redirect_uri") + "#access_token="
					+ token + "&expires_in=86400&refresh_token=" + UUID.randomUUID());
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		}
		if (path.startsWith("/pics/") && pictures.containsKey(path.substring(6))) {
			byte[] pic = pictures.get(path.substring(6));
			ex.sendResponseHeaders(200, pic.length);
			ex.getResponseBody().write(pic);
			ex.close();
			return;
		}

		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String me = auth == null ? null : tokens.get(auth.replaceFirst("^OAuth2 ", ""));
		if (me == null) {
			reply(ex, error("invalid_token", 401));
		} else if (path.equals("/users/show.json")) {
			reply(ex, user(me));
		} else if (path.matches("/users/show/.+\\.json")) {
			String id = path.substring(12, path.length() - 5);
			reply(ex, users.containsKey(id) ? user(id) : error("user not found", 404));
		} else if (path.equals("/statuses/update.json")) {
			String status = form(new String(ex.getRequestBody().readAllBytes(), BYTES)).get("status");
			reply(ex, status == null ? error("status is missing", 400) : status(status, null));
		} else if (path.equals("/statuses/upload.json")) {
			HashMap<String, String> parts = multipart(ex);
			String status = parts.get("status");
			String pic = parts.get("pic");
			if (status == null || pic == null) {
				reply(ex, error("status or pic is missing", 400));
			} else {
				reply(ex, status(URLDecoder.decode(status, "utf-8"), pic.getBytes(BYTES)));
			}
		} else {
			// Any path not handled above gets a 404 here, though the real API serves many more
			// endpoints than these.
			reply(ex, error("not found", 404));
		}
	}

	private HashMap<String, Object> user(String id) {
		return map("id", id, "screen_name", users.get(id));
	}

	private HashMap<String, Object> status(String text, byte[] pic) {
		texts.add(text);
		String id = String.valueOf(texts.size());
		HashMap<String, Object> status = map("id", id, "text", text);
		if (pic != null) {
			pictures.put(id, pic);
			status.put("original_pic", url() + "/pics/" + id);
		}
		return status;
	}

	private HashMap<String, Object> error(String error, int code) {
		return map("error", error, "code", code);
	}

	private HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int n = 0; n < pairs.length; n += 2) {
			map.put((String) pairs[n], pairs[n + 1]);
		}
		return map;
	}

	private void reply(HttpExchange ex, HashMap<String, Object> map) throws IOException {
		byte[] body = new JSONObject(map).toString().getBytes("utf-8");
		Object code = map.get("code");
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code == null ? 200 : (Integer) code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A query or form body, decoded. */
	private HashMap<String, String> form(String raw) throws IOException {
		HashMap<String, String> map = new HashMap<String, String>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "utf-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return map;
	}

	/** The parts of a multipart/form-data body by name, each as its raw bytes. */
	private HashMap<String, String> multipart(HttpExchange ex) throws IOException {
		HashMap<String, String> parts = new HashMap<String, String>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), BYTES);
		for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
			int end = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (end > 0 && name > 0 && name < end && part.endsWith("\r\n")) {
				parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
						part.substring(end + 4, part.length() - 2));
			}
		}
		return parts;
	}
}
