/*
 * Stand-in for the Pgyer API server (www.pgyer.com/apiv2), for the stand-in update check com.pgyersdk.d.a. Serves
 * POST /apiv2/app/check (form fields appKey, buildVersion) on 127.0.0.1 from the one build it is given: it answers
 * buildHaveNewVersion=true when that build's version is newer than the caller's (dotted numbers compared part by part).
 */
package com.pgyersdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers every request on the check path from the one build given to the constructor: a wrong
 * appKey gets code 1002, otherwise code 0 with that build's details, and buildHaveNewVersion comes
 * from compare, so build "2.10" against a caller's "2.9" is newer (10 > 9), "1.2" against "1.2.0"
 * is equal, and "3a" counts as 3.
 */
public class PgyerServer {
	private final String appKey;
	private final String buildVersion;
	private final String downloadUrl;
	private final String description;
	private HttpServer server;

	public PgyerServer(String appKey, String buildVersion, String downloadUrl, String description) {
		this.appKey = appKey;
		this.buildVersion = buildVersion;
		this.downloadUrl = downloadUrl;
		this.description = description;
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the base URL. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/apiv2/app/check", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
				JSONObject reply = new JSONObject();
				try {
					if (!appKey.equals(form.get("appKey"))) {
						reply.put("code", 1002).put("message", "App Key is invalid");
					} else {
						boolean newer = compare(buildVersion, form.get("buildVersion")) > 0;
						reply.put("code", 0).put("message", "").put("data", new JSONObject()
								.put("buildHaveNewVersion", newer).put("buildVersion", buildVersion)
								.put("downloadURL", downloadUrl).put("buildUpdateDescription", description));
					}
				} catch (Exception e) {
					throw new IOException(e);
				}
				byte[] bytes = reply.toString().getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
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

	static int compare(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String s) {
		String digits = s.replaceAll("\\D.*", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
