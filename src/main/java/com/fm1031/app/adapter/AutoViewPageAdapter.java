/*
 * Shows a fixed list of images as ViewPager pages without any automatic scrolling. The constructor
 * builds one placeholder ImageView per image. instantiateItem loads the image into that view with
 * the display options and loading listener from the shared factories, attaches the view to the
 * pager, and wires its click to the registered OnViewpageItemClickListener along with the page
 * index.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class AutoViewPageAdapter extends PagerAdapter{
	
	private ArrayList<ImageInfoModel> imageList;
	private Context context;
	private ImageView[] mImageViews;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	
	private OnViewpageItemClickListener onViewpageItemClickListener;
	
	public AutoViewPageAdapter(Context context,ArrayList<ImageInfoModel> imageList){
		super();
		this.imageList=imageList;
		this.context=context;
		initItemView();
	}
	
	@Override
	public int getCount() {
		// This is read live from the list, while the view array was sized in the constructor, so
		// the list must not grow after the adapter is built.
		return imageList.size();
	}

	/**
	 * 判断动画view和具体某一个动画view是否相同，即当一个动画view被切换时销毁，但动画view(mImageViews[arg1])并没被销毁，此处从容器view中删除它
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
	
	/**
	 * 删除某个子view
	 */
	@Override 
	public void destroyItem(View arg0, int arg1, Object arg2) { 
		 (( ViewPager ) arg0).removeView(mImageViews[arg1]);//删除mImageViews[arg1]这个view
	}

	/**
	 * 添加某个子view
	 */
	@Override 
	public Object instantiateItem(View arg0, final int position) {  
		 String imgUri = "http://media.ad-service.example/get.php?id="+imageList.get(position).pic_url;
		 
		 imageLoader.displayImage(imgUri, mImageViews[position],options,animateFirstListener);
		((ViewPager ) arg0).addView(mImageViews[position], 0);

		 // A final copy of the index for the click handler; it always equals position.
		 final int curImagePosition=position;
		 //初始化图片控件
		 mImageViews[position].setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// setItemClick must have been called before the first click, otherwise there is no
				// listener to call.
				onViewpageItemClickListener.onClick(v,curImagePosition);
			}});
		
		return mImageViews[position];
	}
	
	/**
	 * 实例化imageview集合
	 */
	private void initItemView(){
		mImageViews = new ImageView[imageList.size()];

		for(int i=0;i<mImageViews.length;i++){
			ImageView  imageView = new ImageView(context);
			mImageViews[i] = imageView;
			imageView.setImageResource(R.color.v3_main_bg);
			// FIT_XY stretches each image to fill the page, whereas AdvAdapter crops with
			// CENTER_CROP.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
	}
	
	/**
	 * Receives the clicked view and its page index.
	 */
	public interface OnViewpageItemClickListener{
		abstract void onClick(View view,int position);
	}
	
	public void setItemClick(OnViewpageItemClickListener ovic){
		onViewpageItemClickListener=ovic;
	}
	
}
