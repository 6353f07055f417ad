/*
 * Stand-in for the maker's account server and the finger-lock password server (no vendor code), on 127.0.0.1.
 * Three groups of form/JSON POSTs, as the app's clients send them:
 *   /eyedot/...  EyedotRegisteredUtil (setting eyedot.account.server): getcode, sendcode (mobile), register (mobile,
 *                nickname, email, pwd, vfcode), login (account, pwd, code), changepwd (mobile, vfcode, pwd),
 *                adddevice (token, uid, pwd, name), devicelist (token; "devices" [{uid, pwd, name}] added so far).
 *                Answer {"result":0,...}; errors 1 no such user, 2 wrong password, 3 device already on the account,
 *                4 wrong verification code, 5 account exists, 6 bad token.
 *                A verification code is not sent anywhere: the server keeps it (getVerificationCode).
 *   /api/...     HttpClient (setting ubia.account.server): renewToken, shareDeviceToFriend, addPublicDevice,
 *                removePublicDevice, getShareUserFromDevice, removeShareDeviceByOwner; user/pwd must be an account;
 *                success bodies contain "successful", failures "failed".
 *   /v2/...      FingerLockUtils (setting fingerlock.server): exlock_otp, exlock_rstpwd, JSON in, JSON
 *                {"Code":0,"Data":{"Password","ExpiredAt"[,"RstToken"]}} out.
 * Every request path is kept, in order.
 */
