package com.zm.telbefen.http;

import java.util.Map;

/**
 * Cache metadata of a reply, as read from its headers.
 */
public interface Cache {

	class Entry {
		public byte[] data;
		public String etag;
		public long serverDate;
		/**
		 * An absolute expiry time in ms since the epoch, not a duration.
		 */
		public long ttl;
		public Map<String, String> responseHeaders;

		public boolean isExpired() {
			return ttl < System.currentTimeMillis();
		}
	}
}
