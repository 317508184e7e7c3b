package ch.boye.httpclientandroidlib.entity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import ch.boye.httpclientandroidlib.HttpEntity;

/**
 * Stand-in for httpclientandroidlib's (ch.boye) StringEntity: a text body encoded in the given
 * charset, with the content type "text/plain; charset=&lt;charset&gt;".
 */
public class StringEntity implements HttpEntity {

	private final byte[] content;
	private final String contentType;

	public StringEntity(String string, String charset) throws UnsupportedEncodingException {
		if (string == null) {
			throw new IllegalArgumentException("Source string may not be null");
		}
		String cs = charset != null ? charset : "ISO-8859-1";
		this.content = string.getBytes(cs);
		this.contentType = "text/plain; charset=" + cs;
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		outstream.write(content);
		outstream.flush();
	}
}
