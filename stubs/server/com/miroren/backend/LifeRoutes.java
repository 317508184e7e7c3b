package com.miroren.backend;

import static com.miroren.backend.Backend.html;
import static com.miroren.backend.Store.metres;
import static com.miroren.backend.Store.now;
import static com.miroren.backend.Store.number;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * City free car (AvToStop), the info board (Recruit), lost and found (LostProperty), car-friend
 * meetings (Party) and shake (ShakeOff, ShakePrize and the pages their WebViews load).
 * <p>
 * Posts are stored as the app sends them, with the poster's name, sex and avatar taken from the
 * signed-in account; lists are newest first and paged. Each post and meeting gets the Q&A thread
 * its rows open (a row of FaqRoutes' "questions" on a board of its own); a prize's comments are
 * the answers of its thread. The shake prize pool, the other shake
 * results, the sponsors, the meeting option names and the free-car terms are server data
 * (seed.json). The shake draw rule: a user's 1st, 4th, 7th... shake draws from the pool (the first
 * prize, by id, with some left that this user has not won yet: it is his, and one fewer is left);
 * every other shake, or a draw that finds nothing, gives the next of the other results in turn
 * (a tip, an ad, a recommendation, or the newest radio activity still taking sign-ups).
 */
class LifeRoutes {

	/** Radius of the free-car map's "nearby" circle, in metres. */
	static final double AROUND_METRES = 1000;

