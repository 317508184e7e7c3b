package com.miroren.backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Uploads (upload.php, field "media") kept and served again by get.php?id=; the server's own
 * pictures (the keys the seed names, and the default head) served as plain pictures.
 */
class MediaRoutes {

	/** The key of the server's default head picture, for users without one of their own. */
	static final String DEFAULT_HEAD = "head_default";

	static void register(Backend backend) {
		final Store store = backend.store;
		store.pictures.add(DEFAULT_HEAD);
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
			BufferedImage image = picture(part);
			data.addProperty("pic_width", image == null ? 0 : image.getWidth());
			data.addProperty("pic_height", image == null ? 0 : image.getHeight());
			return data;
		});
		backend.route("get.php", call -> {
			String id = call.str("id");
			Call.Part part = store.media.get(id);
			String key = id.endsWith("thumb") ? id.substring(0, id.length() - 5) : id;
			if (part == null && !key.equals(id) && store.media.containsKey(key)) {
				return thumb(store.media.get(key));
			}
			if (part == null && store.pictures.contains(key)) {
				return plain(key);
			}
			if (part == null) {
				throw new Backend.Fail(404, "not found");
			}
			return new Backend.Raw(part.bytes, part.type);
		});
	}

	/** A server picture without art of its own: one solid colour, after its key. */
	private static Backend.Raw plain(String key) throws Backend.Fail {
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((float) ((key.hashCode() & 0x7fffffff) * 0.618034 % 1), 0.45f, 0.85f));
		g.fillRect(0, 0, 240, 240);
		g.dispose();
		return encoded(image, "png", "image/png");
	}

	/** A picture written in the given format, as a reply. */
	private static Backend.Raw encoded(BufferedImage image, String format, String type) throws Backend.Fail {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new Backend.Fail(404, "not a picture");
		}
		return new Backend.Raw(out.toByteArray(), type);
	}

	/** The uploaded picture, or null when the upload is not one. */
	private static BufferedImage picture(Call.Part part) {
		try {
			return ImageIO.read(new ByteArrayInputStream(part.bytes));
		} catch (IOException e) {
			return null;
		}
	}

	/** A picture's thumbnail ("<key>thumb"): at most 200 pixels a side, as JPEG. */
	private static Backend.Raw thumb(Call.Part part) throws Backend.Fail {
		BufferedImage image = picture(part);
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
		return encoded(small, "jpg", "image/jpeg");
	}
}
