/*
 * Lists car wash and beauty goods page by page and opens a product's details when a row is tapped.
 * loadData posts the page number and user id; the listener from responseListener appends results
 * to goodlist, advances mPage and sets the footer state, and SuggestGoodAdapter renders goodlist.
 * An empty or missing response ends paging without telling the user.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.model.GoodListModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MerchantWash extends AListActivity {

	public static final String TAG = MerchantWash.class.getSimpleName();

	/**
	 * The user's id is sent with each page request as userId.
	 */
	MobileUser mobileUser = MobileUser.getInstance();
	
	/**
	 * Filled by the response listener, read by both the adapter and the click handler; a
	 * first-page response clears it first.
	 */
	private List<GoodListModel> goodlist = new LinkedList<GoodListModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order);
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new SuggestGoodAdapter();
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("洗车美容");
		// The right button is hidden, so this screen has no right-button action.
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void loadData(int next) {
		super.initData();
		// Only a request for page 1 starts the swipe spinner, and only if it isn't already
		// spinning.
		if (mSwipeLayout.isRefreshing() == false && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent comes from mPage, not from next; next only decides whether the spinner
		// starts.
		params.put("page", mPage + "");
		params.put("userId", mobileUser.id + "");
		Log.d(TAG, " 列表参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<GoodListModel>>>(
				1, "http://api.example:81/v32/Goods/Lists",
				new TypeToken<JsonHolder<ArrayList<GoodListModel>>>() {
				}, responseListener(), errorListener, params);
		// Caching is off, so each page is fetched from the server.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<GoodListModel>>> responseListener() {
		// Decided when the request is built: if mPage is 1 then, the response clears goodlist and
		// stops the spinner.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<GoodListModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<GoodListModel>> response) {
				if (isRefreshFromTop) {
					goodlist.clear();
					mSwipeLayout.setRefreshing(false);
				}
				Log.i(TAG, String.valueOf(response));
				
				// Advances on every response, including empty ones.
				mPage ++;
				if (response != null && response.data != null
						&& response.data.size() != 0) {

					goodlist.addAll(response.data);

					// A page under 12 items sets TheEnd: 5 items stop paging, 12 leave the footer
					// Idle.
					if (response.data.size() < 12) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
					
					
				} else {
					// Unlike the recommend list, no toast is shown when nothing comes back.
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();

			}
		};
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i(TAG, "onItemClick");
				
				// Rows are offset by one from goodlist: position 0 is ignored and position 1 opens
				// index 0.
				if (position < 1) {
					return;
				}
				GoodListModel goods = goodlist.get(position - 1);
				String orderId = goods.id;
				Intent intent = new Intent();
				// The product id is always passed as a string under suggestId.
				intent.putExtra("suggestId", orderId + "");
				intent.setClass(MerchantWash.this,
						ProductDetailsActivity.class);
				startActivity(intent);
			}
		});

	}
	
	class SuggestGoodAdapter extends BaseAdapter {
		
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

		@Override
		public int getCount() {
			// The row count is read live from goodlist, so notifyDataSetChanged must follow each
			// change.
			return goodlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.wash_car_good_item_v, parent, false);
				itemHolder = new ViewHolder();
				
				convertView.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) convertView.findViewById(R.id.cover_iv);
				itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.title_tv);
				itemHolder.leftTagTv = (TextView) convertView.findViewById(R.id.left_tag_tv);
				itemHolder.arg1Tv = (TextView) convertView.findViewById(R.id.arg1_tv);
				itemHolder.arg2Tv = (TextView) convertView.findViewById(R.id.arg2_tv);
				itemHolder.countTv = (TextView) convertView.findViewById(R.id.attention_count_tv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			
			GoodListModel goods = goodlist.get(position);
			if (goods != null) {
				itemHolder.txtTitle.setText(goods.title);
				itemHolder.arg1Tv.setText("￥" + goods.currentPrice);
				itemHolder.arg2Tv.setText("￥" + goods.originalPrice);
				// setFlags replaces all paint flags with strike-through alone, so the original
				// price is always drawn struck through.
				itemHolder.arg2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				// Shows the item's sales count after a fixed label.
				itemHolder.countTv.setText("成交量："+goods.sellNum);
				
				// With no picture id the recycled image view is cleared of its previous image.
				if (!StringUtil.empty(goods.pic)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(goods.pic), 
							itemHolder.imageCover, options , animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.imageCover, options);
				}
			}
			
			
			return convertView;
		}
		
		class ViewHolder {
			ImageView imageCover;
			TextView txtTitle;
			TextView arg1Tv, arg2Tv, countTv;
			TextView leftTagTv;
		}
	}

}
