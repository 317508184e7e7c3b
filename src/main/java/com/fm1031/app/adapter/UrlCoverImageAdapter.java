/*
 * Adapter for a grid of network pictures belonging to one item, each loaded as a thumbnail with
 * coverOptions. A lone picture is sized to its recorded width and height unless the grid sits in
 * CarFriendDetail. Tapping a picture opens UrlPicBrowser with a copy of the list and the tapped
 * position; entries with empty URLs get no image and no listener.
 */
package com.fm1031.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.image.UrlPicBrowser;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 网络图片加载Adapter
 * */
public class UrlCoverImageAdapter extends BaseAdapter {
	private Context context;
	public static class ImageHolder {
		ImageView image;
	}
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory
			.getInstance(2);


	private ArrayList<ImageInfoModel> pics;
	private int layoutResId;
	private static final String TAG = "UrlCoverImageAdapter";

	/**
	 * mContext 上下文
	 * picInfos 一条提问相关的图片集合
	 * resource gridview的Item的布局
	 * */
	public UrlCoverImageAdapter(Context mContext, int resource,ArrayList<ImageInfoModel> picInfos) {
		context = mContext;
		layoutResId = resource;
		pics = picInfos;
	}

	/**
	 * The options are read on every bind, so new options apply to rows bound after the call.
	 */
	public void setCoverOptions(DisplayImageOptions coverOptions) {
		this.coverOptions = coverOptions;
	}

	/**
	 * 用来获取GridView数据
	 * */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder itemHolder;
		View view = convertView;
		if(view == null){
			view = LayoutInflater.from(context).inflate(layoutResId, null);
			itemHolder = new ImageHolder();
			view.setTag(itemHolder);
			itemHolder.image = (ImageView) view.findViewById(R.id.image);
			
			//单个图片展示，按照原图尺寸显示
			if(1==pics.size() && !(context instanceof CarFriendDetail)){
				// Sizing happens only when the view is first inflated; pic_width and pic_height
				// are used as pixels and cast to int.
				ImageInfoModel info =pics.get(0);
				ViewGroup.LayoutParams layoutParams = itemHolder.image.getLayoutParams();
				layoutParams.width = (int) info.pic_width;
				layoutParams.height = (int) info.pic_height;
			}
		}else{
			itemHolder = (ImageHolder)view.getTag();
		}

		// Empty URLs get neither an image nor a click listener; a recycled view has its
		// previous image and listener cleared.
		if (!StringUtil.empty(pics.get(position).pic_url)) {
			final String curImg = ImageHelper.getThumbImageUrl(pics
					.get(position).pic_url);
			itemHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UrlPicBrowser.class);
					Bundle bundle = new Bundle();
					// The copy lets the trailing entry be dropped without changing the adapter's
					// own list.
					ArrayList<ImageInfoModel> imgList = new ArrayList<ImageInfoModel>();
					imgList.addAll(pics);
					
					// Only the last entry is checked, and it is removed if its URL is empty, so
					// the browser gets no blank page. The tapped position still points at the same
					// picture, since only an entry after it can be removed.
					if(StringUtil.empty(imgList.get(imgList.size()-1).pic_url)){
						imgList.remove(imgList.size()-1);
					}
					bundle.putSerializable("ImageInfoModelList", imgList);
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			imageLoader.displayImage(curImg, itemHolder.image,coverOptions, animateFirstListener);
		} else {
			imageLoader.cancelDisplayTask(itemHolder.image);
			itemHolder.image.setImageDrawable(null);
			itemHolder.image.setOnClickListener(null);
		}
		return view;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
