package com.miroren.backend;

import static com.miroren.backend.Backend.html;
import static com.miroren.backend.Store.metres;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The road tab: road reports (added, listed around a point or inside the visible map, newest
 * first), the banner, the broadcast options of each user, trips and their ranking, and the page
 * of the most active reporters. Written here: roads, broad_settings, trips; the banner is the
 * newest row of the seeded generalizes table.
 */
class RoadRoutes {

	/** Reports within this distance of the driver are "around" him. */
	static final double AROUND_METRES = 5000;
	/** At most this many reports go back in one list. */
	static final int MAX_ROADS = 50;
	/** The options a user has before he saves his own: all broadcasts on. */
	static final String DEFAULT_BROAD = "111";

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.route("RoadCondition/add", call -> {
			double lon = coordinate(call, "longitude");
			double lat = coordinate(call, "latitude");
			JsonObject audio = audio(call.str("audio"));
			String content = call.str("content").trim();
			int type = call.num("type", 0);
			if (content.isEmpty() && audio == null) {
				throw new Backend.Fail(300, "请输入路况内容");
			}
			if (audio == null && (type < 1 || type > 4)) {
				throw new Backend.Fail(300, "请选择路况类型");
			}
			JsonObject user = call.user();
			JsonObject road = new JsonObject();
			road.addProperty("content", content);
			road.addProperty("type", type);
			road.addProperty("longitude", String.valueOf(lon));
			road.addProperty("latitude", String.valueOf(lat));
			road.addProperty("street", call.str("street"));
			road.addProperty("direction", call.str("direction"));
			road.addProperty("cityCode", user != null ? text(user, "cityCode") : call.str("cityCode"));
			road.addProperty("userId", user != null ? user.get("id").getAsInt() : 0);
			road.add("audio", audio);
			road.addProperty("createtime", System.currentTimeMillis() / 1000);
			store.insert("roads", road);
			return reply(store, road);
		});

