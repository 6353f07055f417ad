/*
 * Stand-in for Alibaba Cloud OSS (the object storage the doorbells upload their clips, snapshots, logs and voice
 * messages to; the app reads it through the real OSS Android SDK 2.9.4 in com.obvivia.storage.OssStorage, whose
 * endpoint is the setting OssStorage.endpoint). Serves, on 127.0.0.1, the requests that SDK sends for an IP endpoint,
 * which are path style (http://127.0.0.1:PORT/<bucket>/<key>):
 *   GET  /<bucket>?prefix=&marker=&max-keys=&delimiter=   ListBucketResult XML (keys in order, common prefixes for a
 *                                                          delimiter, IsTruncated/NextMarker past max-keys);
 *   GET  /<bucket>/<key>[?x-oss-process=image/resize,h_N|w_N]   the object (a picture scaled when asked), with the
 *                                                          x-oss-hash-crc64ecma the SDK checks; 404 NoSuchKey XML;
 *   PUT  /<bucket>/<key>                                   stores the body, answers its ETag and CRC-64;
 *   POST /<bucket>?delete                                  <Delete><Quiet/><Object><Key/>... removes the keys,
 *                                                          DeleteResult XML lists them unless quiet.
 * Every bucket exists; signatures are not checked. Objects are kept in memory. Every request ("METHOD path?query")
 * is kept, in order.
 */
