/*
 * Shows a paged, searchable list of posts from a remote list or search endpoint, with each row
 * drawn by the inner adapter from the shared mData list. loadData builds a request from mPage and
 * the search box. The listener from responseListener clears mData for page 1, appends the returned
 * items, advances mPage and sets the footer state that ends or continues paging. Tapping a row
 * opens the answer detail screen. The call button dials the poster unless the post is full, the
 * cover image opens an image browser, and the owner's delete link removes the row locally after
 * calling PubInfoHelper.
 */
package com.fm1031.app.v3.discover.infomation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.UrlPicBrowser;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.ASearchListFragment;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.lost.SpeakThemeModel;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class EmployFragment extends ASearchListFragment {
	public static final String TAG = "EmployFragment";
	public static final int OVER_THIS_INFO_TAG = 1;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Page length sent to the server, and also the threshold in onResponse: a page with fewer
	 * items than this marks the list as ended.
	 */
	private final int PAGE_SIZE = 15;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);
		initUi(v);
		return v;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new FindLostAdapter();
	}

	@Override
	public void configListView() {
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void setPreLoadNum() {
		// Overrides the base class's PRE_AUOT_LOAD_NUM with 4 for this list.
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has a header row, so adapter position 1 maps to mData index 0; a click
				// on the header gives -1 and mData.get(-1) would throw, so the bounds check
				// guards the header, tail and footer rows.
				int index = position - 1;//因为header
				if (index >= 0 && index < mData.size()) {
					SpeakThemeModel mQuestion = mData.get(index);
					if (mQuestion != null) {
						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						intent.putExtra("question", new Question(mQuestion.questionId));
						startActivity(intent);
					}
				}

			}
		});
	}

	@Override
	protected void loadData(int what) {
		// Only a call with what == 1 turns on the swipe spinner; the request itself always uses
		// mPage, not what.
		if (!mSwipeLayout.isRefreshing() && 1 == what) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + what);
		HashMap<String, String> params = AHttpParams.getInstance();

		params.put("pagesize", String.valueOf(PAGE_SIZE));
		params.put("page", String.valueOf(mPage));
		params.put("type", "7");
		// A non-empty search box switches to the search endpoint and adds its text as keyword;
		// both branches share the same parameters, response type and listeners.
		if (isSearchRequest()) {
			params.put("keyword", String.valueOf(searchEt.getText().toString()));
			Log.d(TAG, " 获取信息网-及时求助-搜索 参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.app.example:81/v32/Recruit/Search",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {}, responseListener(), errorListener, params);
		} else {
			Log.d(TAG, " 获取信息网-及时求助参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.app.example:81/v32/Recruit/Lists",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {}, responseListener(), errorListener, params);
		}

		// InfoMain cancels requests with tag 1002 in its onDestroy; caching is turned off for this
		// request.
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Adapter over the fragment's mData; positions here are plain data indexes, without the header
	 * offset used by the click listener.
	 */
	public class FindLostAdapter extends BaseAdapter {
		/**
		 * Holds the holder of the row bound last; getView reassigns it on every call, either to a
		 * new holder or to the recycled view's tag.
		 */
		private ViewHolder itemHolder;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		public FindLostAdapter() {}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflation and view lookup happen only for new rows; recycled rows reuse the holder
			// stored as the view's tag, so each field below must be set on every call to replace
			// the previous row's state.
			if (convertView == null) {

				convertView = getActivity().getLayoutInflater().inflate(R.layout.free_car_passenger_list_item_v, null);

				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.carLogoIv = (ImageView) convertView.findViewById(R.id.ffiv_avatar_iv);

				itemHolder.uName = (TextView) convertView.findViewById(R.id.ffiv_uname_tv);

				itemHolder.createTime = (TextView) convertView.findViewById(R.id.ffiv_time_tv);

				itemHolder.telBtn = (Button) convertView.findViewById(R.id.ffiv_tel_btn);

				itemHolder.contentTv = (EmoticonsTextView) convertView.findViewById(R.id.ffiv_content_tv);

				itemHolder.icover = (ImageView) convertView.findViewById(R.id.ffiv_cover_iv);
				itemHolder.address = (TextView) convertView.findViewById(R.id.ffiv_address_tv);
				itemHolder.delTv = (TextView) convertView.findViewById(R.id.new_freecar_del_tv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			final SpeakThemeModel data = mData.get(position);
			if (data != null) {
				// With no avatar the recycled ImageView is reset so it does not keep the image it last showed.
				if (!StringUtil.empty(data.avatar)) {
					imageLoader.displayImage("http://media.app.example/get.php?id=" + data.avatar, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}
				itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));
				// A sex value of 1 shows the male icon; any other value shows the female icon.
				if (1 == data.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				itemHolder.createTime.setText(data.createtime);
				// Any status other than 1 enables the button to dial data.mobile; status 1
				// disables it with the full label, so a listener left from an earlier row on a
				// recycled button does not fire.
				if (data.status != 1) {
					itemHolder.telBtn.setEnabled(true);
					itemHolder.telBtn.setText("联系我");
					itemHolder.telBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = IntentFactory.getDialIntent(data.mobile);
							startActivity(it);
						}
					});
				} else {
					itemHolder.telBtn.setEnabled(false);
					itemHolder.telBtn.setText("已满员");

				}
				// Padding is 8 dp horizontally and 4 dp vertically, converted to pixels for the
				// device by ScreenUtil.dip2px.
				itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4),
						ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4));
				// Appending "" turns a null content into the text "null" instead of passing null
				// to setText.
				itemHolder.contentTv.setText(data.content + "");
				// The cover shows only when FaqHelper finds a single image in data.pic; the
				// thumbnail URL is the media base plus getSingleImageUrl's value plus the "thumb"
				// suffix, and a tap hands the whole pic list to UrlPicBrowser at position 0.
				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					String curImg = "http://media.app.example/get.php?id=" + FaqHelper.getSingleImageUrl(data.pic) + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 带图片预览
							Intent intent = new Intent(getActivity(), UrlPicBrowser.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList",  data.pic);
							bundle.putInt("position", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					itemHolder.icover.setVisibility(View.GONE);
				}

				itemHolder.address.setText(data.street);

				// The delete link is visible only on posts whose userId is the current user's.
				if (!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}
				// Copies the position into a final local so the anonymous click listener can use
				// it.
				final int curPositon = position;
				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the delete with the post id and the current user's id, then
						// removes the row from mData and redraws the list.
						PubInfoHelper.del(getActivity(), mData.get(curPositon).id, mobileUser.id);
						mData.remove(curPositon);
						mAdapter.notifyDataSetChanged();
					}
				});

			}

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	static class ViewHolder {
		ImageView carLogoIv;
		EmoticonsTextView contentTv;
		TextView delTv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		ImageView icover;
		TextView address;
	}

	/**
	 * TextUtils.isEmpty is true only for null or zero length, so a box holding only spaces still
	 * counts as a search.
	 */
	private boolean isSearchRequest() {
		return !TextUtils.isEmpty(searchEt.getText());
	}

	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		/** 下拉刷新或第一次加载 */
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {
				if (isRefreshFromTop) {
					mData.clear();// 清除数据
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every response, even an empty one, so the next load asks for
				// the following page.
				mPage++;
				// A null response, null data or empty list ends paging; otherwise a short page,
				// such as 9 items against 15, also ends it, and a full 15 leaves the footer idle
				// for the next load.
				if (null != response && null != response.data && 0 != response.data.size()) {
					mData.addAll(response.data);
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

}
