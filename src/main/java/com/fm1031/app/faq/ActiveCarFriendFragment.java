/*
 * Shows a paged list of car friends fetched with the device's longitude and latitude. loadData
 * posts the page number, page size and coordinates, and the listener built by responseListener
 * appends each returned page to mCarFriendList, which CarFriendAdapter renders. mPage, mListView,
 * mSwipeLayout and mAdapter are inherited from AListFragment; this class advances mPage once per
 * successful response and sets the footer to TheEnd when a page comes back short or empty. Tapping
 * a row opens CarFriendDetail for that user, and requests carry tag 1002, which the hosting
 * CarFriend activity cancels in onDestroy.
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
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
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

public class ActiveCarFriendFragment extends AListFragment{
	public final String TAG= "ActiveCarFriendFragment";
	/**
	 * Serves both as the requested page size and as the last-page threshold: a response with fewer
	 * than 15 items ends paging.
	 */
	private final int PAGE_SIZE = 15;
	private String skinPkgName;
	/**
	 * Shared by the response listener, which fills it, and by the adapter and click handler, which
	 * read it; it is cleared only when a first-page response arrives.
	 */
	private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	
	@Override
	protected void setCurAdapter() {
		mAdapter= new CarFriendAdapter();
	}
	
	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 4;
	}
	
	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 maps to the first friend; position 0 and anything past the end (for
				// example position 16 with 15 friends, index 15) fail the bounds check and do
				// nothing.
				int index= position - 1;
				if(index >= 0 && index < mCarFriendList.size()){
					CarFriendModel carFriendModel = mCarFriendList.get(index);
					if( null != carFriendModel ){
						Intent it = new Intent(getActivity(), CarFriendDetail.class);
						it.putExtra("car_friend_id", carFriendModel.userId);
						startActivity(it);
					}
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		skinPkgName = BaseApp.mApp.themePackageName;
		View layout = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		// The theme colour is used only when a theme package is set and differs from the app's own
		// package; otherwise the inflated background stays.
		if(!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)){
			layout.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
		}
		initUi(layout);
		mListView.setDivider(null);
		return layout;
	}
	
	@Override
	protected void loadData(int page) {
		// The spinner is switched on only for page 1 and only if not already spinning; the
		// response listener switches it off when a first-page response arrives.
		if( !mSwipeLayout.isRefreshing() && (1 == page) ) mSwipeLayout.setRefreshing(true);
		Log.e(TAG, "当前页码："+ page );
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", String.valueOf(PAGE_SIZE));
		// The page number sent is the field mPage, not the page argument; mPage is advanced in the
		// response listener.
		params.put("page",new StringBuilder(String.valueOf(mPage)).toString());
		params.put("longitude", new StringBuilder(String.valueOf(LocationUtil.getLongitude(getActivity()))).toString());
		params.put("latitude", new StringBuilder(String.valueOf(LocationUtil.getLatitude(getActivity()))).toString());
		Log.d(TAG, " 获取活跃车友参数:"+ params.toString());
		// method 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1,
				"http://api.app.example:81/v32/Nearby/Active", 
				new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {},
				responseListener(), errorListener, params);
		// Tag 1002 lets CarFriend.onDestroy cancel this request, and with caching off each page is
		// fetched from the server.
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
		// Captured when the request is built, so the flag still says whether this request was for
		// page 1 even if mPage changes before the reply.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
			public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
				if(isRefreshFromTop){
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// Advances on every successful response, empty ones included, so the next load
				// asks for the following page.
				mPage++;
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mCarFriendList.addAll(response.data);
					// With PAGE_SIZE 15, a page of 15 items leaves the footer Idle for further
					// loading, while a page of 9 marks TheEnd.
					if (response.data.size()<PAGE_SIZE){
						mListView.setState(LoadingFooter.State.TheEnd);
					}else{
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}
	
	public class CarFriendAdapter extends BaseAdapter{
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
			ViewHolder itemHolder;
			View view= convertView;
			// Rows are inflated and themed only when no recycled view is given; recycled rows
			// reuse the ViewHolder in their tag and keep the colours set at inflation.
			if (view== null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.car_friend_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) view.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) view.findViewById(R.id.cfli_right_tv);
				itemHolder.distanceTv = (TextView) view.findViewById(R.id.cfli_distance_tv);
				itemHolder.sex = (TextView) view.findViewById(R.id.cfli_mid_sex_tv);
				if(!StringUtil.empty(skinPkgName) && !getActivity().getPackageName().equals(skinPkgName)){
					view.setBackgroundDrawable(ReflectionUtil.drawable(getActivity(), skinPkgName, "default_list_item_selector"));
					itemHolder.midTv.setTextColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_font_w_content"));
					itemHolder.rightTv.setTextColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_font_l_content"));
				}

			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			CarFriendModel carFriend = mCarFriendList.get(position);
			if( null != carFriend ){
				itemHolder.midTv.setText(StringUtil.getRealStr(carFriend.userName, "未知用户"));
				// Visibility is set in both branches because a recycled row may have been hidden
				// for an earlier friend without a signature.
				if( StringUtil.empty(carFriend.signature) ){
					itemHolder.rightTv.setVisibility(View.GONE);
				}else{
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(StringUtil.getRealStr(carFriend.signature, ""));
				}
				// With no avatar the recycled row's previous image is cleared.
				if( !StringUtil.empty(carFriend.avatar) )imageLoader.displayImage(ImageHelper.getFrdHeadUrl(carFriend.avatar), itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				else imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				// Only sex 1 gets the male icons; any other value, including 0 or an unset field,
				// gets the female icons.
				if( 1 == carFriend.sex ){
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_male, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
				}else{
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_femal, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
				}
			}
			return view;
		}
	}
	
	static class ViewHolder{
		ImageView carLogoIv;
		TextView midTv,rightTv,distanceTv,sex;
	}
}