		backend.route("RoadCondition/lists", call -> {
			double lon = coordinate(call, "longitude");
			double lat = coordinate(call, "latitude");
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject road : Store.newestFirst(store.table("roads"))) {
				if (metres(lat, lon, number(road, "latitude"), number(road, "longitude")) <= AROUND_METRES) {
					rows.add(reply(store, road));
				}
			}
			return rows.subList(0, Math.min(MAX_ROADS, rows.size()));
		});

		backend.route("RoadCondition/listsSquare", call -> {
			double lon1 = coordinate(call, "longitude1");
			double lat1 = coordinate(call, "latitude1");
			double lon2 = coordinate(call, "longitude2");
			double lat2 = coordinate(call, "latitude2");
			double south = Math.min(lat1, lat2);
			double north = Math.max(lat1, lat2);
			double west = Math.min(lon1, lon2);
			double east = Math.max(lon1, lon2);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject road : Store.newestFirst(store.table("roads"))) {
				double lat = number(road, "latitude");
				double lon = number(road, "longitude");
				if (lat >= south && lat <= north && lon >= west && lon <= east) {
					rows.add(reply(store, road));
				}
			}
			return rows.subList(0, Math.min(MAX_ROADS, rows.size()));
		});

		backend.route("Index/Generalize", call -> {
			List<JsonObject> rows = Store.newestFirst(store.table("generalizes"));
			if (rows.isEmpty()) {
				return null;
			}
			JsonObject latest = rows.get(0);
			JsonObject info = new JsonObject();
			info.addProperty("id", text(latest, "id"));
			info.addProperty("title", text(latest, "title"));
			info.addProperty("pic", text(latest, "pic"));
			info.addProperty("url", text(latest, "url"));
			info.addProperty("createtime", text(latest, "createtime"));
			return info;
		});

		backend.route("RoadCondition/BroadSettings", call -> {
			JsonObject settings = settings(store, call.needUser().get("id").getAsInt());
			JsonObject config = new JsonObject();
			config.addProperty("on_off", settings != null ? settings.get("on_off").getAsInt() : 1);
			config.addProperty("broad", settings != null ? text(settings, "broad") : DEFAULT_BROAD);
			return config;
		});

		backend.route("RoadCondition/Broad", call -> {
			int userId = call.needUser().get("id").getAsInt();
			String broad = call.str("setting").trim();
			String onOff = call.str("on_off").trim();
			if (!broad.matches("[01]{3}") || !onOff.matches("[01]")) {
				throw new Backend.Fail(300, "播报设置有误");
			}
			JsonObject settings = settings(store, userId);
			if (settings == null) {
				settings = new JsonObject();
				settings.addProperty("userId", userId);
				store.insert("broad_settings", settings);
			}
			settings.addProperty("broad", broad);
			settings.addProperty("on_off", Integer.parseInt(onOff));
			return "";
		});

		backend.route("RoadCondition/Ranking", call -> {
			int userId = call.needUser().get("id").getAsInt();
			int speed = Math.max(0, call.num("speed", 0));
			int number = Math.max(0, call.num("number", 0));
			JsonObject trip = new JsonObject();
			trip.addProperty("userId", userId);
			trip.addProperty("speed", speed);
			trip.addProperty("number", number);
			trip.addProperty("createtime", System.currentTimeMillis() / 1000);
			store.insert("trips", trip);
			return ranking(store, trip);
		});

		backend.route("RoadCondition/master", call -> master(store));
	}

	/**
	 * This trip against the latest trip of every other driver: its place by speed (1 = fastest)
	 * and the share of the others it is faster than, in whole percent.
	 */
	static JsonObject ranking(Store store, JsonObject trip) {
		int userId = trip.get("userId").getAsInt();
		int speed = trip.get("speed").getAsInt();
		Map<Integer, Integer> latest = new HashMap<Integer, Integer>();
		for (JsonObject row : store.table("trips")) {
			int who = row.get("userId").getAsInt();
			if (who != userId) {
				latest.put(who, row.get("speed").getAsInt());
			}
		}
		int faster = 0;
		int slower = 0;
		for (int other : latest.values()) {
			if (other > speed) {
				faster++;
			} else if (other < speed) {
				slower++;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("ranking", faster + 1);
		data.addProperty("carFriendCount", latest.size());
		data.addProperty("ratio", String.valueOf(latest.isEmpty() ? 0 : Math.round(100.0 * slower / latest.size())));
		data.addProperty("speed", speed);
		data.addProperty("number", trip.get("number").getAsInt());
		return data;
	}

	/** The page of the drivers with the most road reports (达人堂). */
	static Backend.Raw master(Store store) {
		final Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		for (JsonObject road : store.table("roads")) {
			int userId = road.get("userId").getAsInt();
			if (userId != 0) {
				counts.put(userId, counts.containsKey(userId) ? counts.get(userId) + 1 : 1);
			}
		}
		List<Integer> users = new ArrayList<Integer>(counts.keySet());
		Collections.sort(users, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return counts.get(b) - counts.get(a);
			}
		});
		StringBuilder body = new StringBuilder("<h3>路况达人</h3>");
		if (users.isEmpty()) {
			body.append("<p>还没有车友上报路况</p>");
		} else {
			body.append("<ol>");
			for (int userId : users.subList(0, Math.min(10, users.size()))) {
				JsonObject user = store.find("users", userId);
				String name = user != null ? text(user, "userName") : "车友" + userId;
				body.append("<li>").append(html(name)).append("：上报").append(counts.get(userId)).append("条</li>");
			}
			body.append("</ol>");
		}
		String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>路况达人</title></head><body>"
				+ body + "</body></html>";
		return new Backend.Raw(doc.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** A report as the app's RoadModel reads it, with its reporter as he is now. */
	static JsonObject reply(Store store, JsonObject road) {
		int userId = road.get("userId").getAsInt();
		JsonObject user = userId != 0 ? store.find("users", userId) : null;
		JsonObject model = new JsonObject();
		model.addProperty("id", road.get("id").getAsInt());
		model.addProperty("content", text(road, "content"));
		model.addProperty("userName", user != null ? text(user, "userName") : "匿名用户");
		model.addProperty("sex", user != null ? text(user, "sex") : "");
		model.addProperty("avatar", user != null ? text(user, "avatar") : "");
		model.add("audio", road.get("audio"));
		model.addProperty("type", road.get("type").getAsInt());
		model.addProperty("userId", userId);
		model.addProperty("longitude", text(road, "longitude"));
		model.addProperty("latitude", text(road, "latitude"));
		model.addProperty("time", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date(road.get("createtime").getAsLong() * 1000)));
		model.addProperty("add_user", String.valueOf(userId));
		model.addProperty("is_admin", 0);
		return model;
	}

	static JsonObject settings(Store store, int userId) {
		List<JsonObject> rows = store.where("broad_settings", "userId", String.valueOf(userId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A voice report's clip {voiceKey, voiceLen}, or null when the call has none. */
	static JsonObject audio(String json) throws Backend.Fail {
		if (json.trim().isEmpty()) {
			return null;
		}
		try {
			JsonElement parsed = JsonParser.parseString(json);
			if (parsed.isJsonObject() && !text(parsed.getAsJsonObject(), "voiceKey").isEmpty()) {
				return parsed.getAsJsonObject();
			}
		} catch (RuntimeException e) {
			// not JSON: refused below
		}
		throw new Backend.Fail(300, "语音上报失败");
	}

	static double coordinate(Call call, String name) throws Backend.Fail {
		try {
			return Double.parseDouble(call.need(name, "无法获取当前位置"));
		} catch (NumberFormatException e) {
			throw new Backend.Fail(300, "无法获取当前位置");
		}
	}

	static double number(JsonObject row, String field) {
		try {
			return Double.parseDouble(text(row, field));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
}
