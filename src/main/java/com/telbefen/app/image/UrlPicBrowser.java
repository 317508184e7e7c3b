/*
 * Full-screen pager for a list of ImageInfoModel items loaded from remote URLs, with buttons to
 * rotate the current image and download it. The list and start position come from saved state or
 * intent extras, and the adapter creates one PicFragment per page. loadSmallBitmap loads a page's
 * thumbnail and registers its ImageView. For the current page it also creates the shared static
 * attacher and loads the full image through loadBitmap. Selecting a page moves that attacher to
 * the new page's view, and MatrixChangeListener publishes ViewPager.scrollDirection from the image
 * edges.
 */
package com.telbefen.app.image;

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
import android.widget.ImageView;

import com.telbefen.app.view.vi.CirclePageIndicator;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.DepthPageTransformer;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.widget.ProgressWheel;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.widget.ViewPager;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

public class UrlPicBrowser extends FragmentActivity {
	/**
	 * Shared by all pages: the page created or selected last holds it, and rotation, loadBitmap
	 * and both load listeners act on it.
	 */
	public static PhotoViewAttacher mAttacher;
	/**
	 * Maps a page index to that page's ImageView; filled in loadSmallBitmap and cleared in
	 * destroyItem, so onPageSelected only attaches to a live view.
	 */
	private SparseArray<ImageView> pageImages = new SparseArray<ImageView>();
	private Button saveButton, rotateButton;

	public static final String TAG = "UrlPicBrowser";

	/**
	 * Width in pixels used by MatrixChangeListener for the right-edge test; stays 0 until
	 * initDisplayWidth runs.
	 */
	public static int DISPLAY_WIDTH = 0;

	private CirclePageIndicator mIndicator;

	private ArrayList<ImageInfoModel> imagelList = new ArrayList<ImageInfoModel>();
	private int position;

	private ViewPager mViewPager;
	private ImageViewPagerAdapter mAdapter;

	private FragmentManager fm;

	private ProgressWheel progressWheel;

	private int picsCount;

	/**
	 * Maps a page position, as a string, to the pic_url already passed to the downloader, so the
	 * save button downloads each page at most once.
	 */
	private HashMap<String, String> loadedMap = new HashMap<String, String>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory
			.getInstance(2);
	private DisplayImageOptions picOptions = ImageDisplayOptionFactory
			.getInstance(5);

	private final static int IMAGEGIF = 0;
	private final static int IMAGENOMAL = 1;

