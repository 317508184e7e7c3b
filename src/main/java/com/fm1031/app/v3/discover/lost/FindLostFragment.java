/*
 * Shows a paged, pull-to-refresh list of lost-property posts fetched from a remote list endpoint.
 * Each post can open a detail screen, the poster's profile, a phone dialer, a picture browser, or,
 * for the user's own posts, a delete confirmation. loadData sends a request with page size 15 and
 * the page number held in the shared mPage counter. The listener from responseListener fills
 * mLostList, advances mPage and sets the loading footer. FindLostAdapter draws rows from the same
 * mLostList, so the click handler, the response handler and the adapter all index one shared list.
 */
package com.fm1031.app.v3.discover.lost;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.fm1031.app.AListFragment;
import com.fm1031.app.BaseApp;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.FaqHelper;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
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

public class FindLostFragment extends AListFragment {
	public static final String TAG = "FindLostFragment";
	/**
	 * Serves both as the requested page size and as the end-of-data test: a response with fewer
	 * than 15 items stops further paging.
	 */
	private final int PAGE_SIZE = 15;

	public static final int OVER_THIS_INFO_TAG = 1;
	/**
	 * Backing list for the adapter and click handler; cleared when a first-page response arrives
	 * and appended to on later pages.
	 */
	private List<SpeakThemeModel> mLostList = new ArrayList<SpeakThemeModel>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

