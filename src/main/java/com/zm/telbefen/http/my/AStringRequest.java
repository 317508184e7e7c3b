/*
 * Decodes a successful reply body as text and passes it to the listener. getParams returns the
 * form map given at construction, unchanged.
 */
package com.zm.telbefen.http.my;

import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Form request whose reply is handed over as text.
 */
public class AStringRequest extends Request<String> {
	private final Response.Listener<String> mListener;
	private final Map<String, String> mParams;

	public AStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(method, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		// The cache entry is built from the reply's headers.
		return Response.success(bodyText(response), HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Shared with MultiPartRequest. An unknown charset name makes the String constructor throw, so
	 * the bytes are then decoded with the platform default charset; with no Content-Type,
	 * parseCharset yields ISO-8859-1.
	 */
	static String bodyText(NetworkResponse response) {
		try {
			return new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			return new String(response.data);
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}
}
