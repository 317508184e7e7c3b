package com.miroren.backend;

import static com.miroren.backend.Store.id;
import static com.miroren.backend.Store.now;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The question-and-answer community and the car-friend circles: questions (posted, listed newest
 * first, opened, deleted by their author), answers and super praise, reports, the new-reply
 * messages of a question's author, snapshot and "disclose" posts, the hosts to address (seeded,
 * "on air" computed from their programme hours), car friends around a position, and circles with
 * members and posts.
 */
class FaqRoutes {

	static final String QUESTIONS = "questions";
	static final String ANSWERS = "answers";
	/** New replies for a question's author (or the one addressed): read by Message/Lists. */
	static final String MESSAGES = "faq_messages";
	static final String REPORTS = "faq_reports";
	/** Snapshot posts (PubPhoto), rows shaped as the app's Question (Snapshot/Lists reads them). */
	static final String SNAPSHOTS = "snapshots";
	/** "Disclose" posts (FaqPubTheme), rows shaped as SpeakThemeModel (TipOff/Lists reads them). */
	static final String TIPOFFS = "tipoffs";
	/** Seeded: the radio's hosts and service staff. */
	static final String EMCEES = "emcees";
	/** Last position each user reported: userId, lat, lon, ts. */
	static final String POSITIONS = "positions";
	static final String CIRCLES = "circles";
	static final String CIRCLE_MEMBERS = "circle_members";
	static final String CIRCLE_POSTS = "circle_posts";

	/** Car friends within this distance count as nearby (Nearby/Index), in metres. */
	static final double NEARBY_RANGE = 50000;
	/** The friends map looks this far around its centre (Questions/nearby), in metres. */
	static final double MAP_RANGE = 5000;

	static void register(Backend backend) {
		final Store store = backend.store;

		// ---------------------------------------------------------------- questions
		backend.route("Questions/questionsIndex", call -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			int author = call.num("userId", 0);
			boolean ofOneUser = "2".equals(call.str("type")) && author != 0;
			for (JsonObject q : Store.newestFirst(store.table(QUESTIONS))) {
				if (num(q, "is_public") != 1 || q.has("board")) {
					continue;
				}
				if (ofOneUser && num(q, "userId") != author) {
					continue;
				}
				rows.add(q);
			}
			return viewed(store, call, pageAfter(call, rows, 12));
		});
		backend.route("Questions/iPhoneAsk", call -> {
			JsonObject user = call.needUser();
			String content = call.str("content").trim();
			JsonArray pic = pics(call.str("pic"));
			if (content.isEmpty() && pic.size() == 0) {
				throw new Backend.Fail(300, "请输入帖子内容");
			}
			JsonObject q = post(user, content, call, pic);
			int isPublic = call.num("is_public", 1) == 2 ? 2 : 1;
			int toId = call.num("toId", 0);
			q.addProperty("is_public", isPublic);
			q.addProperty("role", call.num("role", 0));
			q.addProperty("toId", toId);
			q.addProperty("toUserName", toId == 0 ? "" : nameOf(store, toId));
			store.insert(QUESTIONS, q);
			if (toId != 0 && toId != id(user)) {
				notify(store, toId, q, null, user);
			}
			return String.valueOf(num(q, "id"));
		});
		backend.route("Push/QuestionInfoList", call -> {
			JsonObject q = store.find(QUESTIONS, call.num("id", 0));
			if (q == null) {
				throw new Backend.Fail(300, "帖子不存在或已被删除");
			}
			JsonObject viewer = call.user();
			int viewerId = viewer == null ? 0 : id(viewer);
			if (num(q, "is_public") == 2 && viewerId != num(q, "userId") && viewerId != num(q, "toId")) {
				throw new Backend.Fail(300, "这是一条私信，只有收发双方可以查看");
			}
			q.addProperty("view", String.valueOf(num(q, "view") + 1));
			JsonObject data = new JsonObject();
			data.add("question", viewed(store, call, q));
			int size = Math.max(1, call.num("pagesize", 12));
			List<JsonObject> answers = answersOf(store, num(q, "id"));
			data.add("answer", Store.array(answers.subList(0, Math.min(size, answers.size()))));
			data.addProperty("total", answers.size());
			data.addProperty("praise", num(q, "praise"));
			return data;
		});
		backend.route("Questions/delete", call -> {
			JsonObject user = call.needUser();
			JsonObject q = existing(store, call.num("id", 0));
			if (num(q, "userId") != id(user)) {
				throw new Backend.Fail(300, "只能删除自己的帖子");
			}
			removeQuestion(store, q);
			return null;
		});
		backend.route("Questions/deleteMessage", call -> {
			JsonObject user = call.needUser();
			JsonObject q = existing(store, call.num("id", 0));
			if (num(q, "userId") != id(user) && num(q, "toId") != id(user)) {
				throw new Backend.Fail(300, "只能删除自己的私信");
			}
			removeQuestion(store, q);
			return null;
		});
		backend.route("Questions/Accusation", call -> {
			JsonObject user = call.needUser();
			JsonObject report = new JsonObject();
			int questionId = call.num("questionId", 0);
			int answerId = call.num("answerId", 0);
			if (questionId != 0 && store.find(QUESTIONS, questionId) != null) {
				report.addProperty("questionId", questionId);
			} else if (answerId != 0 && store.find(ANSWERS, answerId) != null) {
				report.addProperty("answerId", answerId);
			} else {
				throw new Backend.Fail(300, "举报的内容不存在");
			}
			report.addProperty("userId", id(user));
			report.addProperty("createtime", now());
			store.insert(REPORTS, report);
			return null;
		});
		backend.route("Questions/GetUserName", call -> {
			String keyword = call.str("keyword").trim();
			List<JsonObject> names = new ArrayList<JsonObject>();
			if (keyword.isEmpty()) {
				return names;
			}
			for (JsonObject u : store.table("users")) {
				String name = text(u, "userName");
				if (name.contains(keyword)) {
					JsonObject tag = new JsonObject();
					tag.addProperty("userId", id(u));
					tag.addProperty("userName", name);
					names.add(tag);
				}
			}
			return call.page(names);
		});

