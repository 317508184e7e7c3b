/*
 * Pages through a list of ad images in a ViewPager and turns them automatically. The constructor
 * sizes the pager, builds one placeholder ImageView per image and starts preloading every image;
 * each finished load posts IMG_LOADED to the handler, and once all have loaded an auto-scroll
 * timer thread starts. The timer advances position and posts TO_SCROLL, whose handler scrolls the
 * pager and arms the next timer. Touching the pager pauses the turns and releasing it resumes
 * them, while the scrollGen counter lets only the newest timer thread advance the page.
 */
package com.fm1031.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbefen.app.image.UrlPicBrowser;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class AdvAdapter extends PagerAdapter{

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext;
	private ViewPager advVP;
	private ImageView[] mImageViews;
	private ArrayList<ImageInfoModel> imgList;

	private int progress = 0;

	public static final int TO_SCROLL = 101;

	public AdvAdapter(Context context,ViewPager advVP,ArrayList<ImageInfoModel> imgList){
		super();
		this.mContext = context;
		this.advVP = advVP;
		this.imgList = imgList;

		ViewGroup.LayoutParams lp = advVP.getLayoutParams();

		// The pager height is fixed at 5/8 of the screen width; for example, a 1080 px wide screen
		// gives 675 px.
		lp.height = ScreenUtil.getScreenWidth(context)*5/8;
		initData();
		initListener();
	}

	public ImageView[] getImageViews() {
		return mImageViews;
	}

	private void initListener() {
		advVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selPosition) {
				// Keeps position in step with manual swipes, so the next automatic turn continues
				// from the page the user left.
				position = selPosition;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		advVP.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				// Returning false leaves the event to the pager so swiping still works; this
				// listener only pauses and resumes the timer.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					scrollControl(false);
				}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					scrollControl(true);
				}
				return false;
			}
		});

	}

	/**
	 * @desc 轮播图片时等候
	 * @param on_off 开启或关闭
	 */
	private synchronized void scrollControl(boolean on_off){
		// With fewer than two images there is nothing to rotate, so touches change nothing.
		// Resuming happens only once every image has loaded (progress equals the list size).
		// Clearing isAuto makes a running timer thread leave its loop, and if its 3 s have not yet
		// passed it exits without turning the page.
		if(imgList.size() >= 2){
			if(on_off){
				if(progress == imgList.size()){
					startAutoScroll();
				}
			}else{
				isAuto = false;
			}
		}
	}

	/**
	 *1.预加载广告图片
	 */
	private void initData() {
		// One view per image is created up front and reused by instantiateItem and destroyItem for
		// the same position; the number of views fixes getCount.
		mImageViews = new ImageView[imgList.size()];

		for(int i=0;i<mImageViews.length;i++){
			ImageView imageView = new ImageView(mContext);
			mImageViews[i] = imageView;
			imageView.setImageResource(R.color.v3_main_bg);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		for(int i=0;i<imgList.size();i++){
			String imgUri = "http://media.ad-service.example/get.php?id="+imgList.get(i).pic_url;

			// Only successful loads are counted, so if any image fails, progress never reaches the
			// list size and auto-scroll starts neither from here nor from a touch release.
			imageLoader.loadImage(imgUri, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					mHandler.sendEmptyMessage(IMG_LOADED);
				}
			});
		}

	}

	protected Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case TO_SCROLL://自动轮播控制
				// position was advanced by the timer thread; scrolling it into view then arms the
				// next timer while the pager is still on a window (a closed screen ends the turns).
				advVP.setCurrentItem(position, true);
				if (advVP.getWindowToken() != null) {
					startAutoScroll();
				}
				break;
			// Counts finished preloads; when the last one arrives, the timer starts unless the
			// pager currently has focus.
			case IMG_LOADED:
				progress ++;

				if(progress == imgList.size()){
					if(!advVP.isFocused()){
						startAutoScroll();
					}
				}
				break;
			}
		}
	};


	/**
	 * The delay between automatic turns, in milliseconds; the timer counts toward it in 100 ms
	 * sleeps, so 30 ticks make one period.
	 */
	public static final int PERIOD = 3*1000;
	private int position;
	/**
	 * isAuto is the run flag polled by the timer thread, and scrollGen is bumped by every
	 * startAutoScroll; scrollGen is volatile so timer threads see the new value.
	 */
	private boolean isAuto;
	private volatile int scrollGen;

	private synchronized void startAutoScroll(){
		final int PERIOD_TIME = 100;
		if(imgList.size() >= 2){

			isAuto = true;
			// Capturing the new generation means any older thread still sleeping sees gen !=
			// scrollGen, quits its loop and does not move the page, so only one timer drives the
			// turns.
			final int gen = ++scrollGen;
			Thread autoT = new Thread(){
				public void run() {
					int time = 0;
					while(isAuto && gen == scrollGen){
						try {
							sleep(PERIOD_TIME);
							time += PERIOD_TIME;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// After 3000 ms the thread clears isAuto itself to end the loop; a
						// touch-down or a newer generation ends it sooner.
						if(time >= PERIOD && gen == scrollGen){
							isAuto = false;
						}
					}
					if(time >= PERIOD && gen == scrollGen){
						// Wraps around, so with three images position goes 0, 1, 2, 0.
						if(position < imgList.size()-1){
							position++;
						}else{
							position=0;
						}
						// The page change itself happens on the main thread in the handler, since
						// views must not be touched from this worker thread.
						mHandler.sendEmptyMessage(TO_SCROLL);
					}
				};
			};
			autoT.start();
		}
	}


	@Override
	public int getCount() {
		// Equals imgList.size() as it was when the adapter was built.
		return mImageViews.length;
	}
	public static final int IMG_LOADED = 102;

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Only detaches the cached view, which stays in mImageViews for reuse.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mImageViews[position]);
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		String imgUri = "http://media.ad-service.example/get.php?id="+imgList.get(position).pic_url;

		// The view is inserted at index 0 of the pager and returned as the page key, which
		// isViewFromObject matches by identity.
		imageLoader.displayImage(imgUri, mImageViews[position]);
		((ViewPager) container).addView(mImageViews[position], 0);

		mImageViews[position].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, UrlPicBrowser.class);
				Bundle bundle = new Bundle();

				// Drops a trailing entry with an empty pic_url from a copy of the list before opening
				// the browser, so imgList keeps the same length as the view array.
				ArrayList<ImageInfoModel> browseList = new ArrayList<ImageInfoModel>(imgList);
				if(StringUtil.empty(browseList.get(browseList.size()-1).pic_url)){
					browseList.remove(browseList.size()-1);
				}
				bundle.putSerializable("ImageInfoModelList", browseList);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}});

		return mImageViews[position];
	}
}
