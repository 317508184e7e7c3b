/*
 * Shows a paged, pull-to-refresh list of lost-property posts fetched from the server with type 3,
 * and lets the user open a post or delete their own. loadData queues a POST for the page held in
 * mPage. The listener built by responseListener replaces mLostList on a page-1 reply, appends on
 * later pages, advances mPage and sets the list footer to Idle or TheEnd. FindLostAdapter then
 * renders mLostList row by row. Clicks on a row, an avatar, a cover image or the delete link each
 * start their own screen, dialog or request from the row's SpeakThemeModel.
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
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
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

/**
 * @description 1031找到了-鸣谢列表
 */
public class GratitudeFragment extends AListFragment {

	public static final String TAG = "GratitudeFragment";

	/**
	 * Used both as the requested page size and as the end-of-data threshold: a reply shorter than
	 * 15 items marks the list as finished.
	 */
	private final int PAGE_SIZE = 15;

	/**
	 * Backs the adapter: the response listener fills it, the delete dialog removes from it, and
	 * the row click handler indexes into it.
	 */
	private List<SpeakThemeModel> mLostList = new ArrayList<SpeakThemeModel>();

	/**
	 * 图片加载器
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Display presets for the avatar image here and for the cover thumbnail on the next field.
	 */
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory.getInstance(1);

	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory.getInstance(2);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "--------------onCreateView--------------");
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);
		String skinPkgName = BaseApp.mApp.themePackageName;
		// The background colour is looked up by the name "v3_main_bg" in the current skin package.
		view.setBackgroundColor(ReflectionUtil.color(getActivity(), skinPkgName, "v3_main_bg"));
		initUi(view);
		return view;
	}

	@Override
	protected void setCurAdapter() {
		// Renders mLostList; the response listener and the delete dialog both call
		// notifyDataSetChanged on it after changing the list.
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

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view reports positions with one leading row before the first data item,
				// so the position is shifted down by one before indexing mLostList; a click on
				// that leading row gives -1 here and is ignored.
				position--;
				if (position >= 0 && position < mLostList.size()) {
					SpeakThemeModel carFriendModel = mLostList.get(position);
					if (carFriendModel != null) {
						Intent intent = new Intent(getActivity(), NewAnswerDetail.class);
						// The detail screen receives only a Question built from the post's
						// questionId, under the key "question".
						intent.putExtra("question", new Question(carFriendModel.questionId));
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * @description 获取列表数据
	 */
	@Override
	protected void loadData(int requestedPage) {
		// The spinner is switched on only for page 1, and only when it is not already showing, as
		// it is during a pull gesture.
		if (!mSwipeLayout.isRefreshing() && 1 == requestedPage) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + requestedPage);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		// The page sent comes from mPage, the counter that the response listener advances after
		// each reply.
		params.put("page", mPage + "");
		params.put("type", "3");

		Log.d(TAG, " 获取找到了-感谢参数:" + params.toString());
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(1,
				"http://api.lostfound.example:81/v32/LostProperty/Lists",
				new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
				}, responseListener(), errorListener, params);
		// LostMain.onDestroy calls cancelAll(1002), which drops this request if it is still
		// pending when the screen closes.
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		// Captured when the listener is built, before the reply arrives, so the choice reflects
		// the page that was requested. For example, with mPage 1 the reply clears the list and
		// stops the spinner, and mPage then becomes 2.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SpeakThemeModel>> response) {
				if (isRefreshFromTop) {
					mLostList.clear();
					// 关闭下拉刷新
					mSwipeLayout.setRefreshing(false);
				}
				// Advanced on every reply, including empty ones.
				mPage++;
				if (response != null && response.data != null && response.data.size() != 0) {
					mLostList.addAll(response.data);
					// With 15 items the footer goes Idle because more may follow; with 9 items it
					// goes to TheEnd.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}

				} else {
					// 数据已经加载完毕
					mListView.setState(LoadingFooter.State.TheEnd);
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	public class FindLostAdapter extends BaseAdapter {

		/**
		 * One listener is shared by the avatar and cover loads of every row.
		 */
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getCount() {
			return mLostList.size();
		}

		@Override
		public Object getItem(int itemPosition) {
			return mLostList.get(itemPosition);
		}

		@Override
		public long getItemId(int itemPosition) {
			// The row position doubles as the item id.
			return itemPosition;
		}

		@Override
		public View getView(int itemPosition, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.find_lost_fg_list_item_v, null);
				// The holder is kept both in the adapter-wide itemHolder field and as the row's
				// tag, so a recycled row gets its own holder back through getTag.
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				String skinPkgName = BaseApp.mApp.themePackageName;
				itemHolder.groupView = (View) convertView.findViewById(R.id.selector_v);
				itemHolder.carLogoIv = (ImageView) convertView.findViewById(R.id.ffiv_avatar_iv);
				itemHolder.uName = (TextView) convertView.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView) convertView.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) convertView.findViewById(R.id.ffiv_tel_btn);
				itemHolder.contentTv = (EmoticonsTextView) convertView.findViewById(R.id.ffiv_content_tv);
				itemHolder.icover = (ImageView) convertView.findViewById(R.id.ffiv_cover_iv);
				itemHolder.delTv = (TextView) convertView.findViewById(R.id.new_del_tv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			final SpeakThemeModel data = mLostList.get(itemPosition);

			if (data != null) {
				// 点击头像查看用户
				itemHolder.carLogoIv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getActivity(), CarFriendDetail.class);
						intent.putExtra("car_friend_id", data.userId);
						intent.putExtra("address", data.street);
						startActivity(intent);
					}
				});
				// When the avatar is empty the image view is cleared, so a recycled row does not
				// keep the avatar from an earlier row.
				if (!StringUtil.empty(data.avatar)) {
					String avatarImgUrl = "http://media.lostfound.example/get.php?id=" + data.avatar;
					// 头像显示
					imageLoader.displayImage(avatarImgUrl, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions, animateFirstListener);
				}

				// Falls back to "未知用户" when the post has no usable name.
				itemHolder.uName.setText(StringUtil.getRealStr(data.userName, "未知用户"));
				// Only a sex value of 1 gets the male icon; any other value, including 0, gets the
				// female icon.
				if (1 == data.sex) {
					// 男
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				} else {
					// 女
					itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				}
				itemHolder.createTime.setText(data.createtime);

				// 隐藏电话按钮
				itemHolder.telBtn.setVisibility(View.GONE);

				// 发布内容
				itemHolder.contentTv.setText(new StringBuilder(String.valueOf(data.content)).toString());

				// A cover is shown only when the post has a single image. Its thumbnail is
				// requested by that image's id followed by "thumb", and tapping it opens the full
				// picture list at index 0.
				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover.setVisibility(View.VISIBLE);
					String curImg = "http://media.lostfound.example/get.php?id="
							+ FaqHelper.getSingleImageUrl(data.pic) + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover, coverOptions, animateFirstListener);

					itemHolder.icover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(), UrlPicBrowser.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList", data.pic);
							bundle.putInt("position", 0);
							intent.putExtras(bundle);
							startActivity(intent);
						}

					});

				} else {
					// The cover view is only hidden; any click listener from an earlier binding
					// stays on it.
					itemHolder.icover.setVisibility(View.GONE);
				}

				final int curPosition = itemPosition;
				// The delete link appears only on posts whose userId belongs to the logged-in
				// user.
				if (!UserUtil.isMyself(data.userId)) {
					itemHolder.delTv.setVisibility(View.GONE);
				} else {
					itemHolder.delTv.setVisibility(View.VISIBLE);
					itemHolder.delTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							new AlertDialog.Builder(getActivity()).setTitle("确认").setMessage("确定删除本条信息吗？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The row is removed locally as soon as the request is
											// handed to LostHelper, without waiting for the
											// server's reply.
											LostHelper.del(getActivity(), data.id);
											// Removes by object, so the matching post goes even if
											// earlier rows shifted since this row was bound.
											mLostList.remove(data);
											mAdapter.notifyDataSetChanged();
										}
									}).setNegativeButton("否", null).show();
						}
					});
				}

			}

			return convertView;
		}

		/**
		 * Reassigned on each getView call; it refers to the holder of the row currently being
		 * bound, not to any fixed row.
		 */
		private ViewHolder itemHolder;

	}

	/**
	 * Caches a row's child views, found once per inflated row, so rebinding skips findViewById.
	 */
	static class ViewHolder {
		View groupView;

		// 公用初始化类型
		ImageView carLogoIv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		EmoticonsTextView contentTv;
		ImageView icover;

		TextView delTv;
	}
}
