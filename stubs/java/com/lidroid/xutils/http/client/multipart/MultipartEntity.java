// Stand-in for xUtils 2 MultipartEntity: a real Apache HttpEntity holding a multipart/form-data body.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] CRLF = { '\r', '\n' };

	private final String boundary = "----Boundary" + UUID.randomUUID().toString().replace("-", "");
	private final List<String> names = new ArrayList<String>();
	private final List<ContentBody> bodies = new ArrayList<ContentBody>();

	public MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, ContentBody body) {
		names.add(name);
		bodies.add(body);
	}

	private byte[] partHead(int i) {
		ContentBody body = bodies.get(i);
		StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
		if (body.getFilename() != null) {
			sb.append("; filename=\"").append(body.getFilename()).append('"');
		}
		sb.append("\r\nContent-Type: ").append(body.getContentType()).append("\r\n\r\n");
		return sb.toString().getBytes(UTF8);
	}

	private byte[] tail() {
		return ("--" + boundary + "--\r\n").getBytes(UTF8);
	}

	public boolean isRepeatable() {
		return true;
	}

	public boolean isStreaming() {
		return false;
	}

	public long getContentLength() {
		long length = tail().length;
		for (int i = 0; i < bodies.size(); i++) {
			length += partHead(i).length + bodies.get(i).getContentLength() + CRLF.length;
		}
		return length;
	}

	/**
	 * Unlike the xUtils 2 multipart entity, which throws UnsupportedOperationException from
	 * getContent, this stub writes the whole body into memory and returns a stream over that copy.
	 */
	public InputStream getContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < bodies.size(); i++) {
			out.write(partHead(i));
			bodies.get(i).writeTo(out);
			out.write(CRLF);
		}
		out.write(tail());
		out.flush();
	}
}
