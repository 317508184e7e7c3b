/*
 * Holds either a parsed result with its cache entry or a VolleyError, never both. RequestQueue's
 * main-thread delivery uses isSuccess to choose between deliverResponse and deliverError.
 */
package com.zm.telbefen.http;

/**
 * Outcome of parsing a reply: either a result (with its cache entry) or an error.
 */
public class Response<T> {

	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}

	public final T result;
	public final Cache.Entry cacheEntry;
	public final VolleyError error;

	private Response(T result, Cache.Entry cacheEntry) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = null;
	}

	private Response(VolleyError error) {
		this.result = null;
		this.cacheEntry = null;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(error);
	}

	/**
	 * Success is judged only by error being null, so a success whose result is null still counts
	 * as a success.
	 */
	public boolean isSuccess() {
		return error == null;
	}
}
