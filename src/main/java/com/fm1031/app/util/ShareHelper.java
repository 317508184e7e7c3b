package com.fm1031.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fm1031.app.model.ShareModel;
import com.fm1031.app.widget.ToastFactory;

import java.io.File;

/**
 * Shares a link or a picture. The WeChat SDK of the original is a stand-in that is never
 * installed, so the share goes through the platform chooser (ACTION_SEND): title as subject,
 * shareStr (or content + url) as text, and for SHARE_IMG the local picture as stream.
 */
public class ShareHelper {

	public static final String TAG = "ShareHelper";

	public enum ShareType {
		/** a text with a link */
		SHARE_URL,
		/** a local picture (imgUrl is its file path) with a text */
		SHARE_IMG
	}

	public static void begin(Activity activity, ShareModel shareModel) {
		if (activity == null || shareModel == null) {
			return;
		}
		Log.i(TAG, "share " + shareModel);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, StringUtil.getRealStr(shareModel.title, ""));
		send.putExtra(Intent.EXTRA_TEXT, shareText(shareModel));
		// The type stays text/plain unless a picture URI is found below, so a missing picture
		// still shares the text.
		send.setType("text/plain");
		if (shareModel.type == ShareType.SHARE_IMG) {
			Uri img = imageUri(activity, shareModel.imgUrl);
			if (img != null) {
				send.putExtra(Intent.EXTRA_STREAM, img);
				send.setType("image/*");
				// Lets the receiving app read the content URI.
				send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
		String chooserTitle = StringUtil.getRealStr(shareModel.dialogTitle, "分享到");
		try {
			activity.startActivity(Intent.createChooser(send, chooserTitle));
		} catch (ActivityNotFoundException e) {
			ToastFactory.toast(activity, "没有可以分享的应用", "error");
		}
	}

	/** shareStr when set, else content followed by the url. */
	static String shareText(ShareModel shareModel) {
		// A blank or "null" shareStr falls back to content + url. Either part, if missing, becomes
		// "".
		if (!StringUtil.emptyAll(shareModel.shareStr)) {
			return shareModel.shareStr;
		}
		return StringUtil.getRealStr(shareModel.content, "") + StringUtil.getRealStr(shareModel.url, "");
	}

	/** A content URI other apps may read for the local picture, or null. */
	private static Uri imageUri(Activity activity, String path) {
		if (StringUtil.emptyAll(path) || !new File(path).exists()) {
			return null;
		}
		try {
			// insertImage adds the file to the media store, which gives a content URI other apps
			// can open. Each image share adds a new entry.
			String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
					new File(path).getName(), null);
			return uri == null ? null : Uri.parse(uri);
		} catch (Exception e) {
			Log.e(TAG, "picture not shareable: " + e);
			return null;
		}
	}
}
