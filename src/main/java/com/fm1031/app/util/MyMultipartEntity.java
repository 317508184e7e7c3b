package com.fm1031.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import ch.boye.httpclientandroidlib.HttpEntity;

/**
 * multipart/form-data request body for net.tsz.afinal.FinalHttp uploads (the accident photos).
 * Each added stream becomes one file part named "file" (file name "file&lt;n&gt;.jpg", n from 1),
 * read at once into memory and closed; the part added with last=true also closes the body with
 * the end boundary. The length is therefore known when the body is sent.
 */
public class MyMultipartEntity implements HttpEntity {

	private final static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();

	private final String boundary;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private int partCount = 0;
	private boolean isEnded = false;

	public MyMultipartEntity() {
		StringBuilder buf = new StringBuilder();
		Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		boundary = buf.toString();
	}

	/**
	 * Adds the whole stream as the next file part and closes it; with last=true the end boundary
	 * follows, and no part may be added after it.
	 */
	public void addPart(InputStream fin, boolean last) {
		if (isEnded) {
			throw new IllegalStateException("multipart body already ended");
		}
		try {
			partCount++;
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"file" + partCount + ".jpg\"\r\n"
					+ "Content-Type: application/octet-stream\r\n"
					+ "Content-Transfer-Encoding: binary\r\n\r\n";
			out.write(head.getBytes("US-ASCII"));
			byte[] tmp = new byte[4096];
			int l;
			while ((l = fin.read(tmp)) != -1) {
				out.write(tmp, 0, l);
			}
			out.write("\r\n".getBytes("US-ASCII"));
			if (last) {
				writeEnd();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeEnd() throws IOException {
		out.write(("--" + boundary + "--\r\n").getBytes("US-ASCII"));
		isEnded = true;
	}

	@Override
	public long getContentLength() {
		ensureEnded();
		return out.size();
	}

	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		ensureEnded();
		outstream.write(out.toByteArray());
		outstream.flush();
	}

	/** A body whose parts were all added with last=false gets its end boundary here. */
	private void ensureEnded() {
		if (!isEnded && partCount > 0) {
			try {
				writeEnd();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
