/*
 * Shows one merchant's details. It reads a business id from the launching intent, requests the
 * merchant's record, and on success fills the image pager, name, address, ratings, counters and
 * latest-comment preview, then loads a description page into the embedded WebView. The fields
 * businessId, bdm and commentCount are written on the request path and read by onClick, which
 * opens the booking, comment-list, dialer and navigation screens. The response callback uses the
 * views looked up in initUi, so initUi must run before initData sends the request.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.model.BusinessDetailModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.shop.ShopNav;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商家详情
 */
public class MerchantDetailsActivity extends MyActivity implements View.OnClickListener {

    public static final String TAG = "MerchantDetailsActivity";
    
    private ProgressBar loadingPb;//加载框
    private HoverScrollView mHoverScrollView;
    private RelativeLayout bottom_Rl;//底部选项栏
    private Button postinfoBt;
    private LinearLayout commentLL;
    private Button callMerchantBt;
    private Button navigationMerchantDetailsBt;
    private ImageView commentAvatarIv;
    private TextView commentContentTv,commentCountTv,commentNameTv,commentTimeTv;
    private WebView mWebView;
    
    private ViewPager advVP; //顶部滚动
    private CirclePageIndicator indicator;
    private RatingBar mdDetailDiamondRb,mdDetailRb;//钻石评分/五角评分
    private View scrollTopV;
    private TextView actTitleTv,actAddressTv,tradeNumberTv,takeNumberTv,serverScoreTv,proScoreTv;//商家名称/地址/交易量/接单量/服务分/专业分
    /**
     * Supplies the uid sent with the description page request.
     */
    MobileUser mobileUser = MobileUser.getInstance();
    private String businessId;
    /**
     * Starts as a blank instance, so click handlers that read it before a response arrives get a
     * model rather than a null reference.
     */
    BusinessDetailModel bdm = new BusinessDetailModel();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Raw comment_count string from the response, forwarded unchanged to the comment list screen;
     * it stays null until a successful response.
     */
    private String commentCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_merchant_details);
    	
    }

    public void initUi() {
    	super.initUi();
        loadingPb = (ProgressBar) findViewById(R.id.md_loading_pb);
        mHoverScrollView = (HoverScrollView) findViewById(R.id.md_scroll_v);
        bottom_Rl =(RelativeLayout) findViewById(R.id.bottom_Rl);
        
        // The share label is assigned but the button stays hidden.
        navRightBtn.setVisibility(View.GONE);
        navRightBtn.setText(getString(R.string.ic_share));
        navTitleTv.setText("详情");
        postinfoBt =(Button) findViewById(R.id.postinfo_bt);
        commentLL =(LinearLayout) findViewById(R.id.comment_v);
        callMerchantBt = (Button) findViewById(R.id.call_merchant_bt);
        navigationMerchantDetailsBt = (Button) findViewById(R.id.navigation_merchant_details_bt);
        mdDetailDiamondRb = (RatingBar) findViewById(R.id.md_detail_diamond_rb);
        advVP = (ViewPager) findViewById(R.id.pa_adv_vp);
	    indicator = (CirclePageIndicator) findViewById(R.id.pa_pic_indicator_v);
	    actTitleTv = (TextView) findViewById(R.id.act_title_tv);
	    actAddressTv = (TextView) findViewById(R.id.act_address_tv);
	    tradeNumberTv = (TextView) findViewById(R.id.trade_number_tv);
	    takeNumberTv = (TextView) findViewById(R.id.take_number_tv);
	    serverScoreTv = (TextView) findViewById(R.id.server_score_tv);
	    proScoreTv = (TextView) findViewById(R.id.pro_score_tv);
	    commentCountTv = (TextView) findViewById(R.id.comment_count_tv);
	    commentContentTv = (TextView) findViewById(R.id.comment_content_tv);
	    commentNameTv = (TextView) findViewById(R.id.comment_name_tv);
	    commentTimeTv = (TextView) findViewById(R.id.comment_time_tv);
	    mdDetailRb = (RatingBar) findViewById(R.id.md_detail_rb);
	    commentAvatarIv = (ImageView) findViewById(R.id.comment_avatar_iv);
	    mWebView = (WebView) findViewById(R.id.server_webview);
	    initWebView();
    }
    /**
     * Enables JavaScript for the description page. Wide viewport plus overview mode scale the page
     * to the view's width. The custom client keeps link handling inside this screen.
     */
    public void initWebView() {
    	WebSettings webSettings = mWebView.getSettings();
    	webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new DefaultWebViewClient());
    }
    /**
     * Returns true for every URL, so the WebView never navigates on its own. tel: links open the
     * dialer with the number filled in, http and https pages load in the same view, and any other
     * scheme is ignored.
     */
    final class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {//打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")){
                loadUrl(view, url);
            }
            return true;
        }
	}
    private void loadUrl(WebView view, String url) {
    	  view.loadUrl(url);         
    }
    public void initListener() {
    	super.initListener();
    	commentLL.setOnClickListener(this);
    	postinfoBt.setOnClickListener(this);
    	navigationMerchantDetailsBt.setOnClickListener(this);
    	callMerchantBt.setOnClickListener(this);
    }

    public void initData() {
    	super.initData();
    	// If the extra is absent, businessId is null and is sent as-is in the request.
    	businessId = getIntent().getStringExtra("businessId");
        post();
    }
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.postinfo_bt://预约
			Intent intent = new Intent();
			intent.putExtra("businessId", businessId);
        	intent.setClass(this, MerchantReservaActivity.class);
        	startActivity(intent);
			break;
		case R.id.comment_v://评论列表
			Intent intent2 = new Intent();
			intent2.putExtra("businessId", businessId);
			intent2.putExtra("commentCount", commentCount);
        	intent2.setClass(this, MerchantAppraisalListActivity.class);
        	startActivity(intent2);
			break;
		case R.id.call_merchant_bt:
			// Uses the telephone from the latest successful response, or from the blank model if
			// none has arrived yet.
			Intent intent3 = new Intent(Intent.ACTION_DIAL,
		            Uri.parse("tel:" + bdm.telephone));
			startActivity(intent3);
			break;
		case R.id.navigation_merchant_details_bt://导航详情
			Intent in = new Intent();
			// Concatenating "" turns these values into strings, so a null address or phone arrives
			// as the text "null".
			in.putExtra("business_address", bdm.address+"");
			in.putExtra("Business_tel", bdm.telephone+"");
			in.putExtra("business_lat", bdm.latitude);
			in.putExtra("business_lon", bdm.longitude);
			in.putExtra("business_name", bdm.name);
			in.setClass(this, ShopNav.class);
			startActivity(in);
			break;
		default:
			break;
		}
    }
    /**
	 * 数据请求
	 */
	public void post() {
		HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", businessId);
        Log.d(TAG, "请求参数:" + params.toString());
        // The TypeToken carries the generic type JsonHolder<BusinessDetailModel> so Gson can parse
        // the nested model.
        getDataResponse = new NewGsonRequest<JsonHolder<BusinessDetailModel>>(1, "http://api.service-hub.example:81/v32/BusinessUser/Detail", new TypeToken<JsonHolder<BusinessDetailModel>>() {}, responseListenerOrder(), errorListener, params);
        // 不缓存
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
	}
	private Response.Listener<JsonHolder<BusinessDetailModel>> responseListenerOrder() {
        return new Response.Listener<JsonHolder<BusinessDetailModel>>() {
            @Override
            public void onResponse(JsonHolder<BusinessDetailModel> res) {
            	// The spinner is hidden on both success and failure.
            	loadingPb.setVisibility(View.GONE);
                // Treats a null reply, missing data or a state other than 200 as failure. The
                // server message is shown when present; otherwise the localized failure string is
                // shown.
                if (res == null || res.data == null ||res.state != 200) {
                    String message = (res == null || StringUtil.emptyAll(res.msg)) ? getString(R.string.qdh_pub_failed) : res.msg;
                    ToastFactory.toast(MerchantDetailsActivity.this, message, "failed", false);
                    // 详情加载失败
                } else {
                	bdm = res.data;
                	// The scroll view and bottom bar become visible only after a successful load.
                	mHoverScrollView.setVisibility(View.VISIBLE);
                	bottom_Rl.setVisibility(View.VISIBLE);
                	initMerchantDetailsInfo();
                }
            }
        };
    }
	/**
	 * Fills the views from bdm; most counters come from the string map bdm.extra. The whole block
	 * sits in one try, so an exception part way, for example when extra is null, leaves later
	 * views and the WebView unfilled and only prints the stack trace.
	 */
	private void initMerchantDetailsInfo() {
		if(bdm.pic!=null)
			setTopView(bdm.pic);
		actTitleTv.setText(bdm.name);
		actAddressTv.setText("地址："+bdm.address);
		try {
			commentCount = bdm.extra.get("comment_count");
			// drill is on a scale twice the star count: with step 0.5, a drill of 7 gives 3.5 of 5
			// stars. A zero, missing or unparsable drill shows 0 stars.
			if(parseNumber(bdm.extra.get("drill"))==0){
				mdDetailDiamondRb.setNumStars(5);
				mdDetailDiamondRb.setRating(0);
			}else{
				mdDetailDiamondRb.setStepSize(0.5f);
				mdDetailDiamondRb.setNumStars(5);
				mdDetailDiamondRb.setRating(parseNumber(bdm.extra.get("drill"))/2);
			}
			// Appending "" makes a missing key show as the text "null".
			tradeNumberTv.setText(bdm.extra.get("volume")+"");
			takeNumberTv.setText(bdm.extra.get("accept_count")+"");
			serverScoreTv.setText(bdm.extra.get("service_score")+"");
			proScoreTv.setText(bdm.extra.get("pro_score")+"");
			// When comment_count is greater than zero, the latest comment
			// preview is filled in. Otherwise only the placeholder text is set.
			if(parseNumber(bdm.extra.get("comment_count"))>0){
				commentLL.setVisibility(View.VISIBLE);
				commentCountTv.setText("评价("+StringUtil.toInt(commentCount)+"个)");
				commentContentTv.setText(bdm.extra.get("comment_content")+"");
				commentNameTv.setText(bdm.extra.get("comment_userName")+"");
				commentTimeTv.setText(bdm.extra.get("comment_time")+"");
				mdDetailRb.setNumStars(5);
				// comment_score is shown as whole stars, so a fractional value is cut to its
				// whole part.
				mdDetailRb.setRating(StringUtil.toInt(bdm.extra.get("comment_score")));
				if(!StringUtil.empty(bdm.extra.get("comment_avatar")+""))
					imageLoader.displayImage(ImageHelper.getCompereHeadThumb(bdm.extra.get("comment_avatar")+""), commentAvatarIv);
			}else
				commentContentTv.setText("暂无评价");
			// Builds a second parameter map with the merchant id from the response and the current
			// user's id; the description URL is built from these.
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("id", bdm.id);
			params.put("uid", ""+mobileUser.id);
			mWebView.loadUrl(UrlProduce.getUrl("http://api.service-hub.example:81/v32/BusinessUser/BusinessDetail", params));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Parses a numeric string from the extra map. Any failure returns 0, including null input,
	 * which makes Float.valueOf throw; for example, "4.5" gives 4.5 and "abc" gives 0.
	 */
	private float parseNumber(String value) {
		try {
			return Float.valueOf(value);
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * Mutates the list it is given, which is bdm.pic. An empty list gets one blank ImageInfoModel
	 * so the pager still shows a page, and the indicator is hidden when there is only one image.
	 */
	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		if(pic.size()==0)
			pic.add(new ImageInfoModel());
		AdvAdapter mAdapter = new AdvAdapter(this, advVP, pic);
        advVP.setAdapter(mAdapter);
        indicator.setViewPager(advVP,0);
        if(pic.size()<2)
        	indicator.setVisibility(View.GONE);
    }

}
