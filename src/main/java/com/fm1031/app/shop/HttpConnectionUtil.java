package com.fm1031.app.shop;

/**
 * Holder of the HTTP connection helpers of the shop pages; CarBrandSeries keeps one instance and
 * calls none of them, so it carries no member.
 */
public class HttpConnectionUtil {

	/**
	 * Carries no state, so any instance serves like another.
	 */
	public HttpConnectionUtil() {
	}
}
