package com.fm1031.app.util;

/**
 * AES encryption of the chat pair code (UserUtil.getEncryptStr): the same scheme as
 * {@link AESHelper} (AES/ECB/PKCS5Padding, key = first 16 bytes of the key text, Base64 NO_WRAP).
 */
public class AESEncrypt {

	/** Base64 cipher text of plain under key, or "" when it cannot be made. */
	public static String encrypt(String key, String plain) {
		// Delegates so the chat pair code always uses the same key handling and Base64 format as
		// AESHelper.
		return AESHelper.getEncryptStr(key, plain);
	}
}
