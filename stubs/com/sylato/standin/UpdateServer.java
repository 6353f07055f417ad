/*
 * Stand-in for the vendor's app-update web server (the addresses in UbiaApplication's UPDATE_APPLICATION_SERVER_* and
 * LAUNCH_AND_PRODUCT_INFO_TXT_URL settings). Serves, on 127.0.0.1, in GB2312 as the app reads them:
 *   GET .../version.txt          {"versionName","versionIntroduce","versionCode"} of the one release it is given
 *                                (under /android/update/ and /android/update/cn/);
 *   GET .../<apkName><versionName>.apk   that release's package (a zip), with its Content-Length; any other .apk: 404;
 *   GET .../launch_product.txt   {"VersionLaunch":[{"name","version"}...],"VersionProduct":[...]}.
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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
	/** The port of the default server address (UbiaApplication.SERVER_URL). */
	public static final int DEFAULT_PORT = 18080;

	private final String apkName;
	private int versionCode;
	private String versionName;
	private String versionIntroduce;
	private byte[] apkBytes;
	private final Map<String, Integer> launchVersions = new LinkedHashMap<String, Integer>();
	private final Map<String, Integer> productVersions = new LinkedHashMap<String, Integer>();
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;

	/** apkName: the file name prefix of the packages (UbiaApplication.UPDATE_APPLICATION_SERVER_APK_NAME). */
	public UpdateServer(String apkName, int versionCode, String versionName, String versionIntroduce) {
		this.apkName = apkName;
		setRelease(versionCode, versionName, versionIntroduce);
	}

	/** The release the server offers. */
	public synchronized void setRelease(int versionCode, String versionName, String versionIntroduce) {
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.versionIntroduce = versionIntroduce;
		try {
			this.apkBytes = buildApk();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Version of the launch picture of an app name ("BRASALIX", "Velbevo" ...). */
	public synchronized void setLaunchVersion(String appName, int version) {
		launchVersions.put(appName, version);
	}

	/** Version of the product pictures of an app name. */
	public synchronized void setProductVersion(String appName, int version) {
		productVersions.put(appName, version);
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the base URL (the value for UbiaApplication.SERVER_URL). */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				synchronized (UpdateServer.this) {
					requests.add(path);
				}
				byte[] body = null;
				String type = "text/plain; charset=gb2312";
				try {
					if (!"GET".equals(exchange.getRequestMethod())) {
						body = null;
					} else if (path.startsWith("/android/update/") && path.endsWith("/version.txt")) {
						body = versionFile().getBytes("GB2312");
					} else if (path.startsWith("/android/update/") && path.endsWith(".apk")) {
						body = apk(path.substring(path.lastIndexOf('/') + 1));
						type = "application/vnd.android.package-archive";
					} else if (path.endsWith("/launch_product.txt")) {
						body = launchAndProductFile().getBytes("GB2312");
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The paths asked for so far. */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** The package served for the current release. */
	public synchronized byte[] currentApk() {
		return apkBytes.clone();
	}

	private synchronized String versionFile() throws JSONException {
		return new JSONObject().put("versionName", versionName).put("versionIntroduce", versionIntroduce)
				.put("versionCode", versionCode).toString();
	}

	private synchronized String launchAndProductFile() throws JSONException {
		return new JSONObject().put("VersionLaunch", list(launchVersions)).put("VersionProduct", list(productVersions))
				.toString();
	}

	private static JSONArray list(Map<String, Integer> versions) throws JSONException {
		JSONArray array = new JSONArray();
		for (Map.Entry<String, Integer> entry : versions.entrySet()) {
			array.put(new JSONObject().put("name", entry.getKey()).put("version", entry.getValue().intValue()));
		}
		return array;
	}

	private synchronized byte[] apk(String fileName) {
		return fileName.equals(apkName + versionName + ".apk") ? apkBytes : null;
	}

	private byte[] buildApk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(("Manifest-Version: 1.0\r\nVersion-Name: " + versionName + "\r\nVersion-Code: " + versionCode
				+ "\r\n\r\n").getBytes("UTF-8"));
		zip.closeEntry();
		zip.putNextEntry(new ZipEntry("release.txt"));
		zip.write(versionIntroduce.getBytes("UTF-8"));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
