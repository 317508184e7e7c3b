/*
 * Shows a "Discover" screen: a fixed grid of shortcut views in a list header, above a paged list
 * of recommended items fetched from a recommend endpoint. loadData posts a page request; the
 * listener built by responseListenerSug appends the returned items to suggestInfos, advances mPage
 * and sets the footer state. SuggestGoodAdapter renders suggestInfos, and the item click handler
 * reads the same list to pick a detail screen from each item's numeric type. The header shortcuts
 * are wired through onClick, some of them only after a login or Wi-Fi check.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.fm1031.app.AListActivity;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.msg.NoticeList;
import com.fm1031.app.util.DialogHelper;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.DiscoverMore;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.fm1031.app.v3.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.v3.discover.lost.LostMain;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.web.BreakRulesWeb;
import com.fm1031.app.web.RecommendDetailWeb;
import com.fm1031.app.widget.ToastFactory;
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

public class MerchantServerNoJN extends AListActivity implements
		View.OnClickListener {
	public static final String TAG = MerchantServerNoJN.class.getSimpleName();

	/**
	 * Shared by the response listener, which fills it, the adapter, which renders it, and the item
	 * click handler, which reads it; a first-page response clears it before appending.
	 */
	private List<SuggestGoodModel> suggestInfos = new LinkedList<SuggestGoodModel>();

	/**
	 * Assigned in initHeadView; initListener calls setOnClickListener on each, so they must be
	 * assigned before it runs or it throws a NullPointerException.
	 */
	private View NewsV, activityV, shakeV, liveV, illegalV, helpV, sfcarV,
			moreV;

	/**
	 * Built by initHeadView and returned from initCurHeadView as the list's head view.
	 */
	private View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initUi() {
		super.initUi();
		// Adds 50dp, converted to pixels, of bottom padding so the last rows can scroll clear of
		// whatever covers the bottom of the screen.
		mListView.setPadding(0, 0, 0, ScreenUtil.dip2px(this, 50));
	}

	/**
	 * Inflates the header layout and keeps a reference to each shortcut view; onClick identifies
	 * the tapped shortcut by comparing against these references.
	 */
	private void initHeadView() {
		Log.i(TAG, "-----initHeadView-----");

		headView = getLayoutInflater()
				.inflate(R.layout.tab_service_nojn_head_v, null);
		headView.findViewById(R.id.page_indicator);
		NewsV = headView.findViewById(R.id.News_v);
		activityV = headView.findViewById(R.id.activity_v);
		shakeV = headView.findViewById(R.id.shake_v);
		liveV = headView.findViewById(R.id.live_v);
		illegalV = headView.findViewById(R.id.illegal_v);
		helpV = headView.findViewById(R.id.help_v);
		sfcarV = headView.findViewById(R.id.sfcar_v);
		moreV = headView.findViewById(R.id.more_v);

	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new SuggestGoodAdapter();
	}

	@Override
	public void initData() {
		super.initData();
		// The right button opens the QR scanner screen through rightBtnClick.
		navRightBtn.setText(R.string.ic_qcode);
		navTitleTv.setText("发现");
		navLeftBtn.setVisibility(View.GONE);
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent it = new Intent(this, MipcaActivityCapture.class);
		startActivity(it);
	}

	@Override
	protected View initCurHeadView() {
		initHeadView();
		return headView;
	}

	/**
	 * Registers this activity as the click listener for all eight shortcuts, then maps list item
	 * clicks to detail screens.
	 */
	@Override
	public void initListener() {
		super.initListener();
		NewsV.setOnClickListener(this);
		activityV.setOnClickListener(this);
		shakeV.setOnClickListener(this);
		liveV.setOnClickListener(this);
		illegalV.setOnClickListener(this);
		helpV.setOnClickListener(this);
		sfcarV.setOnClickListener(this);
		moreV.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions start one row ahead of suggestInfos, so position 0 is skipped and
				// position 1 maps to index 0.
				if (position < 1) {
					return;
				}
				SuggestGoodModel sgm = suggestInfos.get(position - 1);

				int orderId = sgm.id;
				String orderType = sgm.type;
				Intent intent = new Intent();
				// The item's type picks the target: 1 product details, 2 radio activity, 3 shake
				// item, 4 merchant, 5 web page with sharing. Types 1 and 4 pass the id as a
				// string, types 2 and 3 as an int.
				if (1 == StringUtil.toInt(orderType)) {
					intent.putExtra("suggestId", orderId + "");
					intent.setClass(MerchantServerNoJN.this,
							ProductDetailsActivity.class);
				} else if (2 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(MerchantServerNoJN.this,
							RadioActivityDetail.class);
				} else if (3 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(MerchantServerNoJN.this,
							ShakeCheats.class);
				} else if (4 == StringUtil.toInt(orderType)) {
					intent.putExtra("businessId", orderId + "");
					intent.setClass(MerchantServerNoJN.this,
							MerchantDetailsActivity.class);
				}else if (5 == StringUtil.toInt(orderType)) {
					//精彩推荐需要跳转Web链接
					intent.setClass(MerchantServerNoJN.this, RecommendDetailWeb.class);
					intent.putExtra("cur_url", sgm.url);
					if (!StringUtil.empty(sgm.title)) {
						intent.putExtra("title", sgm.title);
					}
					// Type 5 also passes a ShareModel whose content repeats the title, and whose
					// image is set only when the item has a picture id.
					ShareModel shareModel = new ShareModel();
					shareModel.title = sgm.title; 
					HashMap<String , String> urlParams = AHttpParams.getInstance();
					urlParams.put("id", sgm.id+"");
					urlParams.put("uid", MobileUser.getInstance().id + "");
					// The share link is built from the item's shareUrl plus the base params, the
					// item id and the current user's id.
					shareModel.url = UrlProduce.getUrl(sgm.shareUrl, urlParams);
			
					shareModel.content = shareModel.title;
					if(!StringUtil.empty(sgm.pic)){
						shareModel.imgUrl = "http://media.example/get.php?id="+sgm.pic;
					}
					// The share text is the content followed directly by the URL, with no
					// separator.
					shareModel.shareStr = shareModel.content + shareModel.url;
					shareModel.type = ShareHelper.ShareType.SHARE_URL;
					intent.putExtra("shareModel", shareModel);
				} else {
					// Any type outside 1 to 5 starts nothing.
					return;
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests page next. Only a request for page 1 turns the swipe spinner on, and only if it
	 * isn't already spinning.
	 */
	@Override
	protected void loadData(int next) {

		if (mSwipeLayout.isRefreshing() == false && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);

		HashMap<String, String> params = AHttpParams.getInstance();
		// The page sent is the one requested by next.
		params.put("page", String.valueOf(next));
		Log.d(TAG, " 获取摇一摇奖品列表参数:" + params.toString());
		// Posts the request with a type token so the body is parsed into a JsonHolder holding a
		// list of SuggestGoodModel.
		NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>>(
				1, "http://api.example:81/v32/Index/Recommend",
				new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {
				}, responseListenerSug(), errorListener, params);
		// Caching is off, so every page load goes to the server.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	private Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>> responseListenerSug() {
		// The first-page check is taken from mPage when loadData builds the request, not when the
		// response arrives, so a response to a page-1 request clears the list even if mPage has
		// moved on since.
		final boolean isRefreshFromTop = 1 == mPage;
		return new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {

			@Override
			public void onResponse(
					JsonHolder<ArrayList<SuggestGoodModel>> response) {
				if (isRefreshFromTop) {
					suggestInfos.clear();
					mSwipeLayout.setRefreshing(false);
				}
				// mPage advances on every response, including empty or failed ones.
				mPage++;

				Log.i(TAG, String.valueOf(response));

				if (response != null && response.data != null
						&& response.data.size() != 0) {

					suggestInfos.addAll(response.data);

					// A page of fewer than 12 items is taken as the last: 12 items leave the
					// footer Idle for more loading, 7 items set it to TheEnd.
					if (response.data.size() < 12) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}

				} else {
					mListView.setState(LoadingFooter.State.TheEnd);

					// An empty or missing list ends paging and shows the server's msg, or a
					// default failure string when the response or its msg is empty.
					String errorMsg = (response == null || StringUtil.emptyAll(response.msg)) ? getString(R.string.qdh_pub_failed)
							: response.msg;

					ToastFactory.toast(MerchantServerNoJN.this, errorMsg,
							"failed", false);

				}
				// Runs on both branches, so a cleared list is redrawn even when the new page is
				// empty.
				mAdapter.notifyDataSetChanged();

			}
		};
	}

	/**
	 * Compares the tapped view against the stored header references and opens the matching screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == NewsV) {
			Intent intent = new Intent(this, NoticeList.class);
			startActivity(intent);
		} else if (v == activityV) {
			// Activities and shake open only when UserUtil.isUserLogin returns true; otherwise the
			// tap does nothing here.
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, RadioActivityList.class);
				
				startActivity(intent);
			}
		} else if (v == shakeV) {
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, ShakeActivity.class);
				startActivity(intent);
			}
		} else if (v == liveV) {
			// Live audio starts only over an active Wi-Fi connection; otherwise a Wi-Fi dialog is
			// shown instead.
			if (NetUtil.checkIsWifiActive(this)) {
				DialogHelper.getFm(this);
			} else {
				DialogHelper.showWifiDialog(this);
			}
		} else if (v == illegalV) {

			// Outside JI_NAN, violation lookup opens a web page for any user; in JI_NAN it opens
			// the native screen, and only for a logged-in user.
			if (BaseApp.city != AppConfig.CityName.JI_NAN) {
				Intent intent = new Intent(this, BreakRulesWeb.class);
				intent.putExtra("title", "违章查询");
				intent.putExtra("from", 4);
				startActivity(intent);
			} else if (UserUtil.isUserLogin(this)) {

				Intent intent = new Intent(this, MyIllegalInfo.class);
				startActivity(intent);

			}

		} else if (v == helpV) {
			Intent it = new Intent(this, LostMain.class);
			startActivity(it);
		} else if (v == sfcarV) {
			Intent it = new Intent(this, ClaimActivity.class);
			startActivity(it);
		} else if (v == moreV) {
			Intent intent = new Intent(this, DiscoverMore.class);
			startActivity(intent);
		}
	}

	/**
	 * The back key press is consumed and handed to ExitDoubleClick with a 2500 argument and no
	 * callback.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			ExitDoubleClick.getInstance(this).doDoubleClick(
					2500, null);

			// Returning true stops the default back handling, so this activity doesn't finish on a
			// single press.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds suggestInfos rows to recycled item views; the list size is read live, so
	 * notifyDataSetChanged must follow each change.
	 */
	class SuggestGoodAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
				.getInstance(1);

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageDisplayOptionFactory
				.getInstance(2);

		@Override
		public int getCount() {
			return suggestInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model, so callers must index
			// suggestInfos directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;

			// A new view is inflated and its child views are looked up once, stored in a
			// ViewHolder set as the tag; recycled views reuse that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.suggest_good_item_v, parent, false);

				itemHolder = new ViewHolder();
				convertView.setTag(itemHolder);

				itemHolder.imageCover = (ImageView) convertView
						.findViewById(R.id.cover_iv);
				itemHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.title_tv);
				itemHolder.leftTagTv = (TextView) convertView
						.findViewById(R.id.left_tag_tv);
				itemHolder.arg1Tv = (TextView) convertView
						.findViewById(R.id.arg1_tv);
				itemHolder.arg2Tv = (TextView) convertView
						.findViewById(R.id.arg2_tv);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			SuggestGoodModel sgm = suggestInfos.get(position);
			if (sgm != null) {
				itemHolder.txtTitle.setText(sgm.title);
				// Views are recycled, so the colour is reset on every bind. Type 1 restores the
				// visibility that types 2 to 5 set to GONE.
				itemHolder.arg1Tv.setTextColor(getResources().getColor(
						R.color.v3_font_red));
				itemHolder.arg1Tv.setText(sgm.arg1);

				// Only type 1 shows two prices, each prefixed with the yuan sign, with a fixed
				// label before them.
				if (1 == StringUtil.toInt(sgm.type)) {
					itemHolder.arg1Tv.setVisibility(View.VISIBLE);
					itemHolder.arg2Tv.setVisibility(View.VISIBLE);
					itemHolder.arg1Tv.setText("￥" + sgm.arg1);
					itemHolder.leftTagTv.setText("车友价:");
					itemHolder.arg2Tv.setText("￥" + sgm.arg2);
				} else if (2 == StringUtil.toInt(sgm.type)) {
					// Types 2 to 5 show a source label in place of the prices and hide both price
					// views.
					itemHolder.leftTagTv.setText("来源：电台活动");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (3 == StringUtil.toInt(sgm.type)) {
					itemHolder.leftTagTv.setText("来源：摇一摇");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (4 == StringUtil.toInt(sgm.type)) {
					itemHolder.leftTagTv.setText("来源：特约商户");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				}else if (5 == StringUtil.toInt(sgm.type)) {
					itemHolder.leftTagTv.setText("来源：精彩推荐");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				}

				// setFlags replaces the paint's flags, leaving only strike-through and
				// anti-aliasing, so the second price is drawn struck through.
				if (!TextUtils.isEmpty(itemHolder.arg2Tv.getText())) {
					itemHolder.arg2Tv.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				}

				// A row without a picture id clears whatever image its recycled view last showed.
				if (!StringUtil.empty(sgm.pic)) {
					imageLoader.displayImage(
							ImageHelper.getThumbImageUrl(sgm.pic),
							itemHolder.imageCover, options,
							animateFirstListener);
				} else {
					imageLoader.displayImage(null, itemHolder.imageCover, options);
				}
			}
			
			return convertView;
		}

		class ViewHolder {

			ImageView imageCover;
			
			TextView leftTagTv;
			TextView txtTitle;

			TextView arg1Tv, arg2Tv;

		}
	}
}
