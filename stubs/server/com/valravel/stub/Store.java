/*
 * Part of the stand-in for the app's REST server, which can't be had (see StubServer): the
 * in-memory state, read fresh from seed.json for each start, the calls that read and change it,
 * and the JSON objects the app reads. Callers hold the lock of the Store.
 */
package com.valravel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {
	static final int PAGE_SIZE = 10;
	static final int NEW_PHOTO = 1, COMMENT_PHOTO = 4, COMMENT_VIDEO = 5, COMMENT_MESSAGE = 6, COMMENT_ARTICLE = 8, JOINED = 12;

	private final String api;
	private final JsonObject seed;
	private final List<JsonObject> series, users, articles, photos, albums, videos, comments, wall;
	private final List<int[]> follows = new ArrayList<int[]>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	Store(String api) {
		this.api = api;
		try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		series = list("series");
		users = list("users");
		articles = list("articles");
		photos = list("photos");
		albums = list("albums");
		videos = list("videos");
		comments = list("comments");
		wall = list("wall");
		for (JsonElement each : seed.getAsJsonArray("follows"))
			follows.add(new int[] { each.getAsJsonArray().get(0).getAsInt(), each.getAsJsonArray().get(1).getAsInt() });
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement each : seed.getAsJsonArray(key))
			result.add(each.getAsJsonObject());
		return result;
	}

	// --- calls ---

	JsonObject version() {
		JsonObject o = ok();
		o.addProperty("app_version", str(seed, "app_version"));
		return o;
	}

	void setAppVersion(String version) {
		seed.addProperty("app_version", version);
	}

	JsonObject login(String email, String password) {
		for (JsonObject u : users) {
			if (str(u, "email").equalsIgnoreCase(String.valueOf(email)) && str(u, "password").equals(password)) {
				String token = UUID.randomUUID().toString().replace("-", "");
				sessions.put(token, num(u, "id"));
				JsonObject o = ok();
				o.addProperty("token", token);
				return o;
			}
		}
		return fail("Wrong email or password");
	}

	JsonObject join(String login, String email, String password) {
		if (blank(login) || blank(email) || blank(password))
			return fail("Login, email and password are required");
		for (JsonObject u : users)
			if (str(u, "login").equalsIgnoreCase(login) || str(u, "email").equalsIgnoreCase(email))
				return fail("The login or email is taken");
		JsonObject u = new JsonObject();
		u.addProperty("id", nextId(users));
		u.addProperty("login", login);
		u.addProperty("email", email);
		u.addProperty("password", password);
		u.addProperty("user_name", login);
		u.addProperty("mood", "");
		u.addProperty("user_type", "Fan");
		users.add(u);
		addWallRecord(JOINED, num(u, "id"), null, 0);
		return ok();
	}

	JsonObject profile(int me) {
		JsonObject u = byId(users, me);
		JsonObject p = user(u, false);
		p.addProperty("email", str(u, "email"));
		p.addProperty("mood", str(u, "mood"));
		p.addProperty("user_type", str(u, "user_type"));
		p.addProperty("followers_count", String.valueOf(followers(me).size()));
		p.addProperty("following_count", String.valueOf(following(me).size()));
		p.addProperty("albums_count", String.valueOf(filter(albums, a -> num(a, "user") == me).size()));
		p.addProperty("photos_count", String.valueOf(filter(photos, ph -> num(ph, "user") == me).size()));
		p.addProperty("videos_count", String.valueOf(filter(videos, v -> num(v, "user") == me).size()));
		JsonObject o = ok();
		o.add("profile", p);
		return o;
	}

	JsonObject wall(int me, int page) {
		return page(newest(filter(wall, w -> num(w, "user") == me || num(w, "owner") == me)), page, this::wallRecord);
	}

	JsonObject feed(int me, int page) {
		List<Integer> followed = following(me);
		return page(newest(filter(wall, w -> followed.contains(num(w, "user")))), page, this::wallRecord);
	}

	JsonObject users(List<Integer> ids, int page) {
		return page(filter(users, u -> ids.contains(num(u, "id"))), page, u -> user(u, false));
	}

	List<Integer> followers(int me) {
		return follows.stream().filter(f -> f[1] == me).map(f -> f[0]).collect(Collectors.toList());
	}

	List<Integer> following(int me) {
		return follows.stream().filter(f -> f[0] == me).map(f -> f[1]).collect(Collectors.toList());
	}

	JsonObject series() {
		return page(series, 0, this::series);
	}

	JsonObject articles(String alias, String query, int page) {
		List<JsonObject> found = newest(filter(articles, a -> inSeries(a, alias) && matches(query, a, "title", "preview")));
		JsonObject o = page(found, page, this::article);
		o.add("headlines", o.remove("items"));
		o.add("featured", array(filter(found, a -> bool(a, "featured")), this::article));
		return o;
	}

	JsonObject article(int id) {
		JsonObject a = byId(articles, id);
		if (a == null)
			return fail("Article not found");
		JsonObject article = article(a);
		article.addProperty("frmt_dt_published", num(a, "dt"));
		article.addProperty("body", str(a, "body"));
		JsonObject o = ok();
		o.add("article", article);
		return o;
	}

	JsonObject gallery(String alias, String query, int page) {
		return page(latest(filter(photos, p -> inSeries(p, alias) && matches(query, p, "title"))), page, this::photo);
	}

	JsonObject userPhotos(int uid, Integer albumId, int page) {
		return page(latest(filter(photos, p -> num(p, "user") == uid && (albumId == null || num(p, "album") == albumId))), page,
				this::photo);
	}

	JsonObject albums(int uid, int page) {
		JsonObject o = page(filter(albums, a -> num(a, "user") == uid), page, this::album);
		o.add("albums", o.remove("items"));
		return o;
	}

	JsonObject createAlbum(int me, String name) {
		if (blank(name) || "null".equals(name))
			return fail("The album name is empty");
		JsonObject a = new JsonObject();
		a.addProperty("id", nextId(albums));
		a.addProperty("user", me);
		a.addProperty("title", name);
		albums.add(a);
		JsonObject o = ok();
		o.addProperty("album_id", num(a, "id"));
		return o;
	}

	JsonObject deleteAlbum(int me, Integer albumId) {
		JsonObject a = ownAlbum(me, albumId);
		if (a == null)
			return fail("No such album of yours");
		albums.remove(a);
		for (JsonObject p : photos)
			if (num(p, "album") == num(a, "id"))
				p.remove("album");
		return ok();
	}

	JsonObject setAlbumCover(int me, Integer albumId, Integer photoId) {
		JsonObject a = ownAlbum(me, albumId);
		JsonObject p = photoId == null ? null : byId(photos, photoId);
		if (a == null || p == null || num(p, "album") != num(a, "id"))
			return fail("No such photo in an album of yours");
		a.addProperty("cover", photoId);
		return ok();
	}

	JsonObject upload(int me, String title, Integer seriesId, Integer albumId, String description, byte[] file) {
		JsonObject s = seriesId == null ? null : byId(series, seriesId);
		if (blank(title) || s == null || file == null || file.length == 0)
			return fail("A title, a series and a file are required");
		if (albumId != null && ownAlbum(me, albumId) == null)
			return fail("No such album of yours");
		JsonObject p = new JsonObject();
		p.addProperty("id", nextId(photos));
		p.addProperty("series", str(s, "alias"));
		p.addProperty("title", title);
		p.addProperty("user", me);
		if (albumId != null)
			p.addProperty("album", albumId);
		p.addProperty("description", description);
		photos.add(p);
		uploads.put("photo-" + num(p, "id"), file);
		addWallRecord(NEW_PHOTO, me, "photo", num(p, "id"));
		return ok();
	}

	JsonObject videos(String alias, String query, int page) {
		return page(newest(filter(videos, v -> inSeries(v, alias) && matches(query, v, "title"))), page, this::video);
	}

	JsonObject video(int id) {
		JsonObject v = byId(videos, id);
		if (v == null)
			return fail("Video not found");
		JsonObject o = ok();
		o.add("video", video(v));
		return o;
	}

	/** Comments of an article (kind COMMENT_ARTICLE) or a photo (COMMENT_PHOTO), oldest first; all of them for page 0. */
	JsonObject comments(int kind, int target, int page) {
		if (byId(kind == COMMENT_ARTICLE ? articles : photos, target) == null)
			return failPage("Not found");
		return page(filter(comments, c -> num(c, "kind") == kind && num(c, "target") == target), page, this::comment);
	}

	JsonObject addComment(int me, int kind, int target, String text, Integer parentId) {
		if (byId(kind == COMMENT_ARTICLE ? articles : photos, target) == null)
			return fail("Not found");
		if (blank(text))
			return fail("The comment is empty");
		JsonObject c = new JsonObject();
		c.addProperty("id", nextId(comments));
		c.addProperty("kind", kind);
		c.addProperty("target", target);
		c.addProperty("user", me);
		c.addProperty("dt", now());
		c.addProperty("text", text);
		if (parentId != null)
			c.addProperty("parent", parentId);
		comments.add(c);
		addWallRecord(kind, me, "comment", num(c, "id"));
		return ok();
	}

	/** A comment by its id and comment type; a message comment is found by its wall record's id. */
	JsonObject commentDetail(int id, Integer type) {
		JsonObject c = null;
		if (type != null && type == COMMENT_MESSAGE) {
			JsonObject record = byId(wall, id);
			c = record == null ? null : byId(comments, num(record, "comment"));
		} else {
			c = byId(comments, id);
		}
		if (c == null || type == null || num(c, "kind") != type)
			return fail("Comment not found");
		JsonObject item = new JsonObject();
		item.addProperty("publisher_id", num(c, "user"));
		item.addProperty("login", str(byId(users, num(c, "user")), "login"));
		item.addProperty("comment", str(c, "text"));
		item.addProperty("frmt_dt_posted", num(c, "dt"));
		item.addProperty("is_spam", false);
		item.addProperty("is_deleted", false);
		JsonObject o = ok();
		o.add("items", item);
		return o;
	}

	// --- JSON objects the app reads ---

	private String image(String name) {
		return api + "/images/SIZE/" + name + ".png";
	}

	private String rawImage(String name) {
		return api + "/images/" + name + ".png";
	}

	private JsonObject series(JsonObject s) {
		JsonObject o = new JsonObject();
		o.addProperty("race_type_id", num(s, "id"));
		o.addProperty("alias", str(s, "alias"));
		o.addProperty("title", str(s, "title"));
		return o;
	}

	private JsonArray seriesOf(JsonObject item) {
		return array(filter(series, s -> str(s, "alias").equals(str(item, "series"))), this::series);
	}

	private JsonObject article(JsonObject a) {
		JsonObject o = new JsonObject();
		o.addProperty("article_id", num(a, "id"));
		o.addProperty("title", str(a, "title"));
		o.addProperty("alias", slug(a));
		o.addProperty("main_photo", image("article-" + num(a, "id")));
		o.addProperty("preview", str(a, "preview"));
		o.addProperty("is_featured", bool(a, "featured") ? "1" : "0");
		o.add("series", seriesOf(a));
		o.addProperty("dt_published", num(a, "dt"));
		return o;
	}

	private JsonObject photo(JsonObject p) {
		JsonObject o = new JsonObject();
		o.addProperty("photo_id", num(p, "id"));
		o.addProperty("photo", image("photo-" + num(p, "id")));
		o.addProperty("title", str(p, "title"));
		o.addProperty("alias", slug(p));
		o.addProperty("description", str(p, "description"));
		o.addProperty("race_type", str(p, "series"));
		o.add("series", seriesOf(p));
		return o;
	}

	private JsonObject video(JsonObject v) {
		JsonObject o = new JsonObject();
		int id = num(v, "id");
		JsonObject publisher = byId(users, num(v, "user"));
		o.addProperty("video_id", id);
		o.addProperty("title", str(v, "title"));
		o.addProperty("alias", slug(v));
		o.addProperty("series", str(v, "series"));
		o.addProperty("race_type_id", num(byAlias(str(v, "series")), "id"));
		o.addProperty("main_thumb", image("video-" + id));
		o.addProperty("description", str(v, "description"));
		o.addProperty("frm_duration", str(v, "duration"));
		o.addProperty("dt_published", num(v, "dt"));
		o.addProperty("frmt_dt_published", num(v, "dt"));
		o.addProperty("user_id", num(publisher, "id"));
		JsonObject user = new JsonObject();
		user.addProperty("user_id", num(publisher, "id"));
		user.addProperty("login", str(publisher, "login"));
		o.add("user", user);
		o.addProperty("mlocation", api + "/files/video-" + id + ".mp4");
		o.addProperty("is_stuff", bool(v, "stuff") ? "1" : "0");
		o.addProperty("is_external", v.has("external") ? "1" : "0");
		o.addProperty("external_source", v.has("external") ? str(v, "external") : "");
		return o;
	}

	/** A user in lists and profiles (sized picture URL) or in wall records (raw picture URL). */
	private JsonObject user(JsonObject u, boolean raw) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", num(u, "id"));
		o.addProperty("login", str(u, "login"));
		o.addProperty("user_name", str(u, "user_name"));
		o.addProperty("user_pic", raw ? rawImage("user-" + num(u, "id")) : image("user-" + num(u, "id")));
		return o;
	}

	private JsonObject album(JsonObject a) {
		int id = num(a, "id");
		List<JsonObject> inAlbum = filter(photos, p -> num(p, "album") == id);
		JsonObject o = new JsonObject();
		o.addProperty("album_id", id);
		o.addProperty("title", str(a, "title"));
		// The cover is the chosen photo, else the album's first photo, else a picture of its own.
		int cover = a.has("cover") ? num(a, "cover") : inAlbum.isEmpty() ? 0 : num(inAlbum.get(0), "id");
		o.addProperty("album", rawImage(cover > 0 ? "photo-" + cover : "album-" + id));
		o.addProperty("photos_count", inAlbum.size());
		return o;
	}

	private JsonObject comment(JsonObject c) {
		JsonObject u = byId(users, num(c, "user"));
		JsonObject o = new JsonObject();
		// Photo comments too: the app reads both lists as ArticleComment.
		o.addProperty("article_comment_id", num(c, "id"));
		if (c.has("parent"))
			o.addProperty("parent_id", num(c, "parent"));
		o.addProperty("publisher_id", num(u, "id"));
		o.addProperty("login", str(u, "login"));
		o.addProperty("user_pic", image("user-" + num(u, "id")));
		o.addProperty("comment", str(c, "text"));
		o.addProperty("dt_posted", num(c, "dt"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		o.addProperty("frmt_dt_posted", format.format(new Date(num(c, "dt") * 1000L)));
		return o;
	}

	/** A wall record; a comment record takes its photo, video or article from the comment. */
	private JsonObject wallRecord(JsonObject w) {
		JsonObject o = new JsonObject();
		o.addProperty("user_activity_id", num(w, "id"));
		o.addProperty("user_activity_type_id", num(w, "type"));
		o.addProperty("dt_event", num(w, "dt"));
		o.add("user", user(byId(users, num(w, "user")), true));
		if (w.has("owner"))
			o.add("owner", user(byId(users, num(w, "owner")), true));
		int photo = num(w, "photo"), video = num(w, "video"), article = num(w, "article");
		if (w.has("comment")) {
			JsonObject c = byId(comments, num(w, "comment"));
			int kind = num(c, "kind");
			o.addProperty("comment_type", kind);
			String[] keys = { null, null, null, null, "photo_comment_id", "video_comment_id", null, null, "article_comment_id" };
			if (keys[kind] != null)
				o.addProperty(keys[kind], num(c, "id"));
			photo = kind == COMMENT_PHOTO ? num(c, "target") : photo;
			video = kind == COMMENT_VIDEO ? num(c, "target") : video;
			article = kind == COMMENT_ARTICLE ? num(c, "target") : article;
		}
		if (photo > 0) {
			JsonObject p = byId(photos, photo), op = new JsonObject();
			op.addProperty("photo_id", photo);
			op.addProperty("photo", rawImage("photo-" + photo));
			op.addProperty("title", str(p, "title"));
			op.addProperty("alias", slug(p));
			op.addProperty("race_type", str(p, "series"));
			o.add("photo", op);
		}
		if (video > 0) {
			JsonObject ov = new JsonObject();
			ov.addProperty("video_id", video);
			ov.addProperty("main_thumb", rawImage("video-" + video));
			ov.addProperty("title", str(byId(videos, video), "title"));
			o.add("video", ov);
		}
		if (article > 0) {
			JsonObject a = byId(articles, article), oa = new JsonObject();
			oa.addProperty("alias", slug(a));
			oa.addProperty("title", str(a, "title"));
			oa.addProperty("main_photo", rawImage("article-" + article));
			oa.add("race_types", seriesOf(a));
			o.addProperty("article_id", article);
			o.add("article", oa);
		}
		return o;
	}

	// --- helpers ---

	private void addWallRecord(int type, int user, String key, int ref) {
		JsonObject w = new JsonObject();
		w.addProperty("id", nextId(wall));
		w.addProperty("type", type);
		w.addProperty("user", user);
		w.addProperty("dt", now());
		if (key != null)
			w.addProperty(key, ref);
		wall.add(w);
	}

	private JsonObject ownAlbum(int me, Integer albumId) {
		JsonObject a = albumId == null ? null : byId(albums, albumId);
		return a != null && num(a, "user") == me ? a : null;
	}

	private boolean inSeries(JsonObject item, String alias) {
		return "all".equals(alias) || str(item, "series").equals(alias);
	}

	private static boolean matches(String query, JsonObject item, String... keys) {
		if (blank(query))
			return true;
		for (String key : keys)
			if (str(item, key).toLowerCase().contains(query.trim().toLowerCase()))
				return true;
		return false;
	}

	private JsonObject byAlias(String alias) {
		for (JsonObject s : series)
			if (str(s, "alias").equals(alias))
				return s;
		return null;
	}

	/** One page of the list (all of it for page 0), with the total count. */
	private static JsonObject page(List<JsonObject> all, int page, Function<JsonObject, JsonObject> toJson) {
		int from = page == 0 ? 0 : Math.min((page - 1) * PAGE_SIZE, all.size());
		int to = page == 0 ? all.size() : Math.min(from + PAGE_SIZE, all.size());
		JsonObject o = ok();
		o.addProperty("total_count", all.size());
		o.add("items", array(all.subList(from, to), toJson));
		return o;
	}

	private static JsonArray array(List<JsonObject> list, Function<JsonObject, JsonObject> toJson) {
		JsonArray array = new JsonArray();
		for (JsonObject each : list)
			array.add(toJson.apply(each));
		return array;
	}

	private static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	/** Newest first by date, then by id. */
	private static List<JsonObject> newest(List<JsonObject> list) {
		list.sort(Comparator.comparingLong((JsonObject o) -> num(o, "dt")).thenComparingInt(o -> num(o, "id")).reversed());
		return list;
	}

	/** Photos have no date: the highest id is the latest. */
	private static List<JsonObject> latest(List<JsonObject> list) {
		list.sort(Comparator.comparingInt((JsonObject o) -> num(o, "id")).reversed());
		return list;
	}

	private static JsonObject byId(List<JsonObject> list, int id) {
		for (JsonObject each : list)
			if (num(each, "id") == id)
				return each;
		return null;
	}

	private static int nextId(List<JsonObject> list) {
		int max = 0;
		for (JsonObject each : list)
			max = Math.max(max, num(each, "id"));
		return max + 1;
	}

	static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", true);
		return o;
	}

	static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("status", false);
		o.addProperty("message", message);
		return o;
	}

	/** A failure where the app expects a page: it reads items as well. */
	static JsonObject failPage(String message) {
		JsonObject o = fail(message);
		o.add("items", new JsonArray());
		return o;
	}

	private static int num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static boolean bool(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** The alias of an item: its title in lower case with dashes, or its id where no letter is left. */
	private static String slug(JsonObject item) {
		String slug = str(item, "title").toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
		return slug.isEmpty() ? String.valueOf(num(item, "id")) : slug;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
