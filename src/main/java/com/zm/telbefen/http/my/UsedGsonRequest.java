/*
 * Turns an HTTP response body into a typed object with Gson and hands it to a listener. The parse
 * step decodes the bytes with the charset from the response headers, wraps them in a {state, data}
 * object, deserializes that into the type held by the TypeToken, and reports any failure as a
 * ParseError; the delivery step then passes the result to the success listener.
 */
package com.zm.telbefen.http.my;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.http.AuthFailureError;
import com.zm.telbefen.http.NetworkResponse;
import com.zm.telbefen.http.ParseError;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.toolbox.HttpHeaderParser;
import com.zm.telbefen.util.ALog;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class UsedGsonRequest<T> extends Request<T> {

	protected Map<String, String> params;
	protected final Response.Listener<T> mListener;
	protected Gson mGson;
	protected TypeToken<T> mJavaClass;

	public static final String TAG = "UsedGsonRequest";

	public UsedGsonRequest(int method, String url, TypeToken<T> javaClass,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mGson = new Gson();
		mJavaClass = javaClass;
		mListener = listener;
	}

	public UsedGsonRequest(int method, String url, TypeToken<T> javaClass,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			Map<String, String> mParmas) {
		super(method, url, errorListener);
		mGson = new Gson();
		params = mParmas;
		mJavaClass = javaClass;
		mListener = listener;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> rs;
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			ALog.e(TAG, "" + json);
			// Wrap the raw body so it matches the expected {state, data} envelope
			json = "{\"state\":200,\"data\":"+ (isEmpty(json) ? "null" : json) +"}";
			T rt = mGson.fromJson(json, mJavaClass.getType());
			rs = Response.success(rt, HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			ALog.e(TAG, "--erro-a-");
			rs = Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			ALog.e(TAG, "--erro-b-"+e.getMessage()+"  || "+ e.getStackTrace());
			rs = Response.error(new ParseError(e));
		}catch (Exception e) {
			ALog.e(TAG, "--erro-c-");
			rs = Response.error(new ParseError(e));

		}
		return rs;
	}

	@Override
	protected void deliverResponse(T response) {

		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		super.getParams();
		// Returns the map given to the second constructor; with the first constructor it is null.
		return params;
	}
	private boolean isEmpty(String json){
		if(json == null || "".equals(json))return true;
		// Trimming and lowercasing make whitespace-only bodies and any casing of null count as
		// empty.
		String json2 = json.trim().toLowerCase();
		if("null".equals(json2) || "".equals(json2))return true;
		return false;
	}
}
