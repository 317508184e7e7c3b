/*
 * Shows a paged list of users that changes with the search box: when the box is empty it loads a
 * default list of full user records, and when it holds text it loads the users matching that
 * keyword and shows only their names. Each text change cancels the pending request and rebuilds
 * the list, which picks the adapter for the current text and loads the first page again. Both
 * response handlers share mCarFriendList and the inherited page counter mPage, and the search
 * handler also fills selectData for SelectionAdapter. A tap maps the row back to mCarFriendList
 * and opens a conversation with that user's id.
 */
package com.fm1031.app.msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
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
 * Paging, the swipe layout, mListView and mAdapter come from AListActivity; this class supplies
 * the adapters, the request and the response handling.
 */
public class SearchFriendActivity extends AListActivity implements SwipeRefreshLayout.OnRefreshListener {
	public static final int OVER_THIS_INFO_TAG = 1;
	public static final String TAG = "SearchFriendActivity";
	
	private MobileUser mobileUser = MobileUser.getInstance();
	
	public EditText searchEt;
	
	public LinearLayout searchContainerLl;
	
	private View defaultTagV;
	
	/**
	 * Starts at 0 and becomes 4 once setPreLoadNum runs inside initListView, just before it is
	 * handed to setPreNum.
	 */
	protected int PRE_AUOT_LOAD_NUM = 0;
	
	/**
	 * Sent as numPerPage only for the default list, but both handlers compare each page's size to
	 * it, so a search page with fewer than 15 names stops further paging.
	 */
	private final int PAGE_SIZE = 15;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

