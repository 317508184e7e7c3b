/*
 * Loads the image whose path arrives in the "PATH" extra, shrinks it on a background thread, shows
 * it, lets the user turn it in quarter turns, and returns the result when the user confirms. The
 * loader thread sets mBitmap and theThumbnail, and a Handler passes the bitmap back to the thread
 * that started the load to show it. rotateImg and saveCurBitmap then use those same two fields.
 * The loader reads mImagePath, so doGetBundleData must have run before initData starts it.
 */
package com.telbefen.app.image;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.io.IOException;

public class ImageEdit extends MyActivity {
	public static final String TAG = "ImageEdit";
	public static final int CAMERA_CROP_DATA = 2501;

	@ViewInject(id = R.id.icv_img_iv)
	ImageView mImageIv;

	@ViewInject(click = "btnClick", id = R.id.icv_left_iv)
	ImageView mLeftRotateBtn;
	
	@ViewInject(click = "btnClick", id = R.id.icv_right_iv)
	ImageView mRightRotateBtn;
	@ViewInject(id = R.id.icv_progress)
	ProgressBar loadingPba;


	/**
	 * Working image shared by the loader, rotation and save steps; it stays null until loading
	 * succeeds, and each rotation replaces it with a new bitmap.
	 */
	private Bitmap mBitmap;
	private boolean isVisibile = true;
	private String mImagePath;
	/**
	 * Output path built by the loader as the temp image directory plus "cops_" plus the source
	 * file name, so a source named a.jpg is saved as cops_a.jpg there.
	 */
	private String theThumbnail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		
		mImagePath = getIntent().getStringExtra("PATH");
	}
	
	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("调整方向");
		
		// Runs asynchronously, so mBitmap and theThumbnail are not ready when initData returns.
		compressImageThread();
	}
	
	@Override
	protected void leftBtnClick(View v) {
		super.leftBtnClick(v);
		// No enter animation; the screen leaves with roll_down, as on the back key and after
		// saving.
		overridePendingTransition(0, R.anim.roll_down);
	}
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		
		saveCurBitmap();
	}

	@Override
	public void btnClick(View v) {
		if (v == mLeftRotateBtn) {
			// Negative degrees turn the picture a quarter turn counterclockwise, and 90 turns it
			// clockwise.
			rotateImg(-90);
		} else if (v == mRightRotateBtn) {
			rotateImg(90);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void compressImageThread() {
		// The Handler is bound to the looper of the thread calling compressImageThread. It reacts
		// only to what == 1 carrying a bitmap, swapping the progress bar for the image.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1 && msg.obj != null) {
					loadingPba.setVisibility(View.GONE);
					mImageIv.setImageBitmap((Bitmap) msg.obj);
					mImageIv.setVisibility(View.VISIBLE);
				}
			}

		};

		new Thread() {
			@Override
			public void run() {
				String largeFileName = FileUtil.getFileName(mImagePath);
				String savePath = ImageUtils.getTmpImgPath();
				File savedir = new File(savePath);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
				String thumbFileName = "cops_" + largeFileName;
				theThumbnail = savePath + thumbFileName;

				try {
					Log.e(TAG, "---------compress image------");
					// If decoding throws, mBitmap keeps its previous value (null on first load),
					// so no message is sent and the progress bar stays visible.
					mBitmap = ImageUtils.getSmallBitmap(mImagePath);
					Log.e(TAG, "-----------after compress is :" + theThumbnail);
				} catch (Exception e) {
					ToastFactory.toast(ImageEdit.this, "图片保存失败", "success");
					e.printStackTrace();
				}

				if (mBitmap != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = mBitmap;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void saveCurBitmap() {
		try {
			// Writes the current, possibly rotated, bitmap at quality 60 to the path chosen by the
			// loader.
			ImageUtils.saveImageToSD(ImageEdit.this, theThumbnail, mBitmap, 60);
			Log.e(TAG, "--------保存图片成功------");
			
			// The launching intent is reused as the result data, with the saved file's path under
			// "path".
			Intent it = getIntent();
			it.putExtra("path", theThumbnail);
			setResult(RESULT_OK, it);
			
			BaseApp.exitActivity(TAG);
			overridePendingTransition(0, R.anim.roll_down);
		} catch (IOException e) {
			ToastFactory.toast(ImageEdit.this, "图片保存失败", "success");
			Log.e(TAG, "-------压缩图片失败------");
		}
	}

	private void rotateImg(int degrees) {
		// the image may not be loaded yet
		if (mBitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();

		// createBitmap with this matrix makes a new bitmap with the sides swapped, so an 800x600
		// image becomes 600x800; the true flag asks for filtering.
		matrix.postRotate(degrees);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
				mBitmap.getHeight(), matrix, true);
		mImageIv.setImageBitmap(mBitmap);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean resume = true;

		// A back-key press closes the screen with the same exit animation and returns true; every
		// other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
			overridePendingTransition(0, R.anim.roll_down);
		} else {
			resume = super.onKeyDown(keyCode, event);
		}
		return resume;
	}
}
