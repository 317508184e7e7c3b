package com.miroren.backend;

import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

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
			if (part.type.startsWith("audio/")) {
				// voice clips: the app reads the key itself as data (JsonHolder<String>)
				return id;
			}
			JsonObject data = new JsonObject();
			data.addProperty("pic_url", id);
			return data;
		});
		backend.route("get.php", call -> {
			String id = call.str("id");
			Call.Part part = store.media.get(id);
			if (part == null && id.endsWith("thumb") && store.media.containsKey(id.substring(0, id.length() - 5))) {
				return thumb(store.media.get(id.substring(0, id.length() - 5)));
			}
			if (part == null) {
				throw new Backend.Fail(404, "not found");
			}
			return new Backend.Raw(part.bytes, part.type);
		});
	}

	/** A picture's thumbnail ("<key>thumb"): at most 200 pixels a side, as JPEG. */
	private static Backend.Raw thumb(Call.Part part) throws Backend.Fail {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.bytes));
			if (image == null) {
				throw new Backend.Fail(404, "not a picture");
			}
			double scale = Math.min(1, 200.0 / Math.max(image.getWidth(), image.getHeight()));
			int w = Math.max(1, (int) (image.getWidth() * scale));
			int h = Math.max(1, (int) (image.getHeight() * scale));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, "jpg", out);
			return new Backend.Raw(out.toByteArray(), "image/jpeg");
		} catch (IOException e) {
			throw new Backend.Fail(404, "not a picture");
		}
	}
}
