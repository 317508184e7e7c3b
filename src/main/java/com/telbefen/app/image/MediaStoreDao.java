/*
 * Reads the device's image table through the ContentResolver. queryCoverInfo walks the rows once
 * and groups them by bucket id into CoverInfo entries, each holding the first image seen and a
 * count; queryImageInfo returns the rows as a flat list. Both share query, which turns a resolver
 * exception into a null cursor, and readImageInfo, which builds an ImageInfo from whatever id,
 * path and orientation the projection holds and rejects rows without a path. Either method returns
 * an empty list when nothing can be read, and both close their cursor.
 */
package com.telbefen.app.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fm1031.app.model.CoverInfo;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机相册（MediaStore.Images）：queryCoverInfo 把图片按相册(bucket)归并成 CoverInfo 列表，
 * queryImageInfo 列出一个相册里的图片。供 MyDevicePhotoActivity / MyDevicePicActivity 在工作线程里调用。
 */
public class MediaStoreDao {
	public static final String TAG = "MediaStoreDao";

	/** 相册查询的列：相册id、相册名、图片id、路径、方向 */
	public static final String[] COVER_INFO = { MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.ORIENTATION };

	/** 图片查询的列：图片id、路径、方向 */
	public static final String[] IMAGE_INFO = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.ORIENTATION };

	/**
	 * 查询图片并按相册归并，顺序为各相册第一次出现的顺序；每个相册的封面是它的第一张图片。没有指定排序时
	 * 按拍摄时间倒序，封面即最新的一张。
	 */
	public static List<CoverInfo> queryCoverInfo(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Keyed by bucket id, the linked map keeps buckets in the order their first image appears:
		// rows A1, B1, A2 give A (cover A1, size 2) followed by B (cover B1, size 1).
		LinkedHashMap<String, CoverInfo> covers = new LinkedHashMap<String, CoverInfo>();
		// Only an empty sort order is replaced; a caller's order decides which image becomes each
		// cover.
		if (StringUtil.empty(sortOrder)) {
			sortOrder = MediaStore.Images.Media.DATE_TAKEN + " desc";
		}
		Cursor cursor = query(context, uri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return new ArrayList<CoverInfo>();
		}
		try {
			// An index of -1 means the column is not in the projection, and the bucket id then
			// reads as null.
			int bucketIdIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int bucketNameIdx = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext()) {
				ImageInfo imageInfo = readImageInfo(cursor);
				if (imageInfo == null) {
					// Rows without a path are skipped and are not counted in any bucket's size.
					continue;
				}
				String bucketId = bucketIdIdx >= 0 ? cursor.getString(bucketIdIdx) : null;
				if (bucketId == null) {
					// Images without a bucket id are grouped together under the empty key.
					bucketId = "";
				}
				CoverInfo cover = covers.get(bucketId);
				if (cover == null) {
					String name = bucketNameIdx >= 0 ? cursor.getString(bucketNameIdx) : null;
					cover = new CoverInfo(bucketId, StringUtil.getRealStr(name, "其他"));
					cover.setImageInfo(imageInfo);
					covers.put(bucketId, cover);
				}
				// Counts every accepted row, including the first one.
				cover.setSize(cover.getSize() + 1);
			}
		} finally {
			cursor.close();
		}
		Log.d(TAG, "相册数:" + covers.size());
		// A new list of the values, in insertion order.
		return new ArrayList<CoverInfo>(covers.values());
	}

	/**
	 * 查询图片列表（如一个相册的图片），每行一条 ImageInfo，路径为空的行跳过。
	 */
	public static List<ImageInfo> queryImageInfo(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		Cursor cursor = query(context, uri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return images;
		}
		try {
			while (cursor.moveToNext()) {
				ImageInfo imageInfo = readImageInfo(cursor);
				if (imageInfo != null) {
					images.add(imageInfo);
				}
			}
		} finally {
			cursor.close();
		}
		Log.d(TAG, "图片数:" + images.size());
		return images;
	}

	private static Cursor query(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		try {
			return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		} catch (RuntimeException e) {
			// 没有读取权限或相册服务不可用时当作没有图片
			Log.e(TAG, "查询相册失败:" + e);
			// Callers turn this null into an empty list.
			return null;
		}
	}

	/** 当前行的图片：id、路径、方向；路径为空返回 null。 */
	private static ImageInfo readImageInfo(Cursor cursor) {
		int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String path = dataIdx >= 0 ? cursor.getString(dataIdx) : null;
		if (StringUtil.empty(path)) {
			return null;
		}
		ImageInfo imageInfo = new ImageInfo();
		// getColumnIndex returns -1 for a column outside the projection, so id and orientation are
		// then left as the new ImageInfo holds them.
		int idIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		if (idIdx >= 0) {
			imageInfo.setId(cursor.getInt(idIdx));
		}
		imageInfo.setData(path);
		int orientationIdx = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
		if (orientationIdx >= 0) {
			imageInfo.setOrientation(cursor.getInt(orientationIdx));
		}
		return imageInfo;
	}
}
