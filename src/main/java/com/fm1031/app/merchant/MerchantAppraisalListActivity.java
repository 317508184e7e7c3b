/*
 * Shows a merchant's appraisals as a paged list with a rating, avatar, name, time and text in each
 * row. The base list activity calls loadData with a page number, and each call posts businessId
 * and page and hands the reply to the listener from responseListener. That listener appends the
 * rows to appraisalMerchantinfo, moves mPage forward and sets the footer state. SuggestGoodAdapter
 * renders whatever that shared list holds, so a row appears only after the adapter is notified.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.AppraisalMerchantListModel;
import com.fm1031.app.model.JsonHolder;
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

public class MerchantAppraisalListActivity extends AListActivity {
	
	public static final String TAG = MerchantAppraisalListActivity.class.getSimpleName();
	private String businessId;
	/**
	 * Shown in the title as it comes from the intent; if the extra is missing, string
	 * concatenation puts the text "null" between the brackets.
	 */
	private String commentCount;
	
	/**
	 * Written only by the response listener and read only by the adapter; a first-page response
	 * clears it before appending.
	 */
	private List<AppraisalMerchantListModel> appraisalMerchantinfo = new LinkedList<AppraisalMerchantListModel>();
	/**
	 * A page that returns fewer rows than this is taken to be the last one.
	 */
	private static final int PAGE_SIZE=15;
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}
	
	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		// Read here because initUi puts it into the navigation title.
		commentCount = getIntent().getStringExtra("commentCount");
	}

	@Override
	protected void setCurAdapter() {
		// The adapter has no list of its own and reads appraisalMerchantinfo directly.
		mAdapter = new SuggestGoodAdapter();
	}
	
	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("评价" + "(" + commentCount + ")");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void loadData(int page) {
		super.initData();
		// Re-read from the intent on every page load rather than once.
		businessId=getIntent().getStringExtra("businessId");
		// The top spinner is shown only for page 1 and only if a pull gesture has not already
		// started it, so loading later pages at the bottom does not show it.
		if(!mSwipeLayout.isRefreshing() && 1 == page){
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + page);

		HashMap<String, String> params = AHttpParams
				.getInstance();
		params.put("businessId", businessId);
		params.put("page", String.valueOf(page));
		
		Log.d(TAG, " 列表参数:" + params.toString());
		// The listener is built here, so its first-page flag comes from mPage at the moment the
		// request is created.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<AppraisalMerchantListModel>>>(
				1,
				"http://api.merchant-service.example:81/v32/BusinessOrder/OrderLists",
				new TypeToken<JsonHolder<ArrayList<AppraisalMerchantListModel>>>() {
				}, responseListener(), errorListener, params);

		// Caching is off so a refresh always goes to the server; the tag marks the request in the
		// shared queue.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);

		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<AppraisalMerchantListModel>>> responseListener() {
		// Fixed when the listener is made, so a late response still knows whether it answers a
		// page-1 load.
		final boolean isRefreshFromTop = 1 == mPage;
		
		return new Response.Listener<JsonHolder<ArrayList<AppraisalMerchantListModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<AppraisalMerchantListModel>> response) {
				
				if (isRefreshFromTop) {
					appraisalMerchantinfo.clear();
					mSwipeLayout.setRefreshing(false);
				}
				Log.i(TAG, String.valueOf(response));
				// The page advances even when the response carries no rows.
				++mPage;
				if (null != response && null != response.data && response.data.size() != 0) {
					appraisalMerchantinfo.addAll(response.data);// 更新数据
					// For example, 15 rows leave the footer Idle so another page can load, while 7
					// rows set TheEnd.
					if(response.data.size() < PAGE_SIZE){//最后一页
						mListView.setState(LoadingFooter.State.TheEnd);
					}else{
						mListView.setState(LoadingFooter.State.Idle);
					}
				}else{
					// A null response, null data or an empty page all end paging.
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
				// A tap only logs and does not open anything.
				Log.i(TAG, "onItemClick");
			}
		});
	}
	
	class SuggestGoodAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(1);

		class ViewHolder {
			ImageView commentAvatarIv;
			TextView commentNameTv;
			TextView commentTimeTv;
			RatingBar mdDetailRb;
			TextView commentContentTv;
		}

		@Override
		public int getCount() {
			return appraisalMerchantinfo.size();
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
			View view = convertView;
			ViewHolder itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.activity_appraisal_list_item, parent, false);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.commentAvatarIv = (ImageView) view.findViewById(R.id.comment_avatar_iv);
				itemHolder.commentNameTv = (TextView) view.findViewById(R.id.comment_name_tv);
				itemHolder.commentTimeTv = (TextView) view.findViewById(R.id.comment_time_tv);
				itemHolder.mdDetailRb = (RatingBar) view.findViewById(R.id.md_detail_rb);
				itemHolder.commentContentTv = (TextView) view.findViewById(R.id.comment_content_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			AppraisalMerchantListModel sgm = appraisalMerchantinfo.get(position);
			if (null != sgm) {
				itemHolder.commentNameTv.setText(sgm.userName);
				itemHolder.commentTimeTv.setText(sgm.createtime);
				itemHolder.commentContentTv.setText(sgm.content);
				// Set on every bind because a recycled row may come from another item; the score
				// string becomes a whole number of stars.
				itemHolder.mdDetailRb.setNumStars(5);
				itemHolder.mdDetailRb.setRating(StringUtil.toInt(sgm.score));
				// With no avatar, a null URI is still displayed, so a recycled row does not keep
				// the previous row's image.
				if (!StringUtil.empty(sgm.avatar)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(sgm.avatar), itemHolder.commentAvatarIv, options, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.commentAvatarIv, options);
				}
			}
			return view;

		}

	}
	
}
