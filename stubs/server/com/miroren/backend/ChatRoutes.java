package com.miroren.backend;

import static com.miroren.backend.Store.id;
import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Messages: the chat host, chat history (stored by the chat server), read marks and deletes, the
 * message list of the messages tab, user cards for chat, system notices, recommendations and the
 * car-friend search.
 */
class ChatRoutes {

	static final int TYPE_CHAT = 1;
	static final int TYPE_SYSTEM = 2;
	static final int TYPE_NOTICE = 3;
	static final int TYPE_SUGGEST = 5;

	static void register(Backend backend) {
		final Store store = backend.store;

		backend.route("Chat/Host", call -> {
			JsonObject data = new JsonObject();
			data.addProperty("address", ChatServer.HOST);
			return data;
		});

		backend.route("Chat/ChatHistorySecure", call -> {
			JsonObject me = call.needUser();
			int myId = id(me);
			int other = call.num("chatUserId", 0);
			if (store.find("users", other) == null) {
				throw new Backend.Fail(300, "该车友不存在");
			}
			if (!call.str("code").equals(pairCode(text(me, "password"), other, myId))) {
				throw new Backend.Fail(300, "聊天记录校验失败");
			}
			int lastId = call.num("lastid", 0);
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject chat : Store.newestFirst(conversation(store, myId, other))) {
				if (lastId == 0 || chat.get("id").getAsInt() < lastId) {
					JsonObject row = new JsonObject();
					row.addProperty("id", chat.get("id").getAsInt());
					row.addProperty("content", text(chat, "content"));
					row.addProperty("userId", chat.get("userId").getAsInt());
					row.addProperty("createtime", chat.get("createtime").getAsLong());
					rows.add(row);
				}
			}
			int size = Math.max(1, call.num("pagesize", 20));
			// older pages follow the oldest message shown (lastid); without it, by page number
			return lastId != 0 ? new ArrayList<JsonObject>(rows.subList(0, Math.min(size, rows.size()))) : call.page(rows);
		});

		backend.route("Chat/Read", call -> {
			int myId = id(call.needUser());
			int other = call.num("chatUserId", 0);
			int count = 0;
			for (JsonObject chat : store.table("chats")) {
				if (num(chat, "userId") == other && num(chat, "chatUserId") == myId && num(chat, "read") == 0) {
					chat.addProperty("read", 1);
					count++;
				}
			}
			return String.valueOf(count);
		});

		backend.route("Chat/Delete", call -> {
			int myId = id(call.needUser());
			JsonObject chat = store.find("chats", call.num("id", 0));
			if (chat == null || (num(chat, "userId") != myId && num(chat, "chatUserId") != myId)) {
				throw new Backend.Fail(300, "消息不存在");
			}
			hide(chat, myId);
			return null;
		});

		backend.route("Chat/DeleteAll", call -> {
			int myId = id(call.needUser());
			int other = call.num("ChatUserId", 0);
			List<JsonObject> rows = conversation(store, myId, other);
			for (JsonObject chat : rows) {
				hide(chat, myId);
			}
			return String.valueOf(rows.size());
		});

		backend.route("Chat/ChatUserList", call -> {
			int myId = id(call.needUser());
			List<JsonObject> list = new ArrayList<JsonObject>();
			// one row per chat partner: last message, and the messages not yet handed to this user
			Map<Integer, List<JsonObject>> partners = new LinkedHashMap<Integer, List<JsonObject>>();
			for (JsonObject chat : store.table("chats")) {
				if (!hiddenFor(chat, myId) && (num(chat, "userId") == myId || num(chat, "chatUserId") == myId)) {
					int other = num(chat, "userId") == myId ? num(chat, "chatUserId") : num(chat, "userId");
					if (!partners.containsKey(other)) {
						partners.put(other, new ArrayList<JsonObject>());
					}
					partners.get(other).add(chat);
				}
			}
			for (Map.Entry<Integer, List<JsonObject>> partner : partners.entrySet()) {
				JsonObject user = store.find("users", partner.getKey());
				List<JsonObject> chats = partner.getValue();
				JsonObject last = chats.get(chats.size() - 1);
				int fresh = 0;
				for (JsonObject chat : chats) {
					if (num(chat, "chatUserId") == myId && num(chat, "delivered") == 0 && num(chat, "listed") == 0) {
						chat.addProperty("listed", 1);
						fresh++;
					}
				}
				list.add(msgRow(partner.getKey(), text(user, "userName"), text(last, "content"),
						fresh, TYPE_CHAT, head(user), last.get("createtime").getAsLong()));
			}
			JsonObject notice = latest(userNotices(store, myId));
			if (notice != null) {
				list.add(msgRow(num(notice, "id"), "系统通知", text(notice, "content"),
						unseen(store, myId, TYPE_SYSTEM, userNotices(store, myId)), TYPE_SYSTEM, "",
						seconds(text(notice, "createtime"))));
			}
			JsonObject announce = latest(store.table("announces"));
			if (announce != null) {
				list.add(msgRow(num(announce, "id"), "电台公告", text(announce, "title"),
						unseen(store, myId, TYPE_NOTICE, store.table("announces")), TYPE_NOTICE, "",
						seconds(text(announce, "createtime"))));
			}
			JsonObject suggest = latest(store.table("generalizes"));
			if (suggest != null) {
				list.add(msgRow(num(suggest, "id"), "精彩推荐", text(suggest, "title"),
						unseen(store, myId, TYPE_SUGGEST, store.table("generalizes")), TYPE_SUGGEST, "",
						seconds(text(suggest, "createtime"))));
			}
			return list;
		});