package com.sylato.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class AccountServer {
	/** The port of the default addresses (EyedotRegisteredUtil, HttpClient, FingerLockUtils). */
	public static final int DEFAULT_PORT = 18081;

	/** One account. */
	public static class Account {
		public final String mobile;
		public String nickName;
		public String email;
		public String password;
		/** uid -> {password, name} of the devices added to the account */
		public final Map<String, String[]> devices = new LinkedHashMap<String, String[]>();

		Account(String mobile, String nickName, String email, String password) {
			this.mobile = mobile;
			this.nickName = nickName;
			this.email = email;
			this.password = password;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> verificationCodes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** uid -> accounts the device is shared with */
	private final Map<String, Set<String>> shares = new HashMap<String, Set<String>>();
	private final Set<String> publicDevices = new LinkedHashSet<String>();
	/** finger-lock one-time passwords handed out, in order */
	private final List<String> lockPasswords = new ArrayList<String>();
	private final List<String> requests = new ArrayList<String>();
	private final Random random = new Random();
	private HttpServer server;

	/** Starts on 127.0.0.1:port (0 = any free port) and returns "http://127.0.0.1:port/". */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				synchronized (AccountServer.this) {
					requests.add(path);
				}
				String body = readBody(exchange);
				String answer;
				try {
					if (path.startsWith("/eyedot/")) {
						answer = eyedot(path.substring("/eyedot/".length()), form(body)).toString();
					} else if (path.startsWith("/api/")) {
						answer = api(path.substring("/api/".length()), form(body));
					} else if (path.startsWith("/v2/")) {
						answer = lock(path.substring("/v2/".length()), body);
					} else {
						answer = null;
					}
				} catch (JSONException e) {
					answer = null;
				}
				if (answer == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] bytes = answer.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type",
						answer.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/* ------------------------------------------------------------------ what tests look at */

	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** The last verification code "sent" to a mobile number. */
	public synchronized String getVerificationCode(String mobile) {
		return verificationCodes.get(mobile);
	}

	public synchronized Account getAccount(String mobile) {
		return accounts.get(mobile);
	}

	/** Adds an account directly (as if registered earlier). */
	public synchronized Account addAccount(String mobile, String nickName, String email, String password) {
		Account account = new Account(mobile, nickName, email, password);
		accounts.put(mobile, account);
		return account;
	}

	public synchronized List<String> getShares(String uid) {
		Set<String> set = shares.get(uid);
		return set == null ? new ArrayList<String>() : new ArrayList<String>(set);
	}

	public synchronized boolean isPublic(String uid) {
		return publicDevices.contains(uid);
	}

	public synchronized List<String> getLockPasswords() {
		return new ArrayList<String>(lockPasswords);
	}

	/* ------------------------------------------------------------------ /eyedot/ */

	private synchronized JSONObject eyedot(String op, Map<String, String> p) throws JSONException {
		JSONObject ret = new JSONObject();
		int result = 0;
		if ("getcode".equals(op)) {
			ret.put("code", hex(16));
		} else if ("sendcode".equals(op)) {
			verificationCodes.put(p.get("mobile"), String.valueOf(100000 + random.nextInt(900000)));
		} else if ("register".equals(op)) {
			String mobile = p.get("mobile");
			if (!checkCode(mobile, p.get("vfcode"))) {
				result = 4;
			} else if (accounts.containsKey(mobile)) {
				result = 5;
			} else {
				addAccount(mobile, p.get("nickname"), p.get("email"), p.get("pwd"));
				verificationCodes.remove(mobile);
			}
		} else if ("login".equals(op)) {
			Account account = accounts.get(p.get("account"));
			if (account == null) {
				result = 1;
			} else if (!account.password.equals(p.get("pwd"))) {
				result = 2;
			} else {
				String token = hex(32);
				tokens.put(token, account.mobile);
				ret.put("token", token);
			}
		} else if ("changepwd".equals(op)) {
			String mobile = p.get("mobile");
			Account account = accounts.get(mobile);
			if (account == null) {
				result = 1;
			} else if (!checkCode(mobile, p.get("vfcode"))) {
				result = 4;
			} else {
				account.password = p.get("pwd");
				verificationCodes.remove(mobile);
			}
		} else if ("adddevice".equals(op)) {
			Account account = accounts.get(tokens.get(p.get("token")));
			String uid = p.get("uid");
			if (account == null) {
				result = 6;
			} else if (account.devices.containsKey(uid)) {
				result = 3;
			} else {
				account.devices.put(uid, new String[] { p.get("pwd"), p.get("name") });
			}
		} else if ("devicelist".equals(op)) {
			Account account = accounts.get(tokens.get(p.get("token")));
			if (account == null) {
				result = 6;
			} else {
				JSONArray list = new JSONArray();
				for (Map.Entry<String, String[]> device : account.devices.entrySet()) {
					list.put(new JSONObject().put("uid", device.getKey()).put("pwd", device.getValue()[0])
							.put("name", device.getValue()[1]));
				}
				ret.put("devices", list);
			}
		} else {
			result = -2;
		}
		return ret.put("result", result);
	}

	private boolean checkCode(String mobile, String code) {
		String sent = verificationCodes.get(mobile);
		return sent != null && sent.equals(code);
	}

	/* ------------------------------------------------------------------ /api/ */

	private synchronized String api(String op, Map<String, String> p) throws JSONException {
		Account user = accounts.get(p.get("user"));
		if ("renewToken".equals(op)) {
			if (user == null) {
				return "{\"result\":\"failed\"}";
			}
			return new JSONObject().put("Token", hex(32)).put("Token_secret", hex(32)).toString();
		}
		if (user == null || !user.password.equals(p.get("pwd"))) {
			return "failed: wrong user or password";
		}
		String uid = p.get("uid");
		if ("getShareUserFromDevice".equals(op)) {
			JSONArray list = new JSONArray();
			for (String account : getShares(uid)) {
				list.put(new JSONObject().put("webaccount", account));
			}
			return new JSONObject().put("shareCount", list.length()).put("shareaccount_list", list).toString();
		}
		if (!user.devices.containsKey(uid)) {
			return "failed: not the owner of " + uid;
		}
		if ("shareDeviceToFriend".equals(op)) {
			String friend = p.get("shareaccount");
			if (!accounts.containsKey(friend) || friend.equals(user.mobile)) {
				return "failed: no such account";
			}
			Set<String> set = shares.get(uid);
			if (set == null) {
				set = new LinkedHashSet<String>();
				shares.put(uid, set);
			}
			set.add(friend);
			return "share successful";
		} else if ("removeShareDeviceByOwner".equals(op)) {
			Set<String> set = shares.get(uid);
			if (set == null || !set.remove(p.get("shareaccount"))) {
				return "failed: not shared";
			}
			return "remove successful";
		} else if ("addPublicDevice".equals(op)) {
			publicDevices.add(uid);
			return "add successful";
		} else if ("removePublicDevice".equals(op)) {
			publicDevices.remove(uid);
			return "remove successful";
		}
		return null;
	}

	/* ------------------------------------------------------------------ /v2/ */

	private synchronized String lock(String op, String body) throws JSONException {
		if (!"exlock_otp".equals(op) && !"exlock_rstpwd".equals(op)) {
			return null;
		}
		JSONObject req = new JSONObject(body);
		if (req.optString("Token").length() == 0) {
			return new JSONObject().put("Code", 401).put("Msg", "no token").toString();
		}
		int expired = req.optInt("Expired", 60);
		String password = String.valueOf(100000 + random.nextInt(900000));
		lockPasswords.add(password);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject data = new JSONObject().put("Password", password)
				.put("ExpiredAt", format.format(new Date(System.currentTimeMillis() + expired * 60000L)));
		if ("exlock_rstpwd".equals(op)) {
			data.put("RstToken", hex(16));
		}
		return new JSONObject().put("Code", 0).put("Data", data).toString();
	}

	/* ------------------------------------------------------------------ helpers */

	private String hex(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(Character.forDigit(random.nextInt(16), 16));
		}
		return sb.toString();
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}
}
