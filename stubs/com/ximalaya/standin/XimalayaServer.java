/*
 * Stand-in for the Ximalaya open API server (api.ximalaya.com), for the stand-in SDK's CommonRequest. Bound to
 * 127.0.0.1, it serves from a small catalogue it builds in memory (3 categories, their tags, 3 albums per tag,
 * 8-20 tracks per album):
 *   GET /v2/categories/list
 *   GET /v2/tags/list?category_id&type
 *   GET /v2/albums/list?category_id&calc_dimension[&tag_name&page&count]   (1 hottest, 2 newest, 3 most played)
 *   GET /v2/albums/browse?album_id[&sort=asc|desc&page&count]
 *   GET /v2/search/tracks?q[&category_id&calc_dimension&page&count]        (1 newest, 2 most played, else relevance)
 *   GET /v2/tracks/get_batch?ids=1,2,3                                      (the tracks of these ids, unknown ids left out)
 *   GET /covers/{albumId}.png  (a generated cover picture)
 * and, from the same catalogue's music, the Baidu music (Ting) API that the older music screens call (their setting
 * MusicLibraryKeeperPlusActivity.BAIDU_TING_URL):
 *   GET /v1/restserver/ting?method=baidu.ting.billboard.billList&type&offset&size   (a chart: 1 newest, else hottest)
 *   GET /v1/restserver/ting?method=baidu.ting.album.getAlbumInfo&album_id           (the album's songs)
 * A missing parameter is answered 400 {"error_no":206,...}, an unknown album 404 {"error_no":604,...}. The tracks'
 * play_url_64 point at /audio/{trackId}.mp3 on this server, which serves no audio (404).
 */