		// ---------------------------------------------------------------- answers
		backend.route("Answer/answerList", call -> {
			existing(store, call.num("id", 0));
			return pageAfter(call, answersOf(store, call.num("id", 0)), 12);
		});
		backend.route("Answer/answer", call -> {
			JsonObject user = call.needUser();
			JsonObject q = existing(store, call.num("questionId", 0));
			String content = call.str("content").trim();
			if (content.isEmpty()) {
				throw new Backend.Fail(300, "回复内容不能为空");
			}
			JsonObject a = answer(user, q, content, call);
			int toId = call.num("toId", 0);
			if (toId != 0) {
				a.addProperty("toId", String.valueOf(toId));
				a.addProperty("toUserName", nameOf(store, toId));
			}
			store.insert(ANSWERS, a);
			q.addProperty("count", num(q, "count") + 1);
			if (num(q, "userId") != id(user)) {
				notify(store, num(q, "userId"), q, a, user);
			}
			if (toId != 0 && toId != id(user) && toId != num(q, "userId")) {
				notify(store, toId, q, a, user);
			}
			return String.valueOf(num(a, "id"));
		});
		backend.route("Answer/Praise", call -> {
			JsonObject user = call.needUser();
			JsonObject q = existing(store, call.num("questionId", 0));
			for (JsonObject a : store.where(ANSWERS, "questionId", String.valueOf(num(q, "id")))) {
				if (num(a, "userId") == id(user) && a.has("praise") && a.get("praise").getAsBoolean()) {
					throw new Backend.Fail(300, "你已经赞过了");
				}
			}
			JsonObject a = answer(user, q, call.str("content").isEmpty() ? "[f_070]" : call.str("content"), call);
			a.addProperty("praise", true);
			store.insert(ANSWERS, a);
			q.addProperty("praise", num(q, "praise") + 1);
			q.addProperty("count", num(q, "count") + 1);
			if (num(q, "userId") != id(user)) {
				notify(store, num(q, "userId"), q, a, user);
			}
			return String.valueOf(num(a, "id"));
		});
		backend.route("Answer/delete", call -> {
			JsonObject user = call.needUser();
			JsonObject a = store.find(ANSWERS, call.num("id", 0));
			if (a == null) {
				throw new Backend.Fail(300, "回复不存在或已被删除");
			}
			if (num(a, "userId") != id(user)) {
				throw new Backend.Fail(300, "只能删除自己的回复");
			}
			store.delete(ANSWERS, num(a, "id"));
			JsonObject q = store.find(QUESTIONS, num(a, "questionId"));
			if (q != null) {
				q.addProperty("count", Math.max(0, num(q, "count") - 1));
			}
			store.table(MESSAGES).removeAll(store.where(MESSAGES, "answerId", String.valueOf(num(a, "id"))));
			return null;
		});

