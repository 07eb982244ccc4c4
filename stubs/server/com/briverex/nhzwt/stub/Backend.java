// Stands in for the city's government-services backend (all paths under /hz_root): a small HTTP server on
// 127.0.0.1 whose state is loaded from /seed.json and kept in memory. The endpoint groups live in *Api files.
package com.briverex.nhzwt.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

	/** A text answer; null means 404. */
	public interface Handler {
		String handle(Map<String, String> p, Backend b) throws Exception;
	}

	/** A binary answer (images, files); null means 404. */
	public interface Binary {
		Bytes handle(Map<String, String> p, Backend b) throws Exception;
	}

	public static class Bytes {
		public final String type;
		public final byte[] data;

		public Bytes(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	public static final String ROOT = "/hz_root", TEXT = "text/plain; charset=UTF-8",
			JSON = "application/json; charset=UTF-8", HTML = "text/html; charset=UTF-8";
	static final ObjectMapper MAPPER = new ObjectMapper();

	private final Map<String, Binary> routes = new HashMap<String, Binary>();
	private final Map<String, Object> data;
	private HttpServer server;
	/** Port of the chat stand-in, answered by /mpc/getzxzxIp. */
	public int chatPort = 0;

	@SuppressWarnings("unchecked")
	Backend() throws IOException {
		InputStream in = Backend.class.getResourceAsStream("/seed.json");
		try {
			data = MAPPER.readValue(in, Map.class);
		} finally {
			in.close();
		}
		routes();
	}

	/** Each group registers its paths here. */
	private void routes() {
		StartApi.register(this);
		AccountApi.register(this);
		MoreApi.register(this);
		InfoApi.register(this);
		AppointmentApi.register(this);
		MatterApi.register(this);
		ApplyApi.register(this);
		AdviceApi.register(this);
		MyApplyApi.register(this);
		LookupApi.register(this);
	}

	public static Backend start(int port) throws IOException {
		Backend b = new Backend();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		b.server.createContext(ROOT, b::serve);
		b.server.start();
		return b;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(b.url());
	}

	// ---- registration ----

	public void on(String path, Handler h) {
		on(path, TEXT, h);
	}

	/** Text answer with its own content type. "{self}" in the body becomes url(). */
	public void on(String path, final String type, final Handler h) {
		routes.put(path, (p, b) -> {
			String s = h.handle(p, b);
			return s == null ? null : new Bytes(type, s.replace("{self}", url()).getBytes("UTF-8"));
		});
	}

	public void bin(String path, Binary h) {
		routes.put(path, h);
	}

	// ---- state ----

	/** The named seed list (created empty when the seed has none); changes stay in memory. */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String name) {
		Object l = data.get(name);
		if (l == null)
			data.put(name, l = new ArrayList<Map<String, Object>>());
		return (List<Map<String, Object>>) l;
	}

	/** First row of the list whose key has the given value (compared as text), or null. */
	public Map<String, Object> find(String list, String key, Object value) {
		for (Map<String, Object> m : list(list))
			if (String.valueOf(m.get(key)).equals(String.valueOf(value)))
				return m;
		return null;
	}

	// ---- helpers for the groups ----

	public static String json(Object o) throws IOException {
		return MAPPER.writeValueAsString(o);
	}

	/** A copy of m holding only the keys given, in that order; a missing key becomes "". */
	public static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : keys)
			r.put(k, m.get(k) == null ? "" : m.get(k));
		return r;
	}

	/** Page n (from 1) of size rows; an empty list past the end. */
	public static <T> List<T> page(List<T> all, int n, int size) {
		int from = Math.max(0, (n - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	public static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Lowercase hex MD5 the way the app computes it (each char cast to a byte). */
	public static String md5(String s) {
		try {
			byte[] in = new byte[s.length()];
			for (int i = 0; i < in.length; i++)
				in[i] = (byte) s.charAt(i);
			StringBuilder r = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(in))
				r.append(String.format("%02x", x & 0xff));
			return r.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static byte[] resource(String path) throws IOException {
		InputStream in = Backend.class.getResourceAsStream(path);
		if (in == null)
			return null;
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	// ---- serving ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			Binary h = routes.get(ex.getRequestURI().getPath().substring(ROOT.length()));
			Bytes out = null;
			if (h != null) {
				Map<String, String> p = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), p);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] body = readAll(ex.getRequestBody());
				if (type != null && type.startsWith("multipart/form-data"))
					multipart(body, type, p);
				else
					parse(new String(body, "UTF-8"), p);
				synchronized (this) {
					out = h.handle(p, this);
				}
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", out.type);
				ex.sendResponseHeaders(200, out.data.length == 0 ? -1 : out.data.length);
				OutputStream os = ex.getResponseBody();
				os.write(out.data);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** Query strings and urlencoded bodies: name=value pairs, UTF-8 percent-decoded. */
	static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // a stray '%' is kept as sent
		}
	}

	/**
	 * Multipart bodies (uploads): a text part goes into p as name=value (UTF-8); a file part as name=its file name,
	 * its bytes kept under name + ":bytes" (read them with file(p, name)).
	 */
	static void multipart(byte[] body, String type, Map<String, String> p) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!m.find())
			return;
		byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2]; // a leading CRLF makes the first delimiter look like the others
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int at = indexOf(all, delimiter, 0); at >= 0; ) {
			int from = at + delimiter.length;
			int next = indexOf(all, delimiter, from);
			int head = indexOf(all, blank, from);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(all, from, head - from, StandardCharsets.UTF_8);
			String name = attribute(headers, "name"), file = attribute(headers, "filename");
			byte[] content = Arrays.copyOfRange(all, head + blank.length, next);
			if (name != null && file == null)
				p.put(name, new String(content, StandardCharsets.UTF_8));
			else if (name != null) {
				p.put(name, file);
				p.put(name + ":bytes", new String(content, StandardCharsets.ISO_8859_1));
			}
			at = next;
		}
	}

	/** The bytes of the multipart file part of that name, or null. */
	public static byte[] file(Map<String, String> p, String name) {
		String s = p.get(name + ":bytes");
		return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String attribute(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
