package com.miroren.backend;

import com.google.gson.JsonObject;

/**
 * Uploads (upload.php, field "media") kept and served again by get.php?id=.
 */
class MediaRoutes {

	static void register(Backend backend) {
		final Store store = backend.store;
		backend.route("upload.php", call -> {
			Call.Part part = call.files.get("media");
			if (part == null || part.bytes.length == 0) {
				throw new Backend.Fail(300, "上传失败");
			}
			String id = "m" + (store.media.size() + 1);
			store.media.put(id, part);
			JsonObject data = new JsonObject();
			data.addProperty("pic_url", id);
			return data;
		});
		backend.route("get.php", call -> {
			Call.Part part = store.media.get(call.str("id"));
			if (part == null) {
				throw new Backend.Fail(404, "not found");
			}
			return new Backend.Raw(part.bytes, part.type);
		});
	}
}
