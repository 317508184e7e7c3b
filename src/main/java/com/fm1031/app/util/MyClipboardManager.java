/*
 * Puts the text on the system clipboard as a plain-text clip labelled "text", then shows a success
 * toast; without a context or clipboard service it does nothing.
 */
package com.fm1031.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.fm1031.app.widget.ToastFactory;

/**
 * Copies a text to the system clipboard and tells the user.
 */
public class MyClipboardManager {

	public static void copy(String content, Context context) {
		if (context == null) {
			return;
		}
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null) {
			return;
		}
		// Null content is copied as an empty clip.
		cm.setPrimaryClip(ClipData.newPlainText("text", content == null ? "" : content));
		ToastFactory.toast(context, "已复制到剪贴板", "success");
	}
}
