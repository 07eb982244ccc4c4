// Stand-in for xUtils 2 multipart StringBody: a text field, sent as UTF-8.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringBody implements ContentBody {
	private final byte[] content;

	public StringBody(String text) {
		if (text == null) {
			throw new IllegalArgumentException("text is null");
		}
		content = text.getBytes(Charset.forName("UTF-8"));
	}

	public String getFilename() {
		return null;
	}

	public String getContentType() {
		return "text/plain; charset=UTF-8";
	}

	public long getContentLength() {
		return content.length;
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
	}
}
