// Stand-in for xUtils 2 multipart ContentBody: one part of a MultipartEntity.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody {
	/** The file name for the Content-Disposition header, or null for a plain field. */
	String getFilename();

	/** The part's Content-Type header value. */
	String getContentType();

	/** The byte count of the part's content. */
	long getContentLength();

	void writeTo(OutputStream out) throws IOException;
}
