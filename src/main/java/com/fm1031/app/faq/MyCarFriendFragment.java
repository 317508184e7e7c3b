/*
 * Fetches the signed-in user's car friends by POST in pages of fifteen, lists them, and opens a
 * detail screen for a tapped row. loadData builds each request from mPage and the user id. The
 * listener built for that request records whether mPage was 1, so a first-page reply clears the
 * list and stops the refresh spinner before appending. Every reply advances mPage and sets the
 * list footer to TheEnd or Idle. CarFriendAdapter reads mCarFriendList directly, and the reply
 * handler calls notifyDataSetChanged after each change. When a skin package other than the app's
 * own is set, backgrounds and text colours are looked up from it by name.
 */
package com.fm1031.app.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.fm1031.app.AListFragment;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.CarFriendModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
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
import java.util.List;

/**
 * 我的车友交友
 */
public class MyCarFriendFragment extends AListFragment {
	
	public static final String TAG = "MyCarFriendFragment";
	/**
	 * The user singleton is read once, when the fragment is created; its id goes with every page
	 * request.
	 */
	private MobileUser user = MobileUser.getInstance();
	private String skinPkgName;
	
	/**
	 * Used both as the pagesize parameter and as the last-page test: a reply of 15 items leaves
	 * the footer Idle, and one of 14 marks TheEnd.
	 */
	private final int PAGE_SIZE = 15;
	private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		skinPkgName = BaseApp.mApp.themePackageName;
		
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		
		// A skin applies only when a theme package name is set and differs from this app's
		// package; otherwise the layout keeps its own background.
		if (!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)) {
			view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
		}
		
		initUi(view);
		mListView.setDivider(null);
		
		return view;
	}
	
	@Override
	protected void setCurAdapter() {
		mAdapter = new CarFriendAdapter();
	}
	
	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}
	
	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The reported position is one ahead of the list index: a tap reported as 3 opens
				// mCarFriendList.get(2). Positions that fall outside the list, such as 0, are
				// ignored.
				position = position - 1;
				if (position >= 0 && position < mCarFriendList.size()) {
					CarFriendModel curFriend = mCarFriendList.get(position);
					
					if (curFriend != null) {
						Intent it = new Intent(getActivity(), CarFriendDetail.class);
						// The friend's userId is what the detail screen receives, under the key
						// car_friend_id.
						it.putExtra("car_friend_id", curFriend.userId);
						startActivity(it);
					}
				}
			}
		});
	}
	
	public class CarFriendAdapter extends BaseAdapter {
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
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
			View view = convertView;
			ViewHolder itemHolder;
			// Skin colours are applied only when a row is inflated; a recycled row already carries
			// them.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.car_friend_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) view.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) view.findViewById(R.id.cfli_right_tv);
				itemHolder.distanceTv = (TextView)view.findViewById(R.id.cfli_distance_tv);
				itemHolder.sex = (TextView) view.findViewById(R.id.cfli_mid_sex_tv);
				
				if (!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)) {
					view.setBackgroundDrawable(ReflectionUtil.drawable(getActivity(), skinPkgName, "default_list_item_selector"));
					itemHolder.midTv.setTextColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_font_w_content"));
					itemHolder.rightTv.setTextColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_font_l_content"));
				}
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			CarFriendModel carFriend = mCarFriendList.get(position);
			if (carFriend != null) {
				itemHolder.midTv.setText(StringUtil.getRealStr(carFriend.userName, "未知用户"));
				// Visibility is set in both branches because a recycled row may arrive with the
				// signature either hidden or shown.
				if (StringUtil.empty(carFriend.signature)) {
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(StringUtil.getRealStr(carFriend.signature, ""));
				}
				itemHolder.distanceTv.setText(StringUtil.getRealStr(carFriend.distance, "未知地点"));
				
				// With no avatar the image view is given the empty-uri image, so a recycled row
				// does not keep the previous friend's picture.
				if (!StringUtil.empty(carFriend.avatar))
					imageLoader.displayImage(ImageHelper.getFrdHeadUrl(carFriend.avatar), itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				else
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				// A sex value of 1 picks the male icons; any other value picks the female ones.
				// Both branches set both drawables, so a recycled row is fully overwritten.
				if (1 == carFriend.sex) {
					itemHolder.distanceTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_male, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
				} else {
					itemHolder.distanceTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_femal, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
				}
			}
			return view;
		}
	}
	
	@Override
	protected void loadData(int next) {
		// Only a request for page 1 starts the swipe spinner, and only if it is not already
		// showing. The page number sent comes from mPage; next decides only whether the spinner
		// starts.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		params.put("page", mPage + "");
		params.put("userId", user.id + "");
		Log.d(TAG, " 获取我的车友参数:" + params.toString());
		
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1, "http://api.radio-app.example:81/v32/Nearby/My", 
				new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {}, responseListener(), errorListener, params);
		// Tag 1002 marks this request in the shared queue, and caching is off so each page is
		// fetched again.
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
		// mPage is read when the listener is built, not when the reply arrives, because onResponse
		// increments it. For example, a page-1 request clears the list on reply and leaves mPage
		// at 2.
		final boolean isRefreshFromTop = 1 == mPage;
		
		return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
				
				if (isRefreshFromTop) {
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances even on an empty or null reply; the TheEnd footer set below is
				// what ends paging.
				mPage++;
				
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mCarFriendList.addAll(response.data);
					// A short page is taken to be the last one, so the footer stops asking for
					// more.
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
	
	/**
	 * Holds a row's views so getView can skip findViewById when it rebinds a recycled row.
	 */
	static class ViewHolder {
		ImageView carLogoIv;
		TextView midTv;
		TextView rightTv;
		TextView distanceTv;
		TextView sex;
	}
}
