/*
 * Serves a list of SuggestGoodModel items as rows built from the shake_prizes_item_v layout.
 * getView inflates a row only when no recycled view is given. It finds the row's image and text
 * views once and keeps them in a ViewHolder stored as the view's tag, so a recycled row reuses
 * that holder. The image loader, its display options and the animation listener are set up as
 * fields when the adapter is created.
 */
package com.fm1031.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class SuggestGoodsAdapter extends BaseAdapter {
	private Activity context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(6);
	private List<SuggestGoodModel> data = new LinkedList<SuggestGoodModel>();
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

	/**
	 * Keeps the caller's list reference itself, replacing the empty default. getCount and getItem
	 * read it directly, so a null list makes getCount throw.
	 */
	public SuggestGoodsAdapter(Activity mContext, List<SuggestGoodModel> goods) {
		context = mContext;
		data = goods;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;// 要返回给方法调用者的View对象

		// 没有可复用的View时新建
		if (convertView == null) {
			// 提供一个LayoutInflater实例
			LayoutInflater mInflater = context.getWindow().getLayoutInflater();
			// Passing parent with false gives the row the parent's layout params without attaching
			// it; the list view attaches the returned view itself.
			view = mInflater.inflate(R.layout.shake_prizes_item_v, parent, false);
			// 将ViewHolder实例暂时保存在view的tag里
			ViewHolder itemHolder = new ViewHolder();
			// The tag is set before the holder's fields are filled, which works because it is the
			// same holder object.
			view.setTag(itemHolder);
			itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
			itemHolder.txtTitle = (TextView) view.findViewById(R.id.title_tv);
			itemHolder.txtOrganizer = (TextView) view.findViewById(R.id.orger_tv);
			itemHolder.txtCountTagLeft = (TextView) view.findViewById(R.id.count_tag_left_tv);
			itemHolder.txtSurplus = (TextView) view.findViewById(R.id.surplus_count_tv);
			itemHolder.txtCountTagCenter = (TextView) view.findViewById(R.id.count_tag_center_tv);
			itemHolder.txtSrcCount = (TextView) view.findViewById(R.id.src_count_tv);
			itemHolder.txtNeedCoin = (TextView) view.findViewById(R.id.src_coin_tv);

		} else {
			// A recycled row already carries its ViewHolder in its tag, so nothing is inflated or
			// looked up again.
			view = convertView;
			ViewHolder itemHolder = (ViewHolder) view.getTag();
		}
		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift when the list is reordered.
		return position;
	}

	public class ViewHolder {
		ImageView imageCover;
		TextView txtTitle, txtOrganizer, txtCountTagLeft, txtSurplus, txtCountTagCenter,
				txtSrcCount, txtNeedCoin;
	}

}
