/*
 * Shows a paged, searchable list of job posts built from SpeakThemeModel records, filling in the
 * hooks that ASearchListFragment calls. loadData sends one page request to either the search or
 * the list endpoint. responseListener then clears or appends to the inherited mData, advances
 * mPage and sets the list footer state. FindLostAdapter turns each mData row into a view with
 * call, image-preview and delete actions. mData, mPage, mSwipeLayout, mListView and mAdapter are
 * shared with the base class, and both the response handler and the delete handler refresh through
 * mAdapter.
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
 *
 * @description 招聘信息列表
 *
 */
public class ApplyJobFragment extends ASearchListFragment {

	/**
	 * Sent as pagesize and compared with the returned count to tell whether the last page was
	 * reached.
	 */
	private final int PAGE_SIZE = 15;
	public static final String TAG = "ApplyJobFragment";
	public static final int OVER_THIS_INFO_TAG = 1;
	/**
	 * Fetched once when the fragment is built; its id goes with every delete call.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.v3_slist_fg_usual_v, null);
		initUi(v);
		return v;
	}

	@Override
	protected void setCurAdapter() {
		// Stored in the inherited mAdapter, the same reference the response listener and the
		// delete handler refresh.
		mAdapter = new FindLostAdapter();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void configListView() {
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	/**
	 * 预加载数量
	 */
	@Override
	protected void setPreLoadNum() {
		// Overrides the inherited PRE_AUOT_LOAD_NUM with 4.
		PRE_AUOT_LOAD_NUM = 4;
	}