	public FindLostFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		String themePackageName = BaseApp.mApp.themePackageName;
		view.setBackgroundColor(ReflectionUtil.color(getActivity(), themePackageName, "v3_main_bg"));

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
		PRE_AUOT_LOAD_NUM = 4;
	}

	/**
	 * item点击监听
	 */
	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 去掉头部
				int realPosition = position - 1;
				// The list has a header row at position 0, so position 3 maps to mLostList.get(2).
				// The bounds check drops the header (realPosition -1) and any row past the data,
				// such as a footer at position size+1.
				if (realPosition >= 0 && realPosition < mLostList.size()) {
					SpeakThemeModel model = mLostList.get(realPosition);
					if (model != null) {
						Intent intent2 = new Intent(getActivity(), NewAnswerDetail.class);
						// The detail screen receives only a Question built from the post's
						// questionId, not the whole post.
						intent2.putExtra("question", new Question(model.questionId));
						startActivity(intent2);
					}
				}
			}
		});

	}

	@Override
	protected void loadData(int pageNum) {
		// The spinner is forced on only for the first page, and only if a pull-to-refresh has not
		// already started it.
		if (!mSwipeLayout.isRefreshing()) {
			if (1 == pageNum) {
				mSwipeLayout.setRefreshing(true);
			}
		}

		Log.e(TAG, "当前页码：" + pageNum);

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", "" + PAGE_SIZE);
		// The page sent is the mPage field, which the response listener increments, while pageNum
		// only controls the spinner and the log line.
		params.put("page", new StringBuilder().append(mPage).toString());
		params.put("type", "1");

		Log.d(TAG, " 获取找到了-寻物参数:" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1, "http://api.app-host.example:81/v32/LostProperty/Lists",
				new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
				}, responseListener(), errorListener, params);

		getDataResponse.setTag(1002);
		// 设置不需要缓存
		getDataResponse.setShouldCache(false);

		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		// Captured when loadData builds the listener, so a first-page response still clears old
		// rows even if mPage changes before it arrives.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {
				if (isRefreshFromTop) {
					mLostList.clear();
					mSwipeLayout.setRefreshing(false);
				}

				// Advances on every response, including empty ones; after page 1 arrives, mPage is
				// 2 for the next loadData.
				mPage++;

				// A null holder, null data or an empty list ends paging. A partial page, for
				// example 9 of 15, also ends it. Only a full page of 15 returns the footer to Idle
				// so more can load.
				if (response == null || null == response.data || 0 == response.data.size()) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					mLostList.addAll(response.data);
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
		 * One loading listener is shared by the avatar and cover image loads in every row.
		 */
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		/**
		 * Reused across getView calls, so it is only valid within the call that set it.
		 */
		private ViewHolder itemHolder;

		@Override
		public int getCount() {
			return mLostList.size();
		}

		@Override
		public Object getItem(int position) {
			return mLostList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// New rows inflate the item layout and store their child views in a holder on the
			// row's tag; recycled rows take that holder back from the tag.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.find_lost_fg_list_item_v, null);

				itemHolder = new ViewHolder();

				view.setTag(itemHolder);

				String themePackageName = BaseApp.mApp.themePackageName;

				itemHolder.groupView = (View) view.findViewById(R.id.selector_v);
				itemHolder.carLogoIv = (ImageView) view.findViewById(R.id.ffiv_avatar_iv);
				itemHolder.uName = (TextView) view.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView) view.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) view.findViewById(R.id.ffiv_tel_btn);

				itemHolder.contentTv = (EmoticonsTextView) view.findViewById(R.id.ffiv_content_tv);

				itemHolder.icover = (ImageView) view.findViewById(R.id.ffiv_cover_iv);
				itemHolder.delTv = (TextView) view.findViewById(R.id.new_del_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			final SpeakThemeModel data = mLostList.get(position);

			if (null != data) {
				// Listeners are rebound on every call because a recycled row may now show a
				// different post; each one captures this call's final data.
				itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), CarFriendDetail.class);
						intent.putExtra("car_friend_id", data.userId);
						intent.putExtra("address", data.street);
						startActivity(intent);
					}
				});

				// With no avatar id, a null URI is passed so a recycled row does not keep the
				// previous poster's avatar.
				if (!StringUtil.empty(data.avatar)) {
					imageLoader.displayImage("http://media.app-host.example/get.php?id=" + data.avatar, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}

				itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));
				// Only sex value 1 gets the male icon; any other value gets the female icon.
				if (1 == data.sex) {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				itemHolder.createTime.setText(data.createtime);
				// Status 1 marks the item as found: the button is disabled and labelled found. Any
				// other status enables it to dial data.mobile.
				if (1 != data.status) {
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
					itemHolder.telBtn.setText("已找到");
					itemHolder.telBtn.setEnabled(false);
				}
				// Padding is set again after the text and enabled state change: 8dp horizontally
				// and 4dp vertically, converted to pixels.
				itemHolder.telBtn.setPadding(ScreenUtil.dip2px(getActivity(), 8), ScreenUtil.dip2px(getActivity(), 4), ScreenUtil.dip2px(getActivity(), 8),
						ScreenUtil.dip2px(getActivity(), 4));

				// Concatenating with an empty string turns content into a String, so a null
				// content shows as the text "null".
				itemHolder.contentTv.setText(data.content + "");

				// The cover appears only when FaqHelper reports a single image. Otherwise it is
				// hidden, so a recycled row does not show another post's picture.
				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					// The thumbnail URL is the single image's URL with "thumb" appended. A tap
					// passes the whole pic value to the browser, starting at index 0.
					String curImg = "http://media.app-host.example/get.php?id=" + FaqHelper.getSingleImageUrl(data.pic) + "thumb";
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
					itemHolder.icover.setVisibility(View.GONE);
				}

				final int curPosition = position;
				// The delete link appears only on the current user's own posts. It is hidden
				// explicitly because a recycled row may have shown it.
				if (!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
					itemHolder.delTv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("确定删除本条信息吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The post is removed from mLostList by object rather than by
									// position, and the list is refreshed right after
									// LostHelper.del is called.
									LostHelper.del(getActivity(), data.id);
									mLostList.remove(data);
									mAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton("否", null).show();
						}
					});
				}
			}

			return view;
		}

	}// end adapter

	/**
	 * Caches a row's child views so recycled rows skip findViewById; an instance is stored in each
	 * row's tag.
	 */
	static class ViewHolder {
		View groupView;
		ImageView carLogoIv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		ImageView icover;
		EmoticonsTextView contentTv;
		TextView delTv;
	}
}
