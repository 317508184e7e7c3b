package com.miroren.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's database: tables of JSON rows with numeric ids, the sessions, and uploaded media.
 * Seeded from stubs/server/seed.json with what the app never writes itself.
 */
public class Store {
	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, Integer> nextIds = new HashMap<String, Integer>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final Map<String, Call.Part> media = new HashMap<String, Call.Part>();
	/** The keys of the server's own pictures (named by the seed), which get.php serves plain. */
	final java.util.Set<String> pictures = new java.util.HashSet<String>();

	static Store seeded() {
		Store store = new Store();
		try {
			String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
			for (Map.Entry<String, JsonElement> table : JsonParser.parseString(seed).getAsJsonObject().entrySet()) {
				for (JsonElement row : table.getValue().getAsJsonArray()) {
					store.insert(table.getKey(), row.getAsJsonObject());
					store.notePictures(row.getAsJsonObject());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stubs/server/seed.json cannot be read", e);
		}
		return store;
	}

	/** Notes the picture keys that a seeded row names (pic, pics, icon, logo, head; or their pic_url). */
	private void notePictures(JsonObject row) {
		for (String field : new String[] {"pic", "pics", "icon", "logo", "head"}) {
			JsonArray keys = new JsonArray();
			if (row.has(field) && row.get(field).isJsonArray()) {
				keys = row.getAsJsonArray(field);
			} else if (row.has(field)) {
				keys.add(row.get(field));
			}
			for (JsonElement key : keys) {
				key = key.isJsonObject() ? key.getAsJsonObject().get("pic_url") : key;
				if (key != null && key.isJsonPrimitive() && !key.getAsString().isEmpty()) {
					pictures.add(key.getAsString());
				}
			}
		}
	}

	/** The rows of a table, oldest first (the live list: changes stay). */
	public List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds a row, giving it the next id when it has none; returns it. */
	public JsonObject insert(String table, JsonObject row) {
		int next = nextIds.containsKey(table) ? nextIds.get(table) : 1;
		if (!row.has("id")) {
			row.addProperty("id", next);
		}
		nextIds.put(table, Math.max(next, row.get("id").getAsInt() + 1));
		table(table).add(row);
		return row;
	}

	public JsonObject find(String table, int id) {
		for (JsonObject row : table(table)) {
			if (row.get("id").getAsInt() == id) {
				return row;
			}
		}
		return null;
	}

	/** Rows whose field equals the value (compared as text). */
	public List<JsonObject> where(String table, String field, String value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value)) {
				rows.add(row);
			}
		}
		return rows;
	}

	public boolean delete(String table, int id) {
		return table(table).remove(find(table, id));
	}

	/** Opens a session for the user; returns its token. */
	String openSession(int userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, userId);
		return token;
	}

	JsonObject session(String token) {
		Integer userId = sessions.get(token);
		return userId == null ? null : find("users", userId);
	}

	/** Page {@code page} (from 1) of {@code size} rows. */
	public static <T> List<T> page(List<T> rows, int page, int size) {
		size = Math.max(1, size);
		int from = (Math.max(1, page) - 1) * size;
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}

	/** Newest first, as lists are shown. */
	public static List<JsonObject> newestFirst(List<JsonObject> rows) {
		List<JsonObject> copy = new ArrayList<JsonObject>(rows);
		java.util.Collections.reverse(copy);
		return copy;
	}

	public static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}

	/** A field of a row as text; "" when the row or the field is missing or null. */
	public static String text(JsonObject row, String field) {
		return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	/** A field of a row as a whole number; 0 when it is missing or not one. */
	public static int num(JsonObject row, String field) {
		try {
			return Integer.parseInt(text(row, field).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int id(JsonObject row) {
		return row.get("id").getAsInt();
	}

	/** A number as a form gives it; 0 when it is not one. */
	public static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The time new rows carry, to the minute. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	/** Great-circle distance between two points, in metres. */
	public static double metres(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
