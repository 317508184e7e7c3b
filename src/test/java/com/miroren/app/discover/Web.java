package com.miroren.app.discover;

import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a WebView would do for the tests (Robolectric's WebView loads nothing): fetch the page it
 * was asked to load, and call the app's JS bridge the way a page's script does, which reaches
 * only methods marked @JavascriptInterface (Android 4.2 and later).
 */
final class Web {

	private Web() {
	}

	/** The page at the URL, as the stand-in serves it; fails unless it is HTML with status 200. */
	static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// String.valueOf turns a missing content type into "null", which fails the check
			// instead of throwing a NullPointerException.
			if (conn.getResponseCode() != 200 || !String.valueOf(conn.getContentType()).startsWith("text/html")) {
				throw new AssertionError("not a page: " + url + " -> " + conn.getResponseCode() + " " + conn.getContentType());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			// All bytes are collected before decoding, so a UTF-8 character split across two reads
			// stays whole.
			return out.toString(StandardCharsets.UTF_8.name());
		} finally {
			conn.disconnect();
		}
	}

	/** Posts raw JSON as the accident screens do; the answer as a JSON object. */
	static com.google.gson.JsonObject postJson(String url, String json) {
		return com.google.gson.JsonParser.parseString(post(url, "application/json;charset=utf-8",
				json.getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
	}

	/** Posts one file part named "file" (multipart), as MyMultipartEntity sends a photo. */
	static String postFile(String url, byte[] bytes) {
		// The boundary must not occur in the file bytes. The fixed value is enough for the small
		// bodies the tests send.
		String boundary = "b0undary";
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file1.jpg\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		body.write(head, 0, head.length);
		body.write(bytes, 0, bytes.length);
		byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
		body.write(end, 0, end.length);
		return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}

	private static String post(String url, String type, byte[] body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			// The body is written before getInputStream, which is the call that sends the request
			// and reads the answer.
			conn.getOutputStream().write(body);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			conn.disconnect();
			return out.toString(StandardCharsets.UTF_8.name());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The numbers a page passes to demo.fn(...) in its script. */
	static int[] intArgs(String html, String fn) {
		// For example, ".clickOnAndroid(12, 7)" gives {12, 7}. Only the first call in the page is
		// used.
		Matcher m = Pattern.compile("\\." + fn + "\\(([\\d,\\s]*)\\)").matcher(html);
		if (!m.find()) {
			throw new AssertionError("the page does not call " + fn + ": " + html);
		}
		String[] parts = m.group(1).split(",");
		int[] out = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			out[i] = Integer.parseInt(parts[i].trim());
		}
		return out;
	}

	/** A page's call of bridge.name(args), from the WebView's own thread as on a device. */
	static void callBridge(Object bridge, String name, Object... args) throws Exception {
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			// Overloads are told apart only by their number of arguments.
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				// A method without the annotation is not exposed to a page on a device, so calling
				// it here fails.
				if (method.getAnnotation(JavascriptInterface.class) == null) {
					throw new AssertionError(name + " is not reachable from the page (no @JavascriptInterface)");
				}
				method.setAccessible(true);
				final Throwable[] failed = {null};
				// The call runs on a thread other than the main one, as bridge calls do on a
				// device. join makes it synchronous for the test.
				Thread js = new Thread(() -> {
					try {
						method.invoke(bridge, args);
					} catch (Throwable t) {
						// A failure inside the method arrives wrapped in InvocationTargetException
						// and is rethrown after the join.
						failed[0] = t;
					}
				}, "JavaBridge");
				js.start();
				js.join();
				if (failed[0] != null) {
					throw new AssertionError(failed[0]);
				}
				return;
			}
		}
		throw new AssertionError("no bridge method " + name);
	}
}
