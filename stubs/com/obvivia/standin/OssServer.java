/*
 * Stand-in for Alibaba Cloud OSS (the object storage the doorbells upload their clips, snapshots, logs and voice
 * messages to; the app reads it through the real OSS Android SDK 2.9.4 in com.obvivia.storage.OssStorage, whose
 * endpoint is the setting OssStorage.endpoint). Serves, on 127.0.0.1, the requests that SDK sends. For an IP endpoint
 * the SDK puts no bucket in the URL: it sends http://127.0.0.1:PORT/ and http://127.0.0.1:PORT//<key> with the
 * Host header set to ClientConfiguration.ipWithHeader ("<bucket>.<oss domain>"), so the bucket is the Host's first
 * label; a request to a plain IP/localhost Host is taken path style (/<bucket>/<key>). The HTTP/1.1 handling is its
 * own (keep-alive, Content-Length or chunked bodies): the JDK's com.sun.net.httpserver refuses "//<key>" request URIs.
 *   GET  bucket ?prefix=&marker=&max-keys=&delimiter=   ListBucketResult XML (keys in order, common prefixes for a
 *                                                       delimiter, IsTruncated/NextMarker past max-keys);
 *   GET  object [?x-oss-process=image/resize,h_N|w_N]   the object (a picture scaled when asked), with the
 *                                                       x-oss-hash-crc64ecma the SDK checks; 404 NoSuchKey XML;
 *   PUT  object                                         stores the body, answers its ETag and CRC-64;
 *   POST bucket ?delete                                 <Delete><Quiet/><Object><Key/>... removes the keys,
 *                                                       DeleteResult XML lists them unless quiet.
 * Every bucket exists; signatures are not checked. Objects are kept in memory. Every request ("METHOD bucket/key?query")
 * is kept, in order.
 */
