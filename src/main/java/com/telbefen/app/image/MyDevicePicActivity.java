/*
 * Shows the pictures of one album and lets the user pick up to a given number of them. It is the
 * second step after MyDevicePhotoActivity. The images are queried on a plain thread, filtered to
 * the album's bucket and sorted newest first. The worker then posts LOAD_OVER to mHandler, which
 * refreshes the grid and the send button. Tapping a selection mark toggles the picture in
 * selectedList. Tapping the picture opens MyDevicePicBrowser with both lists. Its result either
 * ends this screen, passing the data on, or replaces this screen's lists. The flags isLoaded and
 * isSkip decide what a recreated screen restores and whether it queries again.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.CoverInfo;
import com.fm1031.app.model.ImageInfo;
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

public class MyDevicePicActivity extends MyActivity {
	public static final String TAG = "MyDevicePicActivity";
	private ImageListAdapter mAdapter;
	private DisplayImageOptions picOptions;

	@ViewInject(id = R.id.nav_title_tv)
	TextView txtTitle;
	@ViewInject(click = "btnClick", id = R.id.nav_left_btn)
	TextView btnBack;
	@ViewInject(click = "btnClick", id = R.id.nav_right_btn)
	Button btnSend;
	@ViewInject(id = R.id.ntv_loading_pb)
	ProgressBar prsBar;
	@ViewInject(id = R.id.grid)
	GridView gridView;

	/**
	 * Posted both by the query worker and by onActivityResult after the browser returns, to redraw
	 * the grid and recount the button.
	 */
	public static final int LOAD_OVER = 101;
	/**
	 * Kept equal to selectedList.size() by setButtonText; the toggle handler also adjusts it by
	 * one just before calling that method.
	 */
	private int selectedCount = 0;
	private int choosableCount = 0;
	/**
	 * Set to true when the browser is opened. If the screen is recreated in that state, the lists
	 * keep their empty initial values and choosableCount stays 0 until onActivityResult copies in
	 * the browser's versions.
	 */
	private boolean isSkip = false;
	private boolean isRemoving = false;
	/**
	 * Becomes true when the query finishes or state is restored. It is saved so that a recreation
	 * made before the query finished discards the bundle and queries again.
	 */
	private boolean isLoaded = false;
	private CoverInfo coverInfo;
	private ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
	private ArrayList<ImageInfo> selectedList = new ArrayList<ImageInfo>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both stay null when no album is passed; in that case initdata never starts its thread.
	 */
	private String selection = null;
	private String[] selectionArgs = null;

	public MyDevicePicActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_pics_v);
		initBase(savedInstanceState);
	}
	
	@Override
	public void initUi() {
	}

	@Override
	public void initListener() {
	}
	

	/**
	 * A fresh start reads the album and the limit from the intent; a recreated one restores state
	 * instead, unless the query had not finished, in which case it starts fresh and queries again.
	 */
	private void initBase(Bundle savedInstanceState) {
		if (savedInstanceState != null && !savedInstanceState.getBoolean("isLoaded")) {
			savedInstanceState = null;
		}
		if (savedInstanceState != null) {
			initSavedInstance(savedInstanceState);
		} else {
			Log.e(TAG, "----bbbbbbb----");
			prsBar.setVisibility(View.VISIBLE);
			coverInfo = (CoverInfo) getIntent().getExtras().getSerializable("coverInfo");
			choosableCount = getIntent().getIntExtra("choosableCount", 0);
			if (coverInfo != null) {
				txtTitle.setText(coverInfo.getName());
				// bucket id is passed as a bound argument
				selection = MediaStore.Images.Media._ID + " in (select " + MediaStore.Images.Media._ID + " from images"
						+ " where " + MediaStore.Images.Media.BUCKET_ID + "=?)";
				// The album id becomes the only bound argument; for example, an album whose
				// getId() is 42 gives selectionArgs {"42"}.
				selectionArgs = new String[] { String.valueOf(coverInfo.getId()) };
			}
		}
		// Called before loading so that the button starts out as, for example, "发送(0/9)" and
		// disabled.
		setButtonText();
		mAdapter = new ImageListAdapter(this, R.layout.pics_item_v, imageInfoList);
		gridView.setAdapter(mAdapter);
		// Only the fresh path queries; a restored screen reuses its saved list.
		if (savedInstanceState == null) {
			initdata();
		}
		// Cleared so that a restored screen that is not showing the browser saves isSkip as false.
		isSkip = false;
	}

	/**
	 * Runs only when the saved bundle says the query had finished. The lists and the limit are
	 * taken back only if the browser was not open at save time.
	 */
	private void initSavedInstance(Bundle savedInstanceState) {
		Log.e(TAG, "----aaaaaaaaaa----");
		prsBar.setVisibility(View.GONE);
		isLoaded = true;
		isSkip = savedInstanceState.getBoolean("isSkip");
		if (!isSkip) {
			imageInfoList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageInfoList");
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			choosableCount = savedInstanceState.getInt("choosableCount");
		}
	}

	/**
	 * The thread is started only when an album was given; otherwise the spinner stays visible and
	 * the grid stays empty. "DATE_TAKEN desc" lists the newest photos first.
	 */
	private void initdata() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Log.d(TAG, "---------run----------");
				imageInfoList.addAll(MediaStoreDao.queryImageInfo(MyDevicePicActivity.this,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreDao.IMAGE_INFO, selection, selectionArgs,
						MediaStore.Images.Media.DATE_TAKEN + " desc"));
				Log.d(TAG, "imageInfoList:" + String.valueOf(imageInfoList));
				mHandler.sendEmptyMessage(LOAD_OVER);
			}
		};
		if (coverInfo != null) {
			t.start();
		}
	}

	/**
	 * Created on the main thread, so LOAD_OVER handling can update views. It also marks the data
	 * loaded so that a later save keeps the list.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OVER:
				isLoaded = true;
				prsBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				setButtonText();
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void btnClick(View v) {
		// Returns the current selection with RESULT_OK; MyDevicePhotoActivity appends it and,
		// because the code is RESULT_OK, forwards it to its own caller.
		if (v == btnSend) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedList", selectedList);
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			BaseApp.exitActivity(MyDevicePicActivity.TAG);
		} else if (v == btnBack) {
			// Closes without setting result data, so the caller's data null check skips this
			// return.
			BaseApp.exitActivity(MyDevicePicActivity.TAG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "requestCode:" + requestCode + "\n" + "resultCode:" + resultCode);
		if (requestCode == MyDevicePhotoActivity.REQUEST_PIC && data != null) {
			Log.e(TAG, "----------111");
			if (resultCode == MyDevicePhotoActivity.RESULT_OK_SEND) {
				Log.e(TAG, "----------222");
				this.setResult(RESULT_OK, data);
				BaseApp.exitActivity(MyDevicePicActivity.TAG);
			} else {
				Log.e(TAG, "----------333");
				selectedList = ((ArrayList<ImageInfo>) data.getExtras().getSerializable("selectedList"));
				choosableCount = data.getIntExtra("choosableCount", 0);
				if (imageInfoList != null) {
					imageInfoList.clear();
					imageInfoList.addAll((ArrayList<ImageInfo>) data.getExtras().getSerializable("imageInfoList"));
				}
				mHandler.sendEmptyMessage(LOAD_OVER);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "-------onSaveInstanceState-------");
		outState.putBoolean("isSkip", isSkip);
		outState.putBoolean("isLoaded", isLoaded);
		outState.putInt("choosableCount", choosableCount);
		outState.putSerializable("imageInfoList", imageInfoList);
		outState.putSerializable("selectedList", selectedList);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Recounts from the list rather than trusting selectedCount. For example, 3 picked out of 9
	 * shows "发送(3/9)" enabled, and 0 picked disables the button.
	 */
	public void setButtonText() {
		selectedCount = selectedList.size();
		btnSend.setText("发送(" + selectedCount + "/" + choosableCount + ")");
		if (selectedCount == 0) {
			btnSend.setEnabled(false);
		} else {
			btnSend.setEnabled(true);
		}
	}

	class ImageListAdapter extends ArrayAdapter<ImageInfo> {
		// 图片显示相关设置
		private int resourceId;
		ImageSize imgSize = new ImageSize(100, 100);

		public ImageListAdapter(Context context, int resource, List<ImageInfo> objects) {
			super(context, resource, objects);
			resourceId = resource;
		}

		/**
		 * Reads rows straight from imageInfoList, which is the same list the adapter was built on.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final ViewHolder itemHolder;
			if (v == null) {
				v = getLayoutInflater().inflate(resourceId, null);
				itemHolder = new ViewHolder();
				v.setTag(itemHolder);
				itemHolder.imgCover = (ImageView) v.findViewById(R.id.cover_iv);
				itemHolder.coverView = (Button) v.findViewById(R.id.cover_v);
				itemHolder.coverImgb = (ImageButton) v.findViewById(R.id.cover_ib);
			} else {
				itemHolder = (ViewHolder) v.getTag();
			}
			final ImageInfo imageInfo = imageInfoList.get(position);
			itemHolder.imgCover.setImageResource(R.drawable.pic_loading_s);
			if (imageInfo != null) {
				if (!StringUtil.empty(imageInfo.getData())) {
					ImageDisplayOptionFactory.decodingOptions.inPurgeable = true;
					ImageDisplayOptionFactory.decodingOptions.inInputShareable = true;
					ImageDisplayOptionFactory.decodingOptions.inSampleSize = 10;
					ImageDisplayOptionFactory.decodingOptions.outWidth = 120;
					ImageDisplayOptionFactory.decodingOptions.outHeight = 120;
					picOptions = ImageDisplayOptionFactory.getInstance(6);
					imageLoader.displayImage("file://" + imageInfo.getData(), itemHolder.imgCover, picOptions);
				}
				// The selected state is redrawn from the ImageInfo flag each time, because a
				// recycled cell may carry another picture's overlay. 0x66000000 is a partly
				// transparent black and 0x00000000 is fully transparent.
				if (imageInfo.isSelected()) {
					itemHolder.coverImgb.setImageResource(R.drawable.select_src);
					itemHolder.coverView.setBackgroundColor(0x66000000);
				} else {
					itemHolder.coverImgb.setImageDrawable(null);
					itemHolder.coverView.setBackgroundColor(0x00000000);
				}
				// isSkip is set before launching, so a save that happens while the browser is open
				// records it. The browser gets the tapped position, both lists and the limit under
				// REQUEST_PIC.
				itemHolder.coverView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.e(TAG, "-----click-----");
						Intent intent = new Intent(MyDevicePicActivity.this, MyDevicePicBrowser.class);
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putSerializable("imageInfoList", imageInfoList);
						bundle.putSerializable("selectedList", selectedList);
						bundle.putInt("choosableCount", choosableCount);
						intent.putExtras(bundle);
						isSkip = true;
						startActivityForResult(intent, MyDevicePhotoActivity.REQUEST_PIC);
					}
				});
				// Deselecting removes the item with List.remove(Object). Selecting is refused once
				// selectedCount equals choosableCount. For example, with a limit of 9 and 9
				// already picked, a tenth tap only shows "最多只能选择9张照片" and changes nothing.
				itemHolder.coverImgb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d(TAG, "------click---------");
						if (imageInfo.isSelected()) {
							Log.d(TAG, "取消");
							imageInfo.setSelected(false);// 状态变为可选
							itemHolder.coverImgb.setImageDrawable(null);
							itemHolder.coverView.setBackgroundColor(0x00000000);
							selectedList.remove(imageInfo);
							selectedCount--;
						} else {
							Log.d(TAG, "选中");
							if (selectedCount == choosableCount) {
								Toast.makeText(getContext(), "最多只能选择" + selectedCount + "张照片", Toast.LENGTH_SHORT).show();
								return;
							} else {
								imageInfo.setSelected(true);// 状态变为已选
								itemHolder.coverImgb.setImageResource(R.drawable.select_src);
								itemHolder.coverView.setBackgroundColor(0x66000000);
								selectedList.add(imageInfo);
								selectedCount++;
							}
						}
						// Recomputes selectedCount from selectedList.size() and refreshes the
						// button label and enabled state.
						setButtonText();
					}
				});
			}
			return v;
		}

		private class ViewHolder {
			ImageButton coverImgb;
			Button coverView;
			ImageView imgCover;
		}
	}
}
