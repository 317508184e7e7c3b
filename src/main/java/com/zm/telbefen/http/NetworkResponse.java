package com.zm.telbefen.http;

import java.util.Map;

/**
 * Raw reply of the server: status, body bytes and headers (names as the server sent them).
 */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	/**
	 * Holds only the first value of each header; look names up ignoring case.
	 */
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
