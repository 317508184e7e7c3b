/*
 * Shows the chosen pictures in a swipeable pager and lets the user delete the one on screen,
 * returning the shortened list as the result. initBase reads the list and start page from saved
 * state or the intent, sets SelPhotoFragment.mContent and builds the pager. loadBitmap decodes
 * pictures on a background task and keeps them in an LRU memory cache keyed by file path, sized to
 * an eighth of the app's memory class. destroyItem recycles and evicts a page's bitmap when it
 * still matches an index in the list.
 */
package com.telbefen.app.image;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.widget.ViewPager;
import com.miroren.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 已选图片浏览界面，可删除图片
 * 
 */
public class MyPicRemoveActivity extends FragmentActivity {
	public static final String TAG = "MyPicRemoveActivity";
	private boolean isShowMenu = true;//控制菜单显示或隐藏
	public static PhotoViewAttacher mAttacher;//图片控制类
	//导航栏后退按钮
	private TextView backBtn;
	//导航栏中间index
	private TextView txtIndex;
	//删除按钮
	private Button deleteBtn;
	//图片ViewPager
	private ViewPager mViewPager;
	//viewPager content适配器
	private ImageViewPagerAdapter mAdapter;
	//顶层菜单
	private View topView;
	//所有选中的图片信息类（包含路径，拍摄时角度等）
	private ArrayList<ImageInfo> selectedList;
	//当前显示图片
	private int position;
	//选中图片数目
	private int picsCount;
	public static int DISPLAY_WIDTH = 0;//手机屏幕宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser_remove_v);

		bundView();

