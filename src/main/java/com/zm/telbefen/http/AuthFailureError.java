package com.zm.telbefen.http;

/**
 * Thrown while building a request (params, headers) when its credentials are not at hand.
 */
public class AuthFailureError extends VolleyError {
	/**
	 * RequestQueue delivers it to the error listener as it is, not wrapped.
	 */
	public AuthFailureError() {
	}

	public AuthFailureError(String message) {
		super(message);
	}
}
