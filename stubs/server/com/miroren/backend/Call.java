package com.miroren.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the stand-in: its query and form fields (url-encoded or multipart) and files.
 */
public class Call {
	/** A file of a multipart body. */
	public static class Part {
		public final String filename;
		public final String type;
		public final byte[] bytes;

		Part(String filename, String type, byte[] bytes) {
			this.filename = filename;
			this.type = type;
			this.bytes = bytes;
		}
	}

	public final String method;
	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Part> files = new HashMap<String, Part>();
	private final Store store;

	Call(HttpExchange exchange, Store store) throws IOException {
		this.store = store;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				params.put(name, value);
			}
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String section : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = section.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = section.substring(0, headEnd);
			String content = section.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (name == null) {
				continue;
			}
			if (filename == null) {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
				files.put(name, new Part(filename, m.find() ? m.group(1) : "application/octet-stream",
						content.getBytes(StandardCharsets.ISO_8859_1)));
			}
		}
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	/** The field's value, or "" when absent. */
	public String str(String name) {
		String value = params.get(name);
		return value == null ? "" : value;
	}

	/** The field's value, or a 300 failure with the message when it is empty. */
	public String need(String name, String msg) throws Backend.Fail {
		String value = str(name).trim();
		if (value.isEmpty()) {
			throw new Backend.Fail(300, msg);
		}
		return value;
	}

	public int num(String name, int fallback) {
		try {
			return Integer.parseInt(str(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The signed-in user of this call (its token), or null. */
	public JsonObject user() {
		return store.session(str("token"));
	}

	/** The signed-in user, or state 310 (the app then signs in again by itself). */
	public JsonObject needUser() throws Backend.Fail {
		JsonObject user = user();
		if (user == null) {
			throw new Backend.Fail(310, "会话超时");
		}
		return user;
	}

	/** Page {@code page} (from 1) of {@code pagesize} rows (default 12). */
	public <T> java.util.List<T> page(java.util.List<T> rows) {
		return Store.page(rows, num("page", 1), num("pagesize", 12));
	}
}
