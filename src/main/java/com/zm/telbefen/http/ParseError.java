package com.zm.telbefen.http;

/**
 * The reply arrived but its body could not be turned into the expected type.
 */
public class ParseError extends VolleyError {
	/**
	 * A VolleyError, so it reaches the request's error listener like other failures.
	 */
	public ParseError(Throwable cause) {
		super(cause);
	}
}
