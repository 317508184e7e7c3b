/*
 * Shows a paged list of car friends near the device's current location. loadData sends the page
 * number, page size and coordinates, and responseListener merges each returned page into
 * mCarFriendList and sets the list footer. CarFriendAdapter draws that list as rows with avatar,
 * name, signature, distance and sex. mCarFriendList is the one store read by both the adapter and
 * the item-click handler, which opens CarFriendDetail with the tapped user's id. The base class
 * drives paging through mPage, and a theme package on BaseApp that names another package recolours
 * the root view and each new row.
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

/**
 * 附近车友：CarFriend 的第三页"附近"。按我的位置分页获取周边车友（Nearby/Index），显示头像、
 * 名字、签名和距离，点击进入车友详情。
 */
public class NearbyCarFriendFragment extends AListFragment {

	public static final String TAG = "NearbyCarFriendFragment";
	/**
	 * Rows requested per page. A reply shorter than this marks the last page: with 15, a reply of
	 * 15 keeps the footer idle, while a reply of 9 sets it to TheEnd.
	 */
	private final int PAGE_SIZE = 15;
	private String skinPkgName;
	private List<CarFriendModel> mCarFriendList = new ArrayList<CarFriendModel>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		skinPkgName = BaseApp.mApp.themePackageName;
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		// Only a non-empty theme package that differs from this app's own package triggers the
		// lookup of "v3_main_bg" through ReflectionUtil; otherwise the layout keeps its own
		// background.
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
				// 第0行是列表头
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0 && index < mCarFriendList.size()) {
					CarFriendModel curFriend = mCarFriendList.get(index);
					if (curFriend != null) {
						Intent it = new Intent(getActivity(), CarFriendDetail.class);
						it.putExtra("car_friend_id", curFriend.userId);
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	protected void loadData(int page) {
		// Only a first-page load turns on the swipe spinner, and a refresh that is already running
		// is left alone.
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + page);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		params.put("page", mPage + "");
		// Coordinates are read from LocationUtil each time a page is requested, so every page is
		// measured from where the device is at that moment.
		params.put("longitude", LocationUtil.getLongitude(getActivity()) + "");
		params.put("latitude", LocationUtil.getLatitude(getActivity()) + "");
		Log.d(TAG, " 获取附近车友参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarFriendModel>>>(1,
				"http://api.app.example:81/v32/Nearby/Index",
				new TypeToken<JsonHolder<ArrayList<CarFriendModel>>>() {
				}, responseListener(), errorListener, params);
		// CarFriend 退出时取消 1002 的请求
		getDataResponse.setTag(1002);
		// Caching is off, so a repeated page request goes to the server again instead of reusing
		// an earlier reply.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<CarFriendModel>>> responseListener() {
		// Read when the request is built, because onResponse increments mPage. A page-1 request
		// clears mCarFriendList and stops the spinner, then leaves mPage at 2.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<CarFriendModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<CarFriendModel>> response) {
				if (isRefreshFromTop) {
					mCarFriendList.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every reply, even a null or empty one; in that case the footer
				// is only set to TheEnd.
				mPage++;
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mCarFriendList.addAll(response.data);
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
			// A new row gets a ViewHolder and, under a foreign theme, the themed selector and text
			// colours once. Recycled rows reuse both through their tag.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.car_friend_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.cfli_thum_iv);
				itemHolder.midTv = (TextView) view.findViewById(R.id.cfli_mid_tv);
				itemHolder.rightTv = (TextView) view.findViewById(R.id.cfli_right_tv);
				itemHolder.distanceTv = (TextView) view.findViewById(R.id.cfli_distance_tv);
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
			// A null entry leaves the recycled row showing whatever it last displayed.
			if (carFriend != null) {
				itemHolder.midTv.setText(StringUtil.getRealStr(carFriend.userName, "未知用户"));
				if (StringUtil.empty(carFriend.signature)) {
					itemHolder.rightTv.setVisibility(View.GONE);
				} else {
					itemHolder.rightTv.setVisibility(View.VISIBLE);
					itemHolder.rightTv.setText(carFriend.signature);
				}
				itemHolder.distanceTv.setText(StringUtil.getRealStr(carFriend.distance, "未知距离"));
				// Without an avatar the image is cleared, so a recycled row does not keep the
				// previous user's picture.
				if (!StringUtil.empty(carFriend.avatar)) {
					imageLoader.displayImage(ImageHelper.getFrdHeadUrl(carFriend.avatar), itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					itemHolder.carLogoIv.setImageDrawable(null);
				}
				// Sex value 1 selects the male icons; any other value shows the female ones.
				if (1 == carFriend.sex) {
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_male, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_male);
				} else {
					itemHolder.midTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.white_femal, 0, 0, 0);
					itemHolder.sex.setBackgroundResource(R.drawable.comment_femal);
				}
			}
			return view;
		}
	}

	/**
	 * Caches a row's child views so that getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		ImageView carLogoIv;
		TextView midTv;
		TextView rightTv;
		TextView distanceTv;
		TextView sex;
	}
}
