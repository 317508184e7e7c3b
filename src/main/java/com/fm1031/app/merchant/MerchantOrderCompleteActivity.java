/*
 * Shows one finished merchant order. initData posts the "id" extra to the order-detail endpoint. A
 * reply with state 200 is stored in orderDetail and passed to initOrderDetail, which fills the
 * header, ratings and consumption fields, then loads a consumption-detail page into the WebView
 * using that id and the current user's id. initOrderDetail uses the views looked up in initUi, so
 * initUi must have run before a reply arrives. Taps on the header and on the appraisal row open
 * other screens and pass on values from orderDetail.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class MerchantOrderCompleteActivity extends MyActivity implements
		View.OnClickListener {
	public static final String TAG = MerchantOrderCompleteActivity.class
			.getSimpleName();

	private RelativeLayout headOrder;// 点击进入商家详情
	private ImageView merchantIv;// 商家logo
	private TextView titleTv;// 商家名称
	private TextView adressTv;// 商家地址
	private RatingBar mdDetailRb, appraisalRb;
	private TextView numAppraisal;// 评分
	private RelativeLayout appraisalRl;// 评论跳转页面
	private LoadingDialog dialog;
	private TextView ordernoTv;
	private TextView consumeTimeTv;// 消费时间
	private TextView consumeTypeTv;// 消费类型
	private TextView consumeMoneyTv;// 消费金额

	/**
	 * Starts as an empty OrderDetail rather than null, so a click before the reply arrives reads
	 * default field values instead of throwing.
	 */
	OrderDetail orderDetail = new OrderDetail();
	MobileUser mobileUser = MobileUser.getInstance();

	private HoverScrollView mHoverScrollView;
	private ProgressBar loadingPb;
	private LinearLayout bottomLl;
	private WebView mWebView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private String id;
	private LinearLayout appraisalLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order_complete);
	}

	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("订单详情");
		merchantIv = (ImageView) findViewById(R.id.merchant_Iv);
		titleTv = (TextView) findViewById(R.id.title_merchant);
		adressTv = (TextView) findViewById(R.id.adress_merchant);
		headOrder = (RelativeLayout) findViewById(R.id.head_order);
		headOrder.setOnClickListener(this);
		mdDetailRb = (RatingBar) findViewById(R.id.md_detail_rb);// 总体评分
		ordernoTv = (TextView) findViewById(R.id.orderno_merchant);// 订单号
		consumeTimeTv = (TextView) findViewById(R.id.consume_time);// 消费时间
		consumeTypeTv = (TextView) findViewById(R.id.consume_type);
		consumeMoneyTv = (TextView) findViewById(R.id.consume_money);
		appraisalRb = (RatingBar) findViewById(R.id.appraisal_rb);// 评论等级

		appraisalRl = (RelativeLayout) findViewById(R.id.appraisal_rl);// 评论布局
		appraisalRl.setOnClickListener(this);
		numAppraisal = (TextView) findViewById(R.id.num_appraisal);// 评分
		mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		mWebView = (WebView) findViewById(R.id.server_webview);
		initWebView();
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在请求");
		appraisalLl = (LinearLayout) findViewById(R.id.appraisal_ll);
		// Makes the appraisal block focusable even in touch mode and requests focus for it, so
		// focus starts on this block rather than on another focusable child of the layout.
		appraisalLl.setFocusable(true);
		appraisalLl.setFocusableInTouchMode(true);
		appraisalLl.requestFocus();
	}

	@Override
	public void initData() {
		super.initData();
		id = this.getIntent().getStringExtra("id");
		HashMap<String, String> params = AHttpParams.getInstance();
		// Appending "" turns a missing extra into the text "null" rather than a null value. The
		// WebView parameters further down put the raw id.
		params.put("id", id + "");
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(
				1, "http://api.app.example:81/v32/BusinessOrder/OrderDetail",
				new TypeToken<JsonHolder<OrderDetail>>() {
				}, new Response.Listener<JsonHolder<OrderDetail>>() {
					@Override
					public void onResponse(JsonHolder<OrderDetail> response) {
						Log.i(TAG, "----onResponse---:" + response);
						// A null reply or a reply without data is dropped silently, and any state
						// other than 200 is dropped too, so the loading view stays up in those
						// cases.
						if (response == null || response.data == null)
							return;
						if (response.state == 200) {
							orderDetail = response.data;
							initOrderDetail();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or parse failure only a toast is shown, and the screen
						// keeps its loading state.
						ToastFactory.toast(MerchantOrderCompleteActivity.this,
								"加载出错", "error");
					}
				}, params);
		getDataResponse.setTag(1001);
		// Caching is off, so each opening of the screen fetches fresh order data.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 显示订单详情
	 */
	private void initOrderDetail() {
		// Swaps the progress bar for the content only once data is in hand.
		loadingPb.setVisibility(View.GONE);
		mHoverScrollView.setVisibility(View.VISIBLE);
		bottomLl.setVisibility(View.VISIBLE);
		if (!StringUtil.empty(orderDetail.head)) {
			imageLoader.displayImage(
					ImageHelper.getCompereHeadThumb(orderDetail.head),
					merchantIv);
		}
		titleTv.setText(orderDetail.businessName);
		adressTv.setText(orderDetail.businessAddress);
		// The drill is parsed as a float so fractional values such as "7.5" are accepted; a null
		// drill fails here. A drill of zero keeps the default step size and shows an
		// empty bar.
		if (Float.valueOf(orderDetail.drill) == 0) {
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating(0);
		} else {
			// A non-zero drill is halved onto five stars in half-star steps, so a drill of 7 shows
			// as 3.5 stars.
			mdDetailRb.setStepSize(0.5f);
			mdDetailRb.setNumStars(5);
			mdDetailRb
					.setRating(Float.valueOf(orderDetail.drill) / 2);
		}
		appraisalRb.setNumStars(5);
		// score goes onto the stars unscaled and is also shown as text with the 分 suffix, so a
		// score of 4 shows four stars and "4分".
		appraisalRb.setRating(orderDetail.score);
		numAppraisal.setText(orderDetail.score + "分");
		ordernoTv.setText(orderDetail.cardNo);
		consumeTimeTv.setText(orderDetail.consumeTime);
		consumeTypeTv.setText(orderDetail.consumeType);
		consumeMoneyTv.setText(orderDetail.consumeMoney);
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", id);
		// The user id is appended to "" so that a numeric or null id still becomes a string
		// parameter.
		urlParams.put("uid", mobileUser.id + "");
		// UrlProduce builds the GET address from the base path and both parameters, and the page
		// renders inside this screen.
		loadUrl(
				mWebView,
				UrlProduce.getUrl("http://api.app.example:81/v32/BusinessOrder/ConsumeDetail",
						urlParams));

	}

	/**
	 * JavaScript is enabled and the page is fitted to the screen width with zoom off. The custom
	 * client set at the end keeps link handling inside this activity.
	 */
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 设置内容加载将适应屏幕
		// 滚动条风格
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 隐藏滚动条
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.setWebViewClient(new DefaultWebViewClient());

	}

	/**
	 * Decides the fate of every link tapped in the embedded page.
	 */
	final class DefaultWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Phone links open the dialer with the number filled in. The user still has to place
			// the call.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				// Web links reload inside the same WebView instead of opening an outside browser.
				loadUrl(view, url);
			}
			// Returning true for every URL means the WebView never handles a link by itself, so
			// links with any other scheme do nothing.
			return true;
		}
	}

	/**
	 * 加载网页
	 */
	private void loadUrl(WebView view, String url) {
		// Every page load in this activity goes through this one method, both the first load and
		// links followed later.
		view.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_order:
			// 商家详情页面
			Intent intent = new Intent();
			// businessId comes from the loaded order; before the reply it is whatever the empty
			// OrderDetail holds.
			intent.putExtra("businessId", orderDetail.businessId);
			intent.setClass(this, MerchantDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.appraisal_rl:
			// 评论页面
			Intent intent2 = new Intent();
			intent2.putExtra("businessId", orderDetail.businessId);
			// The appraisal screen gets the card number as well as the merchant, so it can refer
			// to this specific order.
			intent2.putExtra("cardNo", orderDetail.cardNo);
			intent2.setClass(this, MerchantAppraisalRepair.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
}
