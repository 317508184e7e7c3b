/*
 * Loads one order's detail using the id passed in the Intent, fills in the merchant header,
 * rating, order number and consumption fields, and then loads a consumption page into a WebView.
 * initData posts the id, and on a response with state 200 and non-null data the result replaces
 * orderDetail and initOrderDetail hides the progress bar, shows the scroll view and bottom bar,
 * and fills the views. A failed request only shows a toast. Tapping the header opens the
 * merchant's detail screen, and tapping the bottom bar opens the appraisal screen with merchant
 * and order fields as extras.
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

//待评价
public class MerchantOrderAppraisalActivity extends MyActivity implements View.OnClickListener, HoverScrollView.OnScrollListener {
	public static final String TAG = MerchantOrderAppraisalActivity.class.getSimpleName();
	private WebView server_webview;
	private TextView ordernoTv;
	private TextView titleTv;
	private TextView adressTv;
	private TextView consumeTimeTv;
	private TextView consumeTypeTv;
	private TextView consumeMoneyTv;
	private ImageView merchantIv;
	private RatingBar mdDetailRb;//商户评分总体
	private HoverScrollView mHoverScrollView;
	private WebView mWebView;// 消息内容
	private ProgressBar loadingPb;
	private RelativeLayout headOrder;
	private LinearLayout bottomLl;
	MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Starts as an empty object, so a tap before the detail arrives reads its default fields
	 * instead of hitting null.
	 */
	OrderDetail orderDetail=new OrderDetail();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LoadingDialog dialog;
	/**
	 * Read from the Intent in initData and used again as a parameter of the WebView URL.
	 */
	private String id;
	private LinearLayout appraisalLl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order_appraisal);
	}

	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("订单详情");
		
		//详情
		merchantIv=(ImageView)findViewById(R.id.merchant_Iv);
		titleTv=(TextView)findViewById(R.id.title_merchant);
		adressTv=(TextView)findViewById(R.id.adress_merchant);
		//评分
		mdDetailRb=(RatingBar)findViewById(R.id.md_detail_rb);
		//订单
		ordernoTv=(TextView)findViewById(R.id.orderno_merchant);
		//消费信息 
		consumeTimeTv=(TextView)findViewById(R.id.consume_time);
		consumeTypeTv=(TextView)findViewById(R.id.consume_type);
		consumeMoneyTv=(TextView)findViewById(R.id.consume_money);
		//去评价
		bottomLl=(LinearLayout)findViewById(R.id.bottom_ll);
		bottomLl.setOnClickListener(this);
		//head 进入商户
		headOrder=(RelativeLayout)findViewById(R.id.head_order);
		headOrder.setOnClickListener(this);
		//详情
		mWebView = (WebView) findViewById(R.id.server_webview);
		// Must run after mWebView is looked up, since initWebView configures that field.
		initWebView();
		//scrollview
		mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		//loading
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在请求");
		//获取焦点
		appraisalLl=(LinearLayout)findViewById(R.id.appraisal_ll);
		appraisalLl.setFocusable(true);
		appraisalLl.setFocusableInTouchMode(true);
		// Makes this layout take focus when the screen opens.
		appraisalLl.requestFocus();

	}

	@Override
	public void initData() {
		super.initData();
		id=getIntent().getStringExtra("id");
		HashMap<String, String> params = AHttpParams.getInstance();
		// If the "id" extra is missing, id is null and the parameter becomes the text "null".
		params.put("id", id + "");
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(1, "http://api.orders.example:81/v32/BusinessOrder/OrderDetail", new TypeToken<JsonHolder<OrderDetail>>() {
		}, new Response.Listener<JsonHolder<OrderDetail>>() {
			@Override
			public void onResponse(final JsonHolder<OrderDetail> response) {
				Log.i(TAG, "----onResponse---:" + response);
				// Null responses, responses without data and any state other than 200 are dropped
				// silently, leaving the progress bar visible and the content hidden.
				if (response == null || response.data==null ||  response.state != 200) {
				    return;
				}
				orderDetail = response.data;
				initOrderDetail();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				ToastFactory.toast(MerchantOrderAppraisalActivity.this, "加载出错", "error");
			}
		}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	
	
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		//设置加载进来的页面自适应手机屏幕  
		webSettings.setUseWideViewPort(true);  
		webSettings.setLoadWithOverviewMode(true); 
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		//不调用第三方浏览器即可处理.  
		mWebView.setWebViewClient(new DefaultWebViewClient());  
	}
	
	final class DefaultWebViewClient extends WebViewClient {
		/**
		 * 电话链接打开拨号界面,网页链接在当前页面加载
		 */
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Every URL returns true, so the WebView never navigates on its own: tel: opens the
	    	// dialer, http and https are loaded into the same view, and any other scheme is
	    	// ignored.
	    	if (url.startsWith("tel:")) {
	            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	            MerchantOrderAppraisalActivity.this.startActivity(intent);
	        } else if (url.startsWith("http:") || url.startsWith("https:")) {
	        	loadUrl(view, url);
	        }
	        return true;
	    }
	}
	
	private void loadUrl(WebView view, String url) {
		view.loadUrl(url);
	}
	
	private void initOrderDetail() { // 订单详情初始化
		loadingPb.setVisibility(View.GONE);
		mHoverScrollView.setVisibility(View.VISIBLE);
		bottomLl.setVisibility(View.VISIBLE);
		//head
		if(!StringUtil.empty(orderDetail.head)){
			imageLoader.displayImage(ImageHelper.getCompereHeadThumb(orderDetail.head ), merchantIv);
		}
		titleTv.setText(orderDetail.businessName);
		adressTv.setText(orderDetail.businessAddress);
		//评分
		if(Float.valueOf(orderDetail.drill)==0){
			mdDetailRb.setNumStars(5);// 设置星星总数
			mdDetailRb.setRating(0);
		}else{
			mdDetailRb.setStepSize((float) 0.5);
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating(Float.valueOf(orderDetail.drill)/2);
		}
		//订单号
		ordernoTv.setText(orderDetail.cardNo);
		
		consumeTimeTv.setText(orderDetail.consumeTime);
		consumeTypeTv.setText(orderDetail.consumeType);
		consumeMoneyTv.setText(orderDetail.consumeMoney);
		//数据
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		// The consumption page is requested with the order id from the Intent and the current
		// user's id as URL parameters.
		urlParams.put("id", id);
		urlParams.put("uid",mobileUser.id+"");
		mWebView.loadUrl(UrlProduce.getUrl("http://api.orders.example:81/v32/BusinessOrder/ConsumeDetail", urlParams));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_order:
			Intent intent = new Intent();
			 // businessId comes from the loaded detail, or from the empty default object if
			 // nothing has loaded yet.
			 intent.putExtra("businessId", orderDetail.businessId);
			 intent.setClass(MerchantOrderAppraisalActivity.this, MerchantDetailsActivity.class);
			 startActivity(intent);
			break;
		case R.id.bottom_ll:
			Intent intent2 = new Intent();
			intent2.putExtra("businessId", orderDetail.businessId);//商户id
			intent2.putExtra("head", orderDetail.head);
			// Appending "" sends the rating as a String extra.
			intent2.putExtra("drill", orderDetail.drill+"");//评分
			intent2.putExtra("businessName", orderDetail.businessName);//商户名称
			intent2.putExtra("businessAddress", orderDetail.businessAddress);//商户地址
			intent2.putExtra("orderno", orderDetail.cardNo);//订单号
			intent2.setClass(MerchantOrderAppraisalActivity.this, MerchantAppraisalActivity.class);
			startActivity(intent2);
			break;
		}
	}

	@Override
	public void onScroll(int scrollY) {

	}

}
