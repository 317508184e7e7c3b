package com.fm1031.app.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES text encryption shared with the backend: AES/ECB/PKCS5Padding with a 128-bit key made of
 * the first 16 bytes of the key text's UTF-8 (zero-padded when shorter; callers pass MD5 hex
 * strings or the password), cipher text as Base64 without line breaks.
 */
public class AESHelper {

	private static final String TAG = "AESHelper";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/** Base64 cipher text of plain, or "" when it cannot be made. */
	public static String getEncryptStr(String key, String plain) {
		if (plain == null) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// A new Cipher is made on each call because Cipher instances are not thread-safe, so
			// this method can run on several threads at once.
			cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
			byte[] out = cipher.doFinal(plain.getBytes(UTF8));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure ends in "", so callers must treat "" as "not encrypted".
			Log.e(TAG, "encrypt failed: " + e);
			return "";
		}
	}

	/** Plain text of a Base64 cipher text, or "" when it does not decrypt with this key. */
	public static String getDecryptStr(String key, String cipherText) {
		if (StringUtil.emptyAll(cipherText)) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
			byte[] out = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(out, UTF8);
		} catch (Exception e) {
			// A wrong key usually shows up here as a padding error and also gives "".
			Log.e(TAG, "decrypt failed: " + e);
			return "";
		}
	}

	/**
	 * Bytes past the 16th are dropped and shorter keys are padded with zeros. For example, a
	 * 32-char MD5 hex string keeps only its first 16 characters.
	 */
	static SecretKeySpec keyOf(String key) {
		byte[] raw = (key == null ? "" : key).getBytes(UTF8);
		return new SecretKeySpec(Arrays.copyOf(raw, 16), "AES");
	}
}