package com.ximalaya.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class XimalayaServer {
	static class AlbumEntry {
		long id;
		long categoryId;
		String tag;
		String title;
		String intro;
		long playCount;
		long createdAt;
		List<TrackEntry> tracks = new ArrayList<TrackEntry>();
	}

	static class TrackEntry {
		long id;
		int orderNum;
		String title;
		int playCount;
		int duration;
		boolean canDownload;
		long createdAt;
		AlbumEntry album;
	}

	private static class ApiError extends Exception {
		final int status;
		final int errorNo;

		ApiError(int status, int errorNo, String desc) {
			super(desc);
			this.status = status;
			this.errorNo = errorNo;
		}
	}

	private final Map<Long, String> categories = new LinkedHashMap<Long, String>();
	private final Map<Long, String[]> tags = new HashMap<Long, String[]>();
	private final List<AlbumEntry> albums = new ArrayList<AlbumEntry>();
	private HttpServer server;
	private String base = "";

	public XimalayaServer() {
		// the four tags the music screens show are named as the app's strings DianTai, ChunYinLe, GuDian, DianZi
		addCategory(2, "音乐", new String[] { "Radio", "Instrumental", "Classical", "Electronic", "流行", "摇滚" });
		addCategory(3, "有声书", new String[] { "悬疑", "历史", "科幻" });
		addCategory(6, "儿童", new String[] { "儿歌", "故事", "国学", "英语" });
		String[] suffixes = { "精选", "经典合辑", "每日推荐" };
		long albumId = 10001;
		long epoch = 1600000000000L;
		for (Map.Entry<Long, String[]> entry : tags.entrySet()) {
			for (String tag : entry.getValue()) {
				for (String suffix : suffixes) {
					Random random = new Random(albumId);
					AlbumEntry album = new AlbumEntry();
					album.id = albumId++;
					album.categoryId = entry.getKey();
					album.tag = tag;
					album.title = tag + suffix;
					album.playCount = 10000 + random.nextInt(5000000);
					album.createdAt = epoch + random.nextInt(1000) * 86400000L;
					int count = 8 + random.nextInt(13);
					for (int i = 1; i <= count; i++) {
						TrackEntry track = new TrackEntry();
						track.id = album.id * 1000 + i;
						track.orderNum = i;
						track.title = album.title + (album.categoryId == 2 ? " 第" + i + "首" : " 第" + i + "集");
						track.playCount = 100 + random.nextInt(200000);
						track.duration = 90 + random.nextInt(300);
						track.canDownload = i % 4 != 0;
						track.createdAt = album.createdAt + i * 86400000L;
						track.album = album;
						album.tracks.add(track);
					}
					album.intro = categories.get(album.categoryId) + "·" + tag + "，共" + count + "集";
					albums.add(album);
				}
			}
		}
		Collections.sort(albums, new Comparator<AlbumEntry>() {
			@Override
			public int compare(AlbumEntry a, AlbumEntry b) {
				return Long.compare(a.id, b.id);
			}
		});
	}

	private void addCategory(long id, String name, String[] tagNames) {
		categories.put(id, name);
		tags.put(id, tagNames);
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the base URL, to be set as CommonRequest.baseUrl. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
		return base;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		String url = new XimalayaServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("Ximalaya stand-in API at " + url);
	}

	/**
	 * No request is checked for the app_key or sig parameters that the Ximalaya open API requires
	 * on its calls; requests without them are answered as usual.
	 */
	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/covers/") && path.endsWith(".png")) {
				body = cover(Long.parseLong(path.substring(8, path.length() - 4)));
				type = "image/png";
			} else {
				Object json;
				if (path.equals("/v2/categories/list")) {
					json = categoriesList();
				} else if (path.equals("/v2/tags/list")) {
					json = tagsList(query);
				} else if (path.equals("/v2/albums/list")) {
					json = albumsList(query);
				} else if (path.equals("/v2/albums/browse")) {
					json = albumsBrowse(query);
				} else if (path.equals("/v2/search/tracks")) {
					json = searchTracks(query);
				} else if (path.equals("/v2/tracks/get_batch")) {
					json = tracksBatch(query);
				} else if (path.equals("/v1/restserver/ting")) {
					json = baiduTing(query);
				} else {
					throw new ApiError(404, 404, "no such API: " + path);
				}
				body = json.toString().getBytes("UTF-8");
			}
		} catch (ApiError e) {
			status = e.status;
			body = error(e.errorNo, e.getMessage());
		} catch (NumberFormatException e) {
			status = 400;
			body = error(206, "invalid number: " + e.getMessage());
		} catch (JSONException e) {
			status = 500;
			body = error(500, e.getMessage());
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONArray categoriesList() throws JSONException {
		JSONArray array = new JSONArray();
		for (Map.Entry<Long, String> entry : categories.entrySet()) {
			array.put(new JSONObject().put("id", entry.getKey()).put("kind", "category")
					.put("category_name", entry.getValue()));
		}
		return array;
	}

	private JSONArray tagsList(Map<String, String> query) throws ApiError, JSONException {
		long categoryId = Long.parseLong(required(query, "category_id"));
		int type = Integer.parseInt(required(query, "type"));
		if (type != 0 && type != 1) {
			throw new ApiError(400, 206, "type must be 0 (album tags) or 1 (track tags)");
		}
		JSONArray array = new JSONArray();
		String[] names = tags.get(categoryId);
		if (names != null) {
			for (String name : names) {
				array.put(new JSONObject().put("kind", "tag").put("tag_name", name));
			}
		}
		return array;
	}

	private JSONObject albumsList(Map<String, String> query) throws ApiError, JSONException {
		long categoryId = Long.parseLong(required(query, "category_id"));
		final int dimension = Integer.parseInt(required(query, "calc_dimension"));
		String tag = query.get("tag_name");
		List<AlbumEntry> found = new ArrayList<AlbumEntry>();
		for (AlbumEntry album : albums) {
			if ((categoryId == 0 || album.categoryId == categoryId) && (tag == null || tag.length() == 0 || tag.equals(album.tag))) {
				found.add(album);
			}
		}
		Collections.sort(found, new Comparator<AlbumEntry>() {
			@Override
			public int compare(AlbumEntry a, AlbumEntry b) {
				return dimension == 2 ? Long.compare(b.createdAt, a.createdAt) : Long.compare(b.playCount, a.playCount);
			}
		});
		JSONObject page = page(query, found.size());
		JSONArray array = new JSONArray();
		for (AlbumEntry album : slice(found, page)) {
			array.put(albumJson(album));
		}
		return page.put("category_id", categoryId).put("tag_name", tag == null ? "" : tag).put("albums", array);
	}

	private JSONObject albumsBrowse(Map<String, String> query) throws ApiError, JSONException {
		long albumId = Long.parseLong(required(query, "album_id"));
		AlbumEntry album = null;
		for (AlbumEntry candidate : albums) {
			if (candidate.id == albumId) {
				album = candidate;
			}
		}
		if (album == null) {
			throw new ApiError(404, 604, "album " + albumId + " not found");
		}
		List<TrackEntry> tracks = new ArrayList<TrackEntry>(album.tracks);
		if ("desc".equals(query.get("sort"))) {
			Collections.reverse(tracks);
		}
		JSONObject page = page(query, tracks.size());
		JSONArray array = new JSONArray();
		for (TrackEntry track : slice(tracks, page)) {
			array.put(trackJson(track));
		}
		return page.put("album_id", album.id).put("album_title", album.title).put("category_id", album.categoryId)
				.put("tracks", array);
	}

	private JSONObject searchTracks(Map<String, String> query) throws ApiError, JSONException {
		final String q = required(query, "q").toLowerCase();
		String category = query.get("category_id");
		long categoryId = category == null || category.length() == 0 ? 0 : Long.parseLong(category);
		final int dimension = query.containsKey("calc_dimension") ? Integer.parseInt(query.get("calc_dimension")) : 4;
		List<TrackEntry> found = new ArrayList<TrackEntry>();
		for (AlbumEntry album : albums) {
			if (categoryId != 0 && album.categoryId != categoryId) {
				continue;
			}
			for (TrackEntry track : album.tracks) {
				if (track.title.toLowerCase().contains(q) || album.title.toLowerCase().contains(q)
						|| album.tag.toLowerCase().contains(q)) {
					found.add(track);
				}
			}
		}
		Collections.sort(found, new Comparator<TrackEntry>() {
			@Override
			public int compare(TrackEntry a, TrackEntry b) {
				if (dimension == 1) {
					return Long.compare(b.createdAt, a.createdAt);
				}
				if (dimension != 2) {
					int ra = a.title.toLowerCase().startsWith(q) ? 0 : 1;
					int rb = b.title.toLowerCase().startsWith(q) ? 0 : 1;
					if (ra != rb) {
						return ra - rb;
					}
				}
				return b.playCount - a.playCount;
			}
		});
		JSONObject page = page(query, found.size());
		JSONArray array = new JSONArray();
		for (TrackEntry track : slice(found, page)) {
			array.put(trackJson(track));
		}
		return page.put("tracks", array);
	}

	private JSONObject tracksBatch(Map<String, String> query) throws ApiError, JSONException {
		JSONArray array = new JSONArray();
		for (String id : required(query, "ids").split(",")) {
			long trackId = Long.parseLong(id.trim());
			for (AlbumEntry album : albums) {
				for (TrackEntry track : album.tracks) {
					if (track.id == trackId) {
						array.put(trackJson(track));
					}
				}
			}
		}
		return new JSONObject().put("tracks", array);
	}

	private JSONObject baiduTing(Map<String, String> query) throws ApiError, JSONException {
		String method = required(query, "method");
		if (method.equals("baidu.ting.billboard.billList")) {
			final int type = Integer.parseInt(required(query, "type"));
			int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
			int size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : 10;
			List<TrackEntry> chart = new ArrayList<TrackEntry>();
			for (AlbumEntry album : albums) {
				if (album.categoryId == 2) {
					chart.addAll(album.tracks);
				}
			}
			Collections.sort(chart, new Comparator<TrackEntry>() {
				@Override
				public int compare(TrackEntry a, TrackEntry b) {
					return type == 1 ? Long.compare(b.createdAt, a.createdAt) : b.playCount - a.playCount;
				}
			});
			JSONArray songs = new JSONArray();
			for (int i = Math.max(0, offset); i < chart.size() && i < offset + size; i++) {
				TrackEntry track = chart.get(i);
				songs.put(baiduSong(track).put("album_id", String.valueOf(track.album.id))
						.put("artist_name", track.album.tag));
			}
			return new JSONObject().put("song_list", songs).put("billboard", new JSONObject()
					.put("billboard_type", String.valueOf(type)).put("billboard_songnum", String.valueOf(chart.size())));
		}
		if (method.equals("baidu.ting.album.getAlbumInfo")) {
			long albumId = Long.parseLong(required(query, "album_id"));
			for (AlbumEntry album : albums) {
				if (album.id == albumId) {
					JSONArray songs = new JSONArray();
					for (TrackEntry track : album.tracks) {
						songs.put(baiduSong(track));
					}
					return new JSONObject().put("albumInfo", new JSONObject().put("album_id", String.valueOf(album.id))
							.put("title", album.title)).put("songlist", songs);
				}
			}
			throw new ApiError(404, 604, "album " + albumId + " not found");
		}
		throw new ApiError(400, 206, "unknown method: " + method);
	}

	/** A song as the Baidu API gives it: all values strings, pictures with a size suffix after "@s_1". */
	private JSONObject baiduSong(TrackEntry track) throws JSONException {
		String cover = base + "/covers/" + track.album.id + ".png";
		return new JSONObject().put("song_id", String.valueOf(track.id)).put("title", track.title)
				.put("author", track.album.tag).put("file_duration", String.valueOf(track.duration))
				.put("hot", String.valueOf(track.playCount)).put("pic_premium", cover + "@s_1,w_500,h_500")
				.put("pic_small", cover + "@s_1,w_90,h_90");
	}

	private JSONObject albumJson(AlbumEntry album) throws JSONException {
		String cover = base + "/covers/" + album.id + ".png";
		return new JSONObject().put("id", album.id).put("kind", "album").put("album_title", album.title)
				.put("album_intro", album.intro).put("album_tags", album.tag).put("category_id", album.categoryId)
				.put("cover_url_small", cover).put("cover_url_middle", cover).put("cover_url_large", cover)
				.put("play_count", album.playCount).put("include_track_count", album.tracks.size())
				.put("composed_price_type", 0).put("created_at", album.createdAt);
	}

	private JSONObject trackJson(TrackEntry track) throws JSONException {
		return new JSONObject().put("id", track.id).put("kind", "track").put("track_title", track.title)
				.put("order_num", track.orderNum).put("play_count", track.playCount).put("duration", track.duration)
				.put("can_download", track.canDownload).put("created_at", track.createdAt)
				.put("play_url_64", base + "/audio/" + track.id + ".mp3")
				.put("cover_url_small", base + "/covers/" + track.album.id + ".png")
				.put("subordinated_album", new JSONObject().put("id", track.album.id)
						.put("album_title", track.album.title));
	}

	private static JSONObject page(Map<String, String> query, int total) throws JSONException {
		int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 20;
		int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
		count = Math.max(1, Math.min(200, count));
		page = Math.max(1, page);
		return new JSONObject().put("total_count", total).put("total_page", (total + count - 1) / count)
				.put("current_page", page).put("count", count);
	}

	private static <T> List<T> slice(List<T> list, JSONObject page) throws JSONException {
		int count = page.getInt("count");
		int from = (page.getInt("current_page") - 1) * count;
		if (from >= list.size()) {
			return Collections.emptyList();
		}
		return list.subList(from, Math.min(list.size(), from + count));
	}

	private static String required(Map<String, String> query, String name) throws ApiError {
		String value = query.get(name);
		if (value == null || value.length() == 0) {
			throw new ApiError(400, 206, "missing required parameter: " + name);
		}
		return value;
	}

	private static byte[] error(int errorNo, String desc) throws IOException {
		try {
			return new JSONObject().put("error_no", errorNo).put("error_code", String.valueOf(errorNo))
					.put("error_desc", desc).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private byte[] cover(long albumId) throws IOException, ApiError {
		AlbumEntry album = null;
		for (AlbumEntry candidate : albums) {
			if (candidate.id == albumId) {
				album = candidate;
			}
		}
		if (album == null) {
			throw new ApiError(404, 604, "album " + albumId + " not found");
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(180, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((album.id * 37 % 360) / 360f, 0.5f, 0.85f));
		g.fillRect(0, 0, 180, 180);
		g.setColor(Color.getHSBColor((album.categoryId * 97 % 360) / 360f, 0.7f, 0.5f));
		g.fillOval(40, 40, 100, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null) {
			return query;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return query;
	}
}
