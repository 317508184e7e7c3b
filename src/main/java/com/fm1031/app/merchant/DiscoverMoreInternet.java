/*
 * Lists the discover entries beyond the main set and hands a tapped entry to
 * DiscoverActionHelper.doDiscoverAction. moreDataActions is the one list shared by the adapter,
 * the click listener and both loaders. doBeforSetView fills it from DiscoverHelper.getMoreData,
 * and loadData refills it from the entries after index 6 of DiscoverHelper.getData, then asks the
 * adapter to redraw. Each row shows a name, a description and an icon loaded through the shared
 * ImageLoader.
 */
package com.fm1031.app.merchant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.LinkedList;
import java.util.List;

public class DiscoverMoreInternet extends AListActivity implements View.OnClickListener {
	private List<DiscoverModel> moreData;
	/**
	 * getCount, getItem, getView and the click handler all read this list. The shown code only
	 * clears and refills it in place and never replaces it, so the adapter always reads the
	 * current contents.
	 */
	private List<DiscoverModel> moreDataActions = new LinkedList<DiscoverModel>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	
	MobileUser mobileUser = MobileUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	
	@Override
	public void doBeforSetView() {
		super.doBeforSetView();
		moreData =DiscoverHelper.getInstace().getMoreData();
		// Clearing first keeps a repeated call from appending the same entries twice.
		if(moreDataActions.size()>0){
			moreDataActions.clear();
		}
		moreDataActions.addAll(moreData);
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("更多");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header views, so the header count is subtracted to index
				// moreDataActions; with one header, position 3 maps to entry 2.
				DiscoverModel data = moreDataActions.get(position - mListView.getHeaderViewsCount());
				DiscoverActionHelper.doDiscoverAction(DiscoverMoreInternet.this, data);
			}
		});
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new DiscoverMoreInternetAdapter();
	}

	public class DiscoverMoreInternetAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getCount() {
			return moreDataActions.size();
		}

		@Override
		public Object getItem(int position) {
			return moreDataActions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final View view;
			ViewHolder itemHolder;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.merchant_discover_more_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
				itemHolder.txtTitle = (TextView) view.findViewById(R.id.title_tv);
				itemHolder.leftTagTv = (TextView) view.findViewById(R.id.left_tag_tv);
			} else {
				view = convertView;
				itemHolder = (ViewHolder) view.getTag();
			}

			final DiscoverModel data = moreDataActions.get(position);

			if (data != null) {
				// The background is reset on each bind because convertView may be a recycled row
				// that still shows an earlier entry.
				itemHolder.imageCover.setBackgroundResource(0);
				itemHolder.txtTitle.setText(data.name);
				itemHolder.leftTagTv.setText(data.describe);
				if(!StringUtil.empty(data.icon))
				{
					imageLoader.displayImage(ImageHelper.getFrdHeadUrl(data.icon), itemHolder.imageCover, carLogoOptions, animateFirstListener);
				} else {
					// With no icon, a null URI is still passed, so the loader replaces whatever a
					// recycled row showed, following carLogoOptions.
					imageLoader.displayImage(null, itemHolder.imageCover, carLogoOptions);
				}
			}
			return view;
		}
		
		public class ViewHolder {
			TextView leftTagTv;
			ImageView imageCover;
			TextView txtTitle;
		}
	}

	@Override
	protected void loadData(int act) {
		// Entries come from DiscoverHelper in memory, so the refresh spinner is stopped and the
		// footer is marked as the end, with no further page to load.
		mSwipeLayout.setRefreshing(false);
		mListView.setState(LoadingFooter.State.TheEnd);
		moreData = DiscoverHelper.getInstace().getData();
		// Entries 0 to 6 are skipped, so with 10 entries, indexes 7 to 9 are shown. Exactly 7
		// entries leaves the list empty, and fewer than 7 keeps the previous contents.
		if(moreData.size()>=7){
			moreDataActions.clear();
			for (int i = 7; i < moreData.size(); i++) {
				moreDataActions.add(moreData.get(i));
			}
		}
		// Posting to the handler defers the redraw to the looper the handler was created on, so it
		// runs after this method returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
		super.loadData(act);
	}

	@Override
	public void onClick(View v) {
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

}