package com.obvivia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class OssServer {
	private static final int DEFAULT_MAX_KEYS = 100;
	private static final int MAX_KEYS_LIMIT = 1000;

	/** An object as OSS keeps it. */
	public static class StoredObject {
		public final byte[] data;
		public final String contentType;
		public final Date lastModified;
		public final String eTag;

		StoredObject(byte[] data, String contentType, Date lastModified) {
			this.data = data;
			this.contentType = contentType;
			this.lastModified = lastModified;
			this.eTag = md5Hex(data);
		}
	}

	private final Map<String, TreeMap<String, StoredObject>> buckets = new HashMap<String, TreeMap<String, StoredObject>>();
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the endpoint (http://127.0.0.1:PORT). */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					error(exchange, 500, "InternalError", String.valueOf(e));
				} finally {
					exchange.close();
				}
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

	/** Stores an object as a PUT would (what a doorbell uploads). */
	public synchronized void putObject(String bucket, String key, byte[] data) {
		bucket(bucket).put(key, new StoredObject(data, contentType(key), new Date()));
	}

	/** The object's bytes, or null. */
	public synchronized byte[] getObject(String bucket, String key) {
		StoredObject object = bucket(bucket).get(key);
		return object == null ? null : object.data;
	}

	/** The keys of a bucket, in order. */
	public synchronized List<String> keys(String bucket) {
		return new ArrayList<String>(bucket(bucket).keySet());
	}

	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private TreeMap<String, StoredObject> bucket(String name) {
		TreeMap<String, StoredObject> bucket = buckets.get(name);
		if (bucket == null) {
			bucket = new TreeMap<String, StoredObject>();
			buckets.put(name, bucket);
		}
		return bucket;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		synchronized (this) {
			requests.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
		}
		Map<String, String> query = parseQuery(rawQuery);
		String rest = path.startsWith("/") ? path.substring(1) : path;
		int slash = rest.indexOf('/');
		String bucket = slash < 0 ? rest : rest.substring(0, slash);
		String key = slash < 0 ? "" : rest.substring(slash + 1);
		if (bucket.length() == 0) {
			error(exchange, 400, "InvalidBucketName", "The specified bucket is not valid.");
			return;
		}
		byte[] body = readAll(exchange.getRequestBody());
		if (key.length() == 0) {
			if ("GET".equals(method)) {
				listObjects(exchange, bucket, query);
			} else if ("POST".equals(method) && query.containsKey("delete")) {
				deleteMultiple(exchange, bucket, new String(body, "UTF-8"));
			} else {
				error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
			}
		} else if ("GET".equals(method)) {
			getObject(exchange, bucket, key, query.get("x-oss-process"));
		} else if ("PUT".equals(method)) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			StoredObject object = new StoredObject(body, type != null ? type : contentType(key), new Date());
			synchronized (this) {
				bucket(bucket).put(key, object);
			}
			exchange.getResponseHeaders().set("ETag", "\"" + object.eTag + "\"");
			exchange.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
			send(exchange, 200, null, new byte[0]);
		} else {
			error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
		}
	}

	private void listObjects(HttpExchange exchange, String bucket, Map<String, String> query) throws IOException {
		String prefix = value(query.get("prefix"));
		String marker = value(query.get("marker"));
		String delimiter = value(query.get("delimiter"));
		int maxKeys = DEFAULT_MAX_KEYS;
		if (query.get("max-keys") != null && query.get("max-keys").length() > 0) {
			maxKeys = Integer.parseInt(query.get("max-keys"));
			if (maxKeys < 0 || maxKeys > MAX_KEYS_LIMIT) {
				error(exchange, 400, "InvalidArgument", "max-keys must be between 0 and 1000.");
				return;
			}
		}
		List<String> contents = new ArrayList<String>();
		List<StoredObject> objects = new ArrayList<StoredObject>();
		TreeSet<String> commonPrefixes = new TreeSet<String>();
		boolean truncated = false;
		String last = null;
		synchronized (this) {
			for (Map.Entry<String, StoredObject> entry : bucket(bucket).tailMap(marker, false).entrySet()) {
				String key = entry.getKey();
				if (!key.startsWith(prefix)) {
					if (key.compareTo(prefix) > 0) {
						break;
					}
					continue;
				}
				String common = null;
				if (delimiter.length() > 0) {
					int at = key.indexOf(delimiter, prefix.length());
					if (at >= 0) {
						common = key.substring(0, at + delimiter.length());
					}
				}
				if (common != null && commonPrefixes.contains(common)) {
					continue;
				}
				if (contents.size() + commonPrefixes.size() >= maxKeys) {
					truncated = true;
					break;
				}
				if (common != null) {
					commonPrefixes.add(common);
					last = common;
				} else {
					contents.add(key);
					objects.add(entry.getValue());
					last = key;
				}
			}
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
		xml.append("<Name>").append(escape(bucket)).append("</Name>");
		xml.append("<Prefix>").append(escape(prefix)).append("</Prefix>");
		xml.append("<Marker>").append(escape(marker)).append("</Marker>");
		xml.append("<MaxKeys>").append(maxKeys).append("</MaxKeys>");
		xml.append("<Delimiter>").append(escape(delimiter)).append("</Delimiter>");
		xml.append("<IsTruncated>").append(truncated).append("</IsTruncated>");
		if (truncated && last != null) {
			xml.append("<NextMarker>").append(escape(last)).append("</NextMarker>");
		}
		for (int i = 0; i < contents.size(); i++) {
			StoredObject object = objects.get(i);
			xml.append("<Contents><Key>").append(escape(contents.get(i))).append("</Key>");
			xml.append("<LastModified>").append(iso8601(object.lastModified)).append("</LastModified>");
			xml.append("<ETag>&quot;").append(object.eTag).append("&quot;</ETag>");
			xml.append("<Type>Normal</Type><Size>").append(object.data.length).append("</Size>");
			xml.append("<StorageClass>Standard</StorageClass>");
			xml.append("<Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
		}
		for (String common : commonPrefixes) {
			xml.append("<CommonPrefixes><Prefix>").append(escape(common)).append("</Prefix></CommonPrefixes>");
		}
		xml.append("</ListBucketResult>");
		send(exchange, 200, "application/xml", xml.toString().getBytes("UTF-8"));
	}

	private void getObject(HttpExchange exchange, String bucket, String key, String process) throws IOException {
		StoredObject object;
		synchronized (this) {
			object = bucket(bucket).get(key);
		}
		if (object == null) {
			error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
			return;
		}
		byte[] data = object.data;
		if (process != null && process.startsWith("image/resize,")) {
			data = resize(data, process.substring("image/resize,".length()), key);
		}
		exchange.getResponseHeaders().set("ETag", "\"" + object.eTag + "\"");
		exchange.getResponseHeaders().set("Last-Modified", rfc822(object.lastModified));
		exchange.getResponseHeaders().set("x-oss-object-type", "Normal");
		exchange.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
		send(exchange, 200, object.contentType, data);
	}

	private void deleteMultiple(HttpExchange exchange, String bucket, String body) throws IOException {
		boolean quiet = Pattern.compile("<Quiet>\\s*true\\s*</Quiet>", Pattern.CASE_INSENSITIVE).matcher(body).find();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DeleteResult>");
		Matcher keys = Pattern.compile("<Key>(.*?)</Key>", Pattern.DOTALL).matcher(body);
		while (keys.find()) {
			String key = unescape(keys.group(1));
			synchronized (this) {
				bucket(bucket).remove(key);
			}
			if (!quiet) {
				xml.append("<Deleted><Key>").append(escape(key)).append("</Key></Deleted>");
			}
		}
		xml.append("</DeleteResult>");
		send(exchange, 200, "application/xml", xml.toString().getBytes("UTF-8"));
	}

	/** image/resize with h_N and/or w_N, keeping the aspect ratio; the picture as it is when it can't be read. */
	private static byte[] resize(byte[] data, String options, String key) {
		int height = 0;
		int width = 0;
		for (String option : options.split(",")) {
			if (option.startsWith("h_")) {
				height = Integer.parseInt(option.substring(2));
			} else if (option.startsWith("w_")) {
				width = Integer.parseInt(option.substring(2));
			}
		}
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null || (height <= 0 && width <= 0)) {
				return data;
			}
			double scale = height > 0 ? (double) height / image.getHeight() : (double) width / image.getWidth();
			if (height > 0 && width > 0) {
				scale = Math.min(scale, (double) width / image.getWidth());
			}
			int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
			BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(scaled, key.toLowerCase(Locale.US).endsWith(".png") ? "png" : "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return data;
		}
	}

	private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
		String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
				+ escape(message) + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>";
		exchange.getResponseHeaders().set("x-oss-request-id", requestId);
		send(exchange, status, "application/xml", xml.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (exchange.getResponseHeaders().getFirst("x-oss-request-id") == null) {
			exchange.getResponseHeaders().set("x-oss-request-id",
					UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
		}
		exchange.getResponseHeaders().set("Server", "AliyunOSS");
		exchange.getResponseHeaders().set("Date", rfc822(new Date()));
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null || rawQuery.length() == 0) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value.replace("+", "%2B"), "UTF-8"));
		}
		return query;
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static String contentType(String key) {
		String k = key.toLowerCase(Locale.US);
		if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (k.endsWith(".png")) {
			return "image/png";
		} else if (k.endsWith(".mp4")) {
			return "video/mp4";
		} else if (k.endsWith(".amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}

	private static String iso8601(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static String rfc822(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&amp;", "&");
	}

	private static String md5Hex(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static final long[] CRC64_TABLE = new long[256];
	static {
		for (int n = 0; n < 256; n++) {
			long crc = n;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
			}
			CRC64_TABLE[n] = crc;
		}
	}

	/** CRC-64/ECMA-182 as OSS reports it (reflected, initial and final value all ones). */
	static long crc64(byte[] data) {
		long crc = ~0L;
		for (byte b : data) {
			crc = CRC64_TABLE[(int) ((crc ^ b) & 0xff)] ^ (crc >>> 8);
		}
		return ~crc;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}
}
