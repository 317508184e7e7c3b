package com.miroren.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts: register, sign in (password checked), the user as the app reads it.
 */
class UserRoutes {

	static void register(Backend backend) {
		final Store store = backend.store;
		backend.route("User/register", call -> {
			String name = call.need("userName", "请输入用户名");
			String password = call.need("password", "请输入密码");
			if (!store.where("users", "userName", name).isEmpty()) {
				throw new Backend.Fail(300, "用户名已存在");
			}
			return signedIn(store, create(store, name, password, call.str("sex"), call.str("cityCode")), password);
		});
		backend.route("User/login", call -> {
			String name = call.need("userName", "请输入用户名");
			String password = call.need("password", "请输入密码");
			for (JsonObject user : store.table("users")) {
				boolean named = name.equals(text(user, "userName")) || name.equals(text(user, "mobile"));
				if (named && md5(password).equals(text(user, "password"))) {
					return signedIn(store, user, password);
				}
			}
			throw new Backend.Fail(300, "用户名或密码错误");
		});
	}

	static JsonObject create(Store store, String name, String password, String sex, String cityCode) {
		JsonObject user = new JsonObject();
		user.addProperty("userName", name);
		user.addProperty("password", md5(password));
		user.addProperty("sex", sex);
		user.addProperty("cityCode", cityCode);
		user.addProperty("level", "0001");
		return store.insert("users", user);
	}

	/** The user as the app keeps it, with a new session: token encrypted with MD5(password). */
	static JsonObject signedIn(Store store, JsonObject user, String password) {
		String session = store.openSession(user.get("id").getAsInt());
		JsonObject reply = publicUser(user);
		reply.addProperty("token", encrypt(md5(password), session));
		reply.addProperty("shortToken", String.valueOf(10000 + user.get("id").getAsInt()));
		return reply;
	}

	/** The user without what only the server keeps. */
	static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	static String text(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES/ECB/PKCS5 over the key's first 16 bytes, Base64: the scheme of the app's AESHelper. */
	static String encrypt(String key, String plain) {
		try {
			byte[] k = java.util.Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
