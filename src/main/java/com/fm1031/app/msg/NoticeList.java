/*
 * Shows a paged list of notices on top of AListActivity and, on a tap, opens one in a web detail
 * screen. loadData posts the page number and page size, and the listener built by responseListener
 * merges each reply into noticeList, advances mPage and sets the footer to Idle or TheEnd.
 * NoticeLvAdapter draws its rows straight from noticeList, so any change to that list has to be
 * followed by notifyDataSetChanged. A tap builds the detail URL, a title and a ShareModel from the
 * tapped notice and hands them to AdWebDetail.
 */
package com.fm1031.app.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Notice;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.web.AdWebDetail;
import com.miroren.app.R;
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
 * 公告消息列表
 */
public class NoticeList extends AListActivity {
	public static final String TAG = "NoticeList";

	/**
	 * Sent as pagesize and reused to detect the last page: a reply with fewer than 15 items ends
	 * paging.
	 */
	private static final int PAGE_SIZE = 15;
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Shared by the adapter, the click handler and the response listener; list position N maps to
	 * index N - 1 in this list.
	 */
	private List<Notice> noticeList = new LinkedList<Notice>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);

	}

	@Override
	public void initUi() {
		super.initUi();

	}

	@Override
	protected void setCurAdapter() {
		// The base class keeps this adapter in mAdapter, and the response listener refreshes it
		// after each reply.
		mAdapter = new NoticeLvAdapter();
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText(getString(R.string.info_title));
		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}

	@Override
	public void initListener() {
		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 never maps to a notice, position N reads index N - 1, and notices
				// with id 0 are not opened; with 3 notices, positions 1 to 3 open and position 4
				// or higher is ignored.
				if ((position > 0) && (noticeList.size() >= position)
						&& (noticeList.get(position - 1).id != 0)) {
					Notice cuNotice = noticeList.get(position - 1);
					Intent it = new Intent(NoticeList.this, AdWebDetail.class);
					// These params carry only the id and build the page shown in the detail
					// screen; the share link uses its own params below.
					HashMap<String, String> params = AHttpParams.getInstance();
					params.put("id", cuNotice.id + "");
					ShareModel shareInfo = new ShareModel();
					shareInfo.dialogTitle = getString(R.string.dialogTitle);
					// 生成分享地址
					if (cuNotice != null) {
						shareInfo.content = cuNotice.title;

						HashMap<String, String> shareParams = AHttpParams
								.getInstance();
						shareParams.put("id", cuNotice.id + "");
						// uid is the logged-in user's id, or "0" for a guest, so the share link
						// always carries a uid.
						UserUtil.initUser();
						if (UserUtil.isUserLogin()) {
							shareParams.put("uid", mobileUser.id + "");
						} else {
							shareParams.put("uid", "0");
						}
						shareInfo.url = UrlProduce.getUrl("http://api.service.example:81/v32/Announce/detailShare",
								shareParams);
						// The share text is the title followed directly by the link, with no
						// separator: title "A" and link "u" give "Au".
						shareInfo.shareStr = shareInfo.content + shareInfo.url;

						shareInfo.title = cuNotice.title;
						// Unlike in the adapter, pic is not checked for emptiness here, so a URL
						// is built even when pic is empty.
						shareInfo.imgUrl = "http://media.service.example/get.php?id="
								+ cuNotice.pic;
						shareInfo.type = ShareHelper.ShareType.SHARE_URL;
						it.putExtra("shareModel", shareInfo);
					}

					String tmpUrl = UrlProduce.getUrl("http://api.service.example:81/v32/Announce/detail",
							params);
					it.putExtra("title", cuNotice.title);

					Log.e(TAG, "url is :" + tmpUrl);
					it.putExtra("cur_url", tmpUrl);
					startActivity(it);
				}

			}
		});
	}

	@Override
	protected void loadData(int next) {
		// The spinner is switched on only for a first-page load that is not already showing it, so
		// loading later pages leaves it alone.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("pagesize", PAGE_SIZE + "");
		// The page sent is mPage, which the response listener advances, not the next argument;
		// next only decides the spinner and the log line.
		params.put("page", mPage + "");

		Log.d(TAG, " 获取公告列表参数:" + params.toString());

		// 1 为 POST 请求
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Notice>>>(
				1, "http://api.service.example:81/v32/Announce/lists",
				new TypeToken<JsonHolder<ArrayList<Notice>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);

		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 返回一个 Listener 对象给 NewGsonRequest 使用
	 */
	private Response.Listener<JsonHolder<ArrayList<Notice>>> responseListener() {
		// Captured while loadData builds the request, so the reply is judged by the page it asked
		// for, not by mPage when it arrives.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<Notice>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<Notice>> response) {
				if (isRefreshFromTop) {
					// 来自顶部的刷新动作
					noticeList.clear();
					// Only a first-page reply stops the swipe spinner, matching the fact that only
					// a first-page load starts it.
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every reply, empty or not; after a full page 1 of 15 items,
				// the next request asks for page 2.
				++mPage;
				if (null == response || null == response.data
						|| 0 == response.data.size()) {
					// A null reply, null data or an empty page all end paging.
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					noticeList.addAll(response.data);
					// 设置Footer的状态
					if (response.data.size() < PAGE_SIZE) {
						// 表示没有更多数据了
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				// Runs in every branch so that cleared or appended rows appear on screen.
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	public class NoticeLvAdapter extends BaseAdapter {
		private class ViewHolder {
			RelativeLayout itemRl;
			TextView title;
			TextView time;
			ImageView coverIv;
			TextView contentTv;
		}

		/**
		 * 图片加载第一次显示监听器
		 */
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not notice ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			// A new row is inflated and wired once; a recycled row gets its holder back from the
			// tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.notice_list_item, null);
				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);
				itemHolder.itemRl = (RelativeLayout) convertView.findViewById(R.id.notice_list_item);
				itemHolder.title = (TextView) convertView.findViewById(R.id.nli_title_tv);
				itemHolder.time = (TextView) convertView.findViewById(R.id.nli_time_tv);
				itemHolder.coverIv = (ImageView) convertView
						.findViewById(R.id.nli_thum_iv);
				itemHolder.contentTv = (TextView) convertView
						.findViewById(R.id.nli_content_tv);
				//设置主题
				if(BaseApp.mApp.isOtherTheme){
					// Skin colours are applied only when a row is first inflated; recycled rows
					// keep them.
					ViewUtils.setDrawableWithSkin(getApplicationContext(), "row_item_one_selector", skinPkgName, itemHolder.itemRl);
					ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, itemHolder.title);
					ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, itemHolder.time);
				}
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			Notice data = noticeList.get(position);
			if (data != null) {
				// Appending "" turns a null title or time into the text null instead of leaving
				// the view empty.
				itemHolder.title.setText(data.title + "");
				itemHolder.time.setText(data.createtime + "");
				// With no pic, the image is cleared so a recycled row does not keep the previous
				// notice's cover.
				if (!StringUtil.empty(data.pic)) {
					String tmpImgUrl = "http://media.service.example/get.php?id="
							+ data.pic;
					imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv,
							options, animateFirstListener);
				} else {
					imageLoader.cancelDisplayTask(itemHolder.coverIv);
					itemHolder.coverIv.setImageResource(R.drawable.default_gray_img_drawable);
				}
				// content is passed as is, so a null content leaves the text view empty.
				itemHolder.contentTv.setText(data.content);
			}
			return convertView;
		}
	}
}
