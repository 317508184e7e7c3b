package com.fm1031.app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files of the app: the scratch folder for photos being edited and uploaded, the folder
 * of saved pictures, picked-image paths from URIs, scaled/compressed copies for upload and
 * bitmaps sized for the screen.
 */
public class ImageUtils {

	public static final String TAG = "ImageUtils";

	/** Longest side of the bitmaps shown in the editor and the picture browser. */
	private static final int BROWSE_MAX_SIDE = 1280;

	/** Scratch folder (with trailing "/") of photos being taken, cropped and uploaded. */
	public static String getTmpImgPath() {
		return FileUtil.FILE_ROOT + "/tmp/";
	}

	/** Folder (with trailing "/") where pictures the user saves go. */
	public static String getSaveImgPath() {
		File dir = new File(FileUtil.FILE_MY_DOWN_IMG);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return FileUtil.FILE_MY_DOWN_IMG;
	}

	/** Folder (with trailing "/") of the accident report photos. */
	public static String getAccidentCameraPath() {
		return FileUtil.FILE_ROOT + "/accident/camera/";
	}

	/** Empties the scratch folder. */
	public static void cleanTmpImage() {
		deleteContents(new File(getTmpImgPath()));
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteContents(f);
			}
			f.delete();
		}
	}

	/** The file path of a file:// URI (what some galleries return), or null for any other URI. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		return uri.getPath();
	}

	/** The file path behind a media content URI (its _data column), or "" when unknown. */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return "";
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					String path = cursor.getString(index);
					return path == null ? "" : path;
				}
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "no path for " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/** Writes a scaled JPEG copy of src to dst: longest side at most maxSide px, given quality. */
	public static void createImageThumbnail(Context context, String src, String dst, int maxSide,
			int quality) throws IOException {
		createImageThumbnail(context, src, dst, maxSide, quality, 0);
	}

	/** Like the above, turned by orientation degrees (the photo's EXIF rotation). */
	public static void createImageThumbnail(Context context, String src, String dst, int maxSide,
			int quality, int orientation) throws IOException {
		Bitmap bitmap = decodeScaled(src, maxSide);
		if (bitmap == null) {
			throw new IOException("cannot decode " + src);
		}
		bitmap = fitAndRotate(bitmap, maxSide, orientation);
		saveImageToSD(context, dst, bitmap, quality);
		bitmap.recycle();
	}

	/** Saves the bitmap as a JPEG file (folders made as needed). */
	public static void saveImageToSD(Context context, String path, Bitmap bitmap, int quality)
			throws IOException {
		if (bitmap == null || path == null) {
			throw new IOException("nothing to save");
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("cannot write " + path);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/** Makes a saved picture appear in the phone's gallery. */
	public static void addImageGallery(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		BaseApp.mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** The watermark scaled by scale. */
	public static Bitmap scaleWatermark(Bitmap watermark, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(watermark, 0, 0, watermark.getWidth(), watermark.getHeight(), matrix,
				true);
	}

	/** The picture at path, decoded at a size fit for the screen (null when unreadable). */
	public static Bitmap getSmallBitmap(String path) {
		Bitmap bitmap = decodeScaled(path, BROWSE_MAX_SIDE);
		return bitmap == null ? null : fitAndRotate(bitmap, BROWSE_MAX_SIDE, 0);
	}

	/** A local gallery picture sized for browsing and turned upright. */
	public static Bitmap getBrowseBitmap(ImageInfo info) {
		if (info == null) {
			return null;
		}
		Bitmap bitmap = decodeScaled(info.getData(), BROWSE_MAX_SIDE);
		return bitmap == null ? null : fitAndRotate(bitmap, BROWSE_MAX_SIDE, info.getOrientation());
	}

	/** Takes the bitmap out of the ImageView and frees it. */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** Decodes with a power-of-two sample size so that the longest side is near maxSide. */
	private static Bitmap decodeScaled(String path, int maxSide) {
		if (StringUtil.emptyAll(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longest = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longest / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** Scales down to maxSide (never up) and rotates; the source is recycled when replaced. */
	private static Bitmap fitAndRotate(Bitmap src, int maxSide, int degrees) {
		int w = src.getWidth();
		int h = src.getHeight();
		int longest = Math.max(w, h);
		float scale = longest > maxSide ? (float) maxSide / longest : 1f;
		if (scale == 1f && degrees % 360 == 0) {
			return src;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if (degrees % 360 != 0) {
			matrix.postRotate(degrees);
		}
		Bitmap out = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
		if (out != src) {
			src.recycle();
		}
		return out;
	}
}
