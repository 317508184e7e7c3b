/*
 * Shows a paged, searchable list of type-8 posts fetched from the Recruit API, stored in the base
 * class's shared mData list and mPage counter. loadData posts to the Search endpoint when the
 * search box has text and to Lists otherwise. The listener built by responseListener clears the
 * list on a first-page response, appends each page and sets the footer state. FindLostAdapter
 * binds each post to a recycled row. Row taps open the answer detail screen, and the row buttons
 * can dial the poster, open the cover image or delete the current user's own post.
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

/**
 * 寻找其他的Fragment
 *
 */
public class OtherFragment extends ASearchListFragment {

	/**
	 * Supplies the current user's id for the delete call made from a row.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	public final static int OVER_THIS_INFO_TAG = 1;

	/**
	 * 每次加载的条目
	 */
	private final int PAGE_SIZE = 15;
	public static final String TAG = "OtherFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates without a parent, so the layout's root layout parameters are not applied
		// against the container.
		View view = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);
		initUi(view);
		return view;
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
		// Overrides the base class's auto-load threshold with 4.
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		super.initListener();
		// ListView点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are shifted down by one, so position 0 maps to -1 and is ignored
				// by the bounds check; tapping position 3 opens mData.get(2).
				int location = position - 1;
				if (location >= 0 && location < mData.size()) {
					SpeakThemeModel carFriendModel = mData.get(location);
					if (carFriendModel != null) {
						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						intent.putExtra("question", new Question(carFriendModel.questionId));
						startActivity(intent);
					}
				}
			}

		});

	}

	@Override
	protected void loadData(int page) {
		// The swipe spinner is started only for a first-page load, and only if it is not already
		// spinning.
		if (!mSwipeLayout.isRefreshing()) {
			if (1 == page) {
				mSwipeLayout.setRefreshing(true);
			}
		}
		Log.e(TAG, "当前页码：" + page);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "" + PAGE_SIZE);
		// The page sent to the server comes from mPage, not from the page argument, which is only
		// used for the spinner check and the log.
		params.put("page", "" + mPage);
		params.put("type", "8");
		if (isSearchRequest()) {
			// Search requests send the same paging fields plus the search box text as the keyword.
			params.put("keyword", searchEt.getText().toString() + "");
			Log.d(TAG, " 获取找顺风车-车主-搜索 参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.app.example:81/v32/Recruit/Search", new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			}, responseListener(), errorListener, params);
		} else {
			Log.d(TAG, " 获取找顺风车-车主参数:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.app.example:81/v32/Recruit/Lists", new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			}, responseListener(), errorListener, params);
		}

		// Every request is tagged 1002 and is not cached, so each page is fetched fresh from the
		// server.
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 是否为搜索请求
	 */
	private boolean isSearchRequest() {
		return !TextUtils.isEmpty(searchEt.getText());
	}

	/**
	 * 响应监听
	 */
	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {

		// Captured when the request is built, because mPage is incremented once the response
		// arrives; a request sent with mPage 1 still clears the list when its answer comes back.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {
				if (isRefreshFromTop) {
					mData.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every response, including empty or null ones.
				mPage++;
				// A null, empty or data-less response ends paging and leaves the list as it is, or
				// empty if this was page 1.
				if (response == null || response.data == null || response.data.size() == 0) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mData.addAll(response.data);
					// A short page means no more data: 7 items set TheEnd, while exactly 15 leave
					// the footer Idle so another page can load.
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

	public class FindLostAdapter extends BaseAdapter {

		/**
		 * A single holder field is reassigned on each getView call; the click listeners capture
		 * the final locals data and curPositon, not this field.
		 */
		private ViewHolder itemHolder;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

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
			View view = convertView;
			if (view == null) {
				// Child views are looked up only when a new row is inflated; recycled rows reuse
				// the holder stored in their tag.
				view = getActivity().getLayoutInflater().inflate(R.layout.free_car_passenger_list_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.ffiv_avatar_iv);
				itemHolder.uName = (TextView) view.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView) view.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) view.findViewById(R.id.ffiv_tel_btn);
				itemHolder.contentTv = (EmoticonsTextView) view.findViewById(R.id.ffiv_content_tv);
				itemHolder.icover = (ImageView) view.findViewById(R.id.ffiv_cover_iv);
				itemHolder.address = (TextView) view.findViewById(R.id.ffiv_address_tv);
				itemHolder.delTv = (TextView) view.findViewById(R.id.new_freecar_del_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			final SpeakThemeModel data = mData.get(position);

			if (data != null) {

				// With no avatar the recycled view is cleared of whatever image it last showed.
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

				// Status 1 disables the button and labels it resolved; any other status enables it
				// and dials data.mobile on click.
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
					itemHolder.telBtn.setText("已解决");
				}
				// The padding is given in dp and converted to pixels on every bind.
				itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4), ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4));

				itemHolder.contentTv.setText(data.content + "");
				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					// The cover URL is the media endpoint plus the first image's id with "thumb"
					// appended.
					String curImg = "http://media.app.example/get.php?id=" + FaqHelper.getSingleImageUrl(data.pic) + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picture browser always opens at index 0 of the post's pic list.
							int position = 0;
							Intent intent = new Intent(getActivity(), UrlPicBrowser.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList", data.pic);
							bundle.putInt("position", position);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					// Rows without an image hide the cover entirely, so it takes no space.
					itemHolder.icover.setVisibility(View.GONE);
				}
				itemHolder.address.setText(data.street);

				// The delete control is visible only on posts whose userId is the current user's.
				if (!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}

				// The row index is captured at bind time; on click, the id is read from mData at
				// that index, the delete is sent, and that entry is removed locally and the list
				// redrawn.
				final int curPositon = position;
				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PubInfoHelper.del(getActivity(), mData.get(curPositon).id, mobileUser.id);
						mData.remove(curPositon);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
			return view;
		}
	}

	/**
	 * Caches a row's eight child views so a recycled row needs no findViewById calls.
	 */
	static class ViewHolder {
		ImageView carLogoIv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		ImageView icover;
		EmoticonsTextView contentTv;
		TextView address;
		TextView delTv;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display option set 1 is used for avatars and set 2 for cover thumbnails.
	 */
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

}
