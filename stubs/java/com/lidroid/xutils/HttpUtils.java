// Stand-in for xUtils 2 HttpUtils: sends GET and form POST requests over HttpURLConnection on a
// background thread, delivers the UTF-8 answer on the main looper, and keeps GET answers in memory
// in the shared sHttpCache while they are younger than the expiry last set with
// configCurrentHttpCacheExpiry (0 disables).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class HttpUtils {
	public static final HttpCache sHttpCache = new HttpCache();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** ASCII characters left as they are in a url's path and query. */
	private static final String SAFE = "-._~!$&'()*+,;=:@/?";

	private int connectTimeout = 15000;
	private int soTimeout = 15000;
	private volatile long cacheExpiry = 60 * 1000L;

	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns void in this stub, unlike xUtils 2, whose send returns an HttpHandler that can
	 * cancel the request; here every request runs to the end on its own daemon thread.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final String target = encodeUrl(url);
		final boolean cacheable = method == HttpRequest.HttpMethod.GET;
		final long expiry = cacheExpiry;
		final int connect = connectTimeout, read = soTimeout;
		final Handler main = new Handler(Looper.getMainLooper());
		Thread thread = new Thread(new Runnable() {
			public void run() {
				String answer = cacheable ? sHttpCache.get(target, expiry) : null;
				HttpException error = null;
				if (answer == null) {
					try {
						answer = fetch(method, target, params, connect, read);
						if (cacheable && expiry > 0) {
							sHttpCache.put(target, answer);
						}
					} catch (HttpException e) {
						error = e;
					} catch (Exception e) {
						error = new HttpException(e);
					}
				}
				final String result = answer;
				final HttpException failure = error;
				main.post(new Runnable() {
					@SuppressWarnings("unchecked")
					public void run() {
						if (failure != null) {
							callBack.onFailure(failure, failure.getMessage());
						} else {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					}
				});
			}
		}, "HttpUtils " + method);
		thread.setDaemon(true);
		thread.start();
	}

	private static String fetch(HttpRequest.HttpMethod method, String url, RequestParams params,
			int connectTimeout, int soTimeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				HttpEntity entity = (params != null ? params : new RequestParams()).getEntity();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				conn.setFixedLengthStreamingMode((int) entity.getContentLength());
				OutputStream out = conn.getOutputStream();
				entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), UTF8);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Percent-encodes, as UTF-8, every character of the path and query that is not URL-safe
	 * (Chinese text, spaces, '#', quotes ...); safe characters and %XX escapes stay as they are.
	 */
	static String encodeUrl(String url) {
		int scheme = url.indexOf("://");
		int start = scheme < 0 ? 0 : url.indexOf('/', scheme + 3);
		if (start < 0) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url.substring(0, start));
		for (int i = start; i < url.length();) {
			int cp = url.codePointAt(i);
			int n = Character.charCount(cp);
			boolean escape = cp == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1))
					&& isHex(url.charAt(i + 2));
			if (escape || (cp < 128 && (Character.isLetterOrDigit(cp) || SAFE.indexOf(cp) >= 0))) {
				sb.append((char) cp);
			} else {
				for (byte b : new String(Character.toChars(cp)).getBytes(UTF8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			}
			i += n;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0 && c < 128;
	}
}
