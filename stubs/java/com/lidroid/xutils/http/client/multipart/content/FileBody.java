// Stand-in for xUtils 2 multipart FileBody: a file part, sent with its name as application/octet-stream.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileBody implements ContentBody {
	private final File file;

	public FileBody(File file) {
		this.file = file;
	}

	public String getFilename() {
		return file.getName();
	}

	public String getContentType() {
		return "application/octet-stream";
	}

	public long getContentLength() {
		return file.length();
	}

	public void writeTo(OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
