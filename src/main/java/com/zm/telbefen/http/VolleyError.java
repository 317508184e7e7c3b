package com.zm.telbefen.http;

/**
 * Failure of a request: no connection, a reply that is not 2xx, or a body that does not parse.
 */
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;

	public VolleyError() {
		networkResponse = null;
	}

	/**
	 * Only this constructor keeps the reply, for non-2xx statuses. The others leave
	 * networkResponse null.
	 */
	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public VolleyError(String message) {
		super(message);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(cause);
		networkResponse = null;
	}
}
