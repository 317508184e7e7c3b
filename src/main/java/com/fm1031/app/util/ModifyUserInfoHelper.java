package com.fm1031.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fm1031.app.member.PersonInfoBean;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.NewGsonRequest;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * The profile being edited. MyPersonInfo loads the profile once and keeps it here; the editor
 * screens (name, sex, signature, voice, car model) change this copy and set isChange, and
 * MyPersonInfo saves the whole profile when it comes back (changeUserInfo). Also sends a voice
 * road report (routVoice). Both requests answer to the caller's handler with 1 (done) or 0
 * (failed, obj = the reason).
 */
public class ModifyUserInfoHelper {
	public static final String TAG = "ModifyUserInfoHelper";

	public static final int RESULT_FAILED = 0;
	public static final int RESULT_SUCCESS = 1;

	/** Set by an editor screen when the profile copy differs from the server's. */
	public static boolean isChange = false;

	private static PersonInfoBean personInfo;

	public static PersonInfoBean getPersonInfo() {
		return personInfo;
	}

	public static void setPersonInfoBean(PersonInfoBean bean) {
		personInfo = bean;
	}

	/** Forgets the copy; the next profile screen loads it again. */
	public static void clear() {
		personInfo = null;
		isChange = false;
	}

	/**
	 * Saves the profile (params: userId, userName, sex, avatar, signature, Brand_Series_code,
	 * audio as JSON) with /v32/User/ModifyInfo. On success the signed-in user takes the new
	 * values too, so the other screens show them.
	 */
	public static void changeUserInfo(Context context, final HashMap<String, String> params,
			final Handler handler) {
		Log.i(TAG, "---修改个人信息---" + params);
		NewGsonRequest<JsonHolder<Object>> request = new NewGsonRequest<JsonHolder<Object>>(1,
				"http://api.app.example:81/v32/User/ModifyInfo",
				new TypeToken<JsonHolder<Object>>() {
				}, new Response.Listener<JsonHolder<Object>>() {
					@Override
					public void onResponse(JsonHolder<Object> response) {
						if (response != null && response.state == 200) {
							updateUser(params);
							send(handler, RESULT_SUCCESS, response.msg);
						} else {
							send(handler, RESULT_FAILED, failText(response, "修改失败"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						send(handler, RESULT_FAILED, "修改失败");
					}
				}, params);
		request.setShouldCache(false);
		AHttp.getRequestQueue().add(request);
	}

	/**
	 * Sends a voice road report (params: longitude, latitude, direction, userId, cityCode,
	 * street, audio as JSON {voiceKey, voiceLen}) with /v32/RoadCondition/add.
	 */
	public static void routVoice(Context context, HashMap<String, String> params,
			final Handler handler) {
		Log.i(TAG, "---语音上报---" + params);
		NewGsonRequest<JsonHolder<Object>> request = new NewGsonRequest<JsonHolder<Object>>(1,
				"http://api.roadinfo.example:81/v32/RoadCondition/add",
				new TypeToken<JsonHolder<Object>>() {
				}, new Response.Listener<JsonHolder<Object>>() {
					@Override
					public void onResponse(JsonHolder<Object> response) {
						if (response != null && response.state == 200) {
							send(handler, RESULT_SUCCESS, response.msg);
						} else {
							send(handler, RESULT_FAILED, failText(response, "语音上报失败"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						send(handler, RESULT_FAILED, "语音上报失败");
					}
				}, params);
		request.setShouldCache(false);
		AHttp.getRequestQueue().add(request);
	}

	private static String failText(JsonHolder<Object> response, String def) {
		if (response != null && !StringUtil.empty(response.msg)) {
			return response.msg;
		}
		return def;
	}

	private static void send(Handler handler, int what, String text) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.obj = text;
		handler.sendMessage(msg);
	}

	/** A posted value, or null when it was absent or String.valueOf(null). */
	private static String value(HashMap<String, String> params, String key) {
		String v = params.get(key);
		if (v == null || "null".equals(v)) {
			return null;
		}
		return v;
	}

	/** Copies the saved values into the signed-in user and caches him. */
	private static void updateUser(HashMap<String, String> params) {
		UserUtil.initUser();
		MobileUser user = MobileUser.getInstance();
		if (user.id == 0) {
			return;
		}
		String userName = value(params, "userName");
		if (!StringUtil.empty(userName)) {
			user.userName = userName;
		}
		String sex = value(params, "sex");
		if (!StringUtil.empty(sex)) {
			user.sex = sex;
		}
		String avatar = value(params, "avatar");
		if (!StringUtil.empty(avatar)) {
			user.avatar = avatar;
			user.Brand_logo_name = avatar;
		}
		String signature = value(params, "signature");
		if (signature != null) {
			user.signature = signature;
		}
		String seriesCode = value(params, "Brand_Series_code");
		if (!StringUtil.empty(seriesCode)) {
			user.Brand_Series_code = seriesCode;
			if (personInfo != null && !StringUtil.empty(personInfo.brandSeriesType)) {
				user.Brand_Series_type = personInfo.brandSeriesType;
			}
		}
		String audio = value(params, "audio");
		if (!StringUtil.empty(audio)) {
			AudioInfo audioInfo = GsonUtil.json2Object(audio, AudioInfo.class);
			if (audioInfo != null) {
				user.audio = audioInfo;
			}
		}
		UserUtil.saveUserSerializableStr(user);
	}
}
