/*
 * Shows one product's detail page: it asks for a quick location fix first, then posts the product
 * id, user id and coordinates to a detail endpoint and fills the page from the parsed result held
 * in gpd. The location result arrives through the Handler, which starts the data request; a
 * successful response stores gpd, fills the page and posts a message that builds the share data.
 * In purchase mode the bottom button opens an order screen; when opened from the consumption list
 * it shows refund or consumption states, and a refund request replaces this screen with the
 * consumption list. A scroll listener moves a body view between two hover containers.
 */
package com.fm1031.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.fragment.CommitOrderActivity;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.GuessProductDetails;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.rout.MyLocationService;
import com.fm1031.app.shop.HomologousShop;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailsActivity extends MyActivity implements View.OnClickListener, HoverScrollView.OnScrollListener {
    public static final String TAG = "ProductDetailsActivity";
    private static final int PURCHASED = 1;
    private static final int BUYNOW = 2;
    private static final int CONSUMPTION = 3;
    private static final int NOBUY = 0;
    private static final int INIT_SHARE = 101;

    private ProgressBar loadingPb;
    private HoverScrollView mHoverScrollView;
    private LinearLayout hover1;
    private LinearLayout hover2;
    private View hoverBodyV;
    private View scrollTopV;

    private ViewPager advVP;
    private CirclePageIndicator indicator;

    private TextView priceTV;
    private TextView oldpriceTV;

    private Button nowbuy;

    private TextView prizeNameTv;
    private TextView surplusCountTv;
    private TextView totalCountTv;
    private TextView goldCountTv;

    private View commentV;
    private TextView commentTotalTv;
    private EmoticonsTextView commentContentTv;
    private ImageView commentAvatarIv;
    private TextView commentNameTv;
    private TextView commentTimeTv;
    private TextView commentBusinessNumTv;

    private View businessV;
    private ImageView businessPicIv;

    private TextView businessNameTv;

    private TextView businessAddressTv;

    private TextView businessDistanceTv;

    private WebView mWebView;

    /**
     * Shared user singleton; its id is sent as userId or uid with every request built here.
     */
    private MobileUser mobileUser = MobileUser.getInstance();

    /**
     * Parsed product details; null until the first successful detail response, and read by the
     * share builder, the page filler and the click handler.
     */
    private GuessProductDetails gpd;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * True means purchase mode; initPrizeInfo sets it to false when the screen was opened from
     * "ConsumFragment", which switches the bottom button to post-purchase states. Nothing here
     * sets it back to true.
     */
    private boolean flagWhere = true;
    String fromWhere = "";
    /**
     * Raw state string from the launching Intent; in post-purchase mode it replaces gpd.state
     * after parsing.
     */
    private String buyStatus;
    private String productId;
    private String bussnissInfo;

    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity;
     * messages sent from callbacks are handled after the current callback returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == INIT_SHARE) {
                initShareModel();
            }
            // location request results
            if (msg.what == MyLocationService.REQUEST_LOCATION || msg.what == MyLocationService.LOCATION_FAILED) {
                BaseApp.mApp.parseLocation();
                initGetDate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only sets the layout here; view lookup and wiring happen in initUi and initListener.
        setContentView(R.layout.productdetail_activity);
    }

    @Override
    public void initUi() {
        super.initUi();

        // The right navigation button shows a share label; its clicks go to rightBtnClick.
        navRightBtn.setText(getString(R.string.ic_share));

        loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
        mHoverScrollView = (HoverScrollView) findViewById(R.id.pa_scroll_v);
        scrollTopV = findViewById(R.id.pa_scroll_top_v);

        hover1 = (LinearLayout) findViewById(R.id.pa_hover1_v);
        hover2 = (LinearLayout) findViewById(R.id.pa_hover2_v);
        hoverBodyV = findViewById(R.id.pa_hover_body_v);

        advVP = (ViewPager) findViewById(R.id.pa_adv_vp);
        indicator = (CirclePageIndicator) findViewById(R.id.pa_pic_indicator_v);

        priceTV = (TextView) findViewById(R.id.pa_price_lab_tv);
        oldpriceTV = (TextView) findViewById(R.id.pa_oldprice_tv);
        // Draws the original price with a strike-through line.
        oldpriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        nowbuy = (Button) findViewById(R.id.pa_buy_btn);
        nowbuy.setOnClickListener(this);

        prizeNameTv = (TextView) findViewById(R.id.pa_prize_name);
        surplusCountTv = (TextView) findViewById(R.id.pa_surplus_count_tv);
        totalCountTv = (TextView) findViewById(R.id.pa_total_count_tv);
        goldCountTv = (TextView) findViewById(R.id.pa_gold_count_tv);

        commentV = findViewById(R.id.pa_comment_v);

        businessV = findViewById(R.id.pa_comment_RL);
        businessV.setOnClickListener(this);

        commentTotalTv = (TextView) findViewById(R.id.pa_comment_count_tv);
        commentContentTv = (EmoticonsTextView) findViewById(R.id.pa_comment_content_tv);
        commentAvatarIv = (ImageView) findViewById(R.id.pa_comment_avatar_iv);
        commentNameTv = (TextView) findViewById(R.id.pa_comment_name_tv);
        commentTimeTv = (TextView) findViewById(R.id.pa_comment_time_tv);
        commentBusinessNumTv = (TextView) findViewById(R.id.pa_comment_business_num_tv);

        businessPicIv = (ImageView) findViewById(R.id.sponsor_log_iv);
        businessNameTv = (TextView) findViewById(R.id.sponsor_name_tv);
        businessAddressTv = (TextView) findViewById(R.id.sponsor_address_tv);
        businessDistanceTv = (TextView) findViewById(R.id.sponsor_distance_tv);

        mWebView = (WebView) findViewById(R.id.pa_webview);

        initWebView();
        // Starts the location request; the data request in initGetDate is started only from the
        // Handler, when this request reports REQUEST_LOCATION or LOCATION_FAILED.
        BaseApp.mApp.quickRequestLocation(handler, MyLocationService.REQUEST_LOCATION);
    }

    /**
     * Needs gpd to be non-null, so it runs only from the INIT_SHARE message posted after a
     * successful detail response.
     */
    private void initShareModel() {
        shareModel = new ShareModel();
        HashMap<String, String> shareParams = AHttpParams.getInstance();
        shareParams.put("id", new StringBuilder(String.valueOf(gpd.id)).toString());
        shareParams.put("uid", new StringBuilder (String.valueOf(mobileUser.id)).toString());

        shareModel.dialogTitle = getResources().getString(R.string.dialogTitle);
        shareModel.title = gpd.name;
        shareModel.content = gpd.name;

        // The image URL is set only when the first picture has a non-empty pic_url; otherwise
        // imgUrl keeps its default.
        if (gpd.pic != null && gpd.pic.size() > 0 && !StringUtil.empty(gpd.pic.get(0).pic_url)) {
            shareModel.imgUrl = "http://media.app.example/get.php?id=" + gpd.pic.get(0).pic_url;
        }
        shareModel.type = ShareHelper.ShareType.SHARE_URL;
        shareModel.url = UrlProduce.getUrl("http://api.app.example:81/v32/CarWelfare/DetailShare/", shareParams);
        // Share text is the product name followed directly by the share URL, with no separator.
        shareModel.shareStr = shareModel.content + shareModel.url;
    }

    /**
     * Null until the first successful detail response, so the share button does nothing before the
     * data arrives.
     */
    public ShareModel shareModel;

    public void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is enabled for the product content page; wide viewport plus overview mode
        // scale the page to the screen width, and zoom is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);

        // Routes link loads through DefaultWebViewClient so tel: links open the dialer and http(s)
        // links stay in this WebView.
        mWebView.setWebViewClient(new DefaultWebViewClient());

        mHoverScrollView.setOnScrollListener(this);
    }

    @Override
    public void initListener() {
        super.initListener();
        navTitleTv.setText("详情");
        mHoverScrollView.setOnScrollListener(this);

        // A guest is sent to the login screen, but this activity is not finished, so it stays
        // beneath the login screen.
        if (!UserUtil.isUserLogin()) {
            Intent it=new Intent(this,com.fm1031.app.member.Login.class);
            startActivity(it);
        }
    }

    /**
     * Scroll offset at which the hover body switches containers; it stays 0 until the window first
     * gains focus.
     */
    private int searchLayoutTop;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Threshold is five eighths of the screen width, e.g. a 1080 px wide screen gives 675
            // px.
            searchLayoutTop = ScreenUtil.getScreenWidth(this)*5/8;
        }
    }


    /**
     * 右按钮
     * @param v
     */
    @Override
    protected void rightBtnClick(View v) {
        if (shareModel != null) {
            ShareHelper.begin(this, shareModel);
        }
    }


    @Override
    public void onScroll(int scrollY) {
        // At or past the threshold the body moves into hover2, otherwise back into hover1. While
        // the threshold is still 0, any scroll position counts as past it.
        if (scrollY >= searchLayoutTop) {
            // Checking the parent first avoids re-adding on every scroll event; adding a view that
            // already has a parent throws IllegalStateException.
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


    public void initGetDate()
    {
        // A missing "suggestId" extra leaves productId null, and String.valueOf then sends the
        // text "null" as the id.
        productId = getIntent().getStringExtra("suggestId");
        getIntent().getIntExtra("id", 0);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", new StringBuilder(String.valueOf(productId)).toString());
        params.put("userId", new StringBuilder(String.valueOf(mobileUser.id)).toString());
        params.put("longitude", new StringBuilder(String.valueOf(LocationUtil.getLongitude(this))).toString());
        params.put("latitude", new StringBuilder(String.valueOf(LocationUtil.getLatitude(this))).toString());
        Log.e(TAG, "-------------------------产品详情参数---------------" + params);
        // The request is kept in getDataResponse, and the listeners below run once the shared
        // request queue delivers a result.
        getDataResponse = new NewGsonRequest<JsonHolder<GuessProductDetails>>(1,
                "http://api.app.example:81/v32/CarWelfare/Detail",
                new TypeToken<JsonHolder<GuessProductDetails>>() {
                }, new Response.Listener<JsonHolder<GuessProductDetails>>() {
            @Override
            public void onResponse(JsonHolder<GuessProductDetails> response)
            {
                Log.i(TAG,"----onResponse---:"+response);
                loadingPb.setVisibility(View.GONE);
                // Only state 200 with non-null data reveals the scroll view; any other reply just
                // hides the progress bar and leaves the page as it was.
                if (response != null && response.data != null && response.state == 200) {
                    gpd = response.data;
                    loadingPb.setVisibility(View.GONE);
                    mHoverScrollView.setVisibility(View.VISIBLE);

                    // Posted rather than called directly, so initPrizeInfo below runs first and
                    // initShareModel runs on a later Handler pass.
                    handler.sendEmptyMessage(INIT_SHARE);

                    initPrizeInfo();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPb.setVisibility(View.GONE);
                ToastFactory.toast(ProductDetailsActivity.this, "加载出错", "error");
            }
        }, params);

        getDataResponse.setTag(1001);
        // Caching is off, so every call fetches fresh details.
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * Called only after the user confirms the refund dialog in onClick; the order id comes from
     * the "idCord" Intent extra, not from gpd.
     */
    public void refundNow()
    {
        String idCord = getIntent().getStringExtra("idCord");
        navTitleTv.setText("详情");
        getIntent().getIntExtra("id", 0);
        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", new StringBuilder(String.valueOf(idCord)).toString());
        params.put("userId", new StringBuilder(String.valueOf(mobileUser.id)).toString());
        Log.e(TAG, "-------------------------退款参数---------------" + params);
        getDataResponse = new NewGsonRequest<MyJsonHolder>(1,
                "http://api.app.example:81/v32/CarWelfare/DrawBack",
                new TypeToken<MyJsonHolder>() {
                }, new Response.Listener<MyJsonHolder>() {
            @Override
            public void onResponse(MyJsonHolder response)
            {
                Log.i(TAG,"----onResponse---:"+response);
                loadingPb.setVisibility(View.GONE);
                // On state 200 the dialog text is the server field "0" (MyJsonHolder.zero). Any
                // other state gives no feedback beyond hiding the progress bar.
                if(response.state == 200){
                    String data = response.data;
                    AlertDialog builder = new AlertDialog.Builder(ProductDetailsActivity.this)
                            .setMessage(new StringBuilder(String.valueOf(response.zero)).toString())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Any open consumption list is closed through BaseApp before a
                                    // new one is started, and this screen finishes, so the list is
                                    // reopened with fresh data.
                                    BaseApp.exitActivity(ConsumListActivity.TAG);
                                    Intent intent = new Intent();
                                    intent.setClass(ProductDetailsActivity.this, ConsumListActivity.class);
                                    startActivity(intent);
                                    ProductDetailsActivity.this.finish();
                                }
                            }).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingPb.setVisibility(View.GONE);
                ToastFactory.toast(ProductDetailsActivity.this, "加载出错", "error");
            }
        }, params);

        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    class MyJsonHolder extends JsonHolder<String> implements Serializable {
        @Expose
        @SerializedName("0")
        public String zero;

    }
    /**
     * 刷新数据
     */
    protected void initPrizeInfo() {
        Log.e(TAG,"----------------------initPrizeInfo-------" + gpd.comment_content + gpd.comment_userName);
        Intent intent=getIntent();
        buyStatus = intent.getStringExtra("buyStatus");
        fromWhere = intent.getStringExtra("fromWhere");
        // When opened from the consumption list, buyStatus replaces the server state. For example,
        // "0" selects the refund button below. A null or non-numeric value is logged and the
        // server state stays.
        if(!StringUtil.emptyAll(fromWhere) && fromWhere.equals("ConsumFragment")){
            flagWhere = false;
            try {
                gpd.state = Integer.parseInt(buyStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The pager is set up only when the picture list exists; setTopView may add a placeholder
        // to it.
        if (gpd.pic != null) {
            setTopView(gpd.pic);
        }

        // 到第一行
        mHoverScrollView.smoothScrollTo(0, 0);

        commentBusinessNumTv.setText(new StringBuilder(String.valueOf(gpd.business_count)).append("家").toString());

        // 刷新UI
        priceTV.setText(gpd.current_price);
        oldpriceTV.setText(new StringBuilder(String.valueOf(gpd.original_price)).append("元").toString());
        prizeNameTv.setText(gpd.name);
        // surplus is shown as the sold count, not as the remaining count.
        surplusCountTv.setText("已售" + gpd.surplus + "份");
        if(gpd.total == 0){
            // INVISIBLE keeps the label's space in the layout, unlike GONE.
            totalCountTv.setVisibility(View.INVISIBLE);
        } else {
            totalCountTv.setText("共" + gpd.total + "份");
        }
        goldCountTv.setText("关注" + gpd.hits + "次");

        /** 1 即将开始 2 购买 3 卖完 其他为暂不能买 */
        if(flagWhere){
            // In purchase mode only state 2 keeps the button enabled, and only while surplus is
            // below total.
            switch (gpd.state) {
                case 1:
                    nowbuy.setText("即将开始");
                    nowbuy.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
                    nowbuy.setEnabled(false);
                    break;
                case 2:
                    nowbuy.setText("立即购买");
                    try {
                        // Sold count at or above the total means sold out. For example, surplus 50
                        // and total 50 gives "卖光了", and a total of 0 does the same for any
                        // non-negative surplus. If the comparison throws, the exception is logged
                        // and the button stays buyable.
                        if(Integer.valueOf(gpd.surplus) >= Integer.valueOf(gpd.total)){
                            nowbuy.setText("卖光了");
                            nowbuy.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
                            nowbuy.setEnabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    nowbuy.setText("卖光了");
                    nowbuy.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
                    nowbuy.setEnabled(false);
                    break;
                default:
                    nowbuy.setText("暂不能买");
                    nowbuy.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
                    nowbuy.setEnabled(false);
                    break;
            }
        } else {
            // In post-purchase mode state 1 means consumed, 0 allows a refund with the button left
            // clickable, and any other value disables the button with a support label.
            switch (gpd.state) {
                case 1:
                    nowbuy.setText("已消费");
                    nowbuy.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
                    nowbuy.setEnabled(false);
                    break;
                case 0:
                    nowbuy.setText("申请退款");
                    break;
                default:
                    nowbuy.setText("联系客服");
                    nowbuy.setBackgroundColor(getResources().getColor(R.color.v3_font_l_content));
                    nowbuy.setEnabled(false);
                    break;
            }
        }

        // Everything up to the business info shares this try, so an exception, such as a
        // non-numeric comment_total, also skips loading the web content and the business fields.
        try {
            if (Integer.valueOf(gpd.comment_total) > 0) {
                // Only this branch makes the comment block visible; otherwise it keeps its layout
                // visibility and just shows a prompt text.
                commentV.setVisibility(View.VISIBLE);
                commentTotalTv.setText("评价(" + gpd.comment_total + "个)");
                commentContentTv.setText(gpd.comment_content);
                if (!StringUtil.empty(gpd.comment_pic)) {
                    imageLoader.displayImage(ImageHelper.getCompereHeadThumb(gpd.comment_pic), commentAvatarIv);
                }
                commentNameTv.setText(gpd.comment_userName);
                commentTimeTv.setText(gpd.comment_time);
                commentV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both branches open the same question screen built from gpd.questionId,
                        // which must parse as an integer.
                        Question curQuestion = new Question(Integer.valueOf(gpd.questionId));
                        Intent intent = new Intent(ProductDetailsActivity.this, NewAnswerDetail.class);
                        intent.putExtra("question", curQuestion);
                        startActivity(intent);
                    }
                });
            } else {
                commentContentTv.setText("说说你的消费体验");
                commentV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Question curQuestion = new Question(Integer.valueOf(gpd.questionId));
                        Intent intent = new Intent(ProductDetailsActivity.this, NewAnswerDetail.class);
                        intent.putExtra("question", curQuestion);
                        startActivity(intent);
                    }
                });
            }

            HashMap<String, String> urlParams = AHttpParams.getInstance();
            urlParams.put("id", gpd.id);
            urlParams.put("uid", new StringBuilder(String.valueOf(mobileUser.id)).toString());
            // The description is a server page for the product id and user id, loaded into the
            // embedded WebView.
            mWebView.loadUrl(UrlProduce.getUrl("http://api.app.example:81/v32/CarWelfare/Content", urlParams));

            if (!StringUtil.empty(gpd.businessPic)) {
                imageLoader.displayImage(ImageHelper.getCompereHeadThumb(gpd.businessPic), businessPicIv);
            }
            businessNameTv.setText(gpd.businessName);
            businessAddressTv.setText(gpd.businessAddress);
            businessDistanceTv.setText(gpd.businessDistance);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An empty list gets one blank ImageInfoModel so the pager has one page. This changes the
     * caller's list, which is gpd.pic.
     */
    protected void setTopView(ArrayList<ImageInfoModel> pic) {
        if (pic.size() == 0) {
            pic.add(new ImageInfoModel());
        }
        advVP.setAdapter(new AdvAdapter(this, advVP, pic));
        indicator.setViewPager(advVP, 0);
        // The indicator is hidden when there are fewer than two pages.
        if (pic.size() < 2) {
            indicator.setVisibility(View.GONE);
        }
    }

    private void loadUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pa_buy_btn://即将购买跳转
                // Ordering is allowed only in purchase mode with state 2. The name and both prices
                // must be non-empty and not the text "null", and the user must be logged in;
                // otherwise the click does nothing.
                if (gpd.state == 2 && flagWhere) {
                    if (gpd.name != null && !gpd.name.equals("") && UserUtil.isUserLogin(this) && !gpd.name.equals("null") && gpd.original_price != null && !gpd.original_price.equals("") && !gpd.original_price.equals("null") && gpd.current_price != null && !gpd.current_price.equals("") && !gpd.current_price.equals("null"))   {
                        Intent intent = new Intent();
                        intent.putExtra("orderId", new StringBuilder(String.valueOf(gpd.id)).toString());
                        intent.putExtra("orderTitle", gpd.name);
                        intent.putExtra("orderPrice", gpd.current_price);
                        intent.setClass(ProductDetailsActivity.this, CommitOrderActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // The refund path needs post-purchase mode and state 0; choosing "是" calls
                    // refundNow, and "否" only dismisses the dialog.
                    if (gpd.state == 0 && !flagWhere) {
                        AlertDialog builder = new AlertDialog.Builder(this).setMessage("确定要退款？")
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        refundNow();
                                    }
                                }).setNegativeButton("否",null).show();
                    }
                }
                break;
            case R.id.pa_comment_RL:
                Intent intentTo;
                intentTo = new Intent(this, HomologousShop.class);
                // The business row opens the matching shops for productId, which becomes "null" if
                // the Intent had no suggestId.
                intentTo.putExtra("pdt_id", new StringBuilder(String.valueOf(productId)).toString());
                startActivity(intentTo);

                break;
        }
    }

    final class DefaultWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialer with the number filled in, without placing a call.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                loadUrl(view, url);
            }
            // Returning true marks every URL as handled, so schemes other than tel, http and https
            // are not loaded.
            return true;
        }
    }

}
