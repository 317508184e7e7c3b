/*
 * Draws the activity's decor view into a screen-sized ARGB_8888 bitmap and writes it as a lossless
 * PNG into the snapshot folder, replacing any earlier capture of that name; errors are only logged
 * and nothing is returned.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot of the current screen, saved as FileUtil.FILE_MY_SNAPSHOT + "/telbefen__screen.png"
 * (the file the screens hand on to the picture editor).
 */
public class ScreenCapUtil {

	public static final String TAG = "ScreenCapUtil";

	public static final String SCREEN_FILE_NAME = "telbefen__screen.png";

	public static void GetandSaveCurrentImage(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth();
		int h = decor.getHeight();
		// Before layout the decor view has zero size, and createBitmap throws on a zero dimension.
		if (w <= 0 || h <= 0) {
			Log.e(TAG, "screen not laid out, nothing captured");
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File dir = new File(FileUtil.FILE_MY_SNAPSHOT);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, SCREEN_FILE_NAME);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			Log.i(TAG, "screen saved: " + file.getAbsolutePath());
		} catch (IOException e) {
			Log.e(TAG, "screen not saved: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
			// Recycled in finally so the full-screen bitmap's memory is freed whether or not the
			// write succeeded.
			bmp.recycle();
		}
	}
}
