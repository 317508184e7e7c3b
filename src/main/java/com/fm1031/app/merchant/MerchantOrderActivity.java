/*
 * Shows the current user's merchant orders as a paged list and opens a detail screen matching an
 * order's status when its row is tapped. loadData posts the page number and user id to the order
 * list endpoint, and the listener from responseListener clears the list if the request was for
 * page 1, appends the returned orders, advances mPage and sets the list footer to TheEnd or Idle.
 * The inner adapter draws rows straight from orderList, and the click handler reads the same list
 * to choose the target screen and pass the order id.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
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
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyOrder;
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

/**
 * 订单列表页
 */
public class MerchantOrderActivity extends AListActivity {
	public static final String TAG = MerchantOrderActivity.class.getSimpleName();
	/**
	 * Expected page length, used only to detect the last page: a response with fewer orders than
	 * this ends paging. It is not sent with the request.
	 */
	private static final int PAGE_SIZE = 15;
	MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Grows as pages arrive and is cleared only when a page-1 response comes back, so adapter
	 * positions and click positions both index into it.
	 */
	private List<MyOrder> orderList = new LinkedList<MyOrder>();
	//状态
	private static final int  RESERVA_FAIL=-1;//预约失败
	private static final int  RESERVA_HAVE=1;//已预约
	private static final int  WATE_PAY=2;//待付款
	private static final int  WATE_APPRAISAL=3;//待评价
	private static final int  COMPLETE=4;//已完成
	 private static final int  RESERVANO =5;//已取消
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order);
		
	}
	
	@Override
	protected void setCurAdapter() {
		// The adapter made here is the one responseListener notifies after every page.
		mAdapter = new SuggestGoodAdapter();
	}
	
	public void initUi() {
		super.initUi();
		navTitleTv.setText("我的订单");
		navRightBtn.setVisibility(View.GONE);
	}
	
	@Override
	protected void loadData(final int next) {
		super.initData();
		// The spinner is switched on only for the first page and only if pull-to-refresh has not
		// already started it; responseListener turns it off again.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is mPage, not next; next only decides the spinner and the log line.
		params.put("page", mPage+"");
		params.put("userId", mobileUser.id + "");
		Log.d(TAG, " 列表参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<MyOrder>>>(1, "http://api.orders.example:81/v32/BusinessOrder/MyOrder", new TypeToken<JsonHolder<ArrayList<MyOrder>>>() {}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<MyOrder>>> responseListener() {
		// Captured when the listener is built, before mPage is incremented, so a page-1 response
		// still clears old rows even though mPage reads 2 by the time it is handled.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<MyOrder>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<MyOrder>> response) {
				if (isRefreshFromTop) {
					orderList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				Log.i(TAG, String.valueOf(response));
				
				// mPage advances even on an empty response. Example: page 1 returns 15 orders, so
				// mPage becomes 2 and the footer is Idle; page 2 returns 7, so mPage becomes 3 and
				// the footer is TheEnd.
				mPage++;
				if (null == response || null == response.data || 0 == response.data.size()) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					orderList.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	
	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> a, View v, int i, long l){
            	Log.i(TAG, "onItemClick");
            	// Position 0 is ignored and other positions are shifted down by one to index
            	// orderList, so position 1 is the first order.
            	if (i < 1) {
            		return;
            	}
            	// Only five status codes open a screen; any other value, RESERVANO included,
            	// leaves the tap without effect.
            	switch(orderList.get(i-1).status){
            	case RESERVA_FAIL:
            		Intent intent = new Intent();//预约失败
            		 intent.putExtra("id", orderList.get(i-1).id);
            		intent.setClass(MerchantOrderActivity.this, MerchantOrderReservaFailActivity.class);//预约失败
            		startActivity(intent);
            		break;
            	case RESERVA_HAVE:
            		Intent intent1 = new Intent();//已预约
            		 intent1.putExtra("id", orderList.get(i-1).id);
            		 intent1.setClass(MerchantOrderActivity.this, MerchantOrderReservaActivity.class);//已预约
            		 startActivity(intent1);
            		
            		
            		break;
            	case WATE_PAY:
            		Intent intent2 = new Intent();//待付款
            		 intent2.putExtra("id", orderList.get(i-1).id);
            		 intent2.setClass(MerchantOrderActivity.this, MerchantOrderPayActivity.class);
 					 startActivity(intent2);
            		break;
            	case WATE_APPRAISAL:
            		Intent intent3 = new Intent();//待评价
            		 intent3.putExtra("id", orderList.get(i-1).id);
            		 intent3.setClass(MerchantOrderActivity.this, MerchantOrderAppraisalActivity.class);
 					 startActivity(intent3);
            		break;
            	case COMPLETE://已结束
            		Intent intent4 = new Intent();
            		 intent4.putExtra("id", orderList.get(i-1).id);
            		 intent4.setClass(MerchantOrderActivity.this, MerchantOrderCompleteActivity.class);
 					 startActivity(intent4);
            		break;
            	}

            }
        });
	}
	
	//===========[ SuggestGoodAdapter 订单列表 ]===========//
	class SuggestGoodAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
		
		class ViewHolder {
			ImageView imageCover;
			TextView txtTitle;
			TextView leftTagTv;// 预约时间
			TextView arg1Tv;// 订单状态
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder = null;
			// Rows are recycled: a new view is inflated and its ViewHolder stored as the tag only
			// when no old view is offered, otherwise the stored holder is reused.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.merchant_order_listview_item_v, parent, false);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) convertView.findViewById(R.id.cover_iv);
				itemHolder.txtTitle = (TextView) convertView.findViewById(R.id.title_tv);
				itemHolder.leftTagTv = (TextView) convertView.findViewById(R.id.left_tag_tv);
				itemHolder.arg1Tv = (TextView) convertView.findViewById(R.id.attention_count_tv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			
			// Adapter positions start at 0, unlike the click positions, which are offset by one.
			MyOrder item = orderList.get(position);
			switch(item.status){
	        case RESERVA_FAIL:
	        	itemHolder.arg1Tv.setText("已失效");
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				break;
	        case RESERVA_HAVE:
	        	itemHolder.arg1Tv.setText("已预约");
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_green));
				break;
	        case WATE_PAY:
	        	itemHolder.arg1Tv.setText("待付款");
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_red));
				break;
	        case WATE_APPRAISAL:
	        	itemHolder.arg1Tv.setText("待评价");
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.prize_sponser));
				break;
	        case COMPLETE:
	        	itemHolder.arg1Tv.setText("已完成");
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				break;
	        case  RESERVANO:
	        	itemHolder.arg1Tv.setText("已取消");
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_l_content));
				break;
	        }
			if(null != item){
				itemHolder.txtTitle.setText(item.businessName);
				// The label text and createTime are joined with no separator.
				itemHolder.leftTagTv.setText("预约时间"+item.createTime);
				// When pic is empty the recycled row's cover is cleared so it does not keep the
				// previous order's cover.
				if (!StringUtil.empty(item.pic)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(item.pic), itemHolder.imageCover, options, animateFirstListener);
				} else {
					// With an empty pic the loader is given a null URL, so the recycled row does
					// not keep the previous order's cover.
					imageLoader.displayImage(null, itemHolder.imageCover, options);
				}
			}
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			// The id is the position itself.
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the order; the click handler reads orderList directly.
			return position;
		}

		@Override
		public int getCount() {
			return orderList.size();
		}
		
	}	
}
