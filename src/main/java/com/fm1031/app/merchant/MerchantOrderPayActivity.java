/*
 * Shows one merchant order, fetched by the id extra of the starting Intent, and lets the user
 * settle it either as cash or online through Alipay or WeChat. initData posts the id to the
 * OrderDetail endpoint, and a successful reply fills orderDetail and calls initOrderDetail, which
 * fills the header views and loads the consumption page into the WebView. A cash tap asks for
 * confirmation and then calls haveMoney. An online tap records payType, asks OutTrade for a trade
 * number in getOrder and builds a PayModel in getData. Pay reports back through mHandler, where a
 * success status replaces the order list screen and closes this one.
 */
package com.fm1031.app.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.model.OrderTradeNo;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.pay.Pay;
import com.fm1031.app.pay.Result;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.wxpay.MD5;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 订单详情
 * */
public class MerchantOrderPayActivity extends MyActivity implements
		View.OnClickListener {

	public static final String TAG = MerchantOrderPayActivity.class
			.getSimpleName();
	/**
	 * What mHandler matches as the payment result; it shares the value 1 with ALIPAY but is
	 * compared only against Message.what.
	 */
	private static final int RQF_PAY = 1;
	/**
	 * ALIPAY and WXPAY are the values getData compares against, and the menu stores them into
	 * payType.
	 */
	private static final int ALIPAY = 1;
	private static final int WXPAY = 2; 
	private static final int ORDERPAY = 2;
	MobileUser mobileUser = MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 声明对象
	private RelativeLayout headOrder;
	private ImageView merchantIv;
	private TextView titleTv, adressTv;
	private RatingBar mdDetailRb;
	private TextView ordernoTv, consumeTimeTv, consumeMoneyTv;
	private HoverScrollView mHoverScrollView;
	private ProgressBar loadingPb;
	private LinearLayout bottomLl;
	private WebView server_webview,mWebView;
	private TextView moneyPay,onlinePay;
	//支付类型 宝：1  微：2
	private int payType = 1;
	/**
	 * Starts empty so onClick and getData have an object to read before the detail reply arrives;
	 * its fields stay unset until then.
	 */
	OrderDetail orderDetail = new OrderDetail();
	
	private LinearLayout appraisalLl;
	private LoadingDialog dialog;
	/**
	 * Order id taken from the Intent extra; every request on this screen sends it.
	 */
	private String id;
	/**
	 * Filled by the OutTrade reply; getData reads its out_trade_no for the Alipay order code and
	 * for the WeChat MD5 digest.
	 */
	private OrderTradeNo orderTradeNo;//支付订单号
	private String alipayStr;
	
	/**
	 * Rebuilt on each getData call and reused by mHandler when message 101 asks for the WeChat
	 * payment to start.
	 */
	private PayModel paymodel;
	//付款成功之后的订单号
	private String orderCode;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order_pay);
	}

	@SuppressLint("ClickableViewAccessibility")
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
		mdDetailRb = (RatingBar) findViewById(R.id.md_detail_rb);
		ordernoTv = (TextView) findViewById(R.id.orderno_merchant);
		consumeTimeTv = (TextView) findViewById(R.id.time_merchant);
		consumeMoneyTv = (TextView) findViewById(R.id.consume_money);

		mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		mWebView = (WebView) findViewById(R.id.server_webview);
		//设置WebView属性，能够执行Javascript脚本
        initWebView();
		moneyPay = (TextView) findViewById(R.id.money_pay);
		onlinePay = (TextView) findViewById(R.id.online_pay);
		moneyPay.setOnClickListener(this);
		onlinePay.setOnClickListener(this);
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在请求");
		appraisalLl = (LinearLayout) findViewById(R.id.appraisal_ll);

		// Makes the appraisal layout focusable in touch mode and gives it focus, so it holds the
		// first focus when the screen opens.
		appraisalLl.setFocusable(true);
		appraisalLl.setFocusableInTouchMode(true);
		appraisalLl.requestFocus();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData() {
		super.initData();
		id = getIntent().getStringExtra("id");
		// 设置参数
		final HashMap<String, String> params = AHttpParams.getInstance();
		// String.valueOf turns a missing extra into the text "null" rather than failing.
		params.put("id", new StringBuilder(String.valueOf(id)).toString());
		// 调试输出
		Log.e(TAG, "-------------------------参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(
				1, "http://api.app-service.example:81/v32/BusinessOrder/OrderDetail",
				new TypeToken<JsonHolder<OrderDetail>>() {
				}, new Response.Listener<JsonHolder<OrderDetail>>() {

					@Override
					public void onResponse(JsonHolder<OrderDetail> response) {
						// 调试输出
						Log.i(TAG, "----onResponse---:" + response);
						// The detail views stay hidden behind the progress bar unless the reply is
						// non-null, carries data and has state 200; any other reply leaves the
						// spinner showing with no message.
						if (response != null && response.data != null
								&& response.state == 200) {
							orderDetail = response.data;

							initOrderDetail();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(MerchantOrderPayActivity.this,
								"加载出错", "error");
					}
				}, params);
		// Every request here uses tag 1001 and caching off, so each tap or load goes to the
		// network.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		// 添加到请求队列
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	//现金订单
		@SuppressWarnings("unchecked")
		private void haveMoney() {
			dialog.show();
			// A 12-character random string, sent as key and used together with the stored password
			// to build the encrypted code field.
			String codeNo = RandomUtils.getOutTradeNo(12);
			// 设置参数
			final HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", new StringBuilder(String.valueOf(mobileUser.id))
					.toString());
			params.put("id", new StringBuilder(String.valueOf(id)).toString());
			params.put("key", new StringBuilder(String.valueOf(codeNo)).toString());
			// If encryption throws, the stack trace is printed and the request still goes out,
			// without a code parameter.
			try {
				params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv
						.getString("password", ""), codeNo));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 调试输出
			Log.e(TAG, "-------------------------产品详情参数---------------" + params.keySet());
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, "http://api.app-service.example:81/v32/BusinessOrder/HavePayed",
					new TypeToken<JsonHolder<String>>() {
					}, new Response.Listener<JsonHolder<String>>() {

						@Override
						public void onResponse(JsonHolder<String> response) {
							// 调试输出
							Log.i(TAG, "----onResponse---:" + response);
							dialog.dismiss();
							// A state of 200 counts as success even when data is null; orderCode
							// then holds null.
							if (response != null
									&& response.state == 200) {
								
								orderCode = response.data;
								// The order list activity may not be open, so closing it is
								// guarded. A new one is then started and this screen closes,
								// leaving one fresh list.
								try {
									BaseApp.exitActivity(MerchantOrderActivity.TAG);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(); 
							 	intent.setClass(MerchantOrderPayActivity.this, MerchantOrderActivity.class);  
							 	startActivity(intent); 
							 	BaseApp.exitActivity(MerchantOrderPayActivity.TAG);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							ToastFactory.toast(MerchantOrderPayActivity.this,
									"加载出错", "error");
						}
					}, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			// 添加到请求队列
			AHttp.getRequestQueue().add(getDataResponse);
		}

	/**
	 * Called only from the detail response, after orderDetail has been replaced.
	 */
	private void initOrderDetail() {
		loadingPb.setVisibility(View.GONE);
		mHoverScrollView.setVisibility(View.VISIBLE);
		bottomLl.setVisibility(View.VISIBLE);
		if (!StringUtil.empty(orderDetail.head)) {
    		imageLoader.displayImage(ImageHelper.getCompereHeadThumb(orderDetail.head), merchantIv);
		}
		titleTv.setText(orderDetail.businessName);
		adressTv.setText(orderDetail.businessAddress);
		// drill is a numeric string read as half-stars: for example "7" gives 7 / 2 = 3.5 of 5
		// stars with a 0.5 step. Float.valueOf throws on null or non-numeric text.
		if (Float.valueOf(orderDetail.drill) == 0) {
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating(0);
		} else {
			mdDetailRb.setStepSize(0.5f);
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating((float)(Float.valueOf(orderDetail.drill)/2));
		}
		ordernoTv.setText(orderDetail.cardNo);
		consumeTimeTv.setText(orderDetail.consumeTime);
		consumeMoneyTv.setText(orderDetail.consumeMoney);
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", id);
		urlParams.put("uid", new StringBuilder(String.valueOf(mobileUser.id))
				.toString());
		// Builds the consumption page URL with the order id and user id as query values, so the
		// page shows this order for the current user.
		mWebView.loadUrl(UrlProduce.getUrl("http://api.app-service.example:81/v32/BusinessOrder/ConsumeDetail", urlParams));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(){
        WebSettings webSettings=mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new DefaultWebViewClient());
    }
	
	/**
	 * Returning true for every URL stops the WebView's default handling. tel: links open the
	 * dialer, http and https links load into the same view, and any other scheme is ignored.
	 */
	final class DefaultWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url){
            if(url.startsWith("tel:")){
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }else if(url.startsWith("http:") || url.startsWith("https:") ) {
                loadUrl(view, url);
            }
            return true;
        }
    }
	
	private void loadUrl(WebView view, String url) {
		view.loadUrl(url);
	}
	
	//支付宝微信流程
		@SuppressWarnings("unchecked")
		private void getOrder() {
			dialog.show();
			// 设置参数
			final HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", new StringBuilder(String.valueOf(mobileUser.id))
					.toString());
			params.put("id", new StringBuilder(String.valueOf(id)).toString());
			// 调试输出
			Log.e(TAG, "-------------------------参数---------------" + params);
			getDataResponse = new NewGsonRequest<JsonHolder<OrderTradeNo>>(
					1, "http://api.app-service.example:81/v32/BusinessOrder/OutTrade",
					new TypeToken<JsonHolder<OrderTradeNo>>() {
					}, new Response.Listener<JsonHolder<OrderTradeNo>>() {
	
						@Override
						public void onResponse(JsonHolder<OrderTradeNo> response) {
							// 调试输出
							Log.i(TAG, "----onResponse---:" + response);
							dialog.dismiss();
							if (response != null
									&& response.state == 200) {
								orderTradeNo = response.data;
								// Passes the payType chosen in the menu, so the type tested in
								// getData always matches the field passed on to Pay.
								getData(payType);
							}
						}
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.dismiss();
							ToastFactory.toast(MerchantOrderPayActivity.this,
									"加载出错", "error");
						}
					}, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			// 添加到请求队列
			AHttp.getRequestQueue().add(getDataResponse);
		}


		/**
		 * Fills a PayModel from orderDetail. The sum and orderCode format differ by type: Alipay
		 * takes the plain amount and trade number, WeChat takes whole cents and an MD5 digest of
		 * the trade number.
		 */
		public void getData(int type) {
			paymodel = new PayModel();
	    	// Refreshes the user state before mobileUser.id is copied into the model.
	    	UserUtil.initUser();
	    	paymodel.userId = mobileUser.id;
	    	paymodel.orderTitle = orderDetail.businessName;
	    	paymodel.orderPrice = orderDetail.consumeMoney;
	    	paymodel.num = 1;
	    	paymodel.orderid = orderDetail.cardNo;
	    	paymodel.originType = 2;
	    	if (type == ALIPAY) {
	    		paymodel.sum = new StringBuilder(String.valueOf(orderDetail.consumeMoney)).toString();
	    		paymodel.orderCode=orderTradeNo.getOut_trade_no();
				Pay.getPay(this, payType,paymodel, alipayStr,mHandler);
			} else if (type == WXPAY) {
				// Converts yuan to an integer number of cents: "12.5" × 100 = 1250.0, cast to
				// 1250. new BigDecimal throws NumberFormatException if consumeMoney is not
				// numeric.
				BigDecimal orderPriceAdd = new BigDecimal(orderDetail.consumeMoney);
		    	BigDecimal orderNumAdd = new BigDecimal(100);
		    	paymodel.sum = new StringBuilder(String.valueOf((int)(orderPriceAdd.multiply(orderNumAdd).floatValue()))).toString();
		    	String orderCode=  MD5.getMessageDigest(String.valueOf(orderTradeNo.getOut_trade_no()).getBytes());
		    	paymodel.orderCode=orderCode;
	    		// When CityConstant.APP_ID is empty, getWXchatKey is called instead of paying
	    		// directly; the handler's message 101 later starts getPay.
	    		if (StringUtil.emptyAll(CityConstant.APP_ID)) {
	    			Pay.getWXchatKey(this,payType,paymodel,alipayStr,mHandler);
				}else {
					Pay.getPay(this, payType,paymodel, alipayStr,mHandler);
				}
			}
		}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.head_order:// 进入商户页面
			intent = new Intent();
			intent.putExtra("businessId", orderDetail.businessId);
			intent.setClass(MerchantOrderPayActivity.this,
					MerchantDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.money_pay://已用现金
			// The cash button stays disabled for 10 seconds whatever the dialog outcome, so
			// repeated taps in that window do nothing.
			moneyPay.setClickable(false);
			final Handler handler = new Handler(); 
	          final Runnable runnable = new Runnable() { 
	            @Override 
	            public void run() { 
	            	moneyPay.setClickable(true); 
	            } 
	          }; 
	          handler.postDelayed(runnable, 10000);
			new AlertDialog.Builder(this)
					.setTitle("")
					.setMessage("确定已用现金支付？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The HavePayed request is sent only after the user confirms.
									haveMoney();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.online_pay: // 选择支付方式
			// Item positions map to payType: 0 is Alipay (1) and 1 is WeChat (2).
			String[] strMenus = { "支付宝", "微信" };
			Dialog dialog = new AlertDialog.Builder(this).setCancelable(true)
					.setItems(strMenus, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {

							// 支付宝
							case 0:
								dialog.dismiss();
								payType = 1;
								getOrder();
								break;
							// 微信
							case 1:
								dialog.dismiss();
								payType = 2;
								getOrder();
								break;

							}
							// Runs after every item, including after the dismiss above.
							dialog.cancel();
						}
					}).create();
			dialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the main thread. It casts msg.obj to String and parses it into a Result for every
	 * message, including 101.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			String resultStatus = result.resultStatus;
			switch (msg.what) {
			// 微信预付单获取后发起支付
			case 101:
				Pay.getPay(MerchantOrderPayActivity.this, payType, paymodel, alipayStr, mHandler);
				break;
			case RQF_PAY:
				// Only the status "9000" counts as success. Either branch shows result.memo, or a
				// default text when memo is empty.
				if (resultStatus != null && resultStatus.equals("9000")) {
					ToastFactory.toast(MerchantOrderPayActivity.this, StringUtil.getRealStr(result.memo, "支付成功"),
							"success");
					// Same hand-off as after a cash payment: drop any open order list, open a new
					// one and close this screen.
					try {
						BaseApp.exitActivity(MerchantOrderActivity.TAG);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(); 
				 	intent.setClass(MerchantOrderPayActivity.this, MerchantOrderActivity.class);
				 	startActivity(intent); 
				 	BaseApp.exitActivity(MerchantOrderPayActivity.TAG);
				} else {
					ToastFactory.toast(MerchantOrderPayActivity.this, StringUtil.getRealStr(result.memo, "支付失败"), "error");
				}
				break;

			}
		};
	};
}
