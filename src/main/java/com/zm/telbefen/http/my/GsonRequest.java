package com.zm.telbefen.http.my;

import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.NewGsonRequest;
import com.zm.telbefen.http.Response;

import java.util.Map;

/**
 * The name the /v31 screens use for {@link NewGsonRequest}: the same envelope parsing.
 */
public class GsonRequest<T> extends NewGsonRequest<T> {

	public GsonRequest(int method, String url, TypeToken<T> cls, Response.Listener<T> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		// Passes every argument unchanged, so it behaves exactly as NewGsonRequest.
		super(method, url, cls, listener, errorListener, params);
	}
}