	static void register(Backend backend) {
		final Store store = backend.store;

		// ---- city free car ----
		backend.route("AvToStop/Add", call -> {
			JsonObject user = call.needUser();
			int type = call.num("type", 0);
			if (type != 1 && type != 2) {
				throw new Backend.Fail(300, "请选择发布类型");
			}
			if (type == 1) {
				call.need("carNo", "车牌号不能为空");
			}
			JsonObject row = post(store, call, user, type, "free_car");
			row.addProperty("carNo", call.str("carNo").trim());
			row.addProperty("latitude", call.str("latitude"));
			row.addProperty("longitude", call.str("longitude"));
			store.insert("free_car_posts", row);
			return "发布成功";
		});
		backend.route("AvToStop/Lists", call -> call.page(ofType(store, "free_car_posts", call.num("type", 0), null)));
		backend.route("AvToStop/Search", call -> call.page(ofType(store, "free_car_posts", call.num("type", 0), call.str("keyword"))));
		backend.route("AvToStop/AroundLists", call -> {
			double lat = number(call.str("latitude"));
			double lon = number(call.str("longitude"));
			List<JsonObject> around = new ArrayList<JsonObject>();
			List<String> seen = new ArrayList<String>();
			for (JsonObject row : Store.newestFirst(store.table("free_car_posts"))) {
				double rowLat = number(text(row, "latitude"));
				double rowLon = number(text(row, "longitude"));
				String who = text(row, "userId");
				if ((rowLat == 0 && rowLon == 0) || seen.contains(who) || metres(lat, lon, rowLat, rowLon) > AROUND_METRES) {
					continue;
				}
				seen.add(who);
				JsonObject user = new JsonObject();
				user.addProperty("latitude", text(row, "latitude"));
				user.addProperty("longitude", text(row, "longitude"));
				user.addProperty("type", text(row, "type"));
				user.addProperty("questionId", row.get("questionId").getAsInt());
				around.add(user);
			}
			return around;
		});
		backend.route("AvToStop/Delete", call -> deleteOwn(store, call, "free_car_posts"));
		backend.route("t/down/fm103/sfcmzsm.html", call -> {
			StringBuilder body = new StringBuilder();
			for (JsonObject part : store.table("free_car_terms")) {
				body.append("<h3>").append(html(text(part, "title"))).append("</h3><p>")
						.append(html(text(part, "text"))).append("</p>");
			}
			return page("条款与条件", body.toString());
		});

		// ---- info board ----
		backend.route("Recruit/Add", call -> {
			JsonObject user = call.needUser();
			int type = call.num("type", 0);
			if (type < 6 || type > 10) {
				throw new Backend.Fail(300, "请选择发布类型");
			}
			JsonObject row = post(store, call, user, type, "info");
			row.addProperty("carNo", call.str("carNo").trim());
			store.insert("info_posts", row);
			return "发布成功";
		});
		backend.route("Recruit/Lists", call -> call.page(ofType(store, "info_posts", call.num("type", 0), null)));
		backend.route("Recruit/Search", call -> call.page(ofType(store, "info_posts", call.num("type", 0), call.str("keyword"))));
		backend.route("Recruit/Delete", call -> deleteOwn(store, call, "info_posts"));

		// ---- lost and found ----
		backend.route("LostProperty/Add", call -> {
			JsonObject user = call.needUser();
			int type = call.num("type", 0);
			if (type < 1 || type > 3) {
				throw new Backend.Fail(300, "请选择发布类型");
			}
			JsonObject row = post(store, call, user, type, "lost");
			row.addProperty("carNo", text(user, "carNo"));
			store.insert("lost_posts", row);
			return "发布成功";
		});
		backend.route("LostProperty/Lists", call -> call.page(ofType(store, "lost_posts", call.num("type", 0), null)));
		backend.route("LostProperty/Delete", call -> deleteOwn(store, call, "lost_posts"));

		// ---- meetings ----
		backend.route("Party/Add", call -> {
			JsonObject user = call.needUser();
			JsonObject theme = option(store, "party_themes", call.num("title", 0), "请选择主题");
			JsonObject size = option(store, "party_sizes", call.num("type", 0), "请选择预期人数");
			JsonObject cost = option(store, "party_costs", call.num("cost", 0), "请选择费用");
			long time;
			try {
				time = Long.parseLong(call.need("time", "请选择时间"));
			} catch (NumberFormatException e) {
				throw new Backend.Fail(300, "请选择时间");
			}
			if (time * 1000 < System.currentTimeMillis()) {
				throw new Backend.Fail(300, "聚会时间应晚于当前时间");
			}
			JsonObject row = new JsonObject();
			row.addProperty("userId", user.get("id").getAsInt());
			row.addProperty("themeId", theme.get("id").getAsInt());
			row.addProperty("sizeId", size.get("id").getAsInt());
			row.addProperty("costId", cost.get("id").getAsInt());
			row.addProperty("time", time);
			row.addProperty("address", call.need("address", "地点不能为空"));
			row.addProperty("content", call.need("content", "详情不能为空"));
			row.addProperty("latitude", call.str("latitude"));
			row.addProperty("longitude", call.str("longitude"));
			row.add("pic", pictures(call.str("pic")));
			row.addProperty("createtime", System.currentTimeMillis() / 1000);
			row.addProperty("questionId", thread(store, user, "", text(theme, "name") + "：" + row.get("content").getAsString(),
					row.get("pic").getAsJsonArray(), "party"));
			store.insert("parties", row);
			return row.get("id").getAsString();
		});
		backend.route("Party/Lists", call -> {
			int size = Math.max(1, call.num("numPerPage", 15));
			int from = (Math.max(1, call.num("page", 1)) - 1) * size;
			List<JsonObject> all = Store.newestFirst(store.table("parties"));
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject party : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
				rows.add(partyRow(store, party, call));
			}
			return rows;
		});
		backend.route("Party/Sign", call -> {
			JsonObject user = call.needUser();
			JsonObject party = store.find("parties", call.num("partyId", 0));
			if (party == null) {
				throw new Backend.Fail(300, "聚会不存在");
			}
			int userId = user.get("id").getAsInt();
			if (party.get("userId").getAsInt() == userId) {
				throw new Backend.Fail(300, "不能报名自己发起的聚会");
			}
			if (signed(store, party, userId)) {
				throw new Backend.Fail(300, "您已报名");
			}
			JsonObject sign = new JsonObject();
			sign.addProperty("partyId", party.get("id").getAsInt());
			sign.addProperty("userId", userId);
			sign.addProperty("createtime", System.currentTimeMillis() / 1000);
			store.insert("party_signs", sign);
			return "报名成功";
		});
		backend.route("Party/Delete", call -> {
			JsonObject user = call.needUser();
			JsonObject party = store.find("parties", call.num("partyId", 0));
			if (party == null) {
				throw new Backend.Fail(300, "聚会不存在");
			}
			if (party.get("userId").getAsInt() != user.get("id").getAsInt()) {
				throw new Backend.Fail(300, "只能删除自己发起的聚会");
			}
			store.delete("parties", party.get("id").getAsInt());
			dropThread(store, party.get("questionId").getAsInt());
			store.table("party_signs").removeAll(store.where("party_signs", "partyId", party.get("id").getAsString()));
			return "删除成功";
		});