		// ---------------------------------------------------------------- new replies
		backend.route("Message/Lists", call -> {
			JsonObject user = call.needUser();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : Store.newestFirst(store.where(MESSAGES, "userId", String.valueOf(id(user))))) {
				if (m.get("read").getAsBoolean()) {
					continue;
				}
				JsonObject q = store.find(QUESTIONS, num(m, "questionId"));
				if (q == null) {
					continue;
				}
				JsonObject row = new JsonObject();
				row.addProperty("id", num(q, "id"));
				row.addProperty("pushId", num(m, "id"));
				row.addProperty("is_public", num(q, "is_public"));
				row.addProperty("content", text(q, "content"));
				row.addProperty("userId", num(m, "fromUserId"));
				row.addProperty("userName", text(m, "fromUserName"));
				row.addProperty("avatar", text(m, "fromAvatar"));
				row.addProperty("answercontent", text(m, "answercontent"));
				row.addProperty("createtime", text(m, "createtime"));
				rows.add(row);
			}
			return call.page(rows);
		});
		backend.route("Message/ReadNew", call -> {
			JsonObject user = call.needUser();
			JsonObject m = store.find(MESSAGES, call.num("id", 0));
			if (m == null || num(m, "userId") != id(user)) {
				throw new Backend.Fail(300, "消息不存在");
			}
			m.addProperty("read", true);
			return null;
		});
		backend.route("Message/Ignore", call -> {
			JsonObject user = call.needUser();
			int n = 0;
			for (JsonObject m : store.where(MESSAGES, "userId", String.valueOf(id(user)))) {
				if (!m.get("read").getAsBoolean()) {
					m.addProperty("read", true);
					n++;
				}
			}
			throw new Ok("已忽略" + n + "条新消息");
		});

		// ---------------------------------------------------------------- other posts
		backend.route("Snapshot/Add", call -> {
			JsonObject user = call.needUser();
			String content = call.str("content").trim();
			JsonArray pic = pics(call.str("pic"));
			if (content.isEmpty() && pic.size() == 0) {
				throw new Backend.Fail(300, "请输入内容");
			}
			JsonObject s = post(user, content, call, pic);
			s.addProperty("is_public", 1);
			s.addProperty("questionId", num(thread(store, s, "snapshot"), "id"));
			store.insert(SNAPSHOTS, s);
			return String.valueOf(num(s, "id"));
		});
		backend.route("TipOff/Add", call -> {
			JsonObject user = call.needUser();
			String content = call.str("content").trim();
			if (content.isEmpty()) {
				throw new Backend.Fail(300, "请输入吐槽内容");
			}
			JsonObject t = new JsonObject();
			t.addProperty("userId", id(user));
			t.addProperty("userName", text(user, "userName"));
			t.addProperty("avatar", avatarOf(user));
			t.addProperty("sex", sexOf(user));
			t.addProperty("mobile", text(user, "mobile"));
			t.addProperty("carNo", text(user, "carNo"));
			t.addProperty("content", content);
			t.addProperty("street", call.str("street"));
			t.addProperty("status", 1);
			t.add("pic", pics(call.str("pic")));
			t.addProperty("createtime", now());
			JsonObject q = post(user, content, call, t.getAsJsonArray("pic"));
			q.addProperty("is_public", 1);
			t.addProperty("questionId", num(thread(store, q, "tipoff"), "id"));
			store.insert(TIPOFFS, t);
			return String.valueOf(num(t, "id"));
		});

		// ---------------------------------------------------------------- hosts
		backend.route("Emcee/android_lists", call -> {
			JsonObject data = new JsonObject();
			JsonArray onAir = new JsonArray();
			JsonArray emcee = new JsonArray();
			JsonArray service = new JsonArray();
			int minute = minuteOfDay();
			for (JsonObject e : store.table(EMCEES)) {
				JsonObject row = new JsonObject();
				for (String f : new String[] { "id", "name", "head", "role", "note" }) {
					row.add(f, e.get(f));
				}
				if ("service".equals(text(e, "group"))) {
					service.add(row);
				} else {
					emcee.add(row);
					if (onAir(text(e, "start"), text(e, "end"), minute)) {
						onAir.add(row);
					}
				}
			}
			data.add("nowEmcee", onAir);
			data.add("emcee", emcee);
			data.add("service", service);
			return data;
		});

		// ---------------------------------------------------------------- car friends
		backend.route("Nearby/Index", call -> {
			JsonObject me = call.user();
			double[] at = position(call, store, me);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : store.table("users")) {
				double[] p = shownPosition(store, u);
				if (p == null || (me != null && id(u) == id(me)) || at == null) {
					continue;
				}
				double d = distance(at, p);
				if (d <= NEARBY_RANGE) {
					JsonObject f = carFriend(store, u);
					f.addProperty("distance", distanceText(d));
					f.addProperty("metres", d);
					rows.add(f);
				}
			}
			Collections.sort(rows, Comparator.comparingDouble(r -> r.get("metres").getAsDouble()));
			return call.page(rows);
		});
		backend.route("Nearby/Active", call -> {
			JsonObject me = call.user();
			double[] at = position(call, store, me);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : store.table("users")) {
				long last = lastActivity(store, id(u));
				if (last == 0 || (me != null && id(u) == id(me))) {
					continue;
				}
				JsonObject f = carFriend(store, u);
				double[] p = shownPosition(store, u);
				f.addProperty("distance", at == null || p == null ? "" : distanceText(distance(at, p)));
				f.addProperty("last", last);
				rows.add(f);
			}
			Collections.sort(rows, Comparator.comparingLong((JsonObject r) -> r.get("last").getAsLong()).reversed());
			return call.page(rows);
		});
		backend.route("Nearby/My", call -> {
			JsonObject me = call.needUser();
			double[] at = storedPosition(store, me);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject link : Store.newestFirst(store.where("friends", "userId", String.valueOf(id(me))))) {
				JsonObject u = store.find("users", num(link, "friendId"));
				if (u == null) {
					continue;
				}
				JsonObject f = carFriend(store, u);
				double[] p = shownPosition(store, u);
				f.addProperty("distance", at == null || p == null ? "" : distanceText(distance(at, p)));
				rows.add(f);
			}
			return call.page(rows);
		});
		backend.route("Questions/nearby", call -> {
			JsonObject me = call.user();
			double[] at = point(call);
			if (at == null) {
				throw new Backend.Fail(300, "位置不明");
			}
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : store.table("users")) {
				double[] p = shownPosition(store, u);
				if (p == null || (me != null && id(u) == id(me)) || distance(at, p) > MAP_RANGE) {
					continue;
				}
				JsonObject row = new JsonObject();
				row.addProperty("userId", id(u));
				row.addProperty("userName", text(u, "userName"));
				row.addProperty("sex", String.valueOf(sexOf(u)));
				row.addProperty("avatar", avatarOf(u));
				row.addProperty("series", text(u, "Brand_Series"));
				row.addProperty("lastLatitude", String.valueOf(p[0]));
				row.addProperty("lastLongitude", String.valueOf(p[1]));
				row.addProperty("time", ago(positionOf(store, id(u)).get("ts").getAsLong()));
				rows.add(row);
			}
			return rows;
		});
		// ---------------------------------------------------------------- circles
		backend.route("Circle/HotCircle", call -> {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject c : Store.newestFirst(store.table(CIRCLES))) {
				rows.add(circleItem(store, c));
			}
			Collections.sort(rows, Comparator.comparingInt((JsonObject r) -> Integer.parseInt(r.get("number").getAsString())).reversed());
			return call.page(rows);
		});
		backend.route("Circle/CircleLists", call -> {
			JsonObject me = call.needUser();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject m : Store.newestFirst(store.where(CIRCLE_MEMBERS, "userId", String.valueOf(id(me))))) {
				JsonObject c = store.find(CIRCLES, num(m, "circleId"));
				if (c != null) {
					rows.add(circleItem(store, c));
				}
			}
			return call.page(rows);
		});
		backend.route("Circle/Add", call -> {
			JsonObject me = call.needUser();
			String name = call.need("name", "名称不能为空");
			if (!store.where(CIRCLES, "name", name).isEmpty()) {
				throw new Backend.Fail(300, "圈子名称已存在");
			}
			JsonArray pic = pics(call.str("pic"));
			JsonObject c = new JsonObject();
			c.addProperty("name", name);
			c.addProperty("userId", id(me));
			c.addProperty("pic", pic.size() == 0 ? "" : pic.get(0).getAsJsonObject().get("pic_url").getAsString());
			c.addProperty("createtime", now());
			store.insert(CIRCLES, c);
			join(store, num(c, "id"), id(me));
			return String.valueOf(num(c, "id"));
		});
		backend.route("Circle/Join", call -> {
			JsonObject me = call.needUser();
			JsonObject c = circle(store, call);
			if (member(store, num(c, "id"), id(me)) != null) {
				throw new Backend.Fail(300, "你已经是圈子成员了");
			}
			join(store, num(c, "id"), id(me));
			throw new Ok("成功加入" + text(c, "name"));
		});
		backend.route("Circle/Cancel", call -> {
			JsonObject me = call.needUser();
			JsonObject c = circle(store, call);
			JsonObject m = member(store, num(c, "id"), id(me));
			if (m == null) {
				throw new Backend.Fail(300, "你不是该圈子的成员");
			}
			if (num(c, "userId") == id(me)) {
				throw new Backend.Fail(300, "圈主不能退出自己的圈子");
			}
			store.delete(CIRCLE_MEMBERS, num(m, "id"));
			throw new Ok("已退出" + text(c, "name"));
		});
		backend.route("Circle/CircleInfo", call -> {
			JsonObject c = circle(store, call);
			JsonObject owner = store.find("users", num(c, "userId"));
			List<JsonObject> members = membersOf(store, num(c, "id"));
			JsonObject info = new JsonObject();
			info.addProperty("id", String.valueOf(num(c, "id")));
			info.addProperty("circle_name", text(c, "name"));
			info.addProperty("circle_userName", owner == null ? "" : text(owner, "userName"));
			info.addProperty("circle_user_count", String.valueOf(members.size()));
			info.addProperty("circle_post_count",
					String.valueOf(store.where(CIRCLE_POSTS, "circleId", String.valueOf(num(c, "id"))).size()));
			info.addProperty("circle_pic", text(c, "pic"));
			JsonArray avatars = new JsonArray();
			for (JsonObject u : members) {
				JsonObject a = new JsonObject();
				a.addProperty("avatar", avatarOf(u));
				avatars.add(a);
			}
			info.add("user_lists", avatars);
			return info;
		});
		backend.route("Circle/User", call -> {
			JsonObject c = circle(store, call);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject u : membersOf(store, num(c, "id"))) {
				JsonObject f = new JsonObject();
				f.addProperty("id", id(u));
				f.addProperty("Brand_logo_name", avatarOf(u));
				f.addProperty("userName", text(u, "userName"));
				f.addProperty("sex", sexOf(u));
				f.addProperty("signature", text(u, "signature"));
				f.addProperty("cityCode", text(u, "cityCode"));
				rows.add(f);
			}
			return pageOf(call, rows, 15);
		});
		backend.route("Circle/DeleteUser", call -> {
			JsonObject me = call.needUser();
			JsonObject c = circle(store, call);
			if (num(c, "userId") != id(me)) {
				throw new Backend.Fail(300, "只有圈主可以移除成员");
			}
			int memberId = call.num("userId", 0);
			if (memberId == id(me)) {
				throw new Backend.Fail(300, "不能移除圈主");
			}
			JsonObject m = member(store, num(c, "id"), memberId);
			if (m == null) {
				throw new Backend.Fail(300, "该车友不在圈子中");
			}
			store.delete(CIRCLE_MEMBERS, num(m, "id"));
			JsonObject removed = new JsonObject();
			removed.addProperty("content", nameOf(store, memberId));
			removed.addProperty("createTime", now());
			return removed;
		});
		backend.route("Circle/PostLists", call -> {
			JsonObject c = circle(store, call);
			List<JsonObject> posts = Store.newestFirst(store.where(CIRCLE_POSTS, "circleId", String.valueOf(num(c, "id"))));
			JsonObject reply = new JsonObject();
			reply.addProperty("state", 200);
			reply.addProperty("msg", "");
			reply.add("data", Store.array(call.page(posts)));
			reply.addProperty("count", membersOf(store, num(c, "id")).size());
			return new Backend.Raw(Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8),
					"application/json; charset=utf-8");
		});
		backend.route("Circle/Post", call -> {
			JsonObject me = call.needUser();
			JsonObject c = circle(store, call);
			if (member(store, num(c, "id"), id(me)) == null) {
				throw new Backend.Fail(300, "请先加入圈子");
			}
			String content = call.str("content").trim();
			JsonArray pic = pics(call.str("pic"));
			if (content.isEmpty() && pic.size() == 0) {
				throw new Backend.Fail(300, "请输入内容");
			}
			JsonObject p = new JsonObject();
			p.addProperty("circleId", String.valueOf(num(c, "id")));
			p.addProperty("userId", String.valueOf(id(me)));
			p.addProperty("userName", text(me, "userName"));
			p.addProperty("Brand_logo_name", avatarOf(me));
			p.addProperty("content", content);
			p.add("pic", pic);
			p.addProperty("createtime", now());
			p.addProperty("cityCode", call.str("cityCode"));
			p.addProperty("praise", "0");
			p.addProperty("ts", System.currentTimeMillis());
			store.insert(CIRCLE_POSTS, p);
			return String.valueOf(num(p, "id"));
		});
		backend.route("Circle/DeletePost", call -> {
			JsonObject me = call.needUser();
			JsonObject p = store.find(CIRCLE_POSTS, call.num("id", 0));
			if (p == null) {
				throw new Backend.Fail(300, "内容不存在或已被删除");
			}
			if (num(p, "userId") != id(me)) {
				throw new Backend.Fail(300, "只能删除自己发的内容");
			}
			store.delete(CIRCLE_POSTS, num(p, "id"));
			return null;
		});
	}

	/** A success whose message the app shows: the envelope's msg, no data. */
	static class Ok extends Backend.Fail {
		Ok(String msg) {
			super(200, msg);
		}
	}

	// -------------------------------------------------------------------- rows

	/** A new Question-shaped post by the user (questions and snapshots). */
	private static JsonObject post(JsonObject user, String content, Call call, JsonArray pic) {
		JsonObject q = author(user);
		q.addProperty("content", content);
		q.addProperty("cityCode", call.str("cityCode").isEmpty() ? text(user, "cityCode") : call.str("cityCode"));
		q.addProperty("street", call.str("street"));
		q.add("pic", pic);
		return unanswered(q);
	}

	/** A new question's state: written now, open, not yet viewed, answered, praised or accepted. */
	static JsonObject unanswered(JsonObject q) {
		q.addProperty("createtime", now());
		q.addProperty("type", "1");
		q.addProperty("status", "1");
		q.addProperty("view", "0");
		q.addProperty("count", 0);
		q.addProperty("praise", 0);
		q.addProperty("accept", 0);
		q.addProperty("ts", System.currentTimeMillis());
		return q;
	}

	/**
	 * The question a snapshot or a "disclose" post is discussed under (answers go to it); kept on
	 * its board, out of the questions feed.
	 */
	private static JsonObject thread(Store store, JsonObject post, String board) {
		JsonObject q = post.deepCopy();
		q.remove("id");
		q.addProperty("board", board);
		return store.insert(QUESTIONS, q);
	}

	private static JsonObject answer(JsonObject user, JsonObject q, String content, Call call) {
		JsonObject a = author(user);
		a.addProperty("questionId", num(q, "id"));
		a.addProperty("content", content);
		a.addProperty("cityCode", call.str("street").isEmpty() ? call.str("cityCode") : call.str("street"));
		a.addProperty("createtime", now());
		a.addProperty("type", call.num("answer_type", 0));
		a.addProperty("toUserName", "");
		a.addProperty("ts", System.currentTimeMillis());
		return a;
	}

	/** The author fields the app shows beside a post or an answer. */
	private static JsonObject author(JsonObject user) {
		JsonObject row = new JsonObject();
		row.addProperty("userId", id(user));
		row.addProperty("userName", text(user, "userName"));
		row.addProperty("avatar", avatarOf(user));
		row.addProperty("Brand_logo_name", text(user, "Brand_logo_name"));
		row.addProperty("series", text(user, "Brand_Series"));
		row.addProperty("signature", text(user, "signature"));
		row.addProperty("level", text(user, "level"));
		row.addProperty("sex", sexOf(user));
		row.addProperty("role", 0);
		row.addProperty("authentic", 0);
		return row;
	}

	/** The question as the caller sees it: is_friend is whether the caller follows its author. */
	private static JsonObject viewed(Store store, Call call, JsonObject q) {
		JsonObject copy = q.deepCopy();
		JsonObject me = call.user();
		boolean friend = false;
		if (me != null) {
			for (JsonObject link : store.where("friends", "userId", String.valueOf(id(me)))) {
				friend |= num(link, "friendId") == num(q, "userId");
			}
		}
		copy.addProperty("is_friend", friend ? "1" : "0");
		return copy;
	}

	private static List<JsonObject> viewed(Store store, Call call, List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject q : rows) {
			out.add(viewed(store, call, q));
		}
		return out;
	}

	private static JsonObject existing(Store store, int id) throws Backend.Fail {
		JsonObject q = store.find(QUESTIONS, id);
		if (q == null) {
			throw new Backend.Fail(300, "帖子不存在或已被删除");
		}
		return q;
	}

	private static void removeQuestion(Store store, JsonObject q) {
		String id = String.valueOf(num(q, "id"));
		store.table(ANSWERS).removeAll(store.where(ANSWERS, "questionId", id));
		store.table(MESSAGES).removeAll(store.where(MESSAGES, "questionId", id));
		store.delete(QUESTIONS, num(q, "id"));
	}

	/** Answers of a question, newest first. */
	private static List<JsonObject> answersOf(Store store, int questionId) {
		return Store.newestFirst(store.where(ANSWERS, "questionId", String.valueOf(questionId)));
	}

	/** A new-reply message for user: who replied what to which question. */
	private static void notify(Store store, int userId, JsonObject q, JsonObject a, JsonObject from) {
		JsonObject m = new JsonObject();
		m.addProperty("userId", userId);
		m.addProperty("questionId", num(q, "id"));
		m.addProperty("answerId", a == null ? 0 : num(a, "id"));
		m.addProperty("fromUserId", id(from));
		m.addProperty("fromUserName", text(from, "userName"));
		m.addProperty("fromAvatar", avatarOf(from));
		m.addProperty("answercontent", text(a == null ? q : a, "content"));
		m.addProperty("createtime", now());
		m.addProperty("read", false);
		store.insert(MESSAGES, m);
	}

	/**
	 * Rows newest first, paged: page 1 from the top; a later page starts after "lastid" (the last
	 * row the app shows) when it gives one, else by page number.
	 */
	private static List<JsonObject> pageAfter(Call call, List<JsonObject> rows, int dflt) {
		int lastId = call.num("lastid", 0);
		if (call.num("page", 1) > 1 && lastId > 0) {
			int size = Math.max(1, call.num("pagesize", dflt));
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : rows) {
				if (num(r, "id") < lastId && out.size() < size) {
					out.add(r);
				}
			}
			return out;
		}
		return pageOf(call, rows, dflt);
	}

	/** Page of rows, with the app's page size when the call names none. */
	private static <T> List<T> pageOf(Call call, List<T> rows, int dflt) {
		int size = Math.max(1, call.num("pagesize", dflt));
		int from = (Math.max(1, call.num("page", 1)) - 1) * size;
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** The uploaded pictures of a post: entries with a pic_url, in the order of their index. */
	private static JsonArray pics(String json) throws Backend.Fail {
		JsonArray out = new JsonArray();
		if (json == null || json.trim().isEmpty()) {
			return out;
		}
		JsonElement parsed;
		try {
			parsed = JsonParser.parseString(json);
		} catch (RuntimeException e) {
			throw new Backend.Fail(300, "图片信息有误");
		}
		if (!parsed.isJsonArray()) {
			throw new Backend.Fail(300, "图片信息有误");
		}
		// the app uploads in parallel and sends each picture with its place in the form (index)
		List<JsonObject> given = new ArrayList<JsonObject>();
		for (JsonElement e : parsed.getAsJsonArray()) {
			if (e.isJsonObject() && !text(e.getAsJsonObject(), "pic_url").isEmpty()) {
				given.add(e.getAsJsonObject());
			}
		}
		given.sort((a, b) -> Integer.compare(num(a, "index"), num(b, "index")));
		for (JsonObject e : given) {
			JsonObject p = new JsonObject();
			p.addProperty("pic_url", text(e, "pic_url"));
			p.addProperty("index", out.size());
			out.add(p);
		}
		return out;
	}

	// -------------------------------------------------------------------- users and places

	static int num(JsonObject row, String field) {
		try {
			return row.has(field) && !row.get(field).isJsonNull() ? Integer.parseInt(row.get(field).getAsString().trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int sexOf(JsonObject user) {
		return num(user, "sex");
	}

	private static String avatarOf(JsonObject user) {
		String avatar = text(user, "avatar");
		return avatar.isEmpty() ? text(user, "userPic") : avatar;
	}

	/** A user's or a host's name. */
	private static String nameOf(Store store, int userId) {
		JsonObject u = store.find("users", userId);
		if (u == null) {
			u = store.find(EMCEES, userId);
			return u == null ? "" : text(u, "name");
		}
		return text(u, "userName");
	}

	private static JsonObject carFriend(Store store, JsonObject u) {
		JsonObject f = new JsonObject();
		f.addProperty("userId", id(u));
		f.addProperty("userName", text(u, "userName"));
		f.addProperty("avatar", avatarOf(u));
		f.addProperty("Brand_logo_name", text(u, "Brand_logo_name"));
		f.addProperty("sex", sexOf(u));
		f.addProperty("signature", text(u, "signature"));
		f.addProperty("series", text(u, "Brand_Series"));
		JsonObject p = positionOf(store, id(u));
		f.addProperty("time", p == null ? "" : ago(p.get("ts").getAsLong()));
		return f;
	}

	/** Latest of the user's questions, answers and circle posts (ms), 0 if none. */
	private static long lastActivity(Store store, int userId) {
		long last = 0;
		for (String table : new String[] { QUESTIONS, ANSWERS, CIRCLE_POSTS }) {
			for (JsonObject row : store.where(table, "userId", String.valueOf(userId))) {
				if (row.has("ts")) {
					last = Math.max(last, row.get("ts").getAsLong());
				}
			}
		}
		return last;
	}

	private static double[] point(Call call) {
		try {
			double lat = Double.parseDouble(call.str("latitude"));
			double lon = Double.parseDouble(call.str("longitude"));
			return lat == 0 && lon == 0 ? null : new double[] { lat, lon };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The caller's position from the call; a signed-in caller's is remembered for others to see. */
	private static double[] position(Call call, Store store, JsonObject me) {
		double[] at = point(call);
		if (at == null) {
			return me == null ? null : storedPosition(store, me);
		}
		if (me != null) {
			JsonObject p = positionOf(store, id(me));
			if (p == null) {
				p = new JsonObject();
				p.addProperty("userId", id(me));
				store.insert(POSITIONS, p);
			}
			p.addProperty("lat", at[0]);
			p.addProperty("lon", at[1]);
			p.addProperty("ts", System.currentTimeMillis());
		}
		return at;
	}

	private static JsonObject positionOf(Store store, int userId) {
		List<JsonObject> rows = store.where(POSITIONS, "userId", String.valueOf(userId));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static double[] storedPosition(Store store, JsonObject u) {
		JsonObject p = positionOf(store, id(u));
		return p == null ? null : new double[] { p.get("lat").getAsDouble(), p.get("lon").getAsDouble() };
	}

	/**
	 * A user's position as others may see it: none when unknown or when the user hid it
	 * (User/ModifyAddress sets is_public 2).
	 */
	private static double[] shownPosition(Store store, JsonObject u) {
		JsonObject p = positionOf(store, id(u));
		if (p == null || num(u, "is_public") == 2) {
			return null;
		}
		return storedPosition(store, u);
	}

	/** Great-circle distance in metres. */
	static double distance(double[] a, double[] b) {
		double r = 6371000;
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLon = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static String distanceText(double metres) {
		return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
	}

	static String ago(long ts) {
		long minutes = Math.max(0, (System.currentTimeMillis() - ts) / 60000);
		if (minutes < 1) {
			return "刚刚";
		}
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	private static int minuteOfDay() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** Whether the programme from start to end ("HH:mm", may pass midnight) runs at minute. */
	static boolean onAir(String start, String end, int minute) {
		if (start.isEmpty() || end.isEmpty()) {
			return false;
		}
		int s = Integer.parseInt(start.substring(0, 2)) * 60 + Integer.parseInt(start.substring(3, 5));
		int e = Integer.parseInt(end.substring(0, 2)) * 60 + Integer.parseInt(end.substring(3, 5));
		return s <= e ? minute >= s && minute < e : minute >= s || minute < e;
	}

	// -------------------------------------------------------------------- circles

	private static JsonObject circle(Store store, Call call) throws Backend.Fail {
		JsonObject c = store.find(CIRCLES, call.num("circleId", 0));
		if (c == null) {
			throw new Backend.Fail(300, "圈子不存在");
		}
		return c;
	}

	private static JsonObject member(Store store, int circleId, int userId) {
		for (JsonObject m : store.where(CIRCLE_MEMBERS, "circleId", String.valueOf(circleId))) {
			if (num(m, "userId") == userId) {
				return m;
			}
		}
		return null;
	}

	private static void join(Store store, int circleId, int userId) {
		JsonObject m = new JsonObject();
		m.addProperty("circleId", circleId);
		m.addProperty("userId", userId);
		m.addProperty("createtime", now());
		store.insert(CIRCLE_MEMBERS, m);
	}

	/** The members' user rows, newest member first. */
	private static List<JsonObject> membersOf(Store store, int circleId) {
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonObject m : Store.newestFirst(store.where(CIRCLE_MEMBERS, "circleId", String.valueOf(circleId)))) {
			JsonObject u = store.find("users", num(m, "userId"));
			if (u != null) {
				users.add(u);
			}
		}
		return users;
	}

	/** A circle as the lists show it (FaqCircleModel): name, member count, latest post. */
	private static JsonObject circleItem(Store store, JsonObject c) {
		JsonObject item = new JsonObject();
		item.addProperty("id", String.valueOf(num(c, "id")));
		item.addProperty("name", text(c, "name"));
		item.addProperty("number", String.valueOf(membersOf(store, num(c, "id")).size()));
		List<JsonObject> posts = Store.newestFirst(store.where(CIRCLE_POSTS, "circleId", String.valueOf(num(c, "id"))));
		item.addProperty("lastContent", posts.isEmpty() ? "" : text(posts.get(0), "content"));
		return item;
	}
}
