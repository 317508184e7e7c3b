/*
 * Shows the device's photo albums as a grid and acts as the first step of a two-screen image
 * picker. The album list is queried from MediaStore on a pooled background thread and appended
 * into coverInfoList, which is the same list object the adapter wraps. When the query finishes,
 * the worker posts LOAD_OVER to mHandler so the grid is refreshed on the main thread. Tapping an
 * album opens MyDevicePicActivity with that album and the allowed count. Selections returned from
 * it are collected in selectedList and sent back to this screen's caller on RESULT_OK.
 */
package com.telbefen.app.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.LocalImageAdapter;
import com.fm1031.app.model.CoverInfo;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zm.telbefen.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class MyDevicePhotoActivity extends MyActivity {
	public static final String TAG = "MyDevicePhotoActivity";
	private CoverListAdapter mAdapter;
	private static final String[] STORE_IMAGES = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID };
	private DisplayImageOptions picOptions;
	@ViewInject(click = "btnClick", id = R.id.nav_left_btn)
	TextView btnBack;
	@ViewInject(id = R.id.grid)
	GridView gridView;
	@ViewInject(id = R.id.ntv_loading_pb)
	ProgressBar prsBar;
	/**
	 * Message code the worker sends once the album query has filled coverInfoList.
	 */
	public static final int LOAD_OVER = 101;
	/**
	 * This starting value is always replaced in initBase, either from saved state or from the
	 * intent extra, which falls back to 0 when absent.
	 */
	private int choosableCount = LocalImageAdapter.MAX_IMGSIZE;
	private ArrayList<CoverInfo> coverInfoList = null;
	/**
	 * Stays null until the first picture-screen result arrives, and is then grown by each later
	 * result.
	 */
	private ArrayList<ImageInfo> selectedList = null;
	/**
	 * Runs the album query so MediaStore is never read on the main thread.
	 */
	private ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public MyDevicePhotoActivity() {
	}

	/**
	 * Request code for opening an album's picture screen; MyDevicePicActivity reuses it when it
	 * opens its own browser.
	 */
	public static final int REQUEST_PIC = 2;
	/**
	 * Result code that MyDevicePicActivity checks for in its browser's answer.
	 */
	public static final int RESULT_OK_SEND = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_albums_v);
		initBase(savedInstanceState);
		initListen();
	}

	@Override
	public void initUi() {
	}

	@Override
	public void initListener() {
	}

	/**
	 * The list is created first and may be replaced by the restored one before the adapter is
	 * built, so the adapter always wraps whichever list is current. A restored but empty or null
	 * list falls through to a new query. For example, a restore with 5 albums shows the grid at
	 * once with no spinner, while a restore with 0 albums queries again.
	 */
	private void initBase(Bundle savedInstanceState) {
		coverInfoList = new ArrayList<CoverInfo>();
		if (savedInstanceState != null) {
			prsBar.setVisibility(View.GONE);
			coverInfoList = (ArrayList<CoverInfo>) savedInstanceState.getSerializable("coverInfoList");
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			choosableCount = savedInstanceState.getInt("choosableCount");
		} else {
			choosableCount = getIntent().getIntExtra("choosableCount", 0);
		}
		Log.e(TAG, "choosableCount:" + choosableCount);
		mAdapter = new CoverListAdapter(this, R.layout.albums_item_v, coverInfoList);
		gridView.setAdapter(mAdapter);
		if (coverInfoList == null || coverInfoList.size() == 0) {
			prsBar.setVisibility(View.VISIBLE);
			initdata();
		}
	}

	/**
	 * The worker only appends to the list and then signals; the adapter learns about the new rows
	 * only when mHandler handles LOAD_OVER on the main thread.
	 */
	private void initdata() {
		myThreadPool.execute(new Thread() {
			@Override
			public void run() {
				super.run();
				Log.d(TAG, "---------run----------");
				coverInfoList.addAll(MediaStoreDao.queryCoverInfo(MyDevicePhotoActivity.this,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreDao.COVER_INFO, null, null, null));
				Log.d(TAG, "coverInfoList:" + String.valueOf(coverInfoList));
				mHandler.sendEmptyMessage(LOAD_OVER);
			}
		});
	}

	/**
	 * The Handler is created with the activity, on the main thread, so handleMessage can touch the
	 * progress bar and adapter.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OVER:
				prsBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Each tap forwards the tapped CoverInfo and the same choosableCount, so the picture screen
	 * enforces the same limit.
	 */
	private void initListen() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyDevicePhotoActivity.this, MyDevicePicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("coverInfo", (CoverInfo) parent.getAdapter().getItem(position));
				bundle.putInt("choosableCount", choosableCount);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_PIC);
			}
		});
	}

	@Override
	public void btnClick(View v) {
		if (v == btnBack) {
			BaseApp.exitActivity(MyDevicePhotoActivity.TAG);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("choosableCount", choosableCount);
		outState.putSerializable("coverInfoList", coverInfoList);
		outState.putSerializable("selectedList", selectedList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PIC && data != null) {
			if (selectedList == null) {
				selectedList = new ArrayList<ImageInfo>();
			}
			selectedList.addAll((ArrayList<ImageInfo>) data.getExtras().getSerializable("selectedList"));
			Log.e(TAG, "-----1---selectedList.size:" + selectedList.size());
			if (resultCode == RESULT_OK) {
				backWithResult();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns the accumulated list under "selectedList" with RESULT_OK, then closes through
	 * BaseApp by this screen's TAG.
	 */
	private void backWithResult() {
		Log.e(TAG, "-----2---selectedList.size:" + selectedList.size());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedList", selectedList);
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		BaseApp.exitActivity(MyDevicePhotoActivity.TAG);
	}

	/**
	 * Builds one grid cell per album, showing the album's image thumbnail, its name and its
	 * picture count.
	 */
	class CoverListAdapter extends ArrayAdapter<CoverInfo> {
		// 图片显示相关设置
		private int resourceId;
		ImageSize imgSize = new ImageSize(100, 100);

		public CoverListAdapter(Context context, int resource, List<CoverInfo> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}

		/**
		 * Cells are recycled through the ViewHolder stored in the view's tag. The placeholder is
		 * set before each load so that a reused cell does not keep showing the previous album's
		 * image.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder itemHolder;
			if (v == null) {
				v = getLayoutInflater().inflate(resourceId, null);
				itemHolder = new ViewHolder();
				v.setTag(itemHolder);
				itemHolder.imgCover = (ImageView) v.findViewById(R.id.cover_iv);
				itemHolder.txtCount = (TextView) v.findViewById(R.id.covercount_tv);
				itemHolder.txtName = (TextView) v.findViewById(R.id.covername_tv);
			} else {
				itemHolder = (ViewHolder) v.getTag();
			}
			itemHolder.imgCover.setImageResource(R.drawable.pic_loading_s);
			CoverInfo coverInfo = getItem(position);
			if (coverInfo != null) {
				ImageInfo imgInfo = coverInfo.getImageInfo();
				if (imgInfo != null) {
					if (!StringUtil.empty(imgInfo.getData())) {
						// These are static fields of the factory, so every caller shares them.
						// They are set here just before getInstance(6) is asked for options.
						ImageDisplayOptionFactory.decodingOptions.inPurgeable = true;
						ImageDisplayOptionFactory.decodingOptions.inInputShareable = true;
						ImageDisplayOptionFactory.decodingOptions.inSampleSize = 10;
						ImageDisplayOptionFactory.decodingOptions.outWidth = 120;
						ImageDisplayOptionFactory.decodingOptions.outHeight = 120;
						picOptions = ImageDisplayOptionFactory.getInstance(6);
						imageLoader.displayImage("file://" + imgInfo.getData(), itemHolder.imgCover, picOptions);
					}
					// Name and count are only filled when the album has image info; otherwise a
					// recycled cell keeps its old text.
					itemHolder.txtName.setText(coverInfo.getName());
					itemHolder.txtCount.setText(String.valueOf(coverInfo.getSize()) + "张");
				}
			}
			return v;
		}

		private class ViewHolder {
			ImageView imgCover;
			TextView txtName;
			TextView txtCount;
		}
	}
}