	/**
	 * Rows for CarFriendAdapter and the tap lookup in both modes; in search mode it is filled in
	 * step with selectData, so index i holds the id for the name at index i.
	 */
	private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_search_user_v);
	}
	@Override
	public void initUi() {
		defaultTagV = findViewById(R.id.default_tag);
		searchContainerLl = (LinearLayout)findViewById(R.id.fgm_search_v);
		searchEt = (EditText)findViewById(R.id.search_et);
		super.initUi();
	}
	
	/**
	 * Fetches the list view again and reruns initListView, so the adapter and the first load
	 * follow the text now in the box.
	 */
	private void reInitList() {
		mListView = (PageListView)findViewById(R.id.telbefen_lv);
		initListView();
	}
	@Override
	public void initListView() {
		setCurAdapter();// 设置adpter
		setPreLoadNum(); // 预加载次数
		// initListView runs again on every text change against the same list view, so the header
		// is added only the first time.
		if (mListView.getHeaderViewsCount() < 1) {
			mListView.addHeaderView(initCurHeadView());// 加载头部view
		}
		mListView.setAdapter(mAdapter);// 设置adpter
		mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {// 加载下一页
			@Override
			public void onLoadNext() {
				loadNext();
			}
		});
		mListView.setPreNum(PRE_AUOT_LOAD_NUM);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one, R.color.telbefen_pcolor_two,
				R.color.telbefen_pcolor_three, R.color.telbefen_pcolor_foure);
		loadFirst();
	}
	@Override
	public void initListener() {
		searchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The old request is cancelled before the list is rebuilt for the new text.
				if (getDataResponse != null) {
					getDataResponse.cancel();
				}
				reInitList();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "---------position--------:" + position);
				//因为headview也是算一个条目，所以在这里需要先将headview的数量减掉，然后才能取得真正数据序号
				position -= mListView.getHeaderViewsCount();
				// Header rows give a negative index and rows past the data, such as a footer, give
				// one at or past the end; both are ignored. With one header, tapping position 1
				// opens index 0.
				if (position < 0 || position >= mCarFriendList.size()) {
					return;
				}
				CarFriendModel cfm = mCarFriendList.get(position);
				// A userId of 0 is treated as no user; the id is passed as a string extra.
				if(cfm != null && cfm.userId != 0){
					Intent intent = new Intent(SearchFriendActivity.this, ConversationActivity.class);
					intent.putExtra("cur_target_id", cfm.userId + "");
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void setCurAdapter() {
		// Empty text uses the full user row layout, and any text uses the single-line name rows.
		if(TextUtils.isEmpty(searchEt.getText())){
			mAdapter = new CarFriendAdapter();
		}else{
			mAdapter = new SelectionAdapter();
		}
	}

	@Override
	public void configListView() {
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void setPreLoadNum() {
		// Called from initListView before the value is passed to mListView.setPreNum.
		PRE_AUOT_LOAD_NUM = 4;
	}
	
	/**
	 * Holds the latest request so the text watcher can cancel it; it is reassigned on every load.
	 */
	public NewGsonRequest<?> getDataResponse;
	@Override
	protected void loadData(int pageNum) {
		Log.e(TAG, "当前页码："+pageNum);
		// 下拉刷新则开始请求时判断是下拉刷新
		if (!mSwipeLayout.isRefreshing() && 1 == pageNum) {
			mSwipeLayout.setRefreshing(true);
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is the shared counter mPage, not the pageNum argument.
		params.put("page", mPage + "");
		// The mode is chosen from the text present when the request is built, and the tag view is
		// shown only for the default list.
		if(!isSearchRequest()){
			defaultTagV.setVisibility(View.VISIBLE);
			params.put("numPerPage", PAGE_SIZE + "");
			// 开始请求
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1,"http://api.service.example:81/v32/User/AuthUser",
					new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {},responseListener(), errorListener,params);
		}else{
			defaultTagV.setVisibility(View.GONE);
			String uNameStr = searchEt.getText().toString();
			params.put("keyword", uNameStr);
			getDataResponse =  new NewGsonRequest<JsonHolder<LinkedList<UserNameTagModel>>>(1,"http://api.service.example:81/v32/Questions/GetUserName",
					new TypeToken<JsonHolder<LinkedList<UserNameTagModel>>>() {}, new Response.Listener<JsonHolder<LinkedList<UserNameTagModel>>>() {
						// This is captured when the listener is built, which is when the request
						// is made, so it reflects the page requested and not mPage when the reply
						// arrives. A page-1 reply clears both lists and stops the spinner.
						final boolean isRefreshFromTop = 1 == mPage;
						@Override
						public void onResponse(JsonHolder<LinkedList<UserNameTagModel>> response) {

							if (isRefreshFromTop) {
								mCarFriendList.clear();
								selectData.clear();
								mSwipeLayout.setRefreshing(false);
							}
							// The counter moves on for every reply, including an empty one.
							mPage += 1;
							if (null != response && null != response.data && 0 != response.data.size()) {
								for (int i = 0; i < response.data.size(); i++) {
									// Each match goes into selectData for display and into
									// mCarFriendList as a model holding only the id and name, so
									// taps can resolve it.
									selectData.add(response.data.get(i).userName);
									
									CarFriendModel cfm = new CarFriendModel();
									cfm.userId = response.data.get(i).userId;
									cfm.userName = response.data.get(i).userName;
									
									mCarFriendList.add(cfm);
								}

								// 添加完数据后如果不足一页则设置到达最后一条
								if (response.data.size() < PAGE_SIZE) {
									mListView.setState(LoadingFooter.State.TheEnd);
								} else {
									mListView.setState(LoadingFooter.State.Idle);
								}
							} else {
								mListView.setState(LoadingFooter.State.TheEnd);
							}

							mAdapter.notifyDataSetChanged();
							// 加载OK移除底部
							while (mListView.getFooterViewsCount() > 0) {
								mListView.removeFooterView(mListView.getAdapter().getView(mListView.getAdapter().getCount() - 1, null, mListView));
							}
						}
					}, errorListener,params);
		}
		Log.i(TAG, "---参数---:" + params);
		// Every list request carries tag 1001 and skips the cache, so each page is fetched fresh.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	private boolean isSearchRequest(){
		return !TextUtils.isEmpty(searchEt.getText());
	}

	/**
	 * 监听
	 * 
	 * @return
	 */
	private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
		// 是否点击刷新
		final boolean isRefreshFromTop = 1 == mPage;
		// The refresh flag above is fixed when loadData builds the request, before it is queued,
		// so a later change to mPage does not affect this reply.
		return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
				// 如果是刷新，则清空原列表
				if (isRefreshFromTop) {
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				mPage += 1;
				if (null != response && null != response.data && 0 != response.data.size()) {
					// Default-list replies keep the whole server models, including signature, logo
					// and sex for the row.
					mCarFriendList.addAll(response.data);

					// 添加完数据后如果不足一页则设置到达最后一条
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}

				mAdapter.notifyDataSetChanged();
				// 加载OK移除底部
				while (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(mListView.getAdapter().getView(mListView.getAdapter().getCount() - 1, null, mListView));
				}
			}
		};
	}
	
	/**
	 * Shows a full user row: the name, with a fallback text when the name is empty, a signature
	 * that is hidden when empty, an avatar and a sex icon.
	 */
	public class CarFriendAdapter extends BaseAdapter{

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		
		public CarFriendAdapter(){
			
		}
		@Override
		public int getCount() {
			return mCarFriendList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCarFriendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder = null;
			// Recycled rows reuse the holder stored in the view tag, so every field must be set
			// again below.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.car_friend_item_v, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);
				
				itemHolder.carLogoIv = (ImageView)convertView.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView)convertView.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView)convertView.findViewById(R.id.cfli_right_tv);
			}else{
				itemHolder = (ViewHolder)convertView.getTag();
			}
			
			CarFriendModel data = mCarFriendList.get(position);
			Log.i(TAG, "-----position----:" + position + "\n-----data:" + data);
			if(data != null){
				if(StringUtil.empty(data.userName))
					itemHolder.midTv.setText("未知用户");
				else
					itemHolder.midTv.setText(data.userName);
				if(StringUtil.empty(data.signature))
					itemHolder.rightTv.setVisibility(View.GONE);
				else{
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(data.signature);
				}
				//设置头像
				if(!StringUtil.empty(data.Brand_logo_name)){
					imageLoader.displayImage(ImageHelper.getFrdHeadUrl(data.Brand_logo_name), itemHolder.carLogoIv, carLogoOptions,animateFirstListener);
				}else{
					// A null URI clears the avatar a recycled row showed before and shows what
					// carLogoOptions set for an empty URI.
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}
				// Only sex 1 gets the male icon; every other value, including 0, gets the female
				// icon.
				if(1 == data.sex){
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				}else{
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Holds the views for one name row in SelectionAdapter.
	 */
	public final class SViewHolder{
		TextView txtContent;
		TextView txtTag;
	} 

	/**
	 * Lists only the matched names from selectData; taps still resolve through mCarFriendList at
	 * the same index.
	 */
	class SelectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectData.size();
		}

		@Override
		public Object getItem(int position) {

			return selectData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SViewHolder holder = null;
			Log.i(TAG, "------position------:" + position);
			if (convertView == null) {
				holder = new SViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.single_selection_item_v, null);
				holder.txtContent = (TextView) convertView.findViewById(R.id.single_content);
				holder.txtTag = (TextView) convertView.findViewById(R.id.ok_btn);
				convertView.setTag(holder);
			} else {
				holder = (SViewHolder) convertView.getTag();
			}

			holder.txtContent.setText(selectData.get(position));

			return convertView;
		}
	}
	
	/**
	 * The search handler clears it only on a page-1 reply, so later pages append to it.
	 */
	private ArrayList<String> selectData = new ArrayList<String>();

	/**
	 * Gson target for one search match; only the id and name are read from it.
	 */
	class UserNameTagModel {
		@Expose
		public int userId;

		@Expose
		public String userName;
	}
	/**
	 * Caches the views of one full user row so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView midTv;
		TextView rightTv;
		ImageView carLogoIv;
	}
}
