package com.miroren.backend;

import static com.miroren.backend.Store.now;
import static com.miroren.backend.Store.num;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The personal centre, settings, violations of one's own car, VIP card, goods, red dots, the
 * used-car valuation a push points to, the splash ad and app releases.
 * Seeded: violations (the traffic police's records by plate), start_ads (splash ads by screen
 * size type), vip_card_privileges (what the card gives). Written here: vip_cards, the users'
 * privacy flags and password. Read here: blacklist (written by BlackList/Add), announces,
 * radio_activities, merchants, faq_messages (new replies),
 * shake_wins (prizes won, written by ShakeOff/GetPrize), usedcar_evaluations (written by
 * SecondHandCar/AddEvaluate), app_releases (the back office's).
 */
class MyRoutes {


	static void register(Backend backend) {
		final Store store = backend.store;

		// ---- violations of a car: records newest first, and the totals the app shows ----
		backend.route("Weizhang/AndroidLists", call -> {
			String carNo = call.need("carNo", "请先绑定车牌");
			String color = call.str("carColor").trim();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject v : store.table("violations")) {
				boolean sameColor = color.isEmpty() || text(v, "carColor").isEmpty() || color.equals(text(v, "carColor"));
				if (carNo.equalsIgnoreCase(text(v, "carNo")) && sameColor) {
					rows.add(v);
				}
			}
			rows.sort(Comparator.comparing((JsonObject v) -> text(v, "time")).reversed());
			JsonArray data = new JsonArray();
			int undealtCount = 0, dealedCount = 0, undealtMoney = 0, dealedMoney = 0, undealtPoint = 0, dealedPoint = 0;
			for (JsonObject v : rows) {
				JsonObject record = new JsonObject();
				for (String f : new String[] {"WFDZ", "WFMS", "FKJE_MAX", "WFJFS", "time", "type"}) {
					record.addProperty(f, text(v, f));
				}
				String time = text(v, "time");
				record.addProperty("month", time.length() >= 7 ? time.substring(5, 7) : "");
				record.addProperty("day", time.length() >= 10 ? time.substring(8, 10) : "");
				data.add(record);
				if ("1".equals(text(v, "type"))) {
					undealtCount++;
					undealtMoney += num(v, "FKJE_MAX");
					undealtPoint += num(v, "WFJFS");
				} else {
					dealedCount++;
					dealedMoney += num(v, "FKJE_MAX");
					dealedPoint += num(v, "WFJFS");
				}
			}
			JsonObject total = new JsonObject();
			total.addProperty("undealtCount", undealtCount);
			total.addProperty("undealtmoney", String.valueOf(undealtMoney));
			total.addProperty("undealtpoint", String.valueOf(undealtPoint));
			total.addProperty("dealedCount", dealedCount);
			total.addProperty("dealedmoney", String.valueOf(dealedMoney));
			total.addProperty("dealedpoint", String.valueOf(dealedPoint));
			JsonObject extra = new JsonObject();
			extra.add("total", total);
			// msg: when the records were looked up (the app shows it as the update time)
			return reply(200, now(), data, extra);
		});

		// ---- the used-car valuation of a user (made by the back office) and "sell it for me" ----
		backend.route("SecondHandCar/GetEvaluate", call -> {
			List<JsonObject> rows = store.where("usedcar_evaluations", "userId", String.valueOf(call.num("userId", 0)));
			if (rows.isEmpty()) {
				throw new Backend.Fail(302, "没有提交评估数据");
			}
			JsonObject row = rows.get(rows.size() - 1);
			if (text(row, "money").isEmpty()) {
				throw new Backend.Fail(301, "暂时没有评估结果");
			}
			JsonObject data = new JsonObject();
			data.addProperty("id", row.get("id").getAsInt());
			for (String f : new String[] {"type", "money", "maintain"}) {
				data.addProperty(f, text(row, f));
			}
			data.addProperty("isSell", text(row, "isSell").isEmpty() ? "0" : text(row, "isSell"));
			return data;
		});
		backend.route("SecondHandCar/SellCar", call -> {
			JsonObject row = store.find("usedcar_evaluations", call.num("id", 0));
			JsonObject user = call.user();
			if (row == null || (user != null && num(row, "userId") != user.get("id").getAsInt())) {
				return reply(300, "没有评估记录", "没有评估记录", null);
			}
			boolean sell = "1".equals(call.str("isSell"));
			if (sell && (call.str("userName").trim().isEmpty() || call.str("mobile").trim().isEmpty())) {
				return reply(300, "请填写联系方式", "请填写联系方式", null);
			}
			row.addProperty("isSell", sell ? "1" : "0");
			row.addProperty("contactName", sell ? call.str("userName").trim() : "");
			row.addProperty("contactMobile", sell ? call.str("mobile").trim() : "");
			return sell ? "已提交代卖" : "已取消代卖";
		});

		// ---- VIP card ----
		backend.route("VipCard/Check", call -> {
			JsonObject user = call.needUser();
			List<JsonObject> cards = store.where("vip_cards", "userId", user.get("id").getAsString());
			StringBuilder info = new StringBuilder();
			for (JsonObject privilege : store.table("vip_card_privileges")) {
				info.append(info.length() > 0 ? "\n" : "").append(text(privilege, "text"));
			}
			JsonObject extra = new JsonObject();
			extra.addProperty("info", info.toString());
			return reply(200, "", cards.isEmpty() ? null : card(cards.get(0)), extra);
		});
		backend.route("VipCard/Add", call -> {
			JsonObject user = call.needUser();
			JsonObject row = new JsonObject();
			row.addProperty("name", call.need("name", "姓名不能为空"));
			row.addProperty("carNo", call.need("carNo", "车牌号不能为空"));
			row.addProperty("mobile", call.need("mobile", "手机号码不能为空"));
			if (!store.where("vip_cards", "userId", user.get("id").getAsString()).isEmpty()) {
				throw new Backend.Fail(300, "您已经申请过会员卡");
			}
			row.addProperty("carInspection", call.str("carInspection").trim());
			row.addProperty("autoInsurance", call.str("autoInsurance").trim());
			row.addProperty("userId", user.get("id").getAsInt());
			store.insert("vip_cards", row);
			row.addProperty("vipNo", String.format("3701%06d", row.get("id").getAsInt()));
			user.addProperty("vipState", 1);
			return card(row);
		});

		// ---- prizes the user won (ShakeOff/GetPrize writes shake_wins) ----
		backend.route("ShakeOff/My", call -> {
			JsonObject user = call.needUser();
			JsonArray data = new JsonArray();
			for (JsonObject win : call.page(Store.newestFirst(store.where("shake_wins", "userId", user.get("id").getAsString())))) {
				win.addProperty("seen", true);
				JsonObject prize = store.find("shake_prizes", num(win, "prizeId"));
				JsonObject sponsor = prize == null ? null : store.find("shake_sponsors", num(prize, "sponsorId"));
				JsonObject row = new JsonObject();
				row.addProperty("id", num(win, "prizeId"));
				row.addProperty("name", prize == null ? text(win, "name") : text(prize, "name"));
				row.addProperty("pic", prize == null ? "" : text(prize, "pic"));
				row.addProperty("sponsor", sponsor == null ? "" : text(sponsor, "name"));
				row.addProperty("number", win.has("number") ? num(win, "number") : 1);
				row.addProperty("coin", prize == null ? 0 : num(prize, "coin"));
				data.add(row);
			}
			return data;
		});

		// ---- black list: the users whose posts and messages one does not want to see ----
		// (BlackList/Add, in UserRoutes, writes the rows)
		backend.route("BlackList/Lists", call -> {
			JsonObject user = call.needUser();
			JsonArray data = new JsonArray();
			for (JsonObject row : call.page(Store.newestFirst(store.where("blacklist", "userId", user.get("id").getAsString())))) {
				JsonObject black = new JsonObject();
				black.addProperty("blackId", num(row, "blackId"));
				black.addProperty("userName", text(row, "userName"));
				black.addProperty("createtime", text(row, "createtime"));
				data.add(black);
			}
			return data;
		});
		backend.route("BlackList/Delete", call -> {
			JsonObject user = call.needUser();
			int blackId = call.num("blackId", 0);
			for (JsonObject row : store.where("blacklist", "userId", user.get("id").getAsString())) {
				if (num(row, "blackId") == blackId) {
					store.delete("blacklist", row.get("id").getAsInt());
					return "删除成功";
				}
			}
			return reply(300, "该车友不在黑名单中", "该车友不在黑名单中", null);
		});

		// ---- privacy and password ----
		backend.route("User/ModifyAddress", call -> {
			JsonObject user = call.needUser();
			// settings send type (0 shown, 1 hidden); the friends map sends is_public=2 (hidden)
			boolean hidden = call.params.containsKey("is_public") ? call.num("is_public", 1) == 2 : call.num("type", 0) == 1;
			user.addProperty("is_public", hidden ? 2 : 1);
			return hidden ? "已隐藏位置" : "已公开位置";
		});
		backend.route("User/setHide", call -> {
			JsonObject user = call.needUser();
			user.addProperty("is_hide", call.num("type", 0) == 0 ? 0 : 1);
			return "设置成功";
		});
		backend.route("User/setHover", call -> {
			JsonObject user = call.needUser();
			user.addProperty("hover_type", call.num("type", 0) == 1 ? 1 : 0);
			return "设置成功";
		});
		backend.route("User/modifyPassword", call -> {
			JsonObject user = call.needUser();
			String old = call.need("password", "请输入原密码");
			String fresh = call.need("newPassword", "请输入新密码");
			if (!UserRoutes.md5(old).equals(text(user, "password"))) {
				throw new Backend.Fail(300, "原密码错误");
			}
			if (fresh.length() < 6 || fresh.length() > 16) {
				throw new Backend.Fail(300, "密码长度为6-16位");
			}
			user.addProperty("password", UserRoutes.md5(fresh));
			return "修改成功";
		});

		// ---- red dots, counted from what is stored ----
		backend.route("RedHint/Index", call -> {
			JsonObject user = call.user();
			// right after sign-in the app asks before it has kept its new token: the userId it sends
			String uid = user == null ? call.str("userId") : user.get("id").getAsString();
			int myPrize = 0, newPrize = 0, unread = 0;
			for (JsonObject m : store.where(FaqRoutes.MESSAGES, "userId", uid)) {
				unread += bool(m, "read") ? 0 : 1;
			}
			for (JsonObject win : store.where("shake_wins", "userId", uid)) {
				myPrize += bool(win, "seen") ? 0 : 1;
				newPrize += bool(win, "hintCleared") ? 0 : 1;
			}
			JsonObject data = new JsonObject();
			// new replies not yet read; all activities, notices and partner shops (the app keeps
			// how many of each it has shown)
			data.addProperty("message", unread);
			data.addProperty("activity", store.table("radio_activities").size());
			data.addProperty("new_prize", newPrize);
			data.addProperty("my_prize", myPrize);
			data.addProperty("announce", store.table("announces").size());
			data.addProperty("business", store.table("merchants").size());
			JsonObject release = newestRelease(store);
			data.addProperty("androidVersion", release == null ? 0 : num(release, "versionCode"));
			return data;
		});
		backend.route("RedHint/DelPrizeHint", call -> {
			JsonObject user = call.needUser();
			for (JsonObject win : store.where("shake_wins", "userId", user.get("id").getAsString())) {
				win.addProperty("hintCleared", true);
			}
			return "";
		});
		backend.route("RedHint/Download", call -> {
			JsonObject release = newestRelease(store);
			if (release == null) {
				throw new Backend.Fail(300, "当前已是最新版本");
			}
			return text(release, "url");
		});

		// ---- splash ad: the ads for the screen's size type, newest first, and their pages ----
		backend.route("StartAd/GetAd", call -> {
			String type = call.str("type").trim();
			JsonArray data = new JsonArray();
			for (JsonObject ad : Store.newestFirst(store.table("start_ads"))) {
				if (type.isEmpty() || type.equals(text(ad, "type"))) {
					JsonObject row = new JsonObject();
					row.addProperty("url", text(ad, "url"));
					JsonArray pics = new JsonArray();
					JsonObject pic = new JsonObject();
					pic.addProperty("pic_url", text(ad, "pic"));
					pics.add(pic);
					row.add("pic", pics);
					data.add(row);
				}
			}
			return data;
		});
		backend.route("StartAd/Page", call -> {
			JsonObject ad = store.find("start_ads", call.num("id", 0));
			if (ad == null) {
				throw new Backend.Fail(404, "not found");
			}
			String html = "<html><head><meta charset=\"utf-8\"><title>" + text(ad, "title") + "</title></head><body><h3>"
					+ text(ad, "title") + "</h3><p>" + text(ad, "content") + "</p></body></html>";
			return new Backend.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
		});
	}

	private static JsonObject card(JsonObject row) {
		JsonObject card = new JsonObject();
		for (String f : new String[] {"name", "vipNo", "carNo", "mobile", "carInspection", "autoInsurance"}) {
			card.addProperty(f, text(row, f));
		}
		return card;
	}

	private static JsonObject newestRelease(Store store) {
		JsonObject newest = null;
		for (JsonObject release : store.table("app_releases")) {
			if (newest == null || num(release, "versionCode") > num(newest, "versionCode")) {
				newest = release;
			}
		}
		return newest;
	}

	/** An envelope with the given state and data, plus top-level fields the app reads beside data. */
	private static Backend.Raw reply(int state, String msg, Object data, JsonObject extra) {
		JsonObject body = new JsonObject();
		body.addProperty("state", state);
		body.addProperty("msg", msg);
		body.add("data", Backend.GSON.toJsonTree(data));
		if (extra != null) {
			for (java.util.Map.Entry<String, JsonElement> e : extra.entrySet()) {
				body.add(e.getKey(), e.getValue());
			}
		}
		return new Backend.Raw(Backend.GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static boolean bool(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsBoolean();
	}
}
