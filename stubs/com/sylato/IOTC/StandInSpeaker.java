/*
 * Stand-in (no vendor code) for the music part of a Wi-Fi/Bluetooth speaker (a StandInDevice of kind speaker):
 * the operations of IOTYPE_USER_EXT_CMD_REQ 40-54 and 60-68 (layouts in CPPPPIPCChannelManagement.onMusicReply).
 * Network music: like the real speaker it gets the Ximalaya catalogue itself, from the API server named by the
 * setting "ximalaya.api.url" (default the stand-in com.ximalaya.standin.XimalayaServer on 127.0.0.1:8091), and
 * passes the JSON answers on in pieces; it holds a play list, a play state, a play mode, the history, favourites
 * and downloads. Local music: songs on its SD card, played in Bluetooth/SD/network input modes, with a volume.
 */
package com.sylato.IOTC;

import com.tutk.IOTC.AVIOCTRLDEFs;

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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StandInSpeaker {

	static final int OP_FIRST_MUSIC = 40, OP_LAST_MUSIC = 54, OP_FIRST_BT = 60, OP_LAST_BT = 68;
	private static final int PIECE = 1024;

	public static class Track {
		public final String title;
		public final String album;
		public final int duration;

		Track(String title, String album, int duration) {
			this.title = title;
			this.album = album;
			this.duration = duration;
		}
	}

	/* network music */
	/** 0 playing, 1 paused, 2 stopped */
	public volatile int status = 2;
	/** 0 in order, 1 list loop, 2 single loop, 3 random */
	public volatile int playMode = 0;
	/** track ids of the play list, as the last play command gave them */
	public final List<Integer> playlist = new ArrayList<Integer>();
	public final Map<Integer, Integer> musicTypes = new HashMap<Integer, Integer>();
	public volatile int playIndex = -1;
	public final Map<Integer, Track> tracks = new HashMap<Integer, Track>();
	public final List<Integer> history = new ArrayList<Integer>();
	public final Map<Integer, String> favourites = new LinkedHashMap<Integer, String>();
	/** track id -> 1 downloaded */
	public final Map<Integer, Integer> downloads = new HashMap<Integer, Integer>();
	private int playSec;
	private long playSince;

	/* local (SD card) music and Bluetooth */
	/** 1 Bluetooth, 2 SD card music, 3 network music */
	public volatile int inputMode = 3;
	public volatile int btConnected = 0;
	/** 0-15 */
	public volatile int volume = 8;
	public final List<String> songs = new ArrayList<String>();
	public volatile int songIndex = 0;
	/** 1 playing, 0 paused */
	public volatile int songState = 0;
	/** 2 in order, 0 list loop, 1 single loop, 3 random */
	public volatile int songOrder = 2;
	private int songSec;
	private long songSince;

	private final Random random = new Random();

	StandInSpeaker() {
		// The SD card in this stub is a fixed list of twelve names built here, not files read from
		// a card, so the list and its order never change.
		String[] names = { "Morning Light.mp3", "River Song.mp3", "Blue Horizon.mp3", "City Rain.mp3", "Old Friends.mp3",
				"Summer Wind.mp3", "Night Train.mp3", "Paper Boats.mp3", "Green Valley.mp3", "Last Dance.mp3",
				"Quiet Harbour.mp3", "Starlight.mp3" };
		for (String name : names) {
			songs.add(name);
		}
	}

	static String apiUrl() {
		return System.getProperty("ximalaya.api.url", "http://127.0.0.1:8091");
	}

	static boolean handles(int op) {
		return (op >= OP_FIRST_MUSIC && op <= OP_LAST_MUSIC) || (op >= OP_FIRST_BT && op <= OP_LAST_BT);
	}

	synchronized void answer(StandInLink link, int ch, int op, byte[] data) {
		int result = 0;
		byte[] extra = new byte[0];
		try {
			switch (op) {
			case 40:
				tick();
				extra = status();
				break;
			case 41:
				result = control(StandInDevice.le(data, 4));
				break;
			case 42:
				if (current() > 0) {
					playSec = Math.max(0, Math.min(StandInDevice.le(data, 4), track(current()).duration));
					playSince = System.currentTimeMillis();
				} else {
					result = -1;
				}
				break;
			case 43:
				playMode = Math.max(0, Math.min(3, StandInDevice.le(data, 4)));
				break;
			case 44:
				result = playAlbum(StandInDevice.le(data, 4), StandInDevice.le(data, 8));
				break;
			case 45:
				result = playSelect(StandInDevice.str(data, 4, 512));
				break;
			case 46: {
				int sort = StandInDevice.le(data, 8);
				sendText(link, ch, op, api("/v2/albums/browse?album_id=" + StandInDevice.le(data, 4) + "&sort="
						+ (sort == 1 ? "desc" : "asc") + "&page=" + StandInDevice.le(data, 12) + "&count=" + StandInDevice.le(data, 16)));
				return;
			}
			case 47:
				sendText(link, ch, op, api("/v2/search/tracks?q=" + enc(StandInDevice.str(data, 16, 512)) + "&category_id="
						+ StandInDevice.le(data, 4) + "&calc_dimension=3&page=" + StandInDevice.le(data, 8) + "&count="
						+ StandInDevice.le(data, 12)));
				return;
			case 48:
				extra = historyRecords();
				break;
			case 49:
				result = history.remove(Integer.valueOf(StandInDevice.le(data, 4))) ? 0 : -1;
				break;
			case 50:
				favourites.put(StandInDevice.le(data, 4), StandInDevice.str(data, 12, 512));
				break;
			case 51:
				for (int id : ids(StandInDevice.str(data, 4, 512))) {
					favourites.remove(id);
				}
				break;
			case 52:
				downloads.put(StandInDevice.le(data, 4), 1);
				break;
			case 53:
				sendText(link, ch, op, api("/v2/categories/list"));
				return;
			case 54: {
				String tag = StandInDevice.str(data, 20, 512);
				sendText(link, ch, op, api("/v2/albums/list?category_id=" + StandInDevice.le(data, 4) + "&calc_dimension="
						+ StandInDevice.le(data, 8) + "&page=" + StandInDevice.le(data, 12) + "&count=" + StandInDevice.le(data, 16)
						+ (tag.length() > 0 ? "&tag_name=" + enc(tag) : "")));
				return;
			}
			case 60:
				sendText(link, ch, op, songList(StandInDevice.le(data, 4), StandInDevice.le(data, 8)));
				return;
			case 61:
				tickSong();
				extra = StandInDevice.cat(StandInDevice.ints(songIndex, songOrder, songState, songSec, songDuration(songIndex)),
						StandInDevice.field(songTitle(songIndex), 128), StandInDevice.field("", 64));
				break;
			case 62:
				extra = StandInDevice.ints(btConnected, inputMode, volume);
				break;
			case 63:
				result = selectSong(StandInDevice.le(data, 4));
				break;
			case 64:
				songOrder = Math.max(0, Math.min(3, StandInDevice.le(data, 4)));
				break;
			case 65:
				result = setInputMode(StandInDevice.le(data, 4));
				break;
			case 66:
				if (StandInDevice.le(data, 4) == songIndex) {
					songSec = Math.max(0, Math.min(StandInDevice.le(data, 8), songDuration(songIndex)));
					songSince = System.currentTimeMillis();
				} else {
					result = -1;
				}
				break;
			case 67:
				volume = Math.max(0, Math.min(15, StandInDevice.le(data, 4)));
				break;
			case 68:
				result = controlSong(StandInDevice.le(data, 4));
				break;
			default:
				result = -1;
				break;
			}
		} catch (IOException e) {
			System.err.println("stand-in speaker: music server: " + e);
			result = -1;
		} catch (JSONException e) {
			System.err.println("stand-in speaker: music server answer: " + e);
			result = -1;
		}
		link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch, StandInDevice.cat(StandInDevice.ints(op, result), extra));
	}

	/* ------------------------------------------------------------------ network music */

	private int current() {
		return playIndex >= 0 && playIndex < playlist.size() ? playlist.get(playIndex) : 0;
	}

	private Track track(int id) {
		Track t = tracks.get(id);
		return t != null ? t : new Track("Track " + id, "", 180);
	}

	private byte[] status() {
		int id = current();
		Track t = track(id);
		Integer type = musicTypes.get(id);
		Integer downloaded = downloads.get(id);
		return StandInDevice.cat(StandInDevice.ints(status, id, id > 0 ? playSec : 0, id > 0 ? t.duration : 0, playMode,
				favourites.containsKey(id) ? 1 : 0, downloaded == null ? 0 : downloaded, type == null ? 0 : type),
				StandInDevice.field(id > 0 ? t.title : "", 128), StandInDevice.field("", 64),
				StandInDevice.field(id > 0 ? t.album : "", 128));
	}

	/** Moves the play position on by the time played; at the end of a track plays the next as the mode says. */
	private void tick() {
		if (status != 0 || current() <= 0) {
			return;
		}
		long now = System.currentTimeMillis();
		playSec += (int) ((now - playSince) / 1000);
		playSince = now - (now - playSince) % 1000;
		if (playSec >= track(current()).duration) {
			if (playMode == 2) {
				start(playIndex);
			} else if (playMode == 3) {
				start(random.nextInt(playlist.size()));
			} else if (playIndex + 1 < playlist.size()) {
				start(playIndex + 1);
			} else if (playMode == 1) {
				start(0);
			} else {
				status = 2;
				playSec = 0;
			}
		}
	}

	private void start(int index) {
		playIndex = index;
		playSec = 0;
		playSince = System.currentTimeMillis();
		status = 0;
		inputMode = 3;
		Integer id = playlist.get(index);
		history.remove(id);
		history.add(0, id);
		while (history.size() > 50) {
			history.remove(history.size() - 1);
		}
	}

	/** 0 play, 1 pause, 2 stop, 3 previous, 4 next */
	private int control(int command) {
		if (playlist.isEmpty()) {
			return -1;
		}
		tick();
		switch (command) {
		case 0:
			if (status == 2) {
				start(Math.max(0, playIndex));
			} else {
				status = 0;
				playSince = System.currentTimeMillis();
			}
			break;
		case 1:
			status = 1;
			break;
		case 2:
			status = 2;
			playSec = 0;
			break;
		case 3:
			start(playMode == 3 ? random.nextInt(playlist.size()) : (playIndex - 1 + playlist.size()) % playlist.size());
			break;
		case 4:
			start(playMode == 3 ? random.nextInt(playlist.size()) : (playIndex + 1) % playlist.size());
			break;
		default:
			return -1;
		}
		return 0;
	}

	/** type 0: a Ximalaya album; other sources are not reachable from here. */
	private int playAlbum(int albumId, int type) throws IOException, JSONException {
		if (type != 0) {
			return -1;
		}
		JSONArray array = new JSONObject(api("/v2/albums/browse?album_id=" + albumId + "&sort=asc&count=200"))
				.getJSONArray("tracks");
		if (array.length() == 0) {
			return -1;
		}
		playlist.clear();
		for (int i = 0; i < array.length(); i++) {
			playlist.add(remember(array.getJSONObject(i), 0));
		}
		start(0);
		return 0;
	}

	/** "id,id" or "id:type,id:type" (type 0 Ximalaya, 2 Baidu) */
	private int playSelect(String text) throws IOException, JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		StringBuilder unknown = new StringBuilder();
		for (String item : text.split(",")) {
			String[] parts = item.trim().split(":");
			if (parts[0].length() == 0) {
				continue;
			}
			int id = Integer.parseInt(parts[0]);
			int type = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			ids.add(id);
			musicTypes.put(id, type);
			if (type == 0 && !tracks.containsKey(id)) {
				unknown.append(unknown.length() == 0 ? "" : ",").append(id);
			}
		}
		if (ids.isEmpty()) {
			return -1;
		}
		if (unknown.length() > 0) {
			JSONArray array = new JSONObject(api("/v2/tracks/get_batch?ids=" + unknown)).getJSONArray("tracks");
			for (int i = 0; i < array.length(); i++) {
				remember(array.getJSONObject(i), 0);
			}
		}
		playlist.clear();
		playlist.addAll(ids);
		start(0);
		return 0;
	}

	private int remember(JSONObject json, int type) throws JSONException {
		int id = json.getInt("id");
		JSONObject album = json.optJSONObject("subordinated_album");
		tracks.put(id, new Track(json.optString("track_title"), album == null ? "" : album.optString("album_title"),
				json.optInt("duration", 180)));
		musicTypes.put(id, type);
		return id;
	}

	private byte[] historyRecords() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] n = StandInDevice.ints(history.size());
		out.write(n, 0, n.length);
		for (int id : history) {
			Track t = track(id);
			Integer type = musicTypes.get(id);
			Integer downloaded = downloads.get(id);
			byte[] rec = StandInDevice.cat(StandInDevice.ints(id, type == null ? 0 : type, favourites.containsKey(id) ? 1 : 0,
					downloaded == null ? 0 : downloaded, t.duration), StandInDevice.field(t.title, 128));
			out.write(rec, 0, rec.length);
		}
		return out.toByteArray();
	}

	private static List<Integer> ids(String text) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String item : text.split(",")) {
			String id = item.trim().split(":")[0];
			if (id.length() > 0) {
				ids.add(Integer.parseInt(id));
			}
		}
		return ids;
	}

	/* ------------------------------------------------------------------ SD card music, Bluetooth */

	private String songTitle(int index) {
		return index >= 0 && index < songs.size() ? songs.get(index) : "";
	}

	private int songDuration(int index) {
		// Song lengths in this stub are made up from the index alone, 150 + (index * 37) % 120
		// seconds, which gives 150 to 269 (index 3 gives 150 + 111 = 261), not the length of any
		// real file.
		return index >= 0 && index < songs.size() ? 150 + (index * 37) % 120 : 0;
	}

	private String songList(int page, int count) throws JSONException {
		JSONArray array = new JSONArray();
		for (int i = Math.max(0, page) * count; i < songs.size() && i < (Math.max(0, page) + 1) * count; i++) {
			array.put(new JSONObject().put("id", i).put("name", songs.get(i)));
		}
		return array.toString();
	}

	private void tickSong() {
		if (songState != 1) {
			return;
		}
		long now = System.currentTimeMillis();
		songSec += (int) ((now - songSince) / 1000);
		songSince = now - (now - songSince) % 1000;
		if (songSec >= songDuration(songIndex)) {
			int next = songOrder == 1 ? songIndex : songOrder == 3 ? random.nextInt(songs.size()) : songIndex + 1;
			if (next >= songs.size()) {
				if (songOrder == 0) {
					next = 0;
				} else {
					songState = 0;
					songSec = 0;
					return;
				}
			}
			selectSong(next);
		}
	}

	private int selectSong(int index) {
		if (index < 0 || index >= songs.size()) {
			return -1;
		}
		songIndex = index;
		songSec = 0;
		songSince = System.currentTimeMillis();
		songState = 1;
		inputMode = 2;
		if (status == 0) {
			status = 1;
		}
		return 0;
	}

	/** 1 play, 2 pause, 3 previous, 4 next */
	private int controlSong(int command) {
		tickSong();
		switch (command) {
		case 1:
			songState = 1;
			songSince = System.currentTimeMillis();
			return 0;
		case 2:
			songState = 0;
			return 0;
		case 3:
			return selectSong((songIndex - 1 + songs.size()) % songs.size());
		case 4:
			return selectSong((songIndex + 1) % songs.size());
		default:
			return -1;
		}
	}

	/** 1 Bluetooth, 2 SD card, 3 network: what plays on the other inputs pauses. */
	private int setInputMode(int mode) {
		if (mode < 1 || mode > 3) {
			return -1;
		}
		inputMode = mode;
		if (mode != 2) {
			tickSong();
			songState = 0;
		}
		if (mode != 3 && status == 0) {
			tick();
			status = 1;
		}
		return 0;
	}

	/* ------------------------------------------------------------------ the catalogue */

	private void sendText(StandInLink link, int ch, int op, String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (IOException e) {
			bytes = text.getBytes();
		}
		int pos = 0;
		do {
			int len = Math.min(PIECE, bytes.length - pos);
			byte[] piece = new byte[len];
			System.arraycopy(bytes, pos, piece, 0, len);
			pos += len;
			link.send(AVIOCTRLDEFs.IOTYPE_USER_EXT_CMD_RESP, ch,
					StandInDevice.cat(StandInDevice.ints(op, 0, pos >= bytes.length ? 1 : 0), piece));
		} while (pos < bytes.length);
	}

	private static String api(String pathAndQuery) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl() + pathAndQuery).openConnection();
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(5000);
		try {
			int code = conn.getResponseCode();
			if (code != 200) {
				throw new IOException("HTTP " + code + " for " + pathAndQuery);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s, "UTF-8");
	}
}
