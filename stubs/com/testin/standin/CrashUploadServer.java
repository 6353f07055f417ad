/*
 * Stand-in for the Testin crash collection server that the agent (com.testin.agent) uploads to. Serves
 * POST /cpi/crash on 127.0.0.1: the Upload-Json header must be JSON naming the upload type ("ut"), the body JSON
 * (an array of payloads for "submore", one object for "sdkcatch"). Each accepted upload is kept, in order, and
 * answered {"en":0}; a malformed one is answered {"en":1,"em":reason} and not kept.
 */
package com.testin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class CrashUploadServer {
	/** One accepted upload: its type and the payloads it carried. */
	public static class Upload {
		public final String uploadType;
		public final List<JSONObject> payloads;

		Upload(String uploadType, List<JSONObject> payloads) {
			this.uploadType = uploadType;
			this.payloads = payloads;
		}
	}

	private final List<Upload> uploads = new ArrayList<Upload>();
	private HttpServer server;

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the base URL, to be set as NetworkUtil2.serverUrl. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cpi/crash", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String reply;
				try {
					reply = accept(exchange);
				} catch (JSONException e) {
					reply = "{\"en\":1,\"em\":" + JSONObject.quote(e.getMessage()) + "}";
				}
				byte[] bytes = reply.getBytes("UTF-8");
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

	public synchronized List<Upload> getUploads() {
		return new ArrayList<Upload>(uploads);
	}

	private String accept(HttpExchange exchange) throws IOException, JSONException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			throw new JSONException("POST expected");
		}
		String header = exchange.getRequestHeaders().getFirst("Upload-Json");
		if (header == null) {
			throw new JSONException("Upload-Json header missing");
		}
		String uploadType = new JSONObject(header).getString("ut");
		Object body = new JSONTokener(readAll(exchange.getRequestBody())).nextValue();
		List<JSONObject> payloads = new ArrayList<JSONObject>();
		if (body instanceof JSONArray) {
			JSONArray array = (JSONArray) body;
			for (int i = 0; i < array.length(); i++) {
				payloads.add(array.getJSONObject(i));
			}
		} else if (body instanceof JSONObject) {
			payloads.add((JSONObject) body);
		} else {
			throw new JSONException("JSON object or array expected");
		}
		synchronized (this) {
			uploads.add(new Upload(uploadType, payloads));
		}
		return "{\"en\":0}";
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
}
