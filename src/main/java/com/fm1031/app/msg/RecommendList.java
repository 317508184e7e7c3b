/*
 * Shows a paged list of recommended items with the same load, merge and footer flow as the notice
 * list; it differs in the endpoint, the page-size key, the theming and what a tap opens. When
 * another theme is active, initUi recolours the body and header backgrounds from the skin package.
 * loadData posts the page and page size, and the listener from responseListener merges replies
 * into recommendList and advances mPage. NoticeLvAdapter renders recommendList, and a tap hands
 * the item's own URL, its title and a ShareModel to RecommendDetailWeb.
 */
package com.fm1031.app.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fm1031.app.model.Recommend;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.web.RecommendDetailWeb;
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
 * 精彩推荐列表
 */
public class RecommendList extends AListActivity {
	public static final String TAG = "RecommendList";

	/**
	 * Sent as numPerPage and reused as the last-page threshold: fewer than 15 items in a reply
	 * ends paging.
	 */
	private static final int PAGE_SIZE = 15;
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Shared by the adapter, the click handler and the response listener; list position N reads
	 * index N - 1.
	 */
	private List<Recommend> recommendList = new LinkedList<Recommend>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);
	/**
	 * bodyV and headV are used only for recolouring in initUi.
	 */
	private LinearLayout bodyV;
	private View headV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);

	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout)findViewById(R.id.body_v);
		headV = findViewById(R.id.top_v);
		// Colours are looked up by name in skinPkgName, so both backgrounds follow the active
		// skin; without another theme the layout's own colours stay.
		if(BaseApp.mApp.isOtherTheme){
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
	}

	@Override
	protected void setCurAdapter() {
		// This adapter reuses the notice row layout and its view ids but fills them from
		// recommendList.
		mAdapter = new NoticeLvAdapter();
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("精彩推荐");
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
				// Position 0 and items with id 0 are never opened; with 4 items, positions 1 to 4
				// open indexes 0 to 3.
				if ((position > 0) && (recommendList.size() >= position)
						&& (recommendList.get(position - 1).id != 0)) {
					Recommend recommendUrl = recommendList.get(position - 1);
					Intent it = new Intent(RecommendList.this, RecommendDetailWeb.class);
					// The detail screen loads the item's own URL as it came in the reply; no URL
					// is built here.
					it.putExtra("cur_url", recommendUrl.url);
					// An empty title is left out of the extras rather than passed as blank text.
					if (!StringUtil.empty(recommendUrl.title)) {
						it.putExtra("title", recommendUrl.title);
					}
					//设置Share的内容
					ShareModel shareModel = new ShareModel();
					shareModel.title = recommendUrl.title;
					HashMap<String, String> urlParams = AHttpParams.getInstance();
					urlParams.put("id", recommendUrl.id+"");
					// uid is read from MobileUser without a login check, whereas the notice list
					// sends "0" for guests.
					urlParams.put("uid", MobileUser.getInstance().id+"");
					// The share link is the item's shareUrl with id and uid added by UrlProduce.
					shareModel.url = UrlProduce.getUrl(recommendUrl.shareUrl, urlParams);
					shareModel.content = shareModel.title;
					// Without a pic, the share model gets no image URL at all.
					if (!StringUtil.empty(recommendUrl.pic)) {
						shareModel.imgUrl = "http://media.service.example/get.php?id="+ recommendUrl.pic;
					}
					// Share text is the title followed directly by the link: title "A" and link
					// "u" give "Au".
					shareModel.shareStr = shareModel.content + shareModel.url;
					shareModel.type = ShareHelper.ShareType.SHARE_URL;
					it.putExtra("shareModel", shareModel);

					startActivity(it);
				}

			}
		});
	}

	@Override
	protected void loadData(int next) {
		// The spinner is turned on only for a first-page load that is not already refreshing.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("numPerPage", PAGE_SIZE + "");
		// mPage, which the response listener advances, picks the page; next only gates the spinner
		// and the log line.
		params.put("page", mPage + "");

		Log.d(TAG, " 获取公告列表参数:" + params.toString());

		// 1 为 POST 请求
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Recommend>>>(
				1, "http://api.service.example:81/v32/Generalize/Lists/",
				new TypeToken<JsonHolder<ArrayList<Recommend>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);

		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 返回一个 Listener 对象给 NewGsonRequest 使用
	 */
	private Response.Listener<JsonHolder<ArrayList<Recommend>>> responseListener() {
		// Captured when the request is built, so the reply is judged by the page it asked for.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<Recommend>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<Recommend>> response) {
				if (isRefreshFromTop) {
					// 来自顶部的刷新动作
					recommendList.clear();
					// Only a first-page reply stops the spinner that a first-page load started.
					mSwipeLayout.setRefreshing(false);
				}
				// Advances even on an empty reply; a full first page of 15 items leads to page 2
				// next.
				++mPage;
				if (null == response || null == response.data
						|| 0 == response.data.size()) {
					// A null reply, null data or zero items all mark the end.
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					recommendList.addAll(response.data);
					// 设置Footer的状态
					if (response.data.size() < PAGE_SIZE) {
						// 表示没有更多数据了
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				// Runs in every branch so that cleared or appended rows show.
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
			return recommendList.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not item ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;
			// A row is inflated once and then reused through the holder kept in its tag.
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
					// The skin is applied only at inflation; recycled rows keep it.
					ViewUtils.setDrawableWithSkin(getApplicationContext(), "row_item_one_selector", skinPkgName, itemHolder.itemRl);
					ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, itemHolder.title);
					ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, itemHolder.time);
				}
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			Recommend data = recommendList.get(position);
			if (data != null) {
				// Appending "" shows a null title or time as the text null.
				itemHolder.title.setText(data.title + "");
				itemHolder.time.setText(data.createtime + "");
				// With no pic, the image is cleared so a recycled row does not keep the previous
				// item's cover.
				if (!StringUtil.empty(data.pic)) {
					String tmpImgUrl = "http://media.service.example/get.php?id="
							+ data.pic;
					imageLoader.displayImage(tmpImgUrl, itemHolder.coverIv,
							options, animateFirstListener);
				} else {
					imageLoader.cancelDisplayTask(itemHolder.coverIv);
					itemHolder.coverIv.setImageResource(R.drawable.default_gray_img_drawable);
				}
				// A null content leaves the text view empty.
				itemHolder.contentTv.setText(data.content);
			}
			return convertView;
		}
	}
}
