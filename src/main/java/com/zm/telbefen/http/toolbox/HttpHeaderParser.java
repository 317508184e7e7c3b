/*
 * Reads header values case-insensitively from the first-value map that RequestQueue builds. It
 * derives the charset for decoding text bodies and a Cache.Entry holding the body, the headers,
 * the ETag, the server date and an expiry time.
 */
package com.zm.telbefen.http.toolbox;

import com.zm.telbefen.http.Cache;
import com.zm.telbefen.http.NetworkResponse;

import java.util.Map;

public class HttpHeaderParser {

	/**
	 * Charset named in the Content-Type header, or ISO-8859-1 when it names none.
	 */
	public static String parseCharset(Map<String, String> headers) {
		String contentType = header(headers, "Content-Type");
		if (contentType != null) {
			// For example, "text/html; charset=UTF-8" splits into "text/html" and "charset=UTF-8",
			// which yields "UTF-8".
			for (String param : contentType.split(";")) {
				// A parameter with no "=" or with more than one splits into a length other than 2
				// and is skipped.
				String[] pair = param.trim().split("=");
				if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
					return pair[1].trim();
				}
			}
		}
		return "ISO-8859-1";
	}

	/**
	 * Reads Date, ETag and Cache-Control max-age of a reply.
	 */
	public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
		long now = System.currentTimeMillis();
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.responseHeaders = response.headers;
		entry.etag = header(response.headers, "ETag");
		entry.serverDate = now;
		String date = header(response.headers, "Date");
		if (date != null) {
			try {
				// Locale.US lets English day and month names parse whatever the device locale is;
				// a malformed Date keeps the local clock time.
				entry.serverDate = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz",
						java.util.Locale.US).parse(date).getTime();
			} catch (java.text.ParseException e) {
				// keeps the local time
			}
		}
		long maxAge = 0;
		String cacheControl = header(response.headers, "Cache-Control");
		if (cacheControl != null) {
			for (String token : cacheControl.split(",")) {
				token = token.trim();
				// If max-age appears more than once, the last one wins; a non-numeric value resets
				// it to 0.
				if (token.startsWith("max-age=")) {
					try {
						maxAge = Long.parseLong(token.substring(8));
					} catch (NumberFormatException e) {
						maxAge = 0;
					}
				}
			}
		}
		// The expiry is counted from the local clock, not from serverDate. For example, max-age=60
		// gives now + 60000; with no max-age the entry expires at once.
		entry.ttl = now + maxAge * 1000;
		return entry;
	}

	private static String header(Map<String, String> headers, String name) {
		if (headers == null) {
			return null;
		}
		// A linear scan that returns the first key, in map order, matching the name
		// case-insensitively.
		for (Map.Entry<String, String> e : headers.entrySet()) {
			if (name.equalsIgnoreCase(e.getKey())) {
				return e.getValue();
			}
		}
		return null;
	}
}
