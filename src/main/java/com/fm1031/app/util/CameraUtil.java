package com.fm1031.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fm1031.app.widget.ToastFactory;
import com.telbefen.app.image.ImageEdit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Taking a photo for the publish and profile screens: a new file path under the download
 * folder, the system camera writing the picture there (result to request code 1), and the
 * rotate-and-save screen ImageEdit (result to request code 2501, extra "path" = the saved copy).
 */
public class CameraUtil {
	public static final String TAG = "CameraUtil";

	/** Request code of the camera capture. */
	public static final int REQUEST_CAMERA = 1;

	/**
	 * Full path of a new photo file: FILE_MY_DOWN_IMG/camera_yyyyMMddHHmmss.jpg (the folder is
	 * made if missing).
	 */
	public static String getFileName() {
		File savedir = new File(FileUtil.FILE_MY_DOWN_IMG);
		if (!savedir.exists()) {
			savedir.mkdirs();
		}
		// Names differ only by the second they are made in.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return FileUtil.FILE_MY_DOWN_IMG + "camera_" + timeStamp + ".jpg";
	}

	/**
	 * Opens the system camera to take one picture into path; the activity gets request code 1.
	 */
	public static void startCamera(Activity activity, String path) {
		if (activity == null) {
			return;
		}
		if (StringUtil.empty(path)) {
			ToastFactory.toast(activity, "无法保存照片，请检查SD卡是否挂载", "info");
			return;
		}
		File out = new File(path);
		File dir = out.getParentFile();
		// Made here as well, in case path did not come from getFileName.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		Log.e(TAG, "照片文件：" + path);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full picture to path and the result Intent may
		// carry no image, so the caller reads the file at path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			ToastFactory.toast(activity, "无法启动相机", "error");
		}
	}

	/** The chat screen's camera: the same capture into path, request code 1. */
	public static void startTentCamera(Activity activity, String path) {
		startCamera(activity, path);
	}

	/**
	 * Opens ImageEdit on the picture at path so the user can turn it before it is used; the
	 * activity gets request code 2501 with the saved copy's path in extra "path". Does nothing
	 * when there is no picture at path.
	 */
	public static void startEditImg(Activity activity, String path) {
		if (activity == null) {
			return;
		}
		if (StringUtil.empty(path) || !new File(path).exists()) {
			// No picture there (the camera was left without taking one): nothing to edit.
			Log.e(TAG, "----no picture to edit----" + path);
			return;
		}
		Intent intent = new Intent(activity, ImageEdit.class);
		intent.putExtra("PATH", path);
		activity.startActivityForResult(intent, ImageEdit.CAMERA_CROP_DATA);
	}
}
