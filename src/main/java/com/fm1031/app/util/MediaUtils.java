package com.fm1031.app.util;

import java.util.Locale;

/**
 * The kind of a media file from its extension: "photo", "audio", "video", or "" when unknown.
 * Screens accept only "photo" where a picture is picked.
 */
public class MediaUtils {

	public static String getContentType(String ext) {
		if (ext == null) {
			return "";
		}
		String e = ext.trim().toLowerCase(Locale.US);
		if (e.startsWith(".")) {
			e = e.substring(1);
		}
		if (e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif")
				|| e.equals("bmp") || e.equals("webp")) {
			return "photo";
		}
		if (e.equals("mp3") || e.equals("amr") || e.equals("aac") || e.equals("wav")
				|| e.equals("m4a") || e.equals("ogg")) {
			return "audio";
		}
		if (e.equals("mp4") || e.equals("3gp") || e.equals("avi") || e.equals("mkv")) {
			return "video";
		}
		return "";
	}
}
