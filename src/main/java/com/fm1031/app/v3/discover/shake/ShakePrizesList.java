/*
 * Shows a paged list of shake prizes from the server: tapping a row opens that prize's detail
 * screen, and a bottom row dials a fixed number. loadData posts the page number and page size. The
 * listener from responseListener adds the results to prizeList, the list PrizeAdapter also reads,
 * and then redraws the list. mPage goes up by one on each response, so pages are asked for in
 * order, and a first-page response replaces the list rather than adding to it. When a skin package
 * other than this app is set, the colors of the bar, the body and each row are read from that
 * package.
 */
package com.fm1031.app.v3.discover.shake;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShakePrize;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.util.ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ShakePrizesList extends AListActivity {

	public static final String TAG = "ShakePrizesList";

	/**
	 * Number of prizes asked for per page; a response with fewer than this marks the end of the
	 * list.
	 */
	public static final int PAGE_SIZE = 8;
	public static final int LOAD_OVER = 101;

	@ViewInject(id = R.id.send_rl, click = "btnClick")
	private View sendRl;

	/**
	 * The same list object is handed to PrizeAdapter, so clearing or adding here changes what the
	 * adapter shows once notifyDataSetChanged is called.
	 */
	private List<ShakePrize> prizeList = new LinkedList<ShakePrize>();
	private MobileUser mobileUser = MobileUser.getInstance();

	private View bodyV;
	private View topV;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_prizes_activity_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);

		// Skin colors apply only when a skin package name is set and differs from this app's own
		// package; otherwise the layout's own colors stay.
		if (!StringUtil.empty(skinPkgName)
				&& !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg"));
		}

	}

	/*
	 * ------------------------------------------------------ ? 业务逻辑区域 >
	 * ------------------------------------
	 */

	@Override
	protected void setCurAdapter() {
		// Binds the adapter to prizeList itself rather than a copy, which is how responses reach
		// the screen.
		mAdapter = new PrizeAdapter(this, R.layout.shake_prizes_item_v,
				prizeList);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("奖品");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one, so position 0 is ignored and position p opens
				// prizeList index p - 1; for example, position 3 opens the third prize.
				if (prizeList != null && prizeList.size() >= position
						&& position > 0) {
					ShakePrize prize = prizeList.get(position - 1);
					Intent it = new Intent(ShakePrizesList.this,
							ShakeCheats.class);
					// The detail screen is given only the prize id under the key "id".
					it.putExtra("id", prize.id);
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void loadData(int next) {
		// next only decides whether to show the pull-to-refresh spinner for the first page; the
		// page actually requested is mPage.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		// Sends PAGE_SIZE as text, for example "8".
		params.put("pagesize", PAGE_SIZE + "");
		// 当前页码
		params.put("page", mPage + "");

		Log.d(TAG, " 获取摇一摇奖品列表参数:" + params.toString());
		// 1: POST
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ShakePrize>>>(
				1, "http://api.appserver.example:81/v32/ShakeOff/Lists",
				new TypeToken<JsonHolder<ArrayList<ShakePrize>>>() {
				}, responseListener(), errorListener, params);

		// Caching is off so each page reflects the server's current prize counts; the tag 1001
		// marks this request in the shared queue.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<ArrayList<ShakePrize>>> responseListener() {
		// Captures whether this request is for page 1 at the time it is built, so the reply clears
		// the list even though mPage changes later.
		final boolean isRefreshFromTop = 1 == mPage;

		return new Response.Listener<JsonHolder<ArrayList<ShakePrize>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<ShakePrize>> response) {

				// A first-page reply replaces all rows and stops the refresh spinner.
				if (isRefreshFromTop) {
					prizeList.clear();
					mSwipeLayout.setRefreshing(false);
				}

				// Loading page 1 counts as the user having seen new prizes, so the red-dot hint is
				// marked read when it was showing.
				if (mPage == 1) {
					if (RedHint.getInstance().isShakeGoodsShow) {
						// 标志已读
						RedHintHelper.markNewGoodRead();
					}
				}

				ALog.i(TAG, String.valueOf(response));
				// Advances the page before the data is checked, so an empty reply also moves the
				// counter on.
				++mPage;

				// A null or empty reply means no more pages, so the footer is set to its end
				// state.
				if (response == null || response.data == null
						|| 0 == response.data.size()) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					prizeList.addAll(response.data);
					// A short page also ends paging: 5 items with PAGE_SIZE 8 gives TheEnd, while
					// 8 items leaves the footer Idle so the next page can load.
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

	@Override
	public void btnClick(View v) {
		if (v == sendRl) {
			// The send row dials this fixed number through the dial intent.
			String phoneNo = "0000-00000000";
			Intent it = IntentFactory.getDialIntent(phoneNo);
			startActivity(it);
		}
	}

	/**
	 * ---------------------------- ? 列表适配 Adapter >
	 * ------------------------------------
	 */

	private class PrizeAdapter extends ArrayAdapter<ShakePrize> {

		private int resourceId;
		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		public PrizeAdapter(Context context, int textViewResourceId,
				List<ShakePrize> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Rows are inflated and their child views looked up only when there is no recycled
			// view; the holder is cached in the view's tag for reuse.
			if (view == null) {
				view = getLayoutInflater().inflate(resourceId, null);
				ViewHolder itemHolder = new ViewHolder();
				view.setTag(itemHolder);

				itemHolder.imageCover = (ImageView) view
						.findViewById(R.id.cover_iv);
				itemHolder.txtTitle = (TextView) view
						.findViewById(R.id.title_tv);
				itemHolder.txtOrganizer = (TextView) view
						.findViewById(R.id.orger_tv);
				itemHolder.txtCountTagLeft = (TextView) view
						.findViewById(R.id.count_tag_left_tv);
				itemHolder.txtSurplus = (TextView) view
						.findViewById(R.id.surplus_count_tv);
				itemHolder.txtCountTagCenter = (TextView) view
						.findViewById(R.id.count_tag_center_tv);
				itemHolder.txtSrcCount = (TextView) view
						.findViewById(R.id.src_count_tv);
				itemHolder.txtNeedCoin = (TextView) view
						.findViewById(R.id.src_coin_tv);

				// Skin colors are applied only when a row is first inflated, since a recycled row
				// already carries them.
				if (!StringUtil.empty(skinPkgName)
						&& !getPackageName().equals(skinPkgName)) {
					view.setBackgroundDrawable(ReflectionUtil.drawable(
							getApplicationContext(), skinPkgName,
							"row_item_one_selector"));
					itemHolder.txtTitle.setTextColor(ReflectionUtil.color(
							getApplicationContext(), skinPkgName,
							"v3_font_w_content"));
					itemHolder.txtCountTagLeft.setTextColor(ReflectionUtil
							.color(getApplicationContext(), skinPkgName,
									"v3_font_l_content"));
					itemHolder.txtCountTagCenter
							.setTextColor(ReflectionUtil.color(
									getApplicationContext(), skinPkgName,
									"v3_font_l_content"));
					itemHolder.txtSrcCount.setTextColor(ReflectionUtil.color(
							getApplicationContext(), skinPkgName,
							"v3_font_l_content"));
					itemHolder.txtNeedCoin.setTextColor(ReflectionUtil.color(
							getApplicationContext(), skinPkgName,
							"v3_font_l_content"));
				}
			}
			// Every row, new or recycled, is filled from the prize at this position; a null prize
			// leaves the row as it was.
			ViewHolder holder = (ViewHolder) view.getTag();
			ShakePrize prize = (ShakePrize) getItem(position);
			if (prize != null) {
				holder.txtTitle.setText(prize.name);
				// Shows the total count as "共N份", for example "共10份" when number is 10.
				holder.txtSrcCount.setText("共" + prize.number + "份");

				if (!StringUtil.empty(prize.sponsor)) {
					holder.txtOrganizer.setText("[赞助商]" + prize.sponsor);
				} else {
					holder.txtOrganizer.setText("[赞助商]");
				}

				holder.txtSurplus.setText(prize.surplus);
				// 显示所需金币
				if (!StringUtil.emptyAll(prize.coin + "")) {
					holder.txtNeedCoin.setText("需" + prize.coin + "个金币");
				} else {
					holder.txtNeedCoin.setVisibility(View.GONE);
				}

				// 是否有图片
				if (!StringUtil.empty(prize.pic)) {
					String tmpImgUrl = "http://media.appserver.example/get.php?id="
							+ prize.pic;
					imageLoader.displayImage(tmpImgUrl, holder.imageCover,
							options, animateFirstListener);
				} else {
					imageLoader.displayImage(null, holder.imageCover, options);
				}

			}

			return view;
		}

		public class ViewHolder {
			ImageView imageCover;
			TextView txtTitle, txtOrganizer, txtSurplus, txtNeedCoin;
			TextView txtCountTagLeft, txtCountTagCenter, txtSrcCount;
		}
	}
}