	@Override
	public void initListener() {
		// Calling super first keeps the listeners the base class installs before the item click
		// handler is added.
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 减去列表头部
				int position = pos - 1;
				// Example: pos 0 is the header, giving -1, and is ignored; pos 1 maps to mData
				// index 0; a footer row at pos mData.size()+1 fails the upper bound.
				if (position >= 0 && position < mData.size()) {
					SpeakThemeModel itemData = mData.get(position);
					if (itemData != null) {
						Intent intent = new Intent(getActivity(),
								NewAnswerDetail.class);
						// Only the questionId is passed on; the detail screen gets nothing else
						// from this row.
						intent.putExtra("question", new Question(
								itemData.questionId));
						startActivity(intent);
					}
				}
			}
		});

	}


	@SuppressWarnings("deprecation")
	@Override
	protected void loadData(int page) {
		// The spinner is forced on only for page 1 and only if it is not already showing.
		if (!mSwipeLayout.isRefreshing() && 1 == page) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "\u5f53\u524d\u9875\u7801\uff1a" + page);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		// The page sent comes from the mPage field, not the page argument; the argument only
		// decides the spinner.
		params.put("page", mPage + "");
		params.put("type", "6");
		// The search box text picks the endpoint; both requests share the same params and response
		// listener.
		if (isSearchRequest()) {
			params.put("keyword",searchEt.getText().toString()+"");
			Log.d(TAG, " \u83b7\u53d6\u4fe1\u606f\u7f51-\u95ee\u9898\u54a8\u8be2-\u641c\u7d22 \u53c2\u6570:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(
					1, "http://api.jobs.example:81/v32/Recruit/Search",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		} else {
			Log.d(TAG, " \u83b7\u53d6\u4fe1\u606f\u7f51-\u95ee\u9898\u54a8\u8be2\u53c2\u6570:" + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SpeakThemeModel>>>(
					1, "http://api.jobs.example:81/v32/Recruit/Lists",
					new TypeToken<JsonHolder<ArrayList<SpeakThemeModel>>>() {
					}, responseListener(), errorListener, params);
		}

		getDataResponse.setTag(1002);
		// Caching is off, so each page and each refresh reaches the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private boolean isSearchRequest() {
		// TextUtils.isEmpty is true for null or zero length; a box holding only spaces still
		// counts as a search.
		return !TextUtils.isEmpty(searchEt.getText());
	}

	private Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>> responseListener() {
		// Read when the request is built, so the listener knows its response answers a page-1 load
		// even after mPage has moved on.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SpeakThemeModel>>>() {

			@Override
			public void onResponse(
					JsonHolder<ArrayList<SpeakThemeModel>> response) {
				// Old rows are cleared only when the new data arrives, so the previous list stays
				// visible while refreshing.
				if (isRefreshFromTop) {
					mData.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every response that reaches this listener, including an empty
				// one.
				mPage++;
				if (response != null && response.data != null && response.data.size() != 0) {
					mData.addAll(response.data);
					// Example: 15 rows returned leaves the footer Idle for more loading; 9 rows
					// means no further page, so it shows TheEnd.
					if (response.data.size() < PAGE_SIZE) {
						// 小于PAGE_SIZE条则表示到底了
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

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		ImageView carLogoIv;
		TextView uName;
		TextView createTime;
		Button telBtn;
		EmoticonsTextView contentTv;
		ImageView icover;
		TextView delTv;   //删除
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1);
	private DisplayImageOptions coverOptions = ImageDisplayOptionFactory
			.getInstance(2);

	public class FindLostAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call, so it is valid only within that call.
		 */
		private ViewHolder itemHolder;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View itemView = convertView;

			// A null convertView means a new row must be inflated; otherwise the holder stored in
			// its tag is reused.
			if (itemView == null) {
				itemView = (View) getActivity().getLayoutInflater().inflate(
						R.layout.find_lost_fg_list_item_v, null);
				itemHolder = new ViewHolder();
				itemView.setTag(itemHolder);
				itemHolder.carLogoIv = (ImageView) itemView
						.findViewById(R.id.ffiv_avatar_iv);
				itemHolder.uName = (TextView) itemView
						.findViewById(R.id.ffiv_uname_tv);
				itemHolder.createTime = (TextView) itemView
						.findViewById(R.id.ffiv_time_tv);
				itemHolder.telBtn = (Button) itemView
						.findViewById(R.id.ffiv_tel_btn);
				itemHolder.contentTv = (EmoticonsTextView) itemView
						.findViewById(R.id.ffiv_content_tv);
				itemHolder.icover = (ImageView) itemView
						.findViewById(R.id.ffiv_cover_iv);
				itemHolder.delTv = (TextView) itemView
						.findViewById(R.id.new_del_tv);


			} else {
				itemHolder = (ViewHolder) itemView.getTag();
			}
			final SpeakThemeModel data = mData.get(position);
			if (data != null) {
				if (!StringUtil.empty(data.avatar)) {
					imageLoader.displayImage("http://media.jobs.example/get.php?id=" + data.avatar, itemHolder.carLogoIv,carLogoOptions, animateFirstListener);
				} else {
					// Passing null clears an avatar left over from a recycled row.
					imageLoader.displayImage(null, itemHolder.carLogoIv, carLogoOptions);
				}

				itemHolder.uName.setText(StringUtil.getRealStr(data.userName,"\u672a\u77e5\u7528\u6237"));
				// A sex value of 1 gets the male icon; any other value, including 0, gets the
				// female icon.
				if(1==data.sex)itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				else itemHolder.uName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal,0);
				itemHolder.createTime.setText(data.createtime);
// 1=已找到
				if (data.status != 1) {
					// Both branches set the text and enabled state because a recycled row keeps
					// whatever the last bind left.
					itemHolder.telBtn.setEnabled(true);
					itemHolder.telBtn.setText("\u8054\u7cfb\u6211");
					itemHolder.telBtn
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// data is final, so the dial intent uses this row's mobile
									// even if the row is later recycled.
									Intent it = IntentFactory.getDialIntent(data.mobile);
									startActivity(it);

								}
							});
				} else {
					itemHolder.telBtn.setText("\u5df2\u627e\u5230");
					itemHolder.telBtn.setEnabled(false);
				}

				// Padding is set again on each bind, converting 8 dip horizontal and 4 dip
				// vertical to pixels for the current screen.
				itemHolder.telBtn.setPadding(
						ScreenUtil
								.dip2px(getActivity(), 8.0F),
						ScreenUtil.dip2px(getActivity(),
								4.0F),
						ScreenUtil.dip2px(getActivity(),
								8.0F),
						ScreenUtil.dip2px(getActivity(),
								4.0F));
				// The concatenation always yields a String, so a null content is shown as text
				// instead of being passed as null.
				itemHolder.contentTv.setText(data.content + "");

				if (FaqHelper.isSingleImageExist(data.pic)) {
					itemHolder.icover
							.setVisibility(View.VISIBLE);
					String curImg = FaqHelper.getSingleImageUrl(data.pic);
					// The thumbnail URL is the single image id with "thumb" appended to it.
					curImg = "http://media.jobs.example/get.php?id=" + curImg + "thumb";
					imageLoader.displayImage(curImg, itemHolder.icover,
							coverOptions, animateFirstListener);
					itemHolder.icover.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									UrlPicBrowser.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ImageInfoModelList",
									data.pic);
							// The browser opens at the first entry of the pic list.
							bundle.putInt("position", (0));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					itemHolder.icover
							.setVisibility(View.GONE);
				}
				// The position is captured so the delete handler acts on the row this view was
				// bound to.
				final int curPositon = position;
				itemHolder.delTv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row is removed locally and the list refreshed right after del is
						// called, without waiting for any reply.
						PubInfoHelper.del(getActivity(), mData.get(curPositon).id,mobileUser.id);
						mData.remove(curPositon);
						mAdapter.notifyDataSetChanged();

					}
				});


				// Delete is offered only on the user's own posts; both branches set visibility
				// because rows are recycled.
				if(UserUtil.isMyself(data.userId)){
					itemHolder.delTv.setVisibility(View.VISIBLE);
				}else{
					itemHolder.delTv.setVisibility(View.GONE);
				}

			}
			return itemView;
		}

	}
}