	/**
	 * Current rotation in degrees, reset to 0 whenever a new page is selected.
	 */
	private int rotation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.urlpic_browser_v);

		// Order matters: views are bound before initData uses them, and initBase fills imagelList
		// and position before initData sizes the pager.
		bundView();
		initBase(savedInstanceState);
		initData();
		initListent();
	}

	/**
	 * 下载图片
	 * 
	 * @param pic_url
	 */
	private void loadImage(String pic_url) {
		// The position is recorded before the download starts, so a second tap on the same page
		// shows a toast instead of downloading again.
		loadedMap.put(position + "", pic_url);
		Log.e(TAG, "------------" + pic_url);
		String curImgUrl = "http://media.photos.example/get.php?id=" + pic_url;
		ImageHelper.downloadImg(this, curImgUrl);
	}

	private void bundView() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		saveButton = (Button) findViewById(R.id.save_btn);
		rotateButton = (Button) findViewById(R.id.rotate_btn);
	}

	private void initBase(Bundle savedInstanceState) {
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		// Saved state wins over intent extras; with neither, imagelList stays empty and position
		// stays 0.
		if (savedInstanceState != null) {
			imagelList = (ArrayList<ImageInfoModel>) savedInstanceState
					.getSerializable("ImageInfoModelList");
			position = savedInstanceState.getInt("position");
		} else {
			Bundle bundledata = this.getIntent().getExtras();
			if (bundledata != null) {
				imagelList = (ArrayList<ImageInfoModel>) bundledata
						.getSerializable("ImageInfoModelList");
				position = bundledata.getInt("position");
			}
		}
	}

	private void initData() {
		picsCount = imagelList.size();

		// A single image gets no page indicator.
		if (picsCount == 1) {
			mIndicator.setVisibility(View.GONE);
		}

		initDisplayWidth(getResources().getConfiguration());
		fm = getSupportFragmentManager();
		mAdapter = new ImageViewPagerAdapter(fm);
		// Static back-references to this activity, held by the fragment classes.
		PicFragment.mContent = this;
		GifFragment.mContents = this;
		mViewPager.setPageTransformer(true, new DepthPageTransformer());
		mViewPager.setAdapter(mAdapter);
		// The pager has its adapter before the indicator is bound and before setCurrentItem jumps
		// to the start position.
		mIndicator.setViewPager(mViewPager, position);

		mViewPager.setCurrentItem(position);
		initPage();
	}

	public void exitActivity() {
		BaseApp.exitActivity(TAG);
	}

	private void initPage() {
	}

	private void initListent() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadedMap.containsKey(position + "")) {
					ToastFactory.toast(UrlPicBrowser.this,
							R.string.image_loaded_alert, "info");
					return;
				}
				loadImage(imagelList.get(position).pic_url);
			}
		});
		rotateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAttacher != null && mAttacher.canZoom()) {
					// Cycles 90, 180, 270, 360, then back to 90, and only while an attacher exists
					// and can zoom.
					if (rotation < 360)
						rotation += 90;
					else
						rotation = 90;
					mAttacher.setPhotoViewRotation(rotation);
				}
			}
		});
		mIndicator
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int postiton) {
						position = postiton;
						rotation = 0;
						// The ImageView is present only if loadSmallBitmap already ran for this
						// page; if not, loadSmallBitmap attaches and loads it itself once its
						// index matches the new position.
						ImageView image = pageImages.get(postiton);
						if (image != null) {
							mAttacher = new PhotoViewAttacher(image);
							loadBitmap(imagelList.get(postiton), image);
						}
					}
				});
	}

	private void initDisplayWidth(Configuration config) {
		// Landscape takes ScreenUtil's height value and portrait its width value; any other
		// orientation leaves DISPLAY_WIDTH as it was.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DISPLAY_WIDTH = ScreenUtil.getScreenHeight(this);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			DISPLAY_WIDTH = ScreenUtil.getScreenWidth(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "-------onConfigurationChanged----config:" + newConfig);
		// Recomputed so the edge tests in MatrixChangeListener use the width of the new
		// orientation.
		initDisplayWidth(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back by initBase when the activity is recreated.
		outState.putInt("position", position);
		outState.putSerializable("ImageInfoModelList", imagelList);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back exits on key down and consumes the event; key up falls through to the default
			// handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				backWithResult(RESULT_OK);
				isReturn = true;
			} else {
				isReturn = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			isReturn = super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}

	private void backWithResult(int resultCode) {
		// Exits through BaseApp using the tag registered in initBase.
		BaseApp.exitActivity(TAG);
	}

	class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

		public ImageViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragement = null;
			// Stores the page index in the item so loadSmallBitmap can register the view under it
			// and compare it with position.
			imagelList.get(position).index = position;
			// The switch tests the constant IMAGENOMAL, so every page is a PicFragment.
			switch (IMAGENOMAL) {
			case IMAGEGIF:
				fragement = GifFragment.newInstance(imagelList.get(position));
				break;
			case IMAGENOMAL:
			default:
				fragement = PicFragment.newInstance(imagelList.get(position));
				break;
			}

			return fragement;
		}

		@Override
		public int getCount() {
			return imagelList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the ImageView of a destroyed page so later selections do not attach to it.
			pageImages.remove(position);
			super.destroyItem(container, position, object);
		}
	}

	public void loadSmallBitmap(ImageInfoModel imageInfo, ImageView image) {
		// The thumbnail URL is the full-image URL with "thumb" appended to the id.
		String curImg = "http://media.photos.example/get.php?id=" + imageInfo.pic_url
				+ "thumb";

		imageLoader.displayImage(curImg, image, coverOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Refreshes whichever attacher is current when the thumbnail arrives.
						if (mAttacher != null) {
							mAttacher.update();
						}
					}
				});

		// Only the current page gets the full image and a new shared attacher; other pages show
		// just the thumbnail until they are selected.
		pageImages.put(imageInfo.index, image);
		if (imageInfo.index == position) {
			mAttacher = new PhotoViewAttacher(image);
			loadBitmap(imageInfo, image);
		}
	}

	public void loadBitmap(ImageInfoModel imageInfo, final ImageView image) {
		// Precondition: mAttacher must be non-null; both callers create it just before calling.
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());

		String bigImg = "http://media.photos.example/get.php?id=" + imageInfo.pic_url;
		progressWheel.setVisibility(View.VISIBLE);

		// On completion the wheel hides, the attacher recalculates for the new drawable, and a tap
		// on the image exits the activity.
		imageLoader.displayImage(bigImg, image, picOptions,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressWheel.setVisibility(View.GONE);
						mAttacher.update();
						mAttacher
								.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

									@Override
									public void onViewTap(View tappedView, float x,
											float y) {
										exitActivity();

									}
								});
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						Log.i(TAG, "----------ok------:" + current + " || "
								+ total);
						// Bytes map to degrees of the wheel: 50 of 200 gives 360 * 50 / 200 = 90.
						// A total of 0 is skipped, so there is no division by zero.
						if (total != 0) {
							progressWheel.setProgress(360 * current / total);
							progressWheel.incrementProgress();
						}
					}
				});
	}

	public void goneProgressWheel() {
		progressWheel.setVisibility(View.GONE);
		rotateButton.setVisibility(View.GONE);
	}

	/** Tells the pager which directions it may scroll, based on the image edges. */
	class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
			// Both edges on screen gives 2, only the left edge 1, only the right edge -1, and
			// neither 0. With DISPLAY_WIDTH 1080, a rect from -400 to 1500 gives 0.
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
}
