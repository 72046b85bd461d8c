/*
 * Stand-in for the app's REST server, which can't be had (see shared/server-contract.md): a small
 * HTTP server on 127.0.0.1 that answers the calls of com.valravel.service.I*Service, the upload
 * and the image and video URLs it hands out, all computed from in-memory state (Store) that each
 * start reads fresh from seed.json. Test code only; main() runs it on port 18080.
 */
package com.valravel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	public static final int DEFAULT_PORT = 18080;

	private static final List<String> SESSION_CALLS = Arrays.asList("auth/logout", "profile", "profile/wall",
			"profile/followersList", "profile/followingList", "profile/feedList", "articles/#/add-comments",
			"photos/#/add-comments", "photos/albums/browse", "photos/albums/create", "photos/albums/delete",
			"photos/albums/set-cover", "photos/upload");
	private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;

	private StubServer(HttpServer server, ExecutorService executor, Store store) {
		this.server = server;
		this.executor = executor;
		this.store = store;
	}

	/** Starts a server on 127.0.0.1:port with fresh state from the seed. */
	public static StubServer start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "stub-server");
				thread.setDaemon(true);
				return thread;
			});
			StubServer stub = new StubServer(server, executor,
					new Store("http://127.0.0.1:" + server.getAddress().getPort() + "/api"));
			server.createContext("/api/", stub::handle);
			server.setExecutor(executor);
			server.start();
			return stub;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Changes the app version the server announces, as a new release would (for tests). */
	public void setAppVersion(String version) {
		synchronized (store) {
			store.setAppVersion(version);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start(DEFAULT_PORT);
		System.out.println("Stub server: http://127.0.0.1:" + DEFAULT_PORT + "/api");
		Thread.currentThread().join();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String[] path = exchange.getRequestURI().getRawPath().substring("/api/".length()).split("/");
			for (int i = 0; i < path.length; i++)
				path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
			if (path[0].equals("images")) {
				image(exchange, path);
				return;
			}
			if (path[0].equals("files")) {
				send(exchange, 200, "video/mp4", Images.video());
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			addForm(exchange.getRequestURI().getRawQuery(), params);
			byte[] body = exchange.getRequestBody().readAllBytes();
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				Map<String, byte[]> parts = multipart(contentType, body);
				file = parts.remove("file");
				for (Map.Entry<String, byte[]> part : parts.entrySet())
					params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
			} else {
				addForm(new String(body, StandardCharsets.UTF_8), params);
			}
			JsonObject answer;
			synchronized (store) {
				answer = call(exchange, path, params, file);
			}
			send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
					(answer == null ? Store.fail("Unknown call") : answer).toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, 500, "application/json; charset=utf-8", Store.fail(e.toString()).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** Answers one API call, or null when there is no such call. */
	private JsonObject call(HttpExchange exchange, String[] path, Map<String, String> p, byte[] file) {
		String shape = shape(path);
		String token = token(exchange, p);
		Integer me = token == null ? null : store.sessions.get(token);
		if (me == null && SESSION_CALLS.contains(shape)) {
			JsonObject o = Store.fail("Please log in");
			if (shape.startsWith("profile/"))
				o.add("items", new JsonArray());
			if (shape.equals("photos/albums/browse"))
				o.add("albums", new JsonArray());
			return o;
		}
		int page = Math.max(1, integer(p.get("p"), 1));
		switch (shape) {
		case "app/version":
			return store.version();
		case "auth/login":
			JsonObject login = store.login(p.get("email"), p.get("password"));
			if (login.has("token"))
				exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + login.get("token").getAsString() + "; Path=/");
			return login;
		case "auth/logout":
			store.sessions.remove(token);
			return Store.ok();
		case "auth/join":
			return store.join(p.get("login"), p.get("email"), p.get("password"));
		case "profile":
			return store.profile(me);
		case "profile/wall":
			return store.wall(me, page);
		case "profile/feedList":
			return store.feed(me, page);
		case "profile/followersList":
			return store.users(store.followers(me), page);
		case "profile/followingList":
			return store.users(store.following(me), page);
		case "series/browse":
			return store.series();
		case "articles/browse/*":
			return store.articles(path[2], p.get("q"), page);
		case "articles/#":
			return store.article(integer(path[1], 0));
		case "articles/#/comments":
			return store.comments(Store.COMMENT_ARTICLE, integer(path[1], 0), p.containsKey("p") ? page : 0);
		case "articles/#/add-comments":
			return store.addComment(me, Store.COMMENT_ARTICLE, integer(path[1], 0), p.get("comment"), integer(p.get("parentId"), null));
		case "comments/detail/#":
			return store.commentDetail(integer(path[2], 0), integer(p.get("type"), null));
		case "photos/browse/*":
			// userPhotos shares this path with the gallery of "all"; its uid and galleryType tell them apart.
			return p.containsKey("uid") || p.containsKey("galleryType")
					? store.userPhotos(integer(p.get("uid"), me == null ? 0 : me), integer(p.get("aid"), null), page)
					: store.gallery(path[2], p.get("q"), page);
		case "photos/#/comments":
			return store.comments(Store.COMMENT_PHOTO, integer(path[1], 0), p.containsKey("p") ? page : 0);
		case "photos/#/add-comments":
			return store.addComment(me, Store.COMMENT_PHOTO, integer(path[1], 0), p.get("comment"), integer(p.get("parentId"), null));
		case "photos/albums/browse":
			return store.albums(integer(p.get("uid"), me), page);
		case "photos/albums/create":
			return store.createAlbum(me, p.get("name"));
		case "photos/albums/delete":
			return store.deleteAlbum(me, integer(p.get("album_id"), null));
		case "photos/albums/set-cover":
			return store.setAlbumCover(me, integer(p.get("album_id"), null), integer(p.get("photo_id"), null));
		case "photos/upload":
			return store.upload(me, p.get("title"), integer(p.get("series"), null), integer(p.get("album_id"), null),
					p.get("description"), file);
		case "videos/browse/*":
			return store.videos(path[2], p.get("q"), page);
		case "videos/#":
			return store.video(integer(path[1], 0));
		default:
			return null;
		}
	}

	/** The path with numbers as "#" and the series after "browse" as "*", e.g. "articles/#/comments". */
	private static String shape(String[] path) {
		StringBuilder shape = new StringBuilder();
		for (int i = 0; i < path.length; i++) {
			shape.append(i > 0 ? "/" : "");
			shape.append(i == 2 && path[1].equals("browse") ? "*" : path[i].matches("\\d+") ? "#" : path[i]);
		}
		return shape.toString();
	}

	/** The session token from the PHPSESSID parameter or cookie, whichever names a session. */
	private String token(HttpExchange exchange, Map<String, String> params) {
		if (store.sessions.containsKey(params.get("PHPSESSID")))
			return params.get("PHPSESSID");
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : header.split(";"))
				if (cookie.trim().startsWith("PHPSESSID=") && store.sessions.containsKey(cookie.trim().substring(10)))
					return cookie.trim().substring(10);
		return null;
	}

	/** /images/NAME.png in the original size, /images/SIZE/NAME.png in that size; uploads as they were sent. */
	private void image(HttpExchange exchange, String[] path) throws IOException {
		String name = path[path.length - 1].replaceAll("\\.png$", "");
		byte[] uploaded;
		synchronized (store) {
			uploaded = store.uploads.get(name);
		}
		if (uploaded != null) {
			send(exchange, 200, Images.contentType(uploaded), uploaded);
		} else {
			int[] size = Images.size(path.length > 2 ? path[1] : null);
			send(exchange, 200, "image/png", Images.png(name, size[0], size[1]));
		}
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
	}

	private static void addForm(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** The parts of a multipart/form-data body by name, as bytes. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher boundary = BOUNDARY.matcher(contentType);
		if (!boundary.find())
			return parts;
		// ISO-8859-1 maps each byte to one char and back, so the file's bytes come through unchanged.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
			int headEnd = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
			if (name.find()) {
				String content = part.substring(headEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
				parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static Integer integer(String value, Integer otherwise) {
		try {
			return value == null ? otherwise : Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
