/*
 * Shows device pictures in a swipeable pager, lets the user mark pictures up to a limit, and hands
 * the updated lists back as the activity result. onCreate binds the views, then initBase reads the
 * picture list, the selection list, the start page and the limit from saved state or the launching
 * intent, and builds the pager. loadSmallBitmap takes a page's image view, shows a 240x400
 * thumbnail and records the view under its page index. For the current page, and again on each
 * page change, a new static PhotoViewAttacher is created and loadBitmap loads the full picture.
 * Matrix changes write a direction code into the custom ViewPager's static field, and every way
 * out goes through backWithResult.
 */
package com.telbefen.app.image;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.SparseArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ViewPager;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 本地图片浏览界面，可在浏览时选择图片
 * 
 */
public class MyDevicePicBrowser extends FragmentActivity {
	public static final String TAG = "MyDevicePicBrowser";
	/**
	 * Whether the top and bottom bars are visible; setMenu flips it on each tap on the picture.
	 */
	private boolean isShowMenu = true;
	/**
	 * Static and replaced each time a page becomes current; loadBitmap and its completion listener
	 * act on whatever attacher this field holds when they run, so it must be set before loadBitmap
	 * is called.
	 */
	public static PhotoViewAttacher mAttacher;
	/**
	 * 导航栏上的左右按钮
	 */
	private TextView btnBack;
	private Button btnSend;
	/**
	 * 导航栏上的中间
	 */
	private TextView txtIndex;
	private ViewPager mViewPager;
	private ImageViewPagerAdapter mAdapter;
	private View topView;
	private ImageButton imgbSelect;
	private View bottomView;
	/**
	 * Holds the same ImageInfo objects as imageInfoList that are marked selected; deselecting
	 * removes them by equality.
	 */
	private ArrayList<ImageInfo> imageInfoList;
	private ArrayList<ImageInfo> selectedList;
	private int position;
	private int picsCount;
	private int choosableCount;
	/**
	 * Cached copy of selectedList.size(), refreshed by setSendButton and used for the limit check
	 * against choosableCount.
	 */
	private int selectedCount;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions thumbOptions = ImageDisplayOptionFactory.getInstance(6);
	private DisplayImageOptions picOptions = ImageDisplayOptionFactory.getInstance(7);
	private ImageSize imgSize = new ImageSize(240, 400);
	/**
	 * Page index to image view, filled by loadSmallBitmap and emptied by destroyItem, so
	 * onPageSelected can reach an already built page.
	 */
	private SparseArray<ImageView> pageImages = new SparseArray<ImageView>();
	/**
	 * Screen extent along the horizontal axis, written by initDisplayWidth; MatrixChangeListener
	 * compares picture edges with it.
	 */
	public static int DISPLAY_WIDTH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browser_v);

		// Must run before initBase, which writes to txtIndex, btnSend, imgbSelect and the pager.
		bundView();

		initBase(savedInstanceState);
		initData();
		initListent();
	}

	private void bundView() {
		topView = findViewById(R.id.nav_container_rl);
		btnBack = (TextView) findViewById(R.id.nav_left_btn);
		txtIndex = (TextView) findViewById(R.id.nav_index);
		btnSend = (Button) findViewById(R.id.nav_right_btn);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		bottomView = findViewById(R.id.layout_bottom);
		imgbSelect = (ImageButton) findViewById(R.id.cover_ib);
	}

	private void initBase(Bundle savedInstanceState) {
		BaseApp.mApp.getAppManager().putActivity("MyDevicePicBrowser", this);
		imageInfoList = new ArrayList<ImageInfo>();
		// Saved state wins over intent extras, so a recreated activity keeps the selections made
		// so far.
		if (savedInstanceState != null) {
			imageInfoList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageInfoList");
			selectedList = (ArrayList<ImageInfo>) savedInstanceState.getSerializable("selectedList");
			position = savedInstanceState.getInt("position");
			choosableCount = savedInstanceState.getInt("choosableCount");
		} else {
			Bundle bd = getIntent().getExtras();
			if (null != bd) {
				imageInfoList = (ArrayList<ImageInfo>) bd.getSerializable("imageInfoList");
				selectedList = (ArrayList<ImageInfo>) bd.getSerializable("selectedList");
				position = bd.getInt("position");
				choosableCount = bd.getInt("choosableCount");
			}
		}
		// Both lists must have come from one of the bundles, since their sizes are read here, and
		// position must be a valid index for initPage.
		picsCount = imageInfoList.size();
		selectedCount = selectedList.size();
		initPage();
		setSendButton();
		initDisplayWidth(getResources().getConfiguration());
		mAdapter = new ImageViewPagerAdapter(getSupportFragmentManager());
		// Set before setAdapter so this activity is in place before the adapter creates any
		// PhotoFragment.
		PhotoFragment.mContent = this;
		mViewPager.setAdapter(mAdapter);
		// Only valid after setAdapter, because the pager needs the adapter's page count.
		mViewPager.setCurrentItem(position);
	}

	private void initData() {

	}

	/**
	 * 设置右上角的发送按钮文字
	 */
	private void setSendButton() {
		// Recounting here keeps selectedCount in step with the list after every toggle. Example: 2
		// selected with a limit of 9 gives the suffix "(2/9)"; with 0 selected the button is
		// disabled.
		selectedCount = selectedList.size();
		btnSend.setText("发送" + "(" + selectedCount + "/" + choosableCount + ")");
		if (selectedCount == 0) {//未选中图片时，不允许点击
			btnSend.setEnabled(false);
		} else {
			btnSend.setEnabled(true);
		}
	}

	/**
	 * 设置导航栏上的index 如2/8
	 */
	private void setIndexText() {
		// Evaluated left to right, so position + 1 is added as numbers before the text is joined;
		// position 0 of 8 shows "1/8".
		txtIndex.setText(position + 1 + "/" + picsCount);
	}

	/**
	 * Hides or shows both bars together; it is wired to view taps inside loadBitmap.
	 */
	public void setMenu() {
		if (isShowMenu) {
			topView.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			isShowMenu = false;
		} else {
			topView.setVisibility(View.VISIBLE);
			bottomView.setVisibility(View.VISIBLE);
			isShowMenu = true;
		}
	}

	private void initPage() {
		setIndexText();
		// A null drawable clears the mark left by the previous page.
		if (imageInfoList.get(position).isSelected()) {
			imgbSelect.setImageResource(R.drawable.select_src);
		} else {
			imgbSelect.setImageDrawable(null);
		}
	}

	private void initListent() {
		View.OnClickListener myListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.nav_left_btn:
					// Back returns RESULT_OK and send returns code 3, both with the same extras,
					// so the caller tells them apart only by the code.
					backWithResult(RESULT_OK);
					break;
				case R.id.nav_right_btn:
					backWithResult(3);
					break;

				case R.id.cover_ib:
					if (imageInfoList.get(position).isSelected()) {
						Log.d(TAG, "取消");
						imageInfoList.get(position).setSelected(false);
						imgbSelect.setImageDrawable(null);
						// remove(Object) drops the first list element equal to this ImageInfo.
						selectedList.remove(imageInfoList.get(position));
					} else {
						Log.d(TAG, "选中");
						// When the limit is reached the toast is shown and break skips
						// setSendButton, since nothing changed; the count in the toast equals
						// choosableCount here, and 0 is Toast.LENGTH_SHORT.
						if (selectedCount == choosableCount) {
							Toast.makeText(MyDevicePicBrowser.this, "最多只能选择" + selectedCount + "张照片", 0).show();
							break;
						} else {
							imageInfoList.get(position).setSelected(true);
							imgbSelect.setImageResource(R.drawable.select_src);
							selectedList.add(imageInfoList.get(position));
						}
					}
					setSendButton();
					break;

				default:
					break;
				}
			}
		};
		imgbSelect.setOnClickListener(myListener);
		btnBack.setOnClickListener(myListener);
		btnSend.setOnClickListener(myListener);
		mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.e(TAG, "----onPageSelected-----");
				// The parameter shadows the field, so the field is written through the outer-class
				// reference.
				MyDevicePicBrowser.this.position = position;
				initPage();
				// Only a page whose view is already in pageImages is loaded here; if its view
				// registers later, loadSmallBitmap sees it matches position and does the full load
				// itself.
				ImageView image = pageImages.get(position);
				if (image != null) {
					mAttacher = new PhotoViewAttacher(image);
					mAttacher.setPhotoViewRotation(imageInfoList.get(position).getOrientation());
					loadBitmap(imageInfoList.get(position), image);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.e(TAG, "----onPageScrollStateChanged-----");
			}

		});
	}

	/**
	 * 根据屏幕方向计算图片显示宽度
	 * @param config
	 */
	private void initDisplayWidth(Configuration config) {
		// Landscape takes ScreenUtil's height and portrait its width; any other orientation value
		// leaves DISPLAY_WIDTH as it was.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DISPLAY_WIDTH = ScreenUtil.getScreenHeight(this);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DISPLAY_WIDTH = ScreenUtil.getScreenWidth(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.e(TAG, "-------onConfigurationChanged----config:" + config);
		// This runs only for changes the activity handles itself; otherwise the activity is
		// recreated and initBase recomputes the width.
		initDisplayWidth(config);
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes the same keys initBase reads back; picsCount and selectedCount are recomputed
		// from the lists.
		outState.putInt("position", position);
		outState.putInt("choosableCount", choosableCount);
		outState.putSerializable("imageInfoList", imageInfoList);
		outState.putSerializable("selectedList", selectedList);
		super.onSaveInstanceState(outState);
	}

	class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

		public ImageViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Stores the page index in the ImageInfo so loadSmallBitmap can register the view
			// under it and compare it with the current page.
			imageInfoList.get(position).setPosition(position);
			return PhotoFragment.newInstance(imageInfoList.get(position));
		}

		@Override
		public int getCount() {
			return imageInfoList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the view of a destroyed page so onPageSelected does not attach to it.
			pageImages.remove(position);
			super.destroyItem(container, position, object);
		}

	}

	public void loadSmallBitmap(final ImageInfo imageInfo, final ImageView image) {
		// With an empty path nothing is loaded and the view is not registered, so that page never
		// gets the full-size load.
		if (!StringUtil.empty(imageInfo.getData())) {
			imageLoader.loadImage("file://" + imageInfo.getData(), imgSize, thumbOptions, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					image.setImageBitmap(loadedImage);
				}
			});
			// Only the current page gets the shared static attacher and the full-size load; other
			// pages keep just the 240x400 thumbnail until they are selected.
			pageImages.put(imageInfo.getPosition(), image);
			if (imageInfo.getPosition() == position) {
				mAttacher = new PhotoViewAttacher(image);
				mAttacher.setPhotoViewRotation(imageInfo.getOrientation());
				loadBitmap(imageInfo, image);
			}
		}
	}

	/**
	 * Expects mAttacher to already wrap imageView. displayImage loads the full picture with
	 * picOptions; on completion the attacher is updated for the new drawable, the rotation is
	 * applied again and a tap toggles the bars.
	 */
	public void loadBitmap(final ImageInfo imageInfo, ImageView imageView) {
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		imageLoader.displayImage("file://" + imageInfo.getData(), imageView, picOptions, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mAttacher.update();
				mAttacher.setPhotoViewRotation(imageInfo.getOrientation());
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						setMenu();
					}
				});
			}
		});
	}

	/**
	 * Maps the displayed picture's rectangle to a direction code. With DISPLAY_WIDTH 720: left 0,
	 * right 720 gives 2; left 0, right 1400 gives 1; left -680, right 720 gives -1; left -100,
	 * right 1000 gives 0.
	 */
	class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			if (rect.left >= 0 && rect.right <= DISPLAY_WIDTH) {
				ViewPager.scrollDirection = 2;
			} else if (rect.left >= 0) {
				ViewPager.scrollDirection = 1;
			} else if (rect.right <= DISPLAY_WIDTH) {
				ViewPager.scrollDirection = -1;
			} else {
				ViewPager.scrollDirection = 0;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed on ACTION_DOWN and leaves like the bar's back button, with
		// RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backWithResult(RESULT_OK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 将选中的图片信息、类型返回
	 * 
	 * @param result
	 */
	private void backWithResult(int result) {
		// Returns the full list, the selection and the limit, so the caller can restore its own
		// state from them; the name passed to exitActivity matches the one registered in initBase.
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putSerializable("imageInfoList", imageInfoList);
		bd.putSerializable("selectedList", selectedList);
		bd.putInt("choosableCount", choosableCount);
		intent.putExtras(bd);
		setResult(result, intent);
		Log.e(TAG, "return");
		BaseApp.exitActivity("MyDevicePicBrowser");
	}

}