		backend.route("Chat/Number", call -> String.valueOf(store.table("users").size()));

		backend.route("User/InfoIM", call -> {
			JsonObject user = store.find("users", call.num("uid", 0));
			if (user == null) {
				throw new Backend.Fail(300, "该车友不存在");
			}
			JsonObject data = new JsonObject();
			data.addProperty("uid", id(user));
			data.addProperty("userName", text(user, "userName"));
			data.addProperty("userIcon", head(user));
			return data;
		});

		backend.route("User/AuthUser", call -> {
			JsonObject me = call.user();
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonObject user : Store.newestFirst(store.table("users"))) {
				if (me == null || id(user) != id(me)) {
					rows.add(friend(user));
				}
			}
			return page(rows, call.num("page", 1), call.num("numPerPage", 15));
		});

		backend.route("SystemNotice/Lists", call -> {
			int myId = id(call.needUser());
			List<JsonObject> rows = Store.newestFirst(userNotices(store, myId));
			seen(store, myId, TYPE_SYSTEM, rows);
			return call.page(rows);
		});

		backend.route("BusinessOrder/OrderStatus", call -> {
			JsonObject order = store.find("merchant_orders", call.num("id", 0));
			if (order == null) {
				throw new Backend.Fail(300, "订单不存在");
			}
			JsonObject data = new JsonObject();
			data.addProperty("status", num(order, "status"));
			return data;
		});

		backend.route("Generalize/Lists", call -> {
			JsonObject me = call.user();
			List<JsonObject> rows = Store.newestFirst(store.table("generalizes"));
			if (me != null) {
				seen(store, id(me), TYPE_SUGGEST, rows);
			}
			return page(rows, call.num("page", 1), call.num("numPerPage", 15));
		});

		backend.route("Generalize/detail", call -> {
			JsonObject row = store.find("generalizes", call.num("id", 0));
			if (row == null) {
				return html("<p>推荐不存在</p>");
			}
			return html("<h3>" + text(row, "title") + "</h3><p>" + text(row, "content") + "</p>");
		});
	}

	/** The pair code the app sends with chat history: AES(key = MD5(password), 9-digit small id + 9-digit big id). */
	static String pairCode(String passwordMd5, int a, int b) {
		return UserRoutes.encrypt(passwordMd5, String.format(Locale.ROOT, "%09d%09d", Math.min(a, b), Math.max(a, b)));
	}

	/** Messages between two users not deleted by the first, oldest first. */
	static List<JsonObject> conversation(Store store, int me, int other) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject chat : store.table("chats")) {
			boolean pair = (num(chat, "userId") == me && num(chat, "chatUserId") == other)
					|| (num(chat, "userId") == other && num(chat, "chatUserId") == me);
			if (pair && !hiddenFor(chat, me)) {
				rows.add(chat);
			}
		}
		return rows;
	}

	/** System notices of the user: his own, those to everyone (userId 0) and one per booking he made. */
	static List<JsonObject> userNotices(Store store, int me) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject notice : store.table("system_notices")) {
			if (num(notice, "userId") == 0 || num(notice, "userId") == me) {
				rows.add(notice);
			}
		}
		for (JsonObject order : store.table("merchant_orders")) {
			if (num(order, "userId") == me) {
				JsonObject merchant = store.find("merchants", num(order, "businessId"));
				JsonObject notice = new JsonObject();
				notice.addProperty("id", 100000 + num(order, "id"));
				notice.addProperty("type", 6);
				notice.addProperty("title", "预约成功");
				notice.addProperty("content", "您已成功预约" + text(merchant, "name"));
				notice.addProperty("createtime", text(order, "createTime"));
				notice.addProperty("card_no", text(order, "cardNo"));
				notice.addProperty("business_name", text(merchant, "name"));
				notice.addProperty("project", text(order, "content"));
				notice.addProperty("agreetime", text(order, "agreetime"));
				notice.addProperty("orderId", String.valueOf(num(order, "id")));
				rows.add(notice);
			}
		}
		rows.sort((x, y) -> Long.compare(seconds(text(x, "createtime")), seconds(text(y, "createtime"))));
		return rows;
	}

	static JsonObject msgRow(int id, String title, String content, int number, int type, String icon, long time) {
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		row.addProperty("title", title);
		row.addProperty("content", content);
		row.addProperty("number", number);
		row.addProperty("circleId", 0);
		row.addProperty("type", type);
		row.addProperty("Brand_logo_name", icon);
		row.addProperty("time", time);
		return row;
	}

	/** The newest row by time. */
	static JsonObject latest(List<JsonObject> rows) {
		JsonObject best = null;
		for (JsonObject row : rows) {
			if (best == null || seconds(text(row, "createtime")) >= seconds(text(best, "createtime"))) {
				best = row;
			}
		}
		return best;
	}

	/** How many of the rows (by id) came after what the user last saw of this kind. */
	static int unseen(Store store, int me, int type, List<JsonObject> rows) {
		int last = num(mark(store, me, type), "lastId");
		int count = 0;
		for (JsonObject row : rows) {
			if (num(row, "id") > last) {
				count++;
			}
		}
		return count;
	}

	/** The user has seen these rows (he opened their list). */
	static void seen(Store store, int me, int type, List<JsonObject> rows) {
		JsonObject mark = mark(store, me, type);
		int last = num(mark, "lastId");
		for (JsonObject row : rows) {
			last = Math.max(last, num(row, "id"));
		}
		mark.addProperty("lastId", last);
	}

	private static JsonObject mark(Store store, int me, int type) {
		for (JsonObject mark : store.where("msg_marks", "userId", String.valueOf(me))) {
			if (num(mark, "type") == type) {
				return mark;
			}
		}
		JsonObject mark = new JsonObject();
		mark.addProperty("userId", me);
		mark.addProperty("type", type);
		mark.addProperty("lastId", 0);
		return store.insert("msg_marks", mark);
	}

	static JsonObject friend(JsonObject user) {
		JsonObject row = new JsonObject();
		row.addProperty("userId", id(user));
		row.addProperty("userName", text(user, "userName"));
		row.addProperty("signature", text(user, "signature"));
		row.addProperty("avatar", head(user));
		row.addProperty("Brand_logo_name", head(user));
		row.addProperty("sex", num(user, "sex"));
		return row;
	}

	/**
	 * The user's head image key: his avatar, else what the user store shows as his head, else the
	 * server's default head (a new account has none of his own).
	 */
	static String head(JsonObject user) {
		String head = text(user, "avatar");
		head = head.isEmpty() ? text(user, "Brand_logo_name") : head;
		return head.isEmpty() ? MediaRoutes.DEFAULT_HEAD : head;
	}

	static <T> List<T> page(List<T> rows, int page, int size) {
		size = Math.max(1, size);
		int from = (Math.max(1, page) - 1) * size;
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	static void hide(JsonObject chat, int userId) {
		if (!chat.has("deletedBy")) {
			chat.add("deletedBy", new JsonArray());
		}
		if (!hiddenFor(chat, userId)) {
			chat.getAsJsonArray("deletedBy").add(userId);
		}
	}

	static boolean hiddenFor(JsonObject chat, int userId) {
		if (chat.has("deletedBy")) {
			for (JsonElement one : chat.getAsJsonArray("deletedBy")) {
				if (one.getAsInt() == userId) {
					return true;
				}
			}
		}
		return false;
	}

	static int num(JsonObject row, String field) {
		if (row == null || !row.has(field) || row.get(field).isJsonNull()) {
			return 0;
		}
		try {
			return row.get(field).getAsInt();
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Seconds since 1970 of a "yyyy-MM-dd HH:mm[:ss]" time, or of a number given in seconds. */
	static long seconds(String time) {
		if (time.matches("\\d+")) {
			return Long.parseLong(time);
		}
		for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				return new SimpleDateFormat(pattern, Locale.ROOT).parse(time).getTime() / 1000;
			} catch (ParseException e) {
				// next pattern
			}
		}
		return 0;
	}

	static Backend.Raw html(String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
		return new Backend.Raw(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}
}
