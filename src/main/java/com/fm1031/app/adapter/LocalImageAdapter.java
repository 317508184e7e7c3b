/*
 * Backs a grid of images picked from the device, each shown from its local file path, with an
 * ImageInfo placeholder kept as the last entry to act as an add button. Tapping that placeholder
 * starts the camera, the album picker or a dialog offering both, depending on checkType. Tapping a
 * real image strips the trailing placeholder from the shared list and opens MyPicRemoveActivity
 * for result, passing the list and the tapped position. Results return to the hosting Activity,
 * which the constructor requires the context to be. choosableCount is passed to the album picker;
 * it starts at the constructor's picCount and is recomputed by setChoosableCount.
 */
package com.fm1031.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.telbefen.app.image.MyDevicePhotoActivity;
import com.telbefen.app.image.MyPicRemoveActivity;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * 本地(手机存储卡)图片加载Adapter
 * */
public class LocalImageAdapter extends ArrayAdapter<ImageInfo> {
	public Uri photoUri;
	public static final String TAG = "LocalImageAdapter";
	/**
	 * Static, so every instance shares it, and each constructor overwrites it with its own
	 * picCount.
	 */
	public static int MAX_IMGSIZE;
	private int resourceId;
	private LinkedList<ImageInfo> imageList;
	public ImageInfo imageAdd;
	public String camerPath;
	private Activity mContext;
	private ViewHolder itemHolder;
	public static final int CAMERA_CHECK = 111;
	public static final int ALBUM_CHECK = 112;
	public static final int ALL_CHECK = 113;
	private int checkType = ALL_CHECK;
	/**
	 * Static; each camera launch overwrites it with the newly generated file name handed to
	 * CameraUtil.startCamera.
	 */
	public static String imgFileName = null;
	public static String imageTitle = null;
	public int choosableCount = 9;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions picOptions = ImageDisplayOptionFactory.getInstance(8);
	public static final int REQUEST_REMOVE = 4;

	public LocalImageAdapter(Context context, int resource,
			LinkedList<ImageInfo> objects, int picCount) {
		super(context, resource, objects);
		MAX_IMGSIZE = picCount;
		choosableCount = MAX_IMGSIZE;
		resourceId = resource;
		imageList = objects;
		imageAdd = new ImageInfo();
		// The cast throws ClassCastException unless the context is an Activity, which
		// startActivityForResult needs.
		mContext = (Activity) context;
		// Only an empty list gets the placeholder here; a non-empty list is used as given, so the
		// caller decides whether it ends with one.
		if (objects.size() == 0) {// 添加占位符
			objects.add(imageAdd);
		}
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(mContext).inflate(resourceId, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);

		final ImageInfo imageInfo = imageList.get(position);
		if (imageInfo != null && !StringUtil.empty(imageInfo.getData())) {
			imageLoader.displayImage("file://"+imageInfo.getData(), image, picOptions);
		}
		else{
			image.setImageResource(R.drawable.question_image_bg);
		}
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the last position, and only when its item has id 0, counts as the add
				// button; any other tap opens the image browser.
				if (position == imageList.size() - 1 && imageInfo.getId() == 0) {
					// 最后一个placehold
					switch (checkType) {
					case CAMERA_CHECK:
						startActionCamera();
						break;
					case ALBUM_CHECK:
						startImagePick();
						break;
					case ALL_CHECK:
						selectPicDilog();
						break;
					}
				} else {
					// 开始大图浏览
					if ((imageList.size() > 0)
							&& ((ImageInfo) imageList.getLast()).getId() == 0) {
						// Removing the placeholder from the adapter's own list keeps it out of the
						// serialized list, so the browser receives only real images; the adapter's
						// data stays one entry shorter until it is refilled.
						imageList.removeLast();
					}
					Intent intent = new Intent(mContext,
							MyPicRemoveActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("selectedList", imageList);
					intent.putExtras(bundle);
					mContext.startActivityForResult(intent, REQUEST_REMOVE);
				}
			}
		});
		return view;
	}

	static class ViewHolder {
		ImageView image;
	}

	/**
	 * 上传图片选择 拍照,选取图片
	 * */
	private void selectPicDilog() {
		CharSequence[] items = new CharSequence[] { "相机拍摄", "手机相册" };

		AlertDialog dialog = new AlertDialog.Builder(mContext)
		.setTitle("选取")
		.setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int item) {
						switch (item) {
						case 0: // 相机拍摄
							startActionCamera();
							break;
						case 1: // 手机相册
							startImagePick();
							break;
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * 从相册中选择图片
	 * */
	private void startImagePick() {
		Log.e(TAG, "choosableCount:"+choosableCount);
		Intent intent = new Intent(mContext, MyDevicePhotoActivity.class);
		intent.putExtra("choosableCount", choosableCount);
		mContext.startActivityForResult(intent, 0);
	}

	/**
	 * 调用照相机
	 * */
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		imgFileName = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb"+imgFileName);
		CameraUtil.startCamera((Activity)getContext(), imgFileName);
	}
	
	public void setChoosableCount(){
		// getCount() counts every entry, including a trailing placeholder when present: with
		// MAX_IMGSIZE 9 and four entries this yields 5.
		choosableCount = MAX_IMGSIZE - getCount();
	}
	
	public int getChoosableCount(){
		return choosableCount;
	}
}
