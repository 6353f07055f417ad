/*
 * Stand-in for the Ximalaya open SDK's CommonRequest (not on Maven Central). Each call is an HTTP GET of the open
 * API (/v2/categories/list, /v2/tags/list, /v2/albums/list, /v2/albums/browse, /v2/search/tracks) with the caller's map as the query,
 * made off the main thread; the JSON answer becomes the SDK's models and goes to onSuccess on the main thread; an
 * error answer ({"error_no", "error_desc"}), an HTTP error, a failed connection or an unreadable answer goes to
 * onError. The base URL is a setting: the static field baseUrl, from the system property "ximalaya.api.url", default
 * the stand-in com.ximalaya.standin.XimalayaServer on 127.0.0.1.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonRequest {
	/**
	 * The default here is a local address, unlike the real SDK, which sends these requests to
	 * Ximalaya's open API server.
	 */
	public static String baseUrl = System.getProperty("ximalaya.api.url", "http://127.0.0.1:8091");

	private static final int ERROR_NETWORK = 1001;
	private static final int ERROR_PARSE = 1007;
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Config config = new Config();

	private interface Parser<T> {
		T parse(String body) throws JSONException;
	}

	public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callback) {
		request("/v2/categories/list", params, callback, new Parser<CategoryList>() {
			@Override
			public CategoryList parse(String body) throws JSONException {
				JSONArray array = new JSONArray(body);
				List<Category> categories = new ArrayList<Category>();
				for (int i = 0; i < array.length(); i++) {
					Category category = new Category();
					category.setId(array.getJSONObject(i).getLong("id"));
					category.setCategoryName(array.getJSONObject(i).getString("category_name"));
					categories.add(category);
				}
				CategoryList list = new CategoryList();
				list.setCategories(categories);
				return list;
			}
		});
	}

	public static void getTags(Map<String, String> params, IDataCallBack<TagList> callback) {
		request("/v2/tags/list", params, callback, new Parser<TagList>() {
			@Override
			public TagList parse(String body) throws JSONException {
				JSONArray array = new JSONArray(body);
				List<Tag> tags = new ArrayList<Tag>();
				for (int i = 0; i < array.length(); i++) {
					Tag tag = new Tag();
					tag.setTagName(array.getJSONObject(i).getString("tag_name"));
					tags.add(tag);
				}
				TagList list = new TagList();
				list.setTagList(tags);
				return list;
			}
		});
	}

	public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callback) {
		request("/v2/albums/list", params, callback, new Parser<AlbumList>() {
			@Override
			public AlbumList parse(String body) throws JSONException {
				JSONArray array = new JSONObject(body).getJSONArray("albums");
				List<Album> albums = new ArrayList<Album>();
				for (int i = 0; i < array.length(); i++) {
					albums.add(album(array.getJSONObject(i)));
				}
				AlbumList list = new AlbumList();
				list.setAlbums(albums);
				return list;
			}
		});
	}

	public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callback) {
		request("/v2/albums/browse", params, callback, new Parser<TrackList>() {
			@Override
			public TrackList parse(String body) throws JSONException {
				TrackList list = new TrackList();
				list.setTracks(tracks(new JSONObject(body).getJSONArray("tracks")));
				return list;
			}
		});
	}

	public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callback) {
		request("/v2/search/tracks", params, callback, new Parser<SearchTrackList>() {
			@Override
			public SearchTrackList parse(String body) throws JSONException {
				SearchTrackList list = new SearchTrackList();
				list.setTracks(tracks(new JSONObject(body).getJSONArray("tracks")));
				return list;
			}
		});
	}

	private static Album album(JSONObject json) {
		Album album = new Album();
		album.setId(json.optLong("id"));
		album.setAlbumTitle(json.optString("album_title"));
		album.setAlbumIntro(json.optString("album_intro"));
		album.setCoverUrlSmall(json.optString("cover_url_small"));
		album.setCoverUrlMiddle(json.optString("cover_url_middle"));
		album.setCoverUrlLarge(json.optString("cover_url_large"));
		album.setPlayCount(json.optLong("play_count"));
		album.setCategoryId(json.optLong("category_id"));
		album.setComposedPriceType(json.optInt("composed_price_type"));
		return album;
	}

	private static List<Track> tracks(JSONArray array) throws JSONException {
		List<Track> tracks = new ArrayList<Track>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Track track = new Track();
			track.setDataId(json.getLong("id"));
			track.setTrackTitle(json.optString("track_title"));
			track.setPlayUrl64(json.optString("play_url_64"));
			track.setPlayCount(json.optInt("play_count"));
			track.setCoverUrlSmall(json.optString("cover_url_small"));
			track.setDuration(json.optInt("duration"));
			track.setDownloadStatus(json.optBoolean("can_download") ? 1 : 0);
			JSONObject owner = json.optJSONObject("subordinated_album");
			if (owner != null) {
				SubordinatedAlbum album = new SubordinatedAlbum();
				album.setAlbumId(owner.optLong("id"));
				album.setAlbumTitle(owner.optString("album_title"));
				track.setAlbum(album);
			}
			tracks.add(track);
		}
		return tracks;
	}

	private static <T> void request(final String path, final Map<String, String> params,
			final IDataCallBack<T> callback, final Parser<T> parser) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code;
				String message;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path + query(params)).openConnection();
					conn.setConnectTimeout(config.connectionTimeOut);
					conn.setReadTimeout(config.readTimeOut);
					code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					String body = in == null ? "" : readAll(in);
					conn.disconnect();
					if (code == 200) {
						try {
							deliver(callback, parser.parse(body), 0, null);
						} catch (JSONException e) {
							deliver(callback, null, ERROR_PARSE, "parse data error: " + e.getMessage());
						}
						return;
					}
					message = "HTTP " + code;
					try {
						JSONObject error = new JSONObject(body);
						code = error.optInt("error_no", code);
						message = error.optString("error_desc", message);
					} catch (JSONException e) {
						// not an API error answer: keep the HTTP status
					}
				} catch (IOException e) {
					code = ERROR_NETWORK;
					message = "network error: " + e;
				}
				deliver(callback, null, code, message);
			}
		});
	}

	private static <T> void deliver(final IDataCallBack<T> callback, final T result, final int code,
			final String message) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					callback.onSuccess(result);
				} else {
					callback.onError(code, message);
				}
			}
		});
	}

	private static String query(Map<String, String> params) throws IOException {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sb.length() == 0 ? '?' : '&');
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
