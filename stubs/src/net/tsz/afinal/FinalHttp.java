/*
 * Each post runs on one of three daemon worker threads shared by every FinalHttp object, through
 * HttpURLConnection rather than the Apache HttpClient that afinal's real FinalHttp wraps. send
 * writes the body through ProgressStream, reads the whole answer into memory and decodes it with
 * the charset charsetOf picks. post then hands the text or the exception to the main thread
 * through deliver, which drops it when the callback is null.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import ch.boye.httpclientandroidlib.HttpEntity;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for afinal's FinalHttp: real HTTP with HttpURLConnection on worker threads. A post
 * sends the entity with the given Content-Type (the entity's own when null) and hands the answer
 * text (in the charset the answer names, else UTF-8) to the callback on the main thread; a status
 * of 300 or more, or any I/O error, goes to onFailure. Connect and read time out after 10 s.
 */
public class FinalHttp {

	private static final int TIMEOUT_MS = 10 * 1000;
	private static final long PROGRESS_INTERVAL_MS = 1000;
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public FinalHttp() {
	}

	public void post(final String url, final HttpEntity entity, final String contentType,
			final AjaxCallBack<String> callBack) {
		if (callBack != null) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				callBack.onStart();
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
			}
		}
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final String answer = send(url, entity, contentType, callBack);
					deliver(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(answer);
						}
					}, callBack);
				} catch (final IOException e) {
					deliver(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					}, callBack);
				} catch (final RuntimeException e) {
					deliver(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.toString());
						}
					}, callBack);
				}
			}
		});
	}

	private void deliver(Runnable r, AjaxCallBack<String> callBack) {
		if (callBack != null) {
			mainHandler.post(r);
		}
	}

	private String send(String url, HttpEntity entity, String contentType, final AjaxCallBack<String> callBack)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			String type = contentType != null ? contentType : (entity != null ? entity.getContentType() : null);
			if (type != null) {
				conn.setRequestProperty("Content-Type", type);
			}
			if (entity != null) {
				conn.setDoOutput(true);
				final long total = entity.getContentLength();
				if (total >= 0) {
					conn.setFixedLengthStreamingMode(total);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				OutputStream out = new ProgressStream(conn.getOutputStream(), total, callBack);
				entity.writeTo(out);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 300) {
				throw new IOException("response status error code:" + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString(charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.toLowerCase().startsWith("charset=")) {
					return p.substring(8).trim().replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	/** Counts the bytes of the body and tells onLoading at most once a second, and at the end. */
	private final class ProgressStream extends FilterOutputStream {
		private final long total;
		private final AjaxCallBack<String> callBack;
		private long sent;
		private long lastReport;

		ProgressStream(OutputStream out, long total, AjaxCallBack<String> callBack) {
			super(out);
			this.total = total;
			this.callBack = callBack;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count(1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count(len);
		}

		@Override
		public void close() throws IOException {
			super.close();
			report();
		}

		private void count(int n) {
			sent += n;
			long now = SystemClock.uptimeMillis();
			if (now - lastReport >= PROGRESS_INTERVAL_MS) {
				lastReport = now;
				report();
			}
		}

		private void report() {
			if (callBack == null) {
				return;
			}
			final long count = total >= 0 ? total : sent;
			final long current = sent;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(count, current);
				}
			});
		}
	}
}
