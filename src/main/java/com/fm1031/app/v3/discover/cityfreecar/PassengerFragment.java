/*
 * Shows a paged, searchable list of passenger ride posts fetched from a remote service, and lets
 * the user open a post, view its poster, call them, enlarge the photo or delete their own post.
 * loadData builds a request with page size, page number and type, and sends it to the search
 * endpoint when the search box has text. responseListener writes the results into the shared mData
 * list, and PassengerAdapter draws rows from that list. The field mPage is shared state: each
 * listener notes whether mPage was 1 when it was created, and every response increments mPage.
 */
package com.fm1031.app.v3.discover.cityfreecar;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fm1031.app.BaseApp;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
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

public class PassengerFragment extends ASearchListFragment {

	public static final String TAG = "PassengerFragment";
	/**
	 * Its id is sent along with delete requests.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Used both as the requested page size and as the end-of-list test: a response with fewer than
	 * 15 items marks the last page.
	 */
	private final int PAGE_SIZE = 15;

	public static final int OVER_THIS_INFO_TAG = 1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar display options; coverOptions below is used for post thumbnails.
	 */
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

	/**
	 * Inflates the list layout, tints its background and passes the view to initUi.
	 */
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);

		String skinPkgName = BaseApp.mApp.themePackageName;
		// The color is looked up by name in the active theme package, so the background follows
		// the current skin.
		view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));

		initUi(view);

		return view;
	};

	@Override
	protected void setCurAdapter() {
		// mAdapter reads the shared mData list.
		mAdapter = new PassengerAdapter();

	}

	@Override
	public void configListView() {
		this.mListView.setDivider(null);
		this.mListView.setDividerHeight(0);
	}

	@Override
	protected void setPreLoadNum() {
		this.PRE_AUOT_LOAD_NUM = 4;

	}

	@Override
	public void initListener() {

		super.initListener();

		// A tap on a row opens the answer detail screen for that post's questionId.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// the list has a header row in front of the data
				position -= 1;

				// This rejects the header (position -1 after the shift) and any row past the data,
				// such as a footer. Tapping the first post gives position 1, which becomes 0.
				if (position >= 0 && position < mData.size()) {

					final SpeakThemeModel carFriendModel = mData.get(position);

					if (carFriendModel != null) {

						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						intent.putExtra("question", new Question(carFriendModel.questionId));
						startActivity(intent);
					}

				}

			}
		});

	}

	/**
	 * The page number sent to the server comes from the field mPage. curPage only decides whether
	 * the refresh spinner is shown.
	 */
	@Override
	protected void loadData(final int curPage) {

		// The spinner is turned on only for the first page, and only if a pull-to-refresh has not
		// already turned it on.
		if (!mSwipeLayout.isRefreshing() && 1 == curPage) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + curPage);

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		params.put("page", mPage + "");
		params.put("type", "2");

		if (isSearchRequest()) {

			// The search text is sent as the keyword. The other parameters stay the same.
			params.put("keyword", searchEt.getText().toString() + "");

			Log.d(TAG, " 获取找顺风车-乘客-搜索 参数:" + params.toString());

			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.carservice.example:81/v32/AvToStop/Search",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		} else {

			Log.d(TAG, " 获取找顺风车-乘客参数:" + params.toString());

			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.carservice.example:81/v32/AvToStop/Lists",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		}

		getDataResponse.setTag(1002);
		// Caching is turned off, so each page is fetched again rather than taken from a stored
		// response.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private boolean isSearchRequest() {

		// Any text in the search box switches loadData to the search endpoint.
		return !TextUtils.isEmpty(searchEt.getText());
	}

	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {

		// This is captured when loadData creates the listener, so a later change to mPage does not
		// affect it. Only a first-page response clears the old rows and stops the spinner.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {

				if (isRefreshFromTop) {
					mData.clear();
					mSwipeLayout.setRefreshing(false);
				}

				// mPage is incremented on every response, including an empty one. For example,
				// page 1 returns 15 items, so mPage becomes 2 and the footer goes Idle. Page 2
				// then returns 7, so mPage becomes 3 and the footer shows TheEnd.
				mPage++;

				if (response != null && response.data != null && response.data.size() != 0) {

					mData.addAll(response.data);

					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}

				} else {

					// A null or empty response also ends paging.
					mListView.setState(LoadingFooter.State.TheEnd);

				}
				// Called even when no data arrived, so a list cleared by a first-page refresh is
				// redrawn empty.
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	public class PassengerAdapter extends BaseAdapter {

		/**
		 * Holds only the holder of the row that getView is currently filling.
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
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			// A new row is inflated and its subviews are looked up once and stored in the tag. A
			// recycled row reuses the stored holder.
			if (null == view) {

				view = getActivity().getLayoutInflater().inflate(R.layout.free_car_passenger_list_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);

				itemHolder.groupV = view.findViewById(R.id.group_v);
				itemHolder.carLogoIv = ((ImageView) view.findViewById(R.id.ffiv_avatar_iv));
				itemHolder.uName = (TextView) view.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView) view.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) view.findViewById(R.id.ffiv_tel_btn);
				itemHolder.contentTv = (EmoticonsTextView) view.findViewById(R.id.ffiv_content_tv);
				itemHolder.icover = ((ImageView) view.findViewById(R.id.ffiv_cover_iv));

				itemHolder.address = (TextView) view.findViewById(R.id.ffiv_address_tv);
				itemHolder.delTv = (TextView) view.findViewById(R.id.new_freecar_del_tv);

			} else {

				itemHolder = (ViewHolder) view.getTag();

			}

			final SpeakThemeModel data = mData.get(position);
			// If the item is null, the view is returned unchanged, so a recycled row keeps its
			// previous contents.
			if (data != null) {

				// Tapping the avatar opens that poster's profile, passing their user id and
				// street.
				itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), CarFriendDetail.class);
						intent.putExtra("car_friend_id", data.userId);
						intent.putExtra("address", data.street);
						startActivity(intent);

					}
				});

				// With no avatar the image view is reset, so a recycled row does not keep the
				// previous user's picture.
				if (!StringUtil.empty(data.avatar)) {

					String imgUrl = FreeCarHelper.getHeadImgUrl(data.avatar);
					imageLoader.displayImage(imgUrl, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}

				itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));

				// A sex value of 1 gets the male icon. Every other value gets the female icon.
				if (1 == data.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}

				// 发布时间
				itemHolder.createTime.setText(data.createtime);

				// A status of 1 disables the button and shows the "已搭乘" label. Any other status
				// enables it and dials the post's mobile number. Both branches set the enabled
				// state and the text because rows are recycled.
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
					itemHolder.telBtn.setText("已搭乘");
				}

				// Padding of 8dp horizontally and 4dp vertically is converted to pixels for this
				// screen.
				itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(), 8.0F), ScreenUtil.dip2px(getActivity(), 4.0F), ScreenUtil.dip2px(getActivity(), 8.0F),
						ScreenUtil.dip2px(getActivity(), 4.0F));

				itemHolder.contentTv.setText(data.content + "");

				// The thumbnail URL is built from the first image's id plus a thumb suffix.
				// Tapping it opens the full image list in the browser, starting at position 0.
				if (FaqHelper.isSingleImageExist(data.pic)) {

					itemHolder.icover.setVisibility(View.VISIBLE);
					String curImg = "http://media.carservice.example/get.php?id=" + FaqHelper.getSingleImageUrl(data.pic) + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(getActivity(), UrlPicBrowser.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList", data.pic);
							bundle.putInt("position", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});

				} else {
					// Hiding the cover stops a recycled row from showing the previous post's
					// image.
					itemHolder.icover.setVisibility(View.GONE);
				}

				itemHolder.address.setText(data.street);

				final int curPosition = position;
				// The delete link is visible only on the current user's own posts. Its listener is
				// attached on every row anyway.
				if (!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}

				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("确定删除本条信息吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The row's own item is removed right after the delete request is
								// issued, without waiting for its result.
								FreeCarHelper.del(getActivity(), data.id, mobileUser.id);
								// The item is removed by object rather than by index, so the
								// correct entry is dropped even if the list has shifted since the
								// row was drawn.
								mData.remove(data);
								mAdapter.notifyDataSetChanged();
							}
						}).setNegativeButton("否", null).show();
					}
				});

			}

			return view;
		}

	}

	/**
	 * Caches a row's subviews so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {

		View groupV;
		ImageView carLogoIv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		EmoticonsTextView contentTv;
		ImageView icover;
		TextView address;
		TextView delTv;
	}

}
