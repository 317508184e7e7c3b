package com.fm1031.app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * JSON to and from objects; text that does not parse gives null.
 */
public class GsonUtil {

	private static final String TAG = "GsonUtil";

	private static final Gson gson = new Gson();
	/** Writes only the fields marked @Expose (the wire and saved fields of the models). */
	private static final Gson exposedGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static String objectToJson(Object obj) {
		return exposedGson.toJson(obj);
	}

	public static <T> T json2Object(String json, Class<T> clazz) {
		if (StringUtil.emptyAll(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			Log.e(TAG, "json2Object " + clazz.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	public static <T> T fromJson(String json, TypeToken<T> typeToken) {
		if (StringUtil.emptyAll(json)) {
			return null;
		}
		try {
			return gson.fromJson(json, typeToken.getType());
		} catch (JsonParseException e) {
			Log.e(TAG, "fromJson " + typeToken.getType() + ": " + e.getMessage());
			return null;
		}
	}
}
