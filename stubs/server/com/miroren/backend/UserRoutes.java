package com.miroren.backend;

import static com.miroren.backend.Store.now;
import static com.miroren.backend.Store.num;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Accounts: register (with the code getRegCode issues), sign in (password checked), password
 * recovery by a code sent to the bound mobile, binding a mobile, the own profile (read, edit,
 * car pictures, background), another user's public profile, following and blocking, the two cars
 * of a user (checked against the vehicle register), car series of a brand and the city list.
 * Codes "sent" by SMS are kept in table sms_codes (mobile, code, purpose, checked).
 */
class UserRoutes {

	private static final Random RANDOM = new Random();

	static void register(Backend backend) {
		final Store store = backend.store;
		backend.route("User/getRegCode", call -> {
			String name = call.need("userName", "请输入用户名");
			if (!store.where("users", "userName", name).isEmpty()) {
				throw new Backend.Fail(300, "用户名已存在");
			}
			String code = newCode();
			for (JsonObject old : store.where("reg_codes", "userName", name)) {
				store.delete("reg_codes", old.get("id").getAsInt());
			}
			JsonObject row = new JsonObject();
			row.addProperty("userName", name);
			row.addProperty("code", code);
			store.insert("reg_codes", row);
			return encrypt(md5(name), code);
		});
		backend.route("User/register", call -> {
			String name = call.need("userName", "请输入用户名");
			String password = call.need("password", "请输入密码");
			if (!store.where("users", "userName", name).isEmpty()) {
				throw new Backend.Fail(300, "用户名已存在");
			}
			List<JsonObject> codes = store.where("reg_codes", "userName", name);
			if (codes.isEmpty() || !text(codes.get(0), "code").equals(call.str("token"))) {
				throw new Backend.Fail(300, "注册码无效，请重新注册");
			}
			store.delete("reg_codes", codes.get(0).get("id").getAsInt());
			JsonObject user = create(store, name, password, call.str("sex"), call.str("cityCode"));
			JsonObject city = firstWhere(store, "cities", "code", call.str("cityCode"));
			if (city != null) {
				user.addProperty("cityname", text(city, "name"));
			}
			return signedIn(store, user, password);
		});
		backend.route("User/login", call -> {
			String name = call.need("userName", "请输入用户名");
			String password = call.need("password", "请输入密码");
			for (JsonObject user : store.table("users")) {
				boolean named = name.equals(text(user, "userName")) || name.equals(text(user, "mobile"));
				if (named && md5(password).equals(text(user, "password"))) {
					return signedIn(store, user, password);
				}
			}
			throw new Backend.Fail(300, "用户名或密码错误");
		});
		backend.route("User/citycode", call -> cities(store, call.str("cityCode")));

		// Password recovery: a code to the bound mobile, the code checked, then the new password.
		backend.route("ForgetPass/SendCode", call -> {
			String mobile = call.need("mobile", "请输入手机号码");
			if (firstWhere(store, "users", "mobile", mobile) == null) {
				return refused("该手机号未绑定任何账号，请联系客服");
			}
			sendCode(store, mobile, "pwd");
			return "";
		});
		backend.route("ForgetPass/CheckCode", call -> {
			JsonObject sms = sentCode(store, call.str("mobile"), "pwd");
			if (sms == null || !text(sms, "code").equals(call.str("code").trim())) {
				return refused("验证码错误，请重新输入");
			}
			sms.addProperty("checked", true);
			return "";
		});
		backend.route("ForgetPass/ModifyPass", call -> {
			String mobile = call.need("mobile", "请输入手机号码");
			String password = call.need("password", "请输入密码");
			JsonObject sms = sentCode(store, mobile, "pwd");
			JsonObject user = firstWhere(store, "users", "mobile", mobile);
			if (sms == null || !sms.get("checked").getAsBoolean() || user == null) {
				throw new Backend.Fail(300, "请先验证手机号");
			}
			store.delete("sms_codes", sms.get("id").getAsInt());
			user.addProperty("password", md5(password));
			return "";
		});

		// Binding a mobile: a code sent to it (User/checkMobile), then the code given back.
		backend.route("User/checkMobile", call -> {
			JsonObject me = me(call);
			String mobile = call.need("mobile", "请输入手机号码");
			JsonObject owner = firstWhere(store, "users", "mobile", mobile);
			if (owner != null && owner != me) {
				throw new Backend.Fail(300, "该手机号已绑定其他账号");
			}
			sendCode(store, mobile, "bind");
			return "";
		});
		backend.route("User/bindMobile", call -> {
			JsonObject me = me(call);
			String mobile = call.need("mobile", "请输入手机号码");
			JsonObject sms = sentCode(store, mobile, "bind");
			if (sms == null || !text(sms, "code").equals(call.str("code").trim())) {
				throw new Backend.Fail(300, "验证码错误");
			}
			JsonObject owner = firstWhere(store, "users", "mobile", mobile);
			if (owner != null && owner != me) {
				throw new Backend.Fail(300, "该手机号已绑定其他账号");
			}
			store.delete("sms_codes", sms.get("id").getAsInt());
			me.addProperty("mobile", mobile);
			return "";
		});

		// The own profile as MyPersonInfo reads it (PersonInfoBean) and its edits.
		backend.route("User/UserInfo", call -> personInfo(me(call)));
		backend.route("User/ModifyInfo", call -> {
			JsonObject me = me(call);
			String name = given(call, "userName");
			if (name != null) {
				name = name.trim();
				JsonObject other = firstWhere(store, "users", "userName", name);
				if (name.isEmpty()) {
					throw new Backend.Fail(300, "用户名不能为空");
				} else if (other != null && other != me) {
					throw new Backend.Fail(300, "用户名已存在");
				}
				me.addProperty("userName", name);
			}
			String sex = given(call, "sex");
			if (sex != null && !sex.isEmpty()) {
				if (!sex.equals("1") && !sex.equals("2")) {
					throw new Backend.Fail(300, "性别有误");
				}
				me.addProperty("sex", sex);
			}
			String avatar = given(call, "avatar");
			if (avatar != null && !avatar.isEmpty()) {
				me.addProperty("avatar", avatar);
			}
			String signature = given(call, "signature");
			if (signature != null) {
				me.addProperty("signature", signature);
			}
			String seriesCode = given(call, "Brand_Series_code");
			if (seriesCode != null && !seriesCode.isEmpty()) {
				JsonObject series = firstWhere(store, "car_series", "Brand_Series_code", seriesCode);
				if (series == null) {
					throw new Backend.Fail(300, "车型不存在");
				}
				me.addProperty("Brand_Series_code", seriesCode);
				me.addProperty("Brand_Series_type", text(series, "Brand_Series"));
				me.addProperty("Brand_Series", text(series, "Brand_Series"));
			}
			String audio = given(call, "audio");
			if (audio != null && !audio.isEmpty()) {
				JsonObject clip = JsonParser.parseString(audio).getAsJsonObject();
				if (text(clip, "voiceKey").isEmpty()) {
					throw new Backend.Fail(300, "语音不存在");
				}
				me.add("audio", clip);
			}
			headImage(me);
			return "";
		});
		backend.route("User/UploadCarPic", call -> {
			JsonObject me = me(call);
			JsonArray pics = pictures(call.need("pic", "请上传图片"));
			me.add("carPic", pics);
			headImage(me);
			return publicUser(me);
		});
		backend.route("User/EditBack", call -> {
			JsonObject me = me(call);
			JsonArray pics = pictures(call.need("pic", "请上传图片"));
			me.addProperty("background", text(pics.get(0).getAsJsonObject(), "pic_url"));
			return "";
		});

		// Another user's public profile (MyCarFriend), seen by uid (0 when nobody is signed in).
		backend.route("User/UserInfoiPhone", call -> {
			JsonObject user = store.find("users", call.num("userId", 0));
			if (user == null) {
				throw new Backend.Fail(300, "用户不存在");
			}
			return carFriend(store, user, call.num("uid", 0));
		});
		backend.route("Friends/Add", call -> {
			JsonObject me = me(call);
			JsonObject friend = store.find("users", call.num("friendId", 0));
			if (friend == null) {
				throw new Backend.Fail(300, "用户不存在");
			} else if (friend == me) {
				throw new Backend.Fail(300, "不能关注自己");
			} else if (follow(store, me, friend) != null) {
				throw new Backend.Fail(300, "已经关注过了");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", me.get("id").getAsInt());
			row.addProperty("friendId", friend.get("id").getAsInt());
			store.insert("friends", row);
			return "";
		});
		backend.route("Friends/Delete", call -> {
			JsonObject me = me(call);
			JsonObject friend = store.find("users", call.num("friendId", 0));
			JsonObject row = friend == null ? null : follow(store, me, friend);
			if (row == null) {
				throw new Backend.Fail(300, "尚未关注");
			}
			store.delete("friends", row.get("id").getAsInt());
			return "";
		});
		backend.route("BlackList/Add", call -> {
			JsonObject me = me(call);
			JsonObject black = store.find("users", call.num("blackId", 0));
			if (black == null) {
				return refused("用户不存在");
			} else if (black == me) {
				return refused("不能将自己屏蔽");
			}
			for (JsonObject row : store.where("blacklist", "userId", text(me, "id"))) {
				if (text(row, "blackId").equals(text(black, "id"))) {
					return refused("已在黑名单中");
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", me.get("id").getAsInt());
			row.addProperty("blackId", black.get("id").getAsInt());
			row.addProperty("userName", text(black, "userName"));
			row.addProperty("avatar", text(black, "Brand_logo_name"));
			row.addProperty("createtime", now());
			store.insert("blacklist", row);
			return "";
		});

		// Cars: a plate is checked against the vehicle register (seed table vehicles) before it is
		// kept in slot ssid ("1" or "2"), with the register's plate colour; the default car is the
		// current one (carNo).
		backend.route("Car/addCarNo", call -> {
			JsonObject me = me(call);
			String slot = slot(call.str("ssid"));
			int check = checkPlate(store, call.need("carNo", "车牌号不能为空"), call.str("carEengine"));
			if (check != 0) {
				return reply(300, check == 1 ? "该车牌尚未入库" : "车牌号与发动机号不匹配", code(check));
			}
			keepCar(store, me, slot, call.str("carNo"), call.str("carEengine"));
			JsonObject info = code(0);
			info.addProperty("carColor", text(me, "carColor" + slot));
			return info;
		});
		backend.route("Car/changeCarNo", call -> {
			JsonObject me = me(call);
			String slot = slot(call.str("ssid"));
			if (text(me, "carNo" + slot).isEmpty()) {
				throw new Backend.Fail(300, "该车辆不存在");
			}
			int check = checkPlate(store, call.need("carNo", "车牌号不能为空"), call.str("carEengine"));
			if (check == 0) {
				keepCar(store, me, slot, call.str("carNo"), call.str("carEengine"));
			}
			return code(check);
		});
		backend.route("Car/defaultcar", call -> {
			JsonObject me = me(call);
			String slot = slot(call.str("defaultcar"));
			if (text(me, "carNo" + slot).isEmpty()) {
				throw new Backend.Fail(300, "该车辆不存在");
			}
			me.addProperty("default1", slot);
			current(me);
			JsonObject info = code(0);
			for (String key : new String[] {"default1", "carNo1", "carEengine1", "carColor1", "carNo2",
					"carEengine2", "carColor2"}) {
				info.addProperty(key, text(me, key));
			}
			return info;
		});
		backend.route("Car/SendLicense", call -> {
			JsonObject me = me(call);
			JsonArray pics = pictures(call.need("pic", "请上传行驶证照片"));
			JsonObject row = new JsonObject();
			row.addProperty("userId", me.get("id").getAsInt());
			row.addProperty("pic", text(pics.get(0).getAsJsonObject(), "pic_url"));
			store.insert("licenses", row);
			return "";
		});
		backend.route("CarType/series", call -> {
			Map<String, JsonArray> brands = new LinkedHashMap<String, JsonArray>();
			for (JsonObject row : store.where("car_series", "factory", call.str("factory"))) {
				JsonArray series = brands.get(text(row, "brand"));
				if (series == null) {
					series = new JsonArray();
					brands.put(text(row, "brand"), series);
				}
				JsonObject one = new JsonObject();
				one.addProperty("Brand_Series", text(row, "Brand_Series"));
				one.addProperty("Brand_Series_code", text(row, "Brand_Series_code"));
				series.add(one);
			}
			JsonArray list = new JsonArray();
			for (Map.Entry<String, JsonArray> brand : brands.entrySet()) {
				JsonObject one = new JsonObject();
				one.addProperty("brand", brand.getKey());
				one.add("series", brand.getValue());
				list.add(one);
			}
			return list;
		});
	}

	static JsonObject create(Store store, String name, String password, String sex, String cityCode) {
		JsonObject user = new JsonObject();
		user.addProperty("userName", name);
		user.addProperty("password", md5(password));
		user.addProperty("sex", sex);
		user.addProperty("cityCode", cityCode);
		user.addProperty("level", "0001");
		return store.insert("users", user);
	}

	/** The user as the app keeps it, with a new session: token encrypted with MD5(password). */
	static JsonObject signedIn(Store store, JsonObject user, String password) {
		String session = store.openSession(user.get("id").getAsInt());
		JsonObject reply = publicUser(user);
		reply.addProperty("token", encrypt(md5(password), session));
		reply.addProperty("shortToken", String.valueOf(10000 + user.get("id").getAsInt()));
		return reply;
	}

	/** The user without what only the server keeps. */
	static JsonObject publicUser(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	/** The signed-in user of the call; a userId sent along must be his. */
	private static JsonObject me(Call call) throws Backend.Fail {
		JsonObject me = call.needUser();
		String userId = call.str("userId").trim();
		if (!userId.isEmpty() && !userId.equals(text(me, "id"))) {
			throw new Backend.Fail(300, "无权操作");
		}
		return me;
	}

	/**
	 * A posted profile value, or null when absent or sent as "null" (String.valueOf(null)). The
	 * whole profile is posted with each edit, so an empty value means "none" except for the
	 * signature, which may be cleared.
	 */
	private static String given(Call call, String name) {
		String value = call.params.get(name);
		return value == null || value.equals("null") ? null : value;
	}

	/** The own profile as PersonInfoBean: the series code under the name the bean reads. */
	private static JsonObject personInfo(JsonObject me) {
		JsonObject info = new JsonObject();
		info.addProperty("avatar", text(me, "avatar"));
		info.addProperty("userName", text(me, "userName"));
		info.addProperty("sex", text(me, "sex"));
		info.addProperty("mobile", text(me, "mobile"));
		info.addProperty("Brand_Series_type", text(me, "Brand_Series_type"));
		info.addProperty("brandSeriesCode", text(me, "Brand_Series_code"));
		info.add("carPic", me.has("carPic") ? me.get("carPic") : new JsonArray());
		info.addProperty("signature", text(me, "signature"));
		info.add("audio", me.has("audio") ? me.get("audio") : null);
		info.addProperty("level", text(me, "level"));
		info.addProperty("score", num(me, "score"));
		info.addProperty("coin", num(me, "coin"));
		return info;
	}

	/** A user's public profile as MyCarFriend, with whether the viewer follows him. */
	private static JsonObject carFriend(Store store, JsonObject user, int viewerId) {
		JsonObject info = new JsonObject();
		info.addProperty("id", user.get("id").getAsInt());
		info.addProperty("userName", text(user, "userName"));
		info.addProperty("sex", num(user, "sex"));
		info.addProperty("Brand_logo_name", text(user, "Brand_logo_name"));
		info.addProperty("background", text(user, "background"));
		info.addProperty("level", text(user, "level"));
		info.addProperty("signature", text(user, "signature"));
		info.addProperty("Brand_Series_type", text(user, "Brand_Series_type"));
		info.addProperty("role", num(user, "role"));
		JsonObject viewer = store.find("users", viewerId);
		info.addProperty("is_friend", viewer != null && follow(store, viewer, user) != null ? "1" : "0");
		info.add("pic", user.has("carPic") ? user.get("carPic") : new JsonArray());
		info.add("audio", user.has("audio") ? user.get("audio") : null);
		JsonObject latest = null;
		for (JsonObject question : store.where(FaqRoutes.QUESTIONS, "userId", text(user, "id"))) {
			if (num(question, "is_public") == 1) {
				latest = question;
			}
		}
		info.addProperty("content", latest == null ? "" : text(latest, "content"));
		JsonObject member = firstWhere(store, FaqRoutes.CIRCLE_MEMBERS, "userId", text(user, "id"));
		JsonObject circle = member == null ? null : store.find(FaqRoutes.CIRCLES, num(member, "circleId"));
		if (circle != null) {
			info.addProperty("circle", text(circle, "name"));
			info.addProperty("circleId", circle.get("id").getAsInt());
			info.addProperty("circleLogo", text(circle, "pic"));
		}
		return info;
	}

	private static JsonObject follow(Store store, JsonObject user, JsonObject friend) {
		for (JsonObject row : store.where("friends", "userId", text(user, "id"))) {
			if (text(row, "friendId").equals(text(friend, "id"))) {
				return row;
			}
		}
		return null;
	}

	/** The head image shown for the user: his avatar, else his first car picture. */
	private static void headImage(JsonObject user) {
		String head = text(user, "avatar");
		if (head.isEmpty() && user.has("carPic") && user.getAsJsonArray("carPic").size() > 0) {
			head = text(user.getAsJsonArray("carPic").get(0).getAsJsonObject(), "pic_url");
		}
		user.addProperty("Brand_logo_name", head);
		user.addProperty("userPic", head);
	}

	/** A JSON list of pictures [{pic_url}] as the app posts it; each must name an upload. */
	private static JsonArray pictures(String json) throws Backend.Fail {
		JsonArray list = new JsonArray();
		for (JsonElement one : JsonParser.parseString(json).getAsJsonArray()) {
			String url = text(one.getAsJsonObject(), "pic_url");
			if (url.isEmpty()) {
				throw new Backend.Fail(300, "图片有误");
			}
			JsonObject pic = new JsonObject();
			pic.addProperty("pic_url", url);
			list.add(pic);
		}
		if (list.size() == 0) {
			throw new Backend.Fail(300, "请上传图片");
		}
		return list;
	}

	private static String slot(String value) throws Backend.Fail {
		if (!value.equals("1") && !value.equals("2")) {
			throw new Backend.Fail(300, "车辆序号有误");
		}
		return value;
	}

	/** 0 when the register has the plate with an engine number ending in the given digits, 1 when the plate is unknown, 2 when the engine does not match. */
	private static int checkPlate(Store store, String carNo, String engine) {
		JsonObject car = firstWhere(store, "vehicles", "carNo", carNo.trim().toUpperCase());
		if (car == null) {
			return 1;
		}
		String given = engine.trim().toUpperCase();
		return given.length() >= 4 && text(car, "carEengine").toUpperCase().endsWith(given) ? 0 : 2;
	}

	private static void keepCar(Store store, JsonObject me, String slot, String carNo, String engine) {
		JsonObject car = firstWhere(store, "vehicles", "carNo", carNo.trim().toUpperCase());
		me.addProperty("carNo" + slot, text(car, "carNo"));
		me.addProperty("carEengine" + slot, engine.trim());
		me.addProperty("carColor" + slot, text(car, "carColor"));
		if (text(me, "default1").isEmpty()) {
			me.addProperty("default1", slot);
		}
		current(me);
	}

	/** The default car's plate is the current one. */
	private static void current(JsonObject me) {
		String slot = text(me, "default1");
		me.addProperty("carNo", text(me, "carNo" + slot));
		me.addProperty("carEengine", text(me, "carEengine" + slot));
		me.addProperty("carColor", text(me, "carColor" + slot));
	}

	private static JsonObject code(int code) {
		JsonObject data = new JsonObject();
		data.addProperty("code", code);
		return data;
	}

	/** Cities grouped by province, the province of the asked city first. */
	private static JsonObject cities(Store store, String cityCode) {
		JsonObject asked = firstWhere(store, "cities", "code", cityCode);
		List<String> provinces = new ArrayList<String>();
		if (asked != null) {
			provinces.add(text(asked, "province"));
		}
		for (JsonObject row : store.table("cities")) {
			if (!provinces.contains(text(row, "province"))) {
				provinces.add(text(row, "province"));
			}
		}
		JsonArray names = new JsonArray();
		JsonArray groups = new JsonArray();
		for (String province : provinces) {
			names.add(province);
			JsonObject group = new JsonObject();
			for (JsonObject row : store.where("cities", "province", province)) {
				group.addProperty(text(row, "code"), text(row, "name"));
			}
			groups.add(group);
		}
		JsonObject data = new JsonObject();
		data.add("provice", names);
		data.add("city", groups);
		return data;
	}

	private static void sendCode(Store store, String mobile, String purpose) {
		JsonObject old = sentCode(store, mobile, purpose);
		if (old != null) {
			store.delete("sms_codes", old.get("id").getAsInt());
		}
		JsonObject row = new JsonObject();
		row.addProperty("mobile", mobile);
		row.addProperty("code", newCode());
		row.addProperty("purpose", purpose);
		row.addProperty("checked", false);
		store.insert("sms_codes", row);
	}

	private static JsonObject sentCode(Store store, String mobile, String purpose) {
		for (JsonObject row : store.where("sms_codes", "mobile", mobile.trim())) {
			if (purpose.equals(text(row, "purpose"))) {
				return row;
			}
		}
		return null;
	}

	private static String newCode() {
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	/** A refusal whose text the app reads from data (and msg). */
	private static Backend.Raw refused(String text) {
		return reply(300, text, text);
	}

	private static Backend.Raw reply(int state, String msg, Object data) {
		return new Backend.Raw(Backend.envelope(state, msg, data), "application/json; charset=utf-8");
	}

	private static JsonObject firstWhere(Store store, String table, String field, String value) {
		List<JsonObject> rows = store.where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES/ECB/PKCS5 over the key's first 16 bytes, Base64: the scheme of the app's AESHelper. */
	static String encrypt(String key, String plain) {
		try {
			byte[] k = java.util.Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