package com.obvivia.standin;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
	private ServerSocket serverSocket;

	/** One request and its answer. */
	static class Exchange {
		String method;
		String path;
		String rawQuery;
		final Map<String, String> requestHeaders = new HashMap<String, String>();
		byte[] body = new byte[0];
		final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
		int status;
		byte[] responseBody = new byte[0];

		String requestHeader(String name) {
			return requestHeaders.get(name.toLowerCase(Locale.US));
		}
	}

	/** Starts on 127.0.0.1:port (0 = any free port) and returns the endpoint (http://127.0.0.1:PORT). */
	public String start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final ServerSocket listening = serverSocket;
		Thread acceptor = new Thread("OssServer") {
			@Override
			public void run() {
				while (!listening.isClosed()) {
					try {
						final Socket socket = listening.accept();
						Thread connection = new Thread("OssServer connection") {
							@Override
							public void run() {
								connection(socket);
							}
						};
						connection.setDaemon(true);
						connection.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		return "http://127.0.0.1:" + serverSocket.getLocalPort();
	}

	public void stop() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			serverSocket = null;
		}
	}

	/** Requests on one connection, answered in turn until it closes. */
	private void connection(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			while (true) {
				String requestLine = readLine(in);
				if (requestLine == null) {
					break;
				}
				if (requestLine.length() == 0) {
					continue;
				}
				String[] parts = requestLine.split(" ");
				Exchange exchange = new Exchange();
				exchange.method = parts[0];
				String target = parts.length > 1 ? parts[1] : "/";
				int q = target.indexOf('?');
				exchange.path = decode(q < 0 ? target : target.substring(0, q));
				exchange.rawQuery = q < 0 ? null : target.substring(q + 1);
				String line;
				while ((line = readLine(in)) != null && line.length() > 0) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						exchange.requestHeaders.put(line.substring(0, colon).trim().toLowerCase(Locale.US),
								line.substring(colon + 1).trim());
					}
				}
				exchange.body = readBody(in, exchange);
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					exchange.responseHeaders.clear();
					error(exchange, 500, "InternalError", String.valueOf(e));
				}
				boolean close = "close".equalsIgnoreCase(exchange.requestHeader("Connection"));
				StringBuilder head = new StringBuilder("HTTP/1.1 " + exchange.status + " "
						+ (exchange.status < 300 ? "OK" : "Error") + "\r\n");
				for (Map.Entry<String, String> header : exchange.responseHeaders.entrySet()) {
					head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
				}
				head.append("Content-Length: ").append(exchange.responseBody.length).append("\r\n");
				head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
				out.write(head.toString().getBytes("ISO-8859-1"));
				if (!"HEAD".equals(exchange.method)) {
					out.write(exchange.responseBody);
				}
				out.flush();
				if (close) {
					break;
				}
			}
		} catch (SocketException e) {
			// the client went away
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static byte[] readBody(InputStream in, Exchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(exchange.requestHeader("Transfer-Encoding"))) {
			while (true) {
				String sizeLine = readLine(in);
				int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
				if (size == 0) {
					String trailer;
					while ((trailer = readLine(in)) != null && trailer.length() > 0) {
					}
					break;
				}
				body.write(readFully(in, size));
				readLine(in);
			}
		} else if (exchange.requestHeader("Content-Length") != null) {
			body.write(readFully(in, Integer.parseInt(exchange.requestHeader("Content-Length"))));
		}
		return body.toByteArray();
	}

	private static byte[] readFully(InputStream in, int size) throws IOException {
		byte[] data = new byte[size];
		int read = 0;
		while (read < size) {
			int n = in.read(data, read, size - read);
			if (n < 0) {
				throw new IOException("body cut short");
			}
			read += n;
		}
		return data;
	}

	/** A CRLF-ended line (ISO-8859-1), or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				int end = line.length();
				if (end > 0 && line.charAt(end - 1) == '\r') {
					line.setLength(end - 1);
				}
				return line.toString();
			}
			line.append((char) c);
		}
		return line.length() == 0 ? null : line.toString();
	}

	/** Percent-decoding of a path ('+' stays '+'). */
	private static String decode(String raw) throws IOException {
		return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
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

	/**
	 * An unknown name gets a new empty bucket, where OSS answers requests to a bucket that does
	 * not exist with 404 NoSuchBucket.
	 */
	private TreeMap<String, StoredObject> bucket(String name) {
		TreeMap<String, StoredObject> bucket = buckets.get(name);
		if (bucket == null) {
			bucket = new TreeMap<String, StoredObject>();
			buckets.put(name, bucket);
		}
		return bucket;
	}

	private void serve(Exchange exchange) throws IOException {
		String method = exchange.method;
		String path = exchange.path;
		String rawQuery = exchange.rawQuery;
		Map<String, String> query = parseQuery(rawQuery);
		String host = exchange.requestHeader("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String bucket;
		String key;
		if (host.indexOf('.') > 0 && !host.matches("[0-9.]+") && !host.startsWith("localhost")) {
			// virtual-host style: <bucket>.<domain>, the key is the whole path (the SDK sends "//key" for an IP)
			bucket = host.substring(0, host.indexOf('.'));
			key = path.replaceFirst("^/+", "");
		} else {
			String rest = path.replaceFirst("^/+", "");
			int slash = rest.indexOf('/');
			bucket = slash < 0 ? rest : rest.substring(0, slash);
			key = slash < 0 ? "" : rest.substring(slash + 1);
		}
		synchronized (this) {
			requests.add(method + " " + bucket + "/" + key + (rawQuery == null ? "" : "?" + rawQuery));
		}
		if (bucket.length() == 0) {
			error(exchange, 400, "InvalidBucketName", "The specified bucket is not valid.");
			return;
		}
		byte[] body = exchange.body;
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
			// Content-MD5 is not checked in this stub, whereas OSS rejects a PUT whose body does
			// not match that header.
			String type = exchange.requestHeader("Content-Type");
			StoredObject object = new StoredObject(body, type != null ? type : contentType(key), new Date());
			synchronized (this) {
				bucket(bucket).put(key, object);
			}
			exchange.responseHeaders.put("ETag", "\"" + object.eTag + "\"");
			exchange.responseHeaders.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
			send(exchange, 200, null, new byte[0]);
		} else {
			// HEAD and DELETE on an object end here with 405 in this stub, whereas OSS serves them
			// as HeadObject and DeleteObject.
			error(exchange, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
		}
	}

	private void listObjects(Exchange exchange, String bucket, Map<String, String> query) throws IOException {
		// The encoding-type parameter is ignored, so keys are never URL-encoded in this listing,
		// unlike OSS when a client asks for encoding-type=url.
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

	/**
	 * A Range header is ignored: the whole object comes back with 200, whereas OSS answers a valid
	 * range with 206 and only the requested bytes.
	 */
	private void getObject(Exchange exchange, String bucket, String key, String process) throws IOException {
		StoredObject object;
		synchronized (this) {
			object = bucket(bucket).get(key);
		}
		if (object == null) {
			error(exchange, 404, "NoSuchKey", "The specified key does not exist.");
			return;
		}
		byte[] data = object.data;
		// Only image/resize is applied here; any other x-oss-process value returns the stored
		// bytes unchanged, whereas OSS also carries out operations such as crop, rotate or format.
		if (process != null && process.startsWith("image/resize,")) {
			data = resize(data, process.substring("image/resize,".length()), key);
		}
		exchange.responseHeaders.put("ETag", "\"" + object.eTag + "\"");
		exchange.responseHeaders.put("Last-Modified", rfc822(object.lastModified));
		exchange.responseHeaders.put("x-oss-object-type", "Normal");
		exchange.responseHeaders.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
		send(exchange, 200, object.contentType, data);
	}

	/**
	 * This stub neither requires Content-MD5 nor caps the number of keys, whereas OSS requires
	 * that header for a multiple delete and takes at most 1000 keys per request.
	 */
	private void deleteMultiple(Exchange exchange, String bucket, String body) throws IOException {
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
			// This stub enlarges as readily as it shrinks, whereas OSS by default (limit_1) does
			// not enlarge a picture when the target is bigger than the source.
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
			// The output is PNG only for a .png key and JPEG otherwise, whatever the source
			// format, whereas OSS keeps the source picture's format unless a format operation asks
			// for another.
			ImageIO.write(scaled, key.toLowerCase(Locale.US).endsWith(".png") ? "png" : "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return data;
		}
	}

	private static void error(Exchange exchange, int status, String code, String message) throws IOException {
		String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
				+ escape(message) + "</Message><RequestId>" + requestId + "</RequestId><HostId>127.0.0.1</HostId></Error>";
		exchange.responseHeaders.put("x-oss-request-id", requestId);
		send(exchange, status, "application/xml", xml.getBytes("UTF-8"));
	}

	private static void send(Exchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (exchange.responseHeaders.get("x-oss-request-id") == null) {
			exchange.responseHeaders.put("x-oss-request-id",
					UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US));
		}
		exchange.responseHeaders.put("Server", "AliyunOSS");
		exchange.responseHeaders.put("Date", rfc822(new Date()));
		if (contentType != null) {
			exchange.responseHeaders.put("Content-Type", contentType);
		}
		exchange.status = status;
		exchange.responseBody = body;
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

}
