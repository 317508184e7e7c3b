/*
 * Shows one shop's details: a photo pager, name, address, follow count, call and map actions, a
 * share action and a web view loading the shop's detail page. initData posts a request for the
 * shop id from the intent. A non-null reply with state 200 fills sdm, builds the share model,
 * binds the views and loads the web page. sdm stays null until that reply, so the call and address
 * taps do nothing before it, and the share action does nothing until its model is built. As the
 * page scrolls past the photo area, a block of views moves between two containers. Leaving through
 * back or the left button starts the main screen first if it is not running.
 */
package com.fm1031.app.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.ShopDetailModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopDetail extends MyActivity implements HoverScrollView.OnScrollListener {
    public static final String TAG = "ShopDetail";
    private Button takePhoneBtn;
    private TextView hitsTv;
    private TextView addressTv;

    private WebView mWebView;

    /**
     * Detail from the last successful reply. It is null until then, and both click handlers check
     * for that before using it.
     */
    private ShopDetailModel sdm;

    private HoverScrollView mHoverScrollView;
    private View scrollTopV;

    private LinearLayout hover1;
    private LinearLayout hover2;

    /**
     * Scroll offset at which the hover block changes container; it stays 0 until the window first
     * gains focus.
     */
    private int searchLayoutTop;
    private ViewPager advVP;
    private CirclePageIndicator indicator;

    /**
     * Shop id from the id extra, or 0 when the extra is absent; it is used for the share link.
     */
    private int shopId;
    private ProgressBar loadingPb;

    /**
     * The block that onScroll moves between hover1 and hover2; after each move it has exactly one
     * of them as its parent.
     */
    private View hoverBodyV;

    private TextView shopNameTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_detail_v);

    }

    @Override
    public void initUi() {
        super.initUi();
        // The right button is labelled for sharing but stays hidden until initShareModel has built
        // something to share.
        navRightBtn.setVisibility(View.GONE);
        navRightBtn.setText(getString(R.string.ic_share));
        loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
        advVP = (ViewPager) findViewById(R.id.adv_vp);
        indicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
        mHoverScrollView = (HoverScrollView) findViewById(R.id.scroll_v);
        scrollTopV = findViewById(R.id.scroll_top_v);
        hover1 = (LinearLayout) findViewById(R.id.hover1_v);
        hover2 = (LinearLayout) findViewById(R.id.hover2_v);
        hoverBodyV = findViewById(R.id.hover_body_v);
        mWebView = (WebView) findViewById(R.id.webview);

        hitsTv = (TextView) findViewById(R.id.shop_gold_count_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
        takePhoneBtn = (Button) findViewById(R.id.take_phone_btn);
        shopNameTv = (TextView) findViewById(R.id.shop_name_tv);

        // Enables JavaScript in the web view and installs the client that handles tel and http
        // links.
        initWebView();
    }

    @Override
    public void initListener() {
        super.initListener();

        mHoverScrollView.setOnScrollListener(this);

        takePhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing needs a loaded detail with a non-empty phone number; otherwise the tap
                // is ignored.
                if (sdm != null
                        && !StringUtil.empty(sdm.telephone)) {
                    Intent intent = IntentFactory.getDialIntent(sdm.telephone);
                    startActivity(intent);
                }
            }
        });

        addressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen needs all five of name, address, phone, latitude and longitude,
                // so if any is empty the address tap does nothing.
                if (sdm != null
                        && !StringUtil.empty(sdm.name)
                        && !StringUtil.empty(sdm.address)
                        && !StringUtil.empty(sdm.telephone)
                        && !StringUtil.empty(sdm.latitude)
                        && !StringUtil.empty(sdm.longitude)) {
                    Intent intent = new Intent(ShopDetail.this, ShopNav.class);

                    intent.putExtra("business_name", sdm.name);
                    intent.putExtra("business_address", sdm.address);
                    intent.putExtra("business_tel", sdm.telephone);
                    intent.putExtra("business_lat", sdm.latitude);
                    intent.putExtra("business_lon", sdm.longitude);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        shopId = getIntent().getIntExtra("id", 0);

    }

    /**
     * 初始化分享商户的model
     */
    private void initShareModel(){
        // Called only from the success callback, after sdm is set. The share link carries the shop
        // id and the current user's id, read after UserUtil.initUser runs.
        UserUtil.initUser();
        HashMap<String, String> urlParams = AHttpParams.getInstance();
        urlParams.put("id", shopId + "");
        urlParams.put("uid", MobileUser.getInstance().id+"");

        shareModel = new ShareModel();
        // The title is a localized prefix followed by the shop name. The content repeats the
        // title, and the plain-text share string appends the link to it.
        shareModel.title = getResources().getString(R.string.share_shop) + sdm.name;
        shareModel.url = UrlProduce.getUrl("http://api.shopapp.example:81/v32/BusinessUser/BusinessDetailShare", urlParams);
        shareModel.content = shareModel.title;
        // An image is attached only when the shop has at least one photo, built from the first
        // photo's id.
        if(sdm.pic!=null&&sdm.pic.size()>0){
            shareModel.imgUrl = "http://media.shopapp.example/get.php?id="+sdm.pic.get(0).pic_url ;
        }
        shareModel.shareStr = shareModel.content + shareModel.url;
        shareModel.type = ShareHelper.ShareType.SHARE_URL;
        navRightBtn.setVisibility(View.VISIBLE);

    }

    private ShareModel shareModel;

    /**
     * 分享
     * @param v
     */
    @Override
    protected void rightBtnClick(View v) {
        super.rightBtnClick(v);
        // Does nothing until a detail reply has built the share model.
        if (shareModel != null) {
            ShareHelper.begin(this, shareModel);
        }
    }

    @Override
    public void initData() {
        super.initData();
        navTitleTv.setText("商户详情");

        // The id is read from the intent again instead of taken from shopId, and a missing extra
        // sends id 0.
        int id = getIntent().getIntExtra("id", 0);


        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", id + "");

        Log.i(TAG, "-------------------商户详情----------------" + params);

        getDataResponse = new NewGsonRequest<JsonHolder<ShopDetailModel>>(
                1, "http://api.shopapp.example:81/v32/BusinessUser/Detail/",
                new TypeToken<JsonHolder<ShopDetailModel>>() {
                }, new Response.Listener<JsonHolder<ShopDetailModel>>() {
            @Override
            public void onResponse(JsonHolder<ShopDetailModel> response) {

                Log.i(TAG, "------onResponse------");
                // Only a non-null reply with state 200 hides the spinner and shows the content;
                // other replies leave the screen unchanged.
                if (response != null && response.state == 200) {
                    Log.i(TAG, "---sucess---shopDetalModel:" + response.data);

                    loadingPb.setVisibility(View.GONE);
                    mHoverScrollView.setVisibility(View.VISIBLE);

                    if (response.data != null) {
                        sdm = response.data;
                        initShareModel();
                        if (!StringUtil.empty(sdm.address)) {
                            addressTv.setText(sdm.address);
                        }

                        if (!StringUtil.empty(sdm.name)) {
                            shopNameTv.setText(sdm.name);
                        }

                        if (!StringUtil.empty(sdm.hits)) {
                            hitsTv.setText("关注" + sdm.hits + "次");
                        }

                        // A null photo list becomes an empty one, so setTopView can pad it with a
                        // placeholder page.
                        if (sdm.pic == null) {
                            sdm.pic = new ArrayList<ImageInfoModel>();
                        }

                        if (sdm.pic != null) {
                            setTopView(response.data.pic);
                        }
                        // Scrolls back to the top once the new content is bound.
                        mHoverScrollView.smoothScrollTo(0, 0);

                        // The detail page loads only when the reply carries a non-empty id, and
                        // the current user's id is added to its query.
                        if(!StringUtil.emptyAll(sdm.id)){
                            UserUtil.initUser();
                            HashMap<String, String> urlParams = AHttpParams.getInstance();
                            urlParams.put("id", sdm.id);
                            urlParams.put("uid", MobileUser.getInstance().id+"");
                            mWebView.loadUrl(UrlProduce.getUrl("http://api.shopapp.example:81/v32/BusinessUser/BusinessDetail", urlParams));
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the spinner is hidden and an error toast is shown.
                Log.i(TAG, "------onErrorResponse------");
                loadingPb.setVisibility(View.GONE);
                ToastFactory.toast(ShopDetail.this, "加载出错", "error");
            }
        }, params);


        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);

    }


    /**
     * An empty list gets one blank ImageInfoModel, so the pager always has a page, and the dots
     * are hidden for fewer than two pictures. The list is changed in place, so sdm.pic also holds
     * the placeholder.
     */
    protected void setTopView(ArrayList<ImageInfoModel> pic) {
        if (pic.size() == 0) {
            pic.add(new ImageInfoModel());
        }
        advVP.setAdapter(new AdvAdapter(this, advVP, pic));
        indicator.setViewPager(advVP, 0);
        if (pic.size() < 2) {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recomputed every time the window regains focus. For example, a screen 1080 px wide gives
        // a threshold of 675.
        if (hasFocus) {
            // 悬停区域的起始位置，按图片区域高度（屏宽的5/8）计算
            searchLayoutTop = (ScreenUtil.getScreenWidth(this) * 5 / 8);
        }
    }

    @Override
    public void onScroll(int scrollY) {
        // At or past the threshold the block moves into hover2, and below it the block moves back
        // into hover1. The parent checks limit moves to the actual crossing, and each move removes
        // the view before adding it, since addView fails for a view that already has a parent.
        if (scrollY >= searchLayoutTop) {
            if (hoverBodyV.getParent() != hover2) {

                hover1.removeView(hoverBodyV);
                hover2.addView(hoverBodyV);
            }
        } else {
            if (hoverBodyV.getParent() != hover1) {
                hover2.removeView(hoverBodyV);
                hover1.addView(hoverBodyV);
            }
        }
    }


    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is on and may open windows. Zoom is off, and wide viewport with overview mode
        // fits the page to the screen width.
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
     * 网页中的http/https链接在当前WebView中打开，tel:链接跳转到拨号界面
     */
    final class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {//打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                loadUrl(view, url);
            }
            // Returning true for every URL means links with any other scheme are neither loaded
            // nor passed to another app.
            return true;
        }

    }

    /**
     * 加载路劲
     *
     * @param view
     * @param url
     */
    private void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    @Override
    protected void leftBtnClick(View v) {
        exit();
    }

    private void exit() {
        // If no MainActivity is among the app's running activities it is started first, and then
        // this screen is closed by its tag.
        if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
            Intent it = new Intent(this, MainActivity.class);
            startActivity(it);
        }
        BaseApp.exitActivity(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down by exit, and the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }


}
