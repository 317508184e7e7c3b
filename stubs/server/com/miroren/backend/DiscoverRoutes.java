package com.miroren.backend;

import static com.miroren.backend.Store.id;
import static com.miroren.backend.Store.metres;
import static com.miroren.backend.Store.now;
import static com.miroren.backend.Store.num;
import static com.miroren.backend.Store.number;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The discover tab: radio activities (list, detail, sign up, cancel, confirm and their pages),
 * used cars (catalogue, valuation, showroom, purchase wishes), tip-off and snapshot lists, the
 * traffic police message board, designated-driver calls, the lucky lamp, frequent-violation
 * places, quick-claim service places and the web pages the discover screens open.
 * <p>
 * Server data (seed.json): radio_activities (with the organiser's phase: "enroll" while sign-up is
 * open, "confirm" once the organiser has closed it and the first {@code number} sign-ups are asked
 * to confirm, "over" after the event), usedcar_info, usedcar_brands/_series/_models (the
 * catalogue), usedcar_stock (the showroom), lucky_lamp_texts, audit_places, freeway_conditions and
 * web_pages (static pages by path). Written here: activity_enrolls, usedcar_evaluations (read back
 * by MyRoutes' GetEvaluate/SellCar), usedcar_buys, usedcar_wants, police_messages,
 * designated_drive_calls, peccancy_places. Read here: tipoffs and snapshots (FaqRoutes writes
 * them), answers (comments of an activity's question), announces.
 * <p>
 * Valuation rule (AddEvaluate): a car of a catalogue model is valued at once from its invoice
 * price: residual rate = 0.9 x 0.85^(years since registration) - 0.01 per 10 000 km, +0.03 with a
 * maintenance record, kept within 0.10..0.90; money = invoice price x rate. A custom model (not in
 * the catalogue) waits for the back office: no money yet, GetEvaluate answers 301.
 */
class DiscoverRoutes {

	/** Violation places are listed within this distance of the point (the circle the map draws), in metres. */
	static final double AROUND_METRES = 1000;
	/** Quick-claim service places are listed within this distance of the user, in metres. */
	static final double SERVICE_METRES = 10000;

	static void register(Backend backend) {
		final Store store = backend.store;

		// ---------------------------------------------------------------- radio activities
		backend.route("Activity/ListsWithUnit", call -> {
			JsonArray data = new JsonArray();
			for (JsonObject a : call.page(Store.newestFirst(store.table("radio_activities")))) {
				JsonObject item = new JsonObject();
				item.addProperty("id", id(a));
				item.addProperty("title", text(a, "title"));
				item.addProperty("date", text(a, "date"));
				item.addProperty("number", text(a, "number"));
				String phase = text(a, "phase");
				item.addProperty("status", "enroll".equals(phase) ? 1 : "confirm".equals(phase) ? 2 : 0);
				item.add("pic_cover", pictures(a));
				data.add(item);
			}
			return data;
		});
		backend.route("Activity/Detail", call -> {
			JsonObject a = activity(store, call);
			a.addProperty("hits", num(a, "hits") + 1);
			JsonObject data = new JsonObject();
			data.addProperty("id", String.valueOf(id(a)));
			data.addProperty("name", text(a, "title"));
			data.add("pic", pictures(a));
			data.addProperty("total", String.valueOf(store.where("activity_enrolls", "activityId", String.valueOf(id(a))).size()));
			data.addProperty("number", text(a, "number"));
			data.addProperty("date", text(a, "date"));
			data.addProperty("address", text(a, "address"));
			data.addProperty("hits", text(a, "hits"));
			data.addProperty("status", statusFor(store, a, call.user()));
			data.addProperty("questionId", String.valueOf(num(a, "questionId")));
			List<JsonObject> comments = num(a, "questionId") == 0 ? new ArrayList<JsonObject>()
					: store.where("answers", "questionId", String.valueOf(num(a, "questionId")));
			LifeRoutes.addComments(data, comments);
			return data;
		});
		backend.route("Activity/Enroll", call -> {
			JsonObject user = call.needUser();
			JsonObject a = store.find("radio_activities", call.num("id", 0));
			if (a == null) {
				return refuse("活动不存在");
			}
			if (!"enroll".equals(text(a, "phase"))) {
				return refuse("报名已截止");
			}
			String mobile = call.str("mobile").trim();
			if (!mobile.matches("1\\d{10}")) {
				return refuse("请填写正确的手机号");
			}
			if (enrollOf(store, a, user) != null) {
				return refuse("你已经报过名了");
			}
			JsonObject e = new JsonObject();
			e.addProperty("activityId", id(a));
			e.addProperty("userId", id(user));
			e.addProperty("mobile", mobile);
			e.addProperty("confirmed", false);
			e.addProperty("createtime", now());
			store.insert("activity_enrolls", e);
			return "报名成功";
		});
		backend.route("Activity/Cancel", call -> {
			JsonObject user = call.needUser();
			JsonObject a = activity(store, call);
			JsonObject e = enrollOf(store, a, user);
			if (e == null) {
				throw new Backend.Fail(300, "你还没有报名");
			}
			if (!"enroll".equals(text(a, "phase"))) {
				throw new Backend.Fail(300, "报名已截止，不能取消");
			}
			store.delete("activity_enrolls", id(e));
			return "已取消报名";
		});
		backend.route("Activity/Ensure", call -> {
			JsonObject user = call.needUser();
			JsonObject a = activity(store, call);
			JsonObject e = enrollOf(store, a, user);
			if (!"confirm".equals(text(a, "phase")) || e == null || !selected(store, a, e)) {
				throw new Backend.Fail(300, "你不在本次活动的入选名单中");
			}
			e.addProperty("confirmed", true);
			return "已确定参加";
		});
		Backend.Route detailPage = call -> {
			JsonObject a = activity(store, call);
			StringBuilder body = new StringBuilder();
			body.append("<h2>").append(html(text(a, "title"))).append("</h2>");
			body.append("<p>时间：").append(html(text(a, "date"))).append("</p>");
			body.append("<p>地点：").append(html(text(a, "address"))).append("</p>");
			body.append("<p>名额：").append(html(text(a, "number"))).append("</p>");
			body.append("<p>").append(html(text(a, "content"))).append("</p>");
			return page(text(a, "title"), body.toString());
		};
		backend.route("Activity/DetailNew", detailPage);
		backend.route("Activity/DetailShare", detailPage);
		Backend.Route albumPage = call -> {
			JsonObject a = activity(store, call);
			StringBuilder body = new StringBuilder();
			body.append("<h2>").append(html(text(a, "title"))).append(" 活动剪影</h2>");
			for (JsonElement p : pictures(a)) {
				body.append("<img style=\"width:100%\" src=\"http://media.radio.example/get.php?id=")
						.append(html(text(p.getAsJsonObject(), "pic_url"))).append("\"/>");
			}
			body.append("<p>").append(html(text(a, "content"))).append("</p>");
			JsonObject next = null;
			for (JsonObject other : Store.newestFirst(store.table("radio_activities"))) {
				if (next == null && "enroll".equals(text(other, "phase"))) {
					next = other;
				}
			}
			if (next != null) {
				body.append("<p>下一期：").append(html(text(next, "title"))).append("</p>");
				body.append("<p><button id=\"enroll\" onclick=\"window.demo.clickOnAndroid(").append(id(next)).append(", ")
						.append(call.num("uid", 0)).append(")\">报名下一期</button></p>");
				body.append("<script>function android_click(){document.getElementById('enroll').innerHTML='已报名';}</script>");
			}
			return page(text(a, "title"), body.toString());
		};
		backend.route("Activity/Album", albumPage);
		backend.route("Activity/AlbumShare", albumPage);

		// ---------------------------------------------------------------- used cars
		backend.route("SecondHandCar/Info", call -> {
			List<JsonObject> info = store.table("usedcar_info");
			return info.isEmpty() ? null : text(info.get(0), "text");
		});
		backend.route("SecondHandCar/CarBrandAndroid", call -> coded(store.table("usedcar_brands"), "brand"));
		backend.route("SecondHandCar/CarSeries",
				call -> coded(store.where("usedcar_series", "brand", call.need("brand", "请选择品牌")), "series"));
		backend.route("SecondHandCar/CarType",
				call -> coded(store.where("usedcar_models", "series", call.need("series", "请选择车系")), "type"));
		backend.route("SecondHandCar/AddEvaluate", call -> {
			JsonObject user = call.needUser();
			String code = call.need("type", "请选择车型");
			String typeName = call.need("typeName", "请选择车型");
			String variator = call.need("variator", "请选择变速器");
			double mileage = number(call.need("mileage", "请输入行驶里程"));
			String register = call.need("register", "请选择上牌时间");
			String carColor = call.need("carColor", "请选择车身颜色");
			double invoice = number(call.need("receiptMoney", "请输入发票价"));
			if (invoice <= 0) {
				throw new Backend.Fail(300, "请输入正确的发票价");
			}
			Calendar registered = Calendar.getInstance();
			try {
				registered.setTime(new SimpleDateFormat("yyyy-MM", Locale.US).parse(register));
			} catch (java.text.ParseException e) {
				throw new Backend.Fail(300, "上牌时间有误");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", id(user));
			row.addProperty("type", typeName);
			row.addProperty("typeCode", code);
			row.addProperty("variator", variator);
			row.addProperty("mileage", call.str("mileage").trim());
			row.addProperty("register", register);
			row.addProperty("carColor", carColor);
			row.addProperty("trimColor", call.str("trimColor").trim());
			row.addProperty("receiptMoney", call.str("receiptMoney").trim());
			row.addProperty("nakeMoney", call.str("nakeMoney").trim());
			row.addProperty("maintenance", call.str("maintenance").trim());
			row.addProperty("note", call.str("note").trim());
			row.addProperty("isSell", "0");
			row.addProperty("createtime", now());
			boolean known = !store.where("usedcar_models", "code", code).isEmpty();
			String msg = "";
			if (known) {
				double years = (System.currentTimeMillis() - registered.getTimeInMillis()) / (365.25 * 24 * 3600 * 1000);
				double rate = 0.9 * Math.pow(0.85, Math.max(0, years)) - 0.01 * mileage
						+ ("有".equals(call.str("maintenance").trim()) ? 0.03 : 0);
				rate = Math.max(0.10, Math.min(0.90, rate));
				row.addProperty("money", String.format(Locale.US, "%.2f万元", invoice * rate));
				row.addProperty("maintain", Math.round(rate * 100) + "%");
				msg = "评估完成，请在估价结果中查看";
			} else {
				row.addProperty("money", "");
				row.addProperty("maintain", "");
			}
			store.insert("usedcar_evaluations", row);
			return envelope(200, msg, String.valueOf(id(row)), -1);
		});
		backend.route("SecondHandCar/Exhibition", call -> showroom(call, store.table("usedcar_stock")));
		backend.route("SecondHandCar/SearchSecondCar", call -> showroom(call,
				store.where("usedcar_stock", "series", call.need("code", "请选择车系"))));
		Backend.Route carPage = call -> {
			JsonObject car = store.find("usedcar_stock", call.num("id", 0));
			if (car == null) {
				throw new Backend.Fail(300, "车辆不存在");
			}
			StringBuilder body = new StringBuilder();
			body.append("<h2>").append(html(text(car, "brand"))).append("</h2>");
			body.append("<p>售价：").append(html(text(car, "price"))).append("万（原价")
					.append(html(text(car, "prime_cost"))).append("万）</p>");
			body.append("<p>上牌：").append(html(text(car, "year"))).append("年，行驶")
					.append(html(text(car, "mileage"))).append("万公里</p>");
			body.append("<p>").append(html(text(car, "note"))).append("</p>");
			body.append("<p><button id=\"buy\" onclick=\"window.demo.clickOnAndroid_buy(").append(id(car))
					.append(")\">我要买</button></p>");
			body.append("<script>function android_second_hand_car_click(){document.getElementById('buy').innerHTML='已提交';}</script>");
			return page(text(car, "brand"), body.toString());
		};
		backend.route("SecondHandCar/SecondCarOnSell", carPage);
		backend.route("SecondHandCar/SecondCarOnSellShare", carPage);
		backend.route("SecondHandCar/Buy", call -> {
			JsonObject user = call.needUser();
			JsonObject car = store.find("usedcar_stock", call.num("id", 0));
			if (car == null) {
				return refuse("车辆不存在");
			}
			String mobile = call.str("mobile").trim();
			if (!mobile.matches("1\\d{10}")) {
				return refuse("请填写正确的手机号");
			}
			for (JsonObject b : store.where("usedcar_buys", "stockId", String.valueOf(id(car)))) {
				if (num(b, "userId") == id(user)) {
					return refuse("你已提交过购买意向");
				}
			}
			JsonObject b = new JsonObject();
			b.addProperty("stockId", id(car));
			b.addProperty("userId", id(user));
			b.addProperty("mobile", mobile);
			b.addProperty("createtime", now());
			store.insert("usedcar_buys", b);
			return "提交成功，车商会尽快与你联系";
		});
		backend.route("SecondHandCar/BuyCar", call -> {
			JsonObject user = call.needUser();
			JsonObject w = new JsonObject();
			w.addProperty("userId", id(user));
			for (String[] f : new String[][] {{"type", "预期车型不能为空"}, {"money", "请选择预期价位"},
					{"userName", "用户名不能为空"}, {"mobile", "联系方式不能为空"}}) {
				String value = call.str(f[0]).trim();
				if (value.isEmpty()) {
					return refuse(f[1]);
				}
				w.addProperty(f[0], value);
			}
			w.addProperty("note", call.str("note").trim());
			w.addProperty("createtime", now());
			store.insert("usedcar_wants", w);
			return "提交成功";
		});

		// ---------------------------------------------------------------- tip-offs and snapshots
		backend.route("TipOff/Lists", call -> call.page(Store.newestFirst(store.table("tipoffs"))));
		backend.route("TipOff/Delete", call -> {
			JsonObject user = call.needUser();
			JsonObject t = store.find("tipoffs", call.num("id", 0));
			if (t == null) {
				throw new Backend.Fail(300, "信息不存在或已删除");
			}
			if (num(t, "userId") != id(user)) {
				throw new Backend.Fail(300, "只能删除自己的信息");
			}
			store.delete("tipoffs", id(t));
			return null;
		});
		backend.route("Snapshot/Lists", call -> {
			List<JsonObject> rows = Store.newestFirst(store.table("snapshots"));
			int size = Math.max(1, call.num("numPerPage", 10));
			int from = (Math.max(1, call.num("page", 1)) - 1) * size;
			JsonArray data = new JsonArray();
			for (JsonObject s : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()))) {
				JsonObject item = s.deepCopy();
				item.addProperty("questionId", num(s, "questionId"));
				data.add(item);
			}
			return envelope(200, "", data, (rows.size() + size - 1) / size);
		});

		// ---------------------------------------------------------------- message board, driver, lamp
		backend.route("TrafficPolice/AddMessage", call -> {
			JsonObject user = call.needUser();
			String content = call.need("content", "请输入留言内容");
			String name = call.need("name", "姓名不能为空");
			String mobile = call.str("mobile").trim();
			if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
				throw new Backend.Fail(300, "请输入正确联系方式");
			}
			JsonObject m = new JsonObject();
			m.addProperty("userId", id(user));
			m.addProperty("name", name);
			m.addProperty("mobile", mobile);
			m.addProperty("content", content);
			m.addProperty("createtime", now());
			store.insert("police_messages", m);
			return null;
		});
		backend.route("Driver/Add", call -> {
			JsonObject c = new JsonObject();
			c.addProperty("userId", call.num("userId", 0));
			c.addProperty("userName", call.str("userName"));
			c.addProperty("mobile", call.str("mobile"));
			c.addProperty("createtime", now());
			store.insert("designated_drive_calls", c);
			return null;
		});
		final int[] lampTurn = {0};
		backend.route("FlashHeadlight/index", call -> {
			List<JsonObject> texts = store.table("lucky_lamp_texts");
			if (texts.isEmpty()) {
				throw new Backend.Fail(300, "暂无数据");
			}
			return text(texts.get(lampTurn[0]++ % texts.size()), "text");
		});

		// ---------------------------------------------------------------- violation and service places
		backend.route("Weizhang/peccancyLists", call -> {
			List<JsonObject> near = around(store.table("peccancy_places"), call, AROUND_METRES);
			if (near.isEmpty()) {
				return null;
			}
			JsonArray data = new JsonArray();
			for (JsonObject p : near) {
				JsonObject item = new JsonObject();
				item.addProperty("id", id(p));
				item.addProperty("type", num(p, "type"));
				item.addProperty("userId", num(p, "userId"));
				for (String f : new String[] {"address", "content", "date", "latitude", "longitude", "userName"}) {
					item.addProperty(f, text(p, f));
				}
				data.add(item);
			}
			return data;
		});
		backend.route("Weizhang/addPeccancyAddressPic", call -> {
			JsonObject user = call.needUser();
			int type = call.num("type", 0);
			if (type < 1 || type > 10) {
				throw new Backend.Fail(300, "请选择违章类型");
			}
			String address = call.need("address", "地点不能为空");
			String content = call.need("content", "请输入内容");
			double lat = number(call.str("latitude"));
			double lon = number(call.str("longitude"));
			if (lat == 0 && lon == 0) {
				throw new Backend.Fail(300, "无法获取你的位置");
			}
			JsonObject p = new JsonObject();
			p.addProperty("type", type);
			p.addProperty("userId", id(user));
			p.addProperty("userName", text(user, "userName"));
			p.addProperty("address", address);
			p.addProperty("content", content);
			p.addProperty("latitude", call.str("latitude").trim());
			p.addProperty("longitude", call.str("longitude").trim());
			p.addProperty("date", now());
			store.insert("peccancy_places", p);
			return null;
		});
		backend.route("Weizhang/deletePeccancyAddress", call -> {
			JsonObject user = call.needUser();
			JsonObject p = store.find("peccancy_places", call.num("id", 0));
			if (p == null) {
				throw new Backend.Fail(300, "信息不存在或已删除");
			}
			if (num(p, "userId") != id(user)) {
				throw new Backend.Fail(300, "只能删除自己上报的信息");
			}
			store.delete("peccancy_places", id(p));
			return null;
		});
		backend.route("Weizhang/kpcld", call -> {
			JsonArray data = new JsonArray();
			for (JsonObject p : around(store.table("audit_places"), call, SERVICE_METRES)) {
				JsonObject item = new JsonObject();
				item.addProperty("id", id(p));
				for (String f : new String[] {"name", "mobile", "address", "longitude", "latitude"}) {
					item.addProperty(f, text(p, f));
				}
				data.add(item);
			}
			return data;
		});

		// ---------------------------------------------------------------- web pages
		Backend.Route freeway = call -> {
			StringBuilder body = new StringBuilder("<h2>高速路况</h2><table>");
			for (JsonObject r : store.table("freeway_conditions")) {
				body.append("<tr><td>").append(html(text(r, "road"))).append("</td><td>").append(html(text(r, "section")))
						.append("</td><td>").append(html(text(r, "state"))).append("</td><td>").append(html(text(r, "time")))
						.append("</td></tr>");
			}
			return page("高速路况", body.append("</table>").toString());
		};
		backend.route("Freeway/condition", freeway);
		backend.route("Freeway/conditionShare", freeway);
		for (JsonObject p : store.table("web_pages")) {
			final String title = text(p, "title");
			final String body = text(p, "body");
			backend.route(text(p, "path"), call -> page(title, "<h2>" + html(title) + "</h2>" + body));
		}
		backend.route("RoadCondition/Url", call -> "http://www.app-host.example:81/t/down/peccancy/query.html");
		backend.route("Announce/detail", call -> {
			JsonObject n = store.find("announces", call.num("id", 0));
			if (n == null) {
				throw new Backend.Fail(300, "公告不存在");
			}
			return page(text(n, "title"), "<h2>" + html(text(n, "title")) + "</h2><p>" + html(text(n, "createtime"))
					+ "</p><p>" + html(text(n, "content")) + "</p>");
		});
	}

	// -------------------------------------------------------------------- activities

	private static JsonObject activity(Store store, Call call) throws Backend.Fail {
		JsonObject a = store.find("radio_activities", call.num("id", 0));
		if (a == null) {
			throw new Backend.Fail(300, "活动不存在");
		}
		return a;
	}

	private static JsonObject enrollOf(Store store, JsonObject a, JsonObject user) {
		if (user == null) {
			return null;
		}
		for (JsonObject e : store.where("activity_enrolls", "activityId", String.valueOf(id(a)))) {
			if (num(e, "userId") == id(user)) {
				return e;
			}
		}
		return null;
	}

	/** Among the first {@code number} sign-ups of the activity. */
	private static boolean selected(Store store, JsonObject a, JsonObject e) {
		List<JsonObject> all = store.where("activity_enrolls", "activityId", String.valueOf(id(a)));
		int rank = all.indexOf(e);
		return rank >= 0 && rank < num(a, "number");
	}

	/**
	 * The detail's status for this user: 1 may sign up, 2 signed up, 3 chosen and asked to confirm,
	 * 4 chosen but did not confirm before the event, 5 confirmed, 7 sign-up closed.
	 */
	private static String statusFor(Store store, JsonObject a, JsonObject user) {
		String phase = text(a, "phase");
		JsonObject e = enrollOf(store, a, user);
		if ("enroll".equals(phase)) {
			return e == null ? "1" : "2";
		}
		if (e == null || !selected(store, a, e)) {
			return "7";
		}
		if (e.get("confirmed").getAsBoolean()) {
			return "5";
		}
		return "confirm".equals(phase) ? "3" : "4";
	}

	private static JsonArray pictures(JsonObject a) {
		JsonArray out = new JsonArray();
		if (a.has("pic") && a.get("pic").isJsonArray()) {
			for (JsonElement p : a.getAsJsonArray("pic")) {
				out.add(pair("pic_url", p.getAsString(), null, null));
			}
		}
		return out;
	}

	// -------------------------------------------------------------------- used cars

	/** One page of showroom cars (newest first) with the page count the app pages by. */
	private static Backend.Raw showroom(Call call, List<JsonObject> cars) {
		List<JsonObject> rows = Store.newestFirst(cars);
		int size = Math.max(1, call.num("pagesize", 8));
		JsonArray data = new JsonArray();
		for (JsonObject c : call.page(rows)) {
			JsonObject item = new JsonObject();
			item.addProperty("id", id(c));
			for (String f : new String[] {"pic", "brand", "price", "prime_cost"}) {
				item.addProperty(f, text(c, f));
			}
			data.add(item);
		}
		return envelope(200, "", data, (rows.size() + size - 1) / size);
	}

	// -------------------------------------------------------------------- places

	/** The rows with a position within the range of the call's longitude/latitude, nearest first. */
	private static List<JsonObject> around(List<JsonObject> rows, Call call, double range) {
		final double lat = number(call.str("latitude"));
		final double lon = number(call.str("longitude"));
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (metres(lat, lon, number(text(r, "latitude")), number(text(r, "longitude"))) <= range) {
				near.add(r);
			}
		}
		near.sort(Comparator.comparingDouble(
				(JsonObject r) -> metres(lat, lon, number(text(r, "latitude")), number(text(r, "longitude")))));
		return near;
	}

	// -------------------------------------------------------------------- common

	/** A refusal whose message is also the data: these screens show data, not msg. */
	private static Backend.Raw refuse(String msg) {
		return envelope(300, msg, msg, -1);
	}

	/** The envelope with a message (and totalPage when not negative). */
	private static Backend.Raw envelope(int state, String msg, Object data, int totalPage) {
		JsonObject body = new JsonObject();
		body.addProperty("state", state);
		body.addProperty("msg", msg);
		body.add("data", Backend.GSON.toJsonTree(data));
		if (totalPage >= 0) {
			body.addProperty("totalPage", totalPage);
		}
		return new Backend.Raw(Backend.GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	/** Catalogue rows as the app reads them: {field: its name, "code": its code}. */
	private static JsonArray coded(List<JsonObject> rows, String field) {
		JsonArray data = new JsonArray();
		for (JsonObject row : rows) {
			data.add(pair(field, text(row, field), "code", text(row, "code")));
		}
		return data;
	}

	private static JsonObject pair(String k1, String v1, String k2, String v2) {
		JsonObject o = new JsonObject();
		o.addProperty(k1, v1);
		if (k2 != null) {
			o.addProperty(k2, v2);
		}
		return o;
	}

	static Backend.Raw page(String title, String body) {
		String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ html(title) + "</title></head><body>" + body + "</body></html>";
		return new Backend.Raw(doc.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
