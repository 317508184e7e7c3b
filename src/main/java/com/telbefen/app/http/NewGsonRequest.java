/*
 * Request that decodes a response body with Gson into the type given by a TypeToken and delivers
 * it to a listener. parseNetworkResponse decodes with the charset from the headers, rewrites
 * session-timeout replies and triggers an automatic login, and wraps any failure in a ParseError.
 * deliverResponse then hands the decoded object to the listener. getParams returns the map given
 * to the second constructor.
 */
package com.telbefen.app.http;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.UserUtil;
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

/**
 * Volly Request,以Gson做为转换的一个方式，对服务器返回的数据，自定GSON数据类型
 * 
 * @param <T>
 */
public class NewGsonRequest<T> extends Request<T> {

	public static final String TAG = "GsonRequest";

	/** Gson数据类型转换类 */
	protected Gson mGson;

	/** Gson转换类型 */
	protected TypeToken<T> mJavaClass;

	/** 获取响应结果监听 */
	protected final Response.Listener<T> mListener;

	/** post 参数 */
	protected Map<String, String> params;

	/**
	 * 建立请求对象
	 * 
	 * @param url
	 *            URL路径
	 * @param cls
	 *            Gson转换类型
	 * @param listener
	 * @param errorListener
	 */
	public NewGsonRequest(int method, String url, TypeToken<T> cls,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mGson = new Gson();
		mJavaClass = cls;
		mListener = listener;
	}

	public NewGsonRequest(int method, String url, TypeToken<T> cls,
			Response.Listener<T> listener, Response.ErrorListener errorListener,
			Map<String, String> mParmas) {
		super(method, url, errorListener);
		mGson = new Gson();
		this.params = mParmas;
		mJavaClass = cls;
		mListener = listener;
	}

	/**
	 * 解析返回的数据
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Response<T> parseNetworkResponse(NetworkResponse response) {

		// Raw type because the decoded value is typed as a JsonHolder rather than T; the token's
		// type must therefore decode to a JsonHolder.
		Response result;
		try {

			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			ALog.e(TAG, "" + jsonString);
			// 转换原生json
			JsonHolder<T> parsedGSON = mGson.fromJson(jsonString, mJavaClass.getType());
			// 会话超时 特殊处理
			if (null != parsedGSON && parsedGSON.state == 310) {
				parsedGSON.data = null;
				parsedGSON.state = 300;
				parsedGSON.code = 310;
				parsedGSON.msg = "会话超时，正在重新登录...";
				UserUtil.autoLogin(BaseApp.mApp);
			}
			// Cache headers are parsed so the base request can cache the entry.
			result = Response.success(parsedGSON,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			ALog.e(TAG, "--erro-a-");
			result = Response.error(new ParseError(e));
		} catch (JsonSyntaxException je) {
			ALog.e(TAG, "--erro-b-" + je.getMessage() + "  || " + je.getStackTrace());
			result = Response.error(new ParseError(je));
		}
		catch (Exception exception) {
			ALog.e(TAG, "--erro-c-" + exception.getMessage() + "  || " + exception.getStackTrace());
			result = Response.error(new ParseError(exception));
		}

		return result;
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The base result is discarded; the constructor's map is returned, which is null after the
		// first constructor.
		super.getParams();
		return this.params;
	}

}
