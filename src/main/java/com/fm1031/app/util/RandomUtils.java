package com.fm1031.app.util;

import java.security.SecureRandom;

/**
 * Random one-time keys, e.g. the "key" sent with an order whose "code" is that key encrypted
 * with the user's password.
 */
public class RandomUtils {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** len random letters and digits. */
	public static String getOutTradeNo(int len) {
		StringBuilder sb = new StringBuilder(Math.max(0, len));
		for (int i = 0; i < len; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