		// bundView must run first, since initBase writes to txtIndex and the pager.
		initBase(savedInstanceState);
		initData();
		initListent();
	}

	private void bundView() {
		topView = findViewById(R.id.nav_container_rl);
		backBtn = (TextView) findViewById(R.id.nav_left_btn);
		txtIndex = (TextView) findViewById(R.id.nav_index);
		deleteBtn = (Button) findViewById(R.id.nav_right_btn);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	private void initBase(Bundle savedInstanceState) {
		BaseApp.mApp.getAppManager().putActivity("MyPicRemoveActivity", this);
		selectedList = new ArrayList<ImageInfo>();
		// Saved state wins over intent extras; the list must come from one of them, and position
		// must be a valid index.
		if (savedInstanceState != null) {
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			position = savedInstanceState.getInt("position");
		} else {
			Bundle bd = getIntent().getExtras();
			if (null != bd) {
				selectedList = (ArrayList<ImageInfo>) bd.getSerializable("selectedList");
				position = bd.getInt("position");
			}
		}
		// Recomputed after each deletion in the click handler, because setIndexText reads it.
		picsCount = selectedList.size();
		initPage();
		initDisplayWidth(getResources().getConfiguration());
		mAdapter = new ImageViewPagerAdapter(getSupportFragmentManager());
		// Set before setAdapter so this activity is in place before any SelPhotoFragment is
		// created.
		SelPhotoFragment.mContent = this;
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
	}

	private void initData() {

	}

	/**
	 * 设置导航栏上的index 如2/8
	 */
	private void setIndexText() {
		// position + 1 is added as numbers before joining, so position 0 of 8 shows "1/8".
		txtIndex.setText(position + 1 + "/" + picsCount);
	}

	/**
	 * 控制导航栏的显示和隐藏，在onclick事件中调用
	 */
	public void setMenu() {
		Log.e(TAG, "-----setMenu-------");
		if (isShowMenu) {
			topView.setVisibility(View.GONE);
			isShowMenu = false;
		} else {
			topView.setVisibility(View.VISIBLE);
			isShowMenu = true;
		}
	}

	/**
	 * 每切换一次页就执行一次本方法（已滑动）
	 */
	private void initPage() {
		setIndexText();
	}

	private void initListent() {
		View.OnClickListener myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.nav_left_btn:
					backWithResult(RESULT_OK);
					break;
				case R.id.nav_right_btn:
					// Example: 3 pictures at position 2, the last one, leaves 2 and steps back to
					// position 1; at position 1 of 3, position stays 1 and now shows what was
					// index 2.
					if (selectedList.size() > 1) {
						Log.e(TAG, "selectedList.size():" + selectedList.size());
						Log.e(TAG, "position:" + position);
						selectedList.remove(position);
						if (position == selectedList.size()) {
							position -= 1;
						}
						// With getItemPosition returning POSITION_NONE, this makes the pager
						// rebuild every page, so the deleted picture's page goes away.
						mAdapter.notifyDataSetChanged();
						picsCount = selectedList.size();
						setIndexText();
					} else {
						// Deleting the last remaining picture leaves at once with an empty list.
						selectedList.clear();
						backWithResult(RESULT_OK);
					}
					break;
				default:
					break;
				}
			}
		};
		backBtn.setOnClickListener(myListener);
		deleteBtn.setOnClickListener(myListener);
		mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.e(TAG, "----onPageSelected-----");
				// The parameter shadows the field, so it is written through the outer-class
				// reference.
				MyPicRemoveActivity.this.position = position;
				initPage();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	/**
	 * 初始化屏幕宽度
	 * @param config
	 */
	private void initDisplayWidth(Configuration config) {
		// Landscape uses the screen height, portrait the width; other orientation values leave it
		// unchanged.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DISPLAY_WIDTH = ScreenUtil.getScreenHeight(this);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DISPLAY_WIDTH = ScreenUtil.getScreenWidth(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.e(TAG, "-------onConfigurationChanged----config:" + config);
		initDisplayWidth(config);
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// picsCount is not saved because initBase recomputes it from the list.
		outState.putInt("position", position);
		outState.putSerializable("selectedList", selectedList);
		super.onSaveInstanceState(outState);
	}

	class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

		public ImageViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return SelPhotoFragment.newInstance(selectedList.get(position));
		}

		@Override
		public int getCount() {
			return selectedList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Reports every page as gone, so notifyDataSetChanged recreates all fragments from the
			// current list.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The size check matters after a deletion, when a page's index can lie past the end of
			// the shortened list; otherwise that path's cached bitmap is recycled and evicted.
			if (mMemoryCache != null && position < selectedList.size() && mMemoryCache.get(selectedList.get(position).getData()) != null) {
				mMemoryCache.get(selectedList.get(position).getData()).recycle();
				mMemoryCache.remove(selectedList.get(position).getData());
			}
			super.destroyItem(container, position, object);
		}

	}

	/**
	 * Keeps the first bitmap stored for a key and ignores later ones for the same key.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * mMemoryCache is created lazily in loadBitmap, so this and addBitmapToMemoryCache depend on
	 * loadBitmap having run first; an uncached key gives null.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	//使用LRU算法的内存缓存
	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Example: a memory class of 64 gives 1024 * 1024 * 64 / 8 = 8,388,608 bytes; sizeOf counts
	 * row bytes times height, so a 1080x1920 bitmap at 4 bytes per pixel takes 8,294,400 of them.
	 */
	public void loadBitmap(final ImageInfo imageInfo, ImageView imageView) {

		if (mMemoryCache == null) {
			// Get memory class of this device, exceeding this amount will throw an
			// OutOfMemory exception.
			final int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = 1024 * 1024 * memClass / 8;//单位是字节
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@SuppressLint("NewApi")
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		// The key is the picture's path text, the same value onPostExecute uses when caching.
		String imageKey = String.valueOf(imageInfo.getData());

		Bitmap bitmap = getBitmapFromMemCache(imageKey);

		// A cache hit is shown at once without starting a task; imageView must be a PhotoView for
		// either branch.
		if (bitmap != null) {
			((PhotoView) imageView).setImageBitmap(bitmap);
		} else {
			BitmapWorkerTask task = new BitmapWorkerTask((PhotoView) imageView);
			task.execute(imageInfo);
		}
	}

	/**
	 * 在后台解码图片，完成后显示并放入内存缓存
	 */
	class BitmapWorkerTask extends AsyncTask<ImageInfo, String, Bitmap> {
		/**
		 * Weak so a pending task does not keep a destroyed page's view alive; if the view was
		 * collected the result is neither shown nor cached.
		 */
		private final WeakReference imageViewReference;
		/**
		 * Saved in doInBackground so onPostExecute has the path for the cache key.
		 */
		private ImageInfo data = null;

		public BitmapWorkerTask(PhotoView imageView) {
			imageViewReference = new WeakReference<PhotoView>(imageView);

		}

		/**
		 * Runs off the UI thread; only the first argument is decoded.
		 */
		protected Bitmap doInBackground(ImageInfo... params) {
			data = params[0];
			Bitmap resBitmap = ImageUtils.getBrowseBitmap(data);
			return resBitmap;
		}

		/**
		 * Runs on the UI thread; a null result leaves the view empty and nothing is cached.
		 */
		protected void onPostExecute(Bitmap bitma) {
			if (imageViewReference != null && bitma != null) {
				final PhotoView imageView = (PhotoView) imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitma);
					addBitmapToMemoryCache(data.getData(), bitma);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed on ACTION_DOWN and returns RESULT_OK, like the bar's back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backWithResult(RESULT_OK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 将选中的图片信息返回
	 * 
	 * @param result
	 */
	private void backWithResult(int result) {
		// Both callers pass RESULT_OK, so the caller reads only the returned list, which may be
		// empty.
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putSerializable("selectedList", selectedList);
		intent.putExtras(bd);
		setResult(result, intent);
		Log.e(TAG, "return");
		BaseApp.exitActivity("MyPicRemoveActivity");
	}

}
