/*
 * Builds a multipart/form-data body from AjaxParams: all text fields first, then each file with
 * its name and content type, then the closing delimiter. getBody always returns bytes, so
 * RequestQueue sends this body for POST, PUT and the combined GET-or-POST method (which becomes
 * POST). The reply is decoded as text through AStringRequest.bodyText.
 */
package com.zm.telbefen.http.my;

import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Upload as multipart/form-data; the reply is handed over as text.
 */
public class MultiPartRequest extends Request<String> {
	/**
	 * The same constant goes into the Content-Type header and every delimiter, so the two always
	 * agree.
	 */
	private static final String BOUNDARY = "----AHttpFormBoundary7MA4YWxkTrZu0gW";
	private final Response.Listener<String> mListener;
	private final AjaxParams mParams;

	public MultiPartRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, AjaxParams params) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> field : mParams.urlParams.entrySet()) {
				// For example, field a=1 becomes the delimiter line, then Content-Disposition with
				// name="a", a blank line, and then "1" followed by CRLF.
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ field.getKey() + "\"\r\n\r\n" + field.getValue() + "\r\n");
			}
			for (Map.Entry<String, java.io.File> file : mParams.fileParams.entrySet()) {
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
						+ "\"; filename=\"" + file.getValue().getName() + "\"\r\nContent-Type: "
						+ mParams.fileTypes.get(file.getKey()) + "\r\n\r\n");
				// The whole file is read into memory.
				out.write(Files.readAllBytes(file.getValue().toPath()));
				write(out, "\r\n");
			}
			// The closing delimiter differs from the others only by its trailing "--".
			write(out, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			// Any IOException here, such as from a file deleted since put, is rethrown unchecked;
			// RequestQueue.perform catches it and delivers it as an error.
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		// Every text piece, including field names and file names, is encoded as UTF-8.
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		return Response.success(AStringRequest.bodyText(response),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
