package com.zm.telbefen.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP call: method, URL, form parameters, and how its reply is parsed and delivered.
 * Subclasses parse on a worker thread; {@link RequestQueue} delivers on the main thread.
 */
public abstract class Request<T> {

	public interface Method {
		/**
		 * Sends POST when getBody returns a body, else GET.
		 */
		int DEPRECATED_GET_OR_POST = -1;
		/**
		 * GET to DELETE index RequestQueue's method-name table, so they stay 0 to 3 in this order.
		 */
		int GET = 0;
		int POST = 1;
		int PUT = 2;
		int DELETE = 3;
	}

	private final int mMethod;
	private final String mUrl;
	private final Response.ErrorListener mErrorListener;
	private boolean mShouldCache = true;
	private Object mTag;
	/**
	 * Volatile because cancel runs on the main thread while a worker reads the flag.
	 */
	private volatile boolean mCanceled;

	public Request(int method, String url, Response.ErrorListener listener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public Request<?> setTag(Object tag) {
		mTag = tag;
		return this;
	}

	public Object getTag() {
		return mTag;
	}

	public final Request<?> setShouldCache(boolean shouldCache) {
		mShouldCache = shouldCache;
		return this;
	}

	public final boolean shouldCache() {
		return mShouldCache;
	}

	/**
	 * A cancelled request is never delivered, neither its reply nor its error.
	 */
	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	/**
	 * Must not return null: RequestQueue iterates it for every request.
	 */
	public Map<String, String> getHeaders() throws AuthFailureError {
		return Collections.emptyMap();
	}

	/**
	 * Null or empty means the request has no body.
	 */
	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	protected String getParamsEncoding() {
		return "UTF-8";
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
	}

	/**
	 * The form-encoded parameters, or null when there are none.
	 */
	public byte[] getBody() throws AuthFailureError {
		Map<String, String> params = getParams();
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), getParamsEncoding()));
				body.append('=');
				// A null value is sent as "null". Spaces encode as "+", so "a b" becomes a+b.
				body.append(URLEncoder.encode(String.valueOf(entry.getValue()), getParamsEncoding()));
			}
			return body.toString().getBytes(getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
		}
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	/**
	 * Called on the main thread, and only for requests not cancelled.
	 */
	protected abstract void deliverResponse(T response);

	/**
	 * Hands the error to the error listener; requests built with a null listener drop it.
	 */
	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
