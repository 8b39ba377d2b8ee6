/*
 * Stand-in for the old Twitter REST API (v1), which is long gone: a small HTTP server on loopback
 * serving the paths and methods that com.ibm.twitter.api.methods uses, with statuses and direct
 * messages kept in memory. A user is known by the access token in the Authorization header
 * (token -> screen name, given at start); the signature is not checked. Every user follows every
 * other, so the friends timeline is the public one. Ids of statuses and messages start past the
 * int range, as Twitter's did. After a set number of requests by a user in a period, it answers
 * 400 until the reset time that account/rate_limit_status.json reports.
 *
 * Usage: TwitterServer PORT TOKEN=SCREEN_NAME... (150 requests an hour)
 */
package stubs.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings("unchecked")
public class TwitterServer {

	private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	private static final Pattern ID_PATH = Pattern.compile("/statuses/(show|destroy|user_timeline)/([^/]+)\\.json");

	private final HttpServer server;

	private final Map<String, String> users;

	private final List<String> names;

	private final List<JSONObject> statuses = new ArrayList<JSONObject>();

	private final List<JSONObject> messages = new ArrayList<JSONObject>();

	private long lastId = Integer.MAX_VALUE;

	private final int limit;

	private final long periodMillis;

	private final Map<String, long[]> windows = new HashMap<String, long[]>();

	public TwitterServer(int port, Map<String, String> users, int limit, int periodSeconds) throws IOException {
		this.users = users;
		this.names = new ArrayList<String>(users.values());
		this.limit = limit;
		this.periodMillis = periodSeconds * 1000L;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> users = new LinkedHashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			users.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		TwitterServer server = new TwitterServer(Integer.parseInt(args[0]), users, 150, 3600);
		System.out.println("Twitter API stand-in on http://127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object answer;
		Matcher token = TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		String user = token.find() ? users.get(URLDecoder.decode(token.group(1), StandardCharsets.UTF_8)) : null;
		String path = exchange.getRequestURI().getPath();
		long[] window = user == null ? null : window(user);
		if (user == null) {
			status = 401;
			answer = error("Could not authenticate you.");
		} else if (path.equals("/account/rate_limit_status.json")) {
			answer = new JSONObject();
			((JSONObject) answer).put("remaining_hits", limit - window[1]);
			((JSONObject) answer).put("reset_time_in_seconds", (window[0] + periodMillis - System.currentTimeMillis() + 999) / 1000);
		} else if (window[1] >= limit) {
			status = 400;
			answer = error("Rate limit exceeded.");
		} else {
			window[1]++;
			try {
				// Parameters are read only from the URL query string, so a POST that sends them as
				// a form-encoded body, which Twitter v1 accepted, arrives here with none.
				answer = route(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), user);
			} catch (IllegalArgumentException e) {
				answer = error(e.getMessage());
			}
			if (answer == null) {
				status = 404;
				answer = error("Not found: " + path);
			} else if (answer instanceof Map && ((Map<String, Object>) answer).containsKey("error")) {
				status = 403;
			}
		}
		String json = answer instanceof List ? JSONArray.toJSONString((List<Object>) answer) : JSONObject.toJSONString((Map<String, Object>) answer);
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private long[] window(String user) {
		long now = System.currentTimeMillis();
		long[] window = windows.get(user);
		if (window == null || now >= window[0] + periodMillis) {
			window = new long[] { now, 0 };
			windows.put(user, window);
		}
		return window;
	}

	private Object route(String method, String path, Map<String, String> query, String user) {
		Matcher id = ID_PATH.matcher(path);
		String key = method + " " + (id.matches() ? "/statuses/" + id.group(1) : path);
		switch (key) {
		case "GET /statuses/public_timeline.json":
		case "GET /statuses/friends_timeline.json":
			// Timelines here ignore since_id, count and page and return every matching status,
			// unlike Twitter v1, which honoured those parameters and gave 20 statuses by default.
			return select(statuses, 0, s -> true);
		case "GET /statuses/mentions.json":
			return select(statuses, 0, s -> ((String) s.get("text")).contains("@" + user));
		case "GET /statuses/user_timeline":
			// The path segment is matched only against a screen name here, whereas Twitter v1 also
			// accepted a numeric user id in that place.
			return select(statuses, 0, s -> id.group(2).equals(screenName(s, "user")));
		case "GET /statuses/show":
			return find(Long.parseLong(id.group(2)));
		case "DELETE /statuses/destroy":
			JSONObject doomed = find(Long.parseLong(id.group(2)));
			if (doomed != null && !user.equals(screenName(doomed, "user"))) {
				return error("You may not delete another user's status.");
			}
			statuses.remove(doomed);
			return doomed;
		case "POST /statuses/update.json":
			JSONObject status = message(query.get("status"));
			JSONObject repliedTo = query.containsKey("in_reply_to_status_id") ? find(Long.parseLong(query.get("in_reply_to_status_id"))) : null;
			status.put("in_reply_to_status_id", repliedTo == null ? null : repliedTo.get("id"));
			status.put("in_reply_to_user_id", repliedTo == null ? null : ((Map<String, Object>) repliedTo.get("user")).get("id"));
			status.put("user", user(user));
			statuses.add(0, status);
			return status;
		case "GET /direct_messages.json":
			long since = query.containsKey("since_id") ? Long.parseLong(query.get("since_id")) : 0;
			return select(messages, since, m -> user.equals(screenName(m, "recipient")));
		case "POST /direct_messages/new.json":
			if (!names.contains(query.get("user"))) {
				return error("There is no user " + query.get("user"));
			}
			JSONObject dm = message(query.get("text"));
			dm.put("sender", user(user));
			dm.put("recipient", user(query.get("user")));
			messages.add(0, dm);
			return dm;
		default:
			return null;
		}
	}

	private JSONObject message(String text) {
		if (text == null || text.isEmpty()) {
			throw new IllegalArgumentException("No text given.");
		}
		JSONObject message = new JSONObject();
		message.put("id", ++lastId);
		message.put("text", text);
		// Date.toString writes the zone as a name such as UTC, unlike Twitter's created_at, which
		// used a numeric offset such as +0000.
		message.put("created_at", new Date().toString());
		return message;
	}

	private JSONObject user(String screenName) {
		JSONObject user = new JSONObject();
		user.put("id", (long) names.indexOf(screenName) + 1);
		user.put("name", screenName);
		user.put("screen_name", screenName);
		return user;
	}

	private JSONObject find(long id) {
		for (JSONObject status : statuses) {
			if (status.get("id").equals(id)) {
				return status;
			}
		}
		return null;
	}

	/**
	 * The wanted messages newer than since, newest first.
	 */
	private static JSONArray select(List<JSONObject> list, long since, Predicate<JSONObject> wanted) {
		JSONArray result = new JSONArray();
		for (JSONObject message : list) {
			if ((Long) message.get("id") > since && wanted.test(message)) {
				result.add(message);
			}
		}
		return result;
	}

	private static Object screenName(JSONObject message, String userField) {
		return ((Map<String, Object>) message.get(userField)).get("screen_name");
	}

	private static JSONObject error(String message) {
		JSONObject error = new JSONObject();
		error.put("error", message);
		return error;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

}
