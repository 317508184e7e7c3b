package com.miroren.backend;

import static com.miroren.backend.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The traffic police's accident server (Accident.ashx), with its own JSON shape: requests are a
 * JSON object with RequestType, replies {"Status":100,"Content":...[,"list":[...]]} (100 is
 * success). Pn=AccidentImage takes the four photos of a case (BH 101, 102, 201, 202, a multipart
 * file part) and answers with the BH it wants next, "302" once all four are in.
 * <p>
 * A case (table accident_cases) is opened by RequestLSH (its LSH, the acceptance number, is the
 * date and a serial), gets its photos, then its place (UploadArea, which answers the case's ID)
 * and the parties (UploadInfo, which files it: 未审核). The police audit it on their side
 * (Auditstatus 已审核, Audittime, Auditresult). HistoryList finds the filed cases of a phone
 * number (either party), newest first, a page (PageIndex from 1, PageSize) at a time; HistoryInfo
 * gives one case by its LSH.
 */
class AccidentRoutes {

	static final String CASES = "accident_cases";
	static final String[] PHOTOS = {"101", "102", "201", "202"};

	static void register(Backend backend) {
		final Store store = backend.store;
		backend.route("Accident.ashx", call -> {
			if ("AccidentImage".equals(call.str("Pn"))) {
				return photo(store, call);
			}
			JsonObject request = body(call);
			String type = text(request, "RequestType");
			if ("RequestLSH".equals(type)) {
				JsonObject c = new JsonObject();
				String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
				int serial = 1;
				for (JsonObject other : store.table(CASES)) {
					serial += text(other, "Title").startsWith(day) ? 1 : 0;
				}
				c.addProperty("Title", day + String.format(Locale.US, "%04d", serial));
				c.add("photos", new JsonObject());
				c.addProperty("filed", false);
				store.insert(CASES, c);
				return reply(100, text(c, "Title"), null);
			} else if ("UploadArea".equals(type)) {
				JsonObject c = byLsh(store, text(request, "Lsh"));
				if (c == null) {
					return reply(101, "流水号无效", null);
				}
				if (nextPhoto(c) != null) {
					return reply(101, "请先上传四张现场照片", null);
				}
				if (text(request, "Address").isEmpty()) {
					return reply(101, "请选择事故地点", null);
				}
				c.addProperty("Address", text(request, "Address"));
				c.addProperty("Mark", text(request, "Mark"));
				c.addProperty("DeviceToken", text(request, "DeviceToken"));
				return reply(100, String.valueOf(c.get("id").getAsInt()), null);
			} else if ("UploadInfo".equals(type)) {
				JsonObject c = store.find(CASES, number(text(request, "ID")));
				if (c == null || !c.has("Address")) {
					return reply(101, "事故信息不存在", null);
				}
				for (String[] f : new String[][] {{"Phone_A", "Phonea"}, {"Phone_B", "Phoneb"}, {"CarMine", "LPNa"},
						{"CarOther", "LPNb"}}) {
					if (text(request, f[0]).trim().isEmpty()) {
						return reply(101, "事故双方信息不完整", null);
					}
					c.addProperty(f[1], text(request, f[0]).trim());
				}
				c.addProperty("GPS_JD", text(request, "GPS_JD"));
				c.addProperty("GPS_WD", text(request, "GPS_WD"));
				c.addProperty("UpTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
				c.addProperty("Auditstatus", "未审核");
				c.addProperty("Audittime", "");
				c.addProperty("Auditresult", "");
				c.addProperty("filed", true);
				return reply(100, "", null);
			} else if ("HistoryList".equals(type)) {
				String phone = text(request, "Phone").trim();
				List<JsonObject> cases = new ArrayList<JsonObject>();
				for (JsonObject c : Store.newestFirst(store.table(CASES))) {
					if (c.get("filed").getAsBoolean() && !phone.isEmpty()
							&& (phone.equals(text(c, "Phonea")) || phone.equals(text(c, "Phoneb")))) {
						cases.add(c);
					}
				}
				// without a PageSize the whole history is one page
				int size = Store.num(request, "PageSize") > 0 ? Store.num(request, "PageSize") : cases.size();
				JsonArray list = new JsonArray();
				for (JsonObject c : Store.page(cases, Store.num(request, "PageIndex"), size)) {
					list.add(audit(c));
				}
				return reply(100, cases.isEmpty() ? "没有查到该手机号的事故记录" : "", list);
			} else if ("HistoryInfo".equals(type)) {
				JsonObject c = byLsh(store, text(request, "LSH"));
				if (c == null || !c.get("filed").getAsBoolean()) {
					return reply(101, null, null);
				}
				JsonObject r = new JsonObject();
				r.addProperty("Status", 100);
				r.add("Content", audit(c));
				return raw(r);
			}
			return reply(101, "未知的请求", null);
		});
	}

	/** One photo of a case: stored as media, answered with the next BH wanted or "302". */
	private static Backend.Raw photo(Store store, Call call) {
		JsonObject c = byLsh(store, call.str("LSH"));
		if (c == null) {
			return reply(101, "流水号无效", null);
		}
		String bh = call.str("BH");
		Call.Part file = call.files.isEmpty() ? null : call.files.values().iterator().next();
		if (java.util.Arrays.asList(PHOTOS).indexOf(bh) < 0) {
			return reply(101, "照片编号有误", null);
		}
		if (file == null || file.bytes.length == 0) {
			return reply(101, "照片上传失败，请重新拍摄", null);
		}
		String key = "m" + (store.media.size() + 1);
		store.media.put(key, file);
		c.getAsJsonObject("photos").addProperty(bh, key);
		String next = nextPhoto(c);
		return reply(100, next == null ? "302" : next, null);
	}

	private static String nextPhoto(JsonObject c) {
		for (String bh : PHOTOS) {
			if (!c.getAsJsonObject("photos").has(bh)) {
				return bh;
			}
		}
		return null;
	}

	/** The case as the app's AuditModel. */
	private static JsonObject audit(JsonObject c) {
		JsonObject a = new JsonObject();
		for (String f : new String[] {"Title", "Address", "UpTime", "Phonea", "Phoneb", "LPNa", "LPNb", "Auditstatus",
				"Audittime", "Auditresult"}) {
			a.addProperty(f, text(c, f));
		}
		return a;
	}

	private static JsonObject byLsh(Store store, String lsh) {
		List<JsonObject> same = store.where(CASES, "Title", lsh == null ? "" : lsh.trim());
		return same.isEmpty() ? null : same.get(0);
	}

	/**
	 * The request object. The app posts raw JSON with a Content-Type the form parser does not know,
	 * so Call holds the whole body as one field name; the query (Pn) is beside it.
	 */
	private static JsonObject body(Call call) throws Backend.Fail {
		for (Map.Entry<String, String> p : call.params.entrySet()) {
			String candidate = p.getValue().isEmpty() ? p.getKey() : p.getKey() + "=" + p.getValue();
			if (candidate.trim().startsWith("{")) {
				try {
					JsonElement parsed = JsonParser.parseString(candidate);
					if (parsed.isJsonObject()) {
						return parsed.getAsJsonObject();
					}
				} catch (RuntimeException e) {
					// not this one
				}
			}
		}
		return new JsonObject();
	}

	private static Backend.Raw reply(int status, String content, JsonArray list) {
		JsonObject r = new JsonObject();
		r.addProperty("Status", status);
		r.addProperty("Content", content);
		if (list != null) {
			r.add("list", list);
		}
		return raw(r);
	}

	private static Backend.Raw raw(JsonObject r) {
		return new Backend.Raw(Backend.GSON.toJson(r).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
