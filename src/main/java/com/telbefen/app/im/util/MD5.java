package com.telbefen.app.im.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a text (UTF-8) as 32 lower-case hex digits; used for password-derived keys, the
 * chat login code and cached voice file names.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMD5Str(String str) {
		byte[] input = (str == null ? "" : str).getBytes(Charset.forName("UTF-8"));
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input);
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		}
	}
}
