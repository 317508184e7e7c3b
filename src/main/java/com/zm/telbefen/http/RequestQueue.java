/*
 * Runs HTTP requests on a fixed pool of worker threads through HttpURLConnection and hands each
 * outcome to the main looper. add registers the request in mCurrentRequests and queues perform on
 * a worker. perform calls execute and turns the reply into a Response: a 2xx reply is parsed by
 * the request, and any other status or any thrown exception becomes a VolleyError. It then posts
 * delivery to the main thread, which removes the request from the set before calling the listener.
 * Caller threads, workers and the main thread all share mCurrentRequests, so every access locks
 * it.
 */
package com.zm.telbefen.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each added request on a worker thread and delivers its outcome on the main thread.
 */
public class RequestQueue {
	/**
	 * Used for both the connect and the read timeout, so each phase can stall for at most 15 s;
	 * the resulting IOException reaches the caller as an error response.
	 */
	private static final int TIMEOUT_MS = 15000;
	/**
	 * Indexed directly by getMethod(). A method value outside 0..3 (other than
	 * DEPRECATED_GET_OR_POST) throws ArrayIndexOutOfBoundsException, which perform catches and
	 * delivers as an error.
	 */
	private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE"};

	/**
	 * Requests added but not yet finished. A request leaves when its main-thread delivery runs, or
	 * when perform finds it already canceled, so cancelAll can reach it until just before its
	 * listener would be called.
	 */
	private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
	private final ExecutorService mExecutor;
	private final Handler mDelivery = new Handler(Looper.getMainLooper());

	public RequestQueue(int threadPoolSize) {
		// Runs at most threadPoolSize requests at once and queues the rest; a non-positive size
		// makes newFixedThreadPool throw IllegalArgumentException.
		mExecutor = Executors.newFixedThreadPool(threadPoolSize);
	}

	public <T> Request<T> add(final Request<T> request) {
		// The request is registered before it is submitted, so cancelAll can find it even before a
		// worker picks it up.
		synchronized (mCurrentRequests) {
			mCurrentRequests.add(request);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
		return request;
	}

	/**
	 * Cancels every pending request whose tag equals the given one.
	 */
	public void cancelAll(Object tag) {
		if (tag == null) {
			throw new IllegalArgumentException("Cannot cancelAll with a null tag");
		}
		synchronized (mCurrentRequests) {
			// cancel is called while the lock is held; finish takes the same lock, so the set
			// cannot change during this loop.
			for (Request<?> request : mCurrentRequests) {
				if (tag.equals(request.getTag())) {
					request.cancel();
				}
			}
		}
	}

	private <T> void perform(final Request<T> request) {
		// A request canceled before its worker starts skips the network and gets no callback at
		// all.
		if (request.isCanceled()) {
			finish(request);
			return;
		}
		Response<T> response;
		try {
			NetworkResponse networkResponse = execute(request);
			// For example, 204 is parsed by the request, while 304 or 404 becomes a VolleyError
			// that carries the NetworkResponse.
			if (networkResponse.statusCode >= 200 && networkResponse.statusCode < 300) {
				response = request.parseNetworkResponse(networkResponse);
			} else {
				response = Response.error(new VolleyError(networkResponse));
			}
		} catch (AuthFailureError e) {
			response = Response.error(e);
		} catch (IOException e) {
			response = Response.error(new VolleyError(e));
		} catch (RuntimeException e) {
			response = Response.error(new VolleyError(e));
		}
		final Response<T> outcome = response;
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				// finish runs before the cancel check, so a request canceled mid-flight still
				// leaves the set.
				finish(request);
				// A cancel that lands after the network call but before this runnable runs drops
				// the outcome silently.
				if (request.isCanceled()) {
					return;
				}
				if (outcome.isSuccess()) {
					request.deliverResponse(outcome.result);
				} else {
					request.deliverError(outcome.error);
				}
			}
		});
	}

	private void finish(Request<?> request) {
		synchronized (mCurrentRequests) {
			mCurrentRequests.remove(request);
		}
	}

	private NetworkResponse execute(Request<?> request) throws IOException, AuthFailureError {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);
			int method = request.getMethod();
			byte[] body = null;
			// For the combined method, the body decides: no body sends GET, and a body sends POST.
			if (method == Request.Method.DEPRECATED_GET_OR_POST) {
				body = request.getBody();
				connection.setRequestMethod(body == null ? "GET" : "POST");
			} else {
				connection.setRequestMethod(METHOD_NAMES[method]);
				// Only POST and PUT ask the request for a body; GET and DELETE always go out
				// without one.
				if (method == Request.Method.POST || method == Request.Method.PUT) {
					body = request.getBody();
				}
			}
			// Request properties must be set before getOutputStream opens the connection, so
			// headers are added ahead of the body.
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				connection.addRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				connection.setDoOutput(true);
				// addRequestProperty adds this value rather than replacing it, so a Content-Type
				// that getHeaders also returned is kept as well.
				connection.addRequestProperty("Content-Type", request.getBodyContentType());
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = connection.getResponseCode();
			// getInputStream throws for a 4xx or 5xx status, so the error stream is read for
			// those; when that stream is null the body becomes an empty array.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			Map<String, String> headers = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The status line appears under a null key and is skipped; for repeated headers
				// only the first value is kept.
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					headers.put(header.getKey(), header.getValue().get(0));
				}
			}
			return new NetworkResponse(status, in == null ? new byte[0] : readAll(in), headers);
		} finally {
			// disconnect runs on failure as well as on success.
			connection.disconnect();
		}
	}

	/**
	 * Reads the stream to its end in 4 KB chunks, then closes it.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