		// ---- shake ----
		backend.route("ShakeOff/PrizeNum", call -> {
			int left = 0;
			for (JsonObject prize : store.table("shake_prizes")) {
				left += prize.get("surplus").getAsInt();
			}
			return String.valueOf(left);
		});
		backend.route("ShakeOff/GetPrize", call -> draw(store, call.needUser()));
		backend.route("ShakeOff/Lists", call -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject prize : store.table("shake_prizes")) {
				JsonObject row = new JsonObject();
				row.addProperty("id", prize.get("id").getAsInt());
				row.addProperty("name", text(prize, "name"));
				row.addProperty("pic", text(prize, "pic"));
				row.addProperty("sponsor", text(sponsor(store, prize), "name"));
				row.addProperty("number", prize.get("number").getAsInt());
				row.addProperty("surplus", prize.get("surplus").getAsString());
				row.addProperty("coin", prize.get("coin").getAsInt());
				rows.add(row);
			}
			return call.page(rows);
		});
		backend.route("ShakePrize/Detail", call -> {
			JsonObject prize = store.find("shake_prizes", call.num("id", 0));
			if (prize == null) {
				throw new Backend.Fail(300, "奖品不存在");
			}
			prize.addProperty("hits", prize.get("hits").getAsInt() + 1);
			JsonObject sponsor = sponsor(store, prize);
			JsonObject data = new JsonObject();
			data.addProperty("id", prize.get("id").getAsString());
			data.addProperty("name", text(prize, "name"));
			data.add("pic", prize.has("pics") ? prize.get("pics").deepCopy() : new JsonArray());
			data.addProperty("time", String.valueOf(secondsToDraw(text(prize, "drawTime"))));
			data.addProperty("surplus", prize.get("surplus").getAsString());
			data.addProperty("total", prize.get("number").getAsString());
			data.addProperty("coin", prize.get("coin").getAsString());
			data.addProperty("hits", prize.get("hits").getAsString());
			if (prize.get("questionId").getAsInt() == 0) {
				prize.addProperty("questionId", thread(store, null, text(sponsor, "name"), text(prize, "name"), new JsonArray(), "shake_prize"));
			}
			List<JsonObject> comments = store.where("answers", "questionId", prize.get("questionId").getAsString());
			data.addProperty("questionId", prize.get("questionId").getAsString());
			data.addProperty("sponsor_id", text(sponsor, "id"));
			data.addProperty("sponsor_name", text(sponsor, "name"));
			data.addProperty("sponsor_pic", text(sponsor, "pic"));
			data.addProperty("sponsor_telephone", text(sponsor, "telephone"));
			data.addProperty("sponsor_address", text(sponsor, "address"));
			addComments(data, comments);
			return data;
		});
		backend.route("ShakeOff/Prize", call -> {
			JsonObject prize = store.find("shake_prizes", call.num("id", 0));
			if (prize == null) {
				return page("奖品", "<p>奖品不存在</p>");
			}
			JsonObject win = win(store, prize, call.str("userId"));
			JsonObject sponsor = sponsor(store, prize);
			String body = "<h3>" + html(text(prize, "name")) + "</h3>"
					+ (win == null ? "<p>您尚未获得该奖品</p>"
							: "<p>您已于" + html(text(win, "createtime")) + "获得该奖品，请凭本页到赞助商处领取。</p>")
					+ "<p>赞助商：" + html(text(sponsor, "name")) + "</p><p>地址："
					+ html(text(sponsor, "address")) + "</p><p>电话：" + html(text(sponsor, "telephone")) + "</p>";
			return page("奖品", body);
		});
		backend.route("ShakeOff/PrizeShare", call -> {
			JsonObject prize = store.find("shake_prizes", call.num("id", 0));
			JsonObject user = store.find("users", call.num("uid", 0));
			if (prize == null || user == null || win(store, prize, call.str("uid")) == null) {
				return page("摇一摇", "<p>快来摇一摇，奖品等你拿！</p>");
			}
			return page("摇一摇", "<p>" + html(text(user, "userName")) + "在摇一摇中获得了"
					+ html(text(prize, "name")) + "，快来摇一摇吧！</p>");
		});
		backend.route("Announce/AnnounceAd", call -> {
			JsonObject item = store.find("shake_items", call.num("id", 0));
			if (item == null) {
				return page("详情", "<p>内容不存在</p>");
			}
			return page(text(item, "title"), "<h3>" + html(text(item, "title")) + "</h3><p>"
					+ html(text(item, "body")) + "</p>");
		});
		backend.route("ShakePrize/GetPrizeList", call -> {
			JsonObject prize = store.find("shake_prizes", call.num("id", 0));
			StringBuilder body = new StringBuilder("<h3>获奖名单</h3>");
			List<JsonObject> wins = prize == null ? new ArrayList<JsonObject>()
					: Store.newestFirst(store.where("shake_wins", "prizeId", prize.get("id").getAsString()));
			if (wins.isEmpty()) {
				body.append("<p>暂无人获得</p>");
			}
			for (JsonObject win : wins) {
				JsonObject user = store.find("users", win.get("userId").getAsInt());
				body.append("<p>").append(html(text(user, "userName"))).append(" ")
						.append(html(text(win, "createtime"))).append("</p>");
			}
			return page("获奖名单", body.toString());
		});
		backend.route("ShakePrize/EarnCoins", call -> {
			StringBuilder body = new StringBuilder("<h3>赚金币</h3>");
			for (JsonObject rule : store.table("shake_coin_rules")) {
				body.append("<p>").append(html(text(rule, "way"))).append("：+")
						.append(html(text(rule, "coins"))).append("金币</p>");
			}
			return page("赚金币", body.toString());
		});
		backend.route("ShakePrize/SponsorDetail", call -> {
			JsonObject sponsor = store.find("shake_sponsors", call.num("id", 0));
			if (sponsor == null) {
				return page("赞助商详情", "<p>赞助商不存在</p>");
			}
			StringBuilder body = new StringBuilder("<h3>" + html(text(sponsor, "name")) + "</h3><p>"
					+ html(text(sponsor, "intro")) + "</p><p>地址：" + html(text(sponsor, "address"))
					+ "</p><p>电话：" + html(text(sponsor, "telephone")) + "</p><h4>赞助奖品</h4>");
			for (JsonObject prize : store.where("shake_prizes", "sponsorId", sponsor.get("id").getAsString())) {
				body.append("<p>").append(html(text(prize, "name"))).append("（剩余")
						.append(prize.get("surplus").getAsInt()).append("份）</p>");
			}
			return page("赞助商详情", body.toString());
		});
	}

	// ---- posts (free car, info board, lost and found) ----

	/** A new post of the signed-in user: content checked, the poster's public data copied in. */
	static JsonObject post(Store store, Call call, JsonObject user, int type, String board) throws Backend.Fail {
		String content = call.need("content", "内容不能为空");
		String mobile = call.str("mobile").trim();
		if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
			throw new Backend.Fail(300, "请输入正确的联系方式");
		}
		JsonObject row = new JsonObject();
		row.addProperty("type", type);
		row.addProperty("userId", user.get("id").getAsInt());
		row.addProperty("userName", text(user, "userName"));
		row.addProperty("sex", "1".equals(text(user, "sex")) ? 1 : "2".equals(text(user, "sex")) ? 2 : 0);
		row.addProperty("avatar", avatar(user));
		row.addProperty("mobile", mobile);
		row.addProperty("content", content);
		row.addProperty("street", call.str("street"));
		row.addProperty("cityCode", call.str("cityCode"));
		row.addProperty("status", 0);
		row.addProperty("createtime", now());
		row.add("pic", pictures(call.str("pic")));
		row.addProperty("questionId", thread(store, user, "", content, row.get("pic").getAsJsonArray(), board));
		return row;
	}

	/**
	 * The Q&A thread a post is discussed under (the app opens NewAnswerDetail with its id): a
	 * Question-shaped row in the FAQ's "questions" table, kept on its own board, out of the
	 * questions feed. {@code user} may be null (a sponsor's prize): then the name stands alone.
	 */
	static int thread(Store store, JsonObject user, String name, String content, JsonArray pic, String board) {
		JsonObject q = new JsonObject();
		q.addProperty("userId", user == null ? 0 : user.get("id").getAsInt());
		q.addProperty("userName", user == null ? name : text(user, "userName"));
		q.addProperty("avatar", avatar(user));
		q.addProperty("Brand_logo_name", text(user, "Brand_logo_name"));
		q.addProperty("level", text(user, "level"));
		q.addProperty("sex", (int) number(text(user, "sex")));
		q.addProperty("content", content);
		q.addProperty("cityCode", text(user, "cityCode"));
		q.add("pic", pic.deepCopy());
		q.addProperty("is_public", 1);
		q.addProperty("board", board);
		return store.insert("questions", FaqRoutes.unanswered(q)).get("id").getAsInt();
	}

	static String avatar(JsonObject user) {
		String avatar = text(user, "avatar");
		return avatar.isEmpty() ? text(user, "userPic") : avatar;
	}

	/**
	 * The posts of one type, newest first; with a keyword only those that mention it. The info
	 * board's 其它 listing (8) also holds the jobs wanted (9) and the buy/sell posts (10).
	 */
	static List<JsonObject> ofType(Store store, String table, int type, String keyword) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		String key = keyword == null ? "" : keyword.trim();
		for (JsonObject row : Store.newestFirst(store.table(table))) {
			int kind = Store.num(row, "type");
			if (kind != type && !(type == 8 && kind > 8 && table.equals("info_posts"))) {
				continue;
			}
			boolean hit = key.isEmpty();
			for (String field : new String[] { "content", "street", "carNo", "userName" }) {
				hit |= text(row, field).contains(key);
			}
			if (hit) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** Deletes a post of the signed-in user (by id); others' posts are refused. */
	static Object deleteOwn(Store store, Call call, String table) throws Backend.Fail {
		JsonObject user = call.needUser();
		JsonObject row = store.find(table, call.num("id", 0));
		if (row == null) {
			throw new Backend.Fail(300, "信息不存在");
		}
		if (row.get("userId").getAsInt() != user.get("id").getAsInt()) {
			throw new Backend.Fail(300, "只能删除自己发布的信息");
		}
		store.delete(table, row.get("id").getAsInt());
		dropThread(store, row.get("questionId").getAsInt());
		return "删除成功";
	}

	/** Removes a post's thread with its answers. */
	static void dropThread(Store store, int questionId) {
		store.delete("questions", questionId);
		store.table("answers").removeAll(store.where("answers", "questionId", String.valueOf(questionId)));
	}

	/** The uploaded pictures the app sends as a JSON array of {pic_url,...}; those without a key dropped. */
	static JsonArray pictures(String json) throws Backend.Fail {
		JsonArray pics = new JsonArray();
		if (json == null || json.trim().isEmpty()) {
			return pics;
		}
		try {
			for (JsonElement pic : JsonParser.parseString(json).getAsJsonArray()) {
				if (pic.isJsonObject() && !text(pic.getAsJsonObject(), "pic_url").isEmpty()) {
					pics.add(pic);
				}
			}
		} catch (RuntimeException e) {
			throw new Backend.Fail(300, "图片数据有误");
		}
		return pics;
	}

	// ---- meetings ----

	static JsonObject option(Store store, String table, int id, String msg) throws Backend.Fail {
		JsonObject row = store.find(table, id);
		if (row == null) {
			throw new Backend.Fail(300, msg);
		}
		return row;
	}

	static boolean signed(Store store, JsonObject party, int userId) {
		for (JsonObject sign : store.where("party_signs", "partyId", party.get("id").getAsString())) {
			if (sign.get("userId").getAsInt() == userId) {
				return true;
			}
		}
		return false;
	}

	/** A meeting as the list shows it to the asking user: names, counts and distance computed. */
	static JsonObject partyRow(Store store, JsonObject party, Call call) {
		JsonObject host = store.find("users", party.get("userId").getAsInt());
		JsonObject row = new JsonObject();
		row.addProperty("id", party.get("id").getAsString());
		row.addProperty("userId", party.get("userId").getAsString());
		row.addProperty("userName", text(host, "userName"));
		row.addProperty("sex", text(host, "sex"));
		row.addProperty("Brand_logo_name", text(host, "Brand_logo_name"));
		row.addProperty("title", text(store.find("party_themes", party.get("themeId").getAsInt()), "name"));
		row.addProperty("type", text(store.find("party_sizes", party.get("sizeId").getAsInt()), "name"));
		row.addProperty("cost", text(store.find("party_costs", party.get("costId").getAsInt()), "name"));
		row.addProperty("time", new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(party.get("time").getAsLong() * 1000)));
		row.addProperty("address", text(party, "address"));
		row.addProperty("content", text(party, "content"));
		double metres = metres(number(call.str("latitude")), number(call.str("longitude")),
				number(text(party, "latitude")), number(text(party, "longitude")));
		row.addProperty("distance", String.format(Locale.US, "%.1f", metres / 1000));
		row.addProperty("number", String.valueOf(store.where("party_signs", "partyId", party.get("id").getAsString()).size()));
		row.addProperty("is_join", signed(store, party, call.num("userId", 0)) ? "1" : "0");
		JsonArray pics = party.get("pic").getAsJsonArray();
		row.addProperty("pic", pics.size() > 0 ? text(pics.get(0).getAsJsonObject(), "pic_url") : "");
		row.addProperty("questionId", party.get("questionId").getAsString());
		row.addProperty("createtime", ago(party.get("createtime").getAsLong()));
		return row;
	}

	static String ago(long seconds) {
		long minutes = Math.max(0, (System.currentTimeMillis() / 1000 - seconds) / 60);
		return minutes < 60 ? minutes + "分钟前" : minutes < 60 * 24 ? minutes / 60 + "小时前" : minutes / 60 / 24 + "天前";
	}

	// ---- shake ----

	static JsonObject sponsor(Store store, JsonObject prize) {
		return store.find("shake_sponsors", prize.get("sponsorId").getAsInt());
	}

	static JsonObject win(Store store, JsonObject prize, String userId) {
		for (JsonObject win : store.where("shake_wins", "prizeId", prize.get("id").getAsString())) {
			if (text(win, "userId").equals(userId)) {
				return win;
			}
		}
		return null;
	}

	/** One shake of the user, by the draw rule in the class comment. */
	static JsonObject draw(Store store, JsonObject user) {
		int userId = user.get("id").getAsInt();
		int shakes = store.where("shake_draws", "userId", String.valueOf(userId)).size() + 1;
		JsonObject draw = new JsonObject();
		draw.addProperty("userId", userId);
		draw.addProperty("createtime", System.currentTimeMillis() / 1000);
		store.insert("shake_draws", draw);
		JsonObject result = new JsonObject();
		if (shakes % 3 == 1) {
			for (JsonObject prize : store.table("shake_prizes")) {
				if (prize.get("surplus").getAsInt() > 0 && win(store, prize, String.valueOf(userId)) == null) {
					prize.addProperty("surplus", prize.get("surplus").getAsInt() - 1);
					JsonObject win = new JsonObject();
					win.addProperty("prizeId", prize.get("id").getAsInt());
					win.addProperty("userId", userId);
					win.addProperty("createtime", now());
					win.addProperty("seen", false);
					store.insert("shake_wins", win);
					draw.addProperty("prizeId", prize.get("id").getAsInt());
					result.addProperty("id", prize.get("id").getAsString());
					result.addProperty("type", 1);
					result.addProperty("content", text(prize, "name"));
					result.addProperty("pic", text(prize, "pic"));
					result.addProperty("url", "");
					return result;
				}
			}
		}
		List<JsonObject> items = store.table("shake_items");
		for (int i = 0; i < items.size(); i++) {
			JsonObject item = items.get((shakes - 1 + i) % items.size());
			String id = item.get("id").getAsString();
			String content = text(item, "content");
			if (item.get("type").getAsInt() == 3) {
				// an activity: the newest of the radio's activities still taking sign-ups
				JsonObject activity = null;
				for (JsonObject a : Store.newestFirst(store.where("radio_activities", "phase", "enroll"))) {
					activity = activity == null ? a : activity;
				}
				if (activity == null) {
					continue;
				}
				id = activity.get("id").getAsString();
				content = text(activity, "title");
			}
			draw.addProperty("itemId", item.get("id").getAsInt());
			result.addProperty("id", id);
			result.addProperty("type", item.get("type").getAsInt());
			result.addProperty("content", content);
			result.addProperty("pic", text(item, "pic"));
			result.addProperty("url", text(item, "url"));
			return result;
		}
		throw new IllegalStateException("shake_items has nothing to give");
	}

	/** Seconds from now to the next daily draw at "HH:mm". */
	static long secondsToDraw(String hhmm) {
		Calendar next = Calendar.getInstance();
		String[] parts = hhmm.split(":");
		next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
		next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return (next.getTimeInMillis() - System.currentTimeMillis()) / 1000;
	}

	// ---- common ----

	/** The comment summary of a detail the app shows: how many, and the latest one. */
	static void addComments(JsonObject data, List<JsonObject> comments) {
		JsonObject last = comments.isEmpty() ? null : comments.get(comments.size() - 1);
		data.addProperty("comment_total", String.valueOf(comments.size()));
		data.addProperty("comment_content", text(last, "content"));
		data.addProperty("comment_userName", text(last, "userName"));
		data.addProperty("comment_pic", text(last, "avatar"));
		data.addProperty("comment_time", text(last, "createtime"));
	}

	static Backend.Raw page(String title, String body) {
		String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
				+ body + "</body></html>";
		return new Backend.Raw(doc.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}
}
