/*
 * Hashes a byte array with MD5 and returns the digest as lower-case hex, or null for a null buffer
 * or any exception.
 */
package com.fm1031.app.wxpay;

import java.security.MessageDigest;

/**
 * MD5 digest for WeChat Pay parameters: 32 lower-case hex digits of the bytes' MD5.
 */
public class MD5 {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	public static String getMessageDigest(byte[] buffer) {
		if (buffer == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(buffer);
			byte[] md = digest.digest();
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// The high nibble comes first. For byte 0xAF, the shift and mask give 0xA, written
				// as 'a', then the low nibble gives 'f'.
				str[k++] = HEX_DIGITS[b >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
