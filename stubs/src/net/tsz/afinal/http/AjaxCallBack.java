package net.tsz.afinal.http;

/**
 * Stand-in for afinal's AjaxCallBack (the old two-argument onFailure form): what a FinalHttp
 * request tells its caller, always on the main thread: onStart before it is sent, onLoading as the
 * body goes out (total bytes, bytes sent), then onSuccess with the answer or onFailure with the
 * error and its message. Each step does nothing unless overridden.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
