/*
 * Shows one shop's detail page in the inherited web view. doGetBundleData reads the serialized
 * Shop from the launching intent's "mShop" extra, then builds the detail page address and the
 * share data from the shop's id, name and logo. initJSConversation exposes JsBridge to the page
 * under the name "android". When the page calls findPlace, the same Shop supplies the name,
 * address, phone and coordinates handed to ShopNav.
 */
package com.fm1031.app.shop;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.AWebActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.Shop;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ShareHelper;
import com.miroren.app.R;
import com.zm.telbefen.util.ALog;

import java.util.HashMap;

/**
 * 商户详情页面
 */
public class ShopDetailWeb extends AWebActivity {
    public static final String TAG = "ShopDetailWeb";

    private Shop mShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v3_web_usual_v);

    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // The intent must carry a Shop under "mShop", because every later step here and in
        // JsBridge reads mShop directly.
        mShop = (Shop) getIntent().getSerializableExtra("mShop");

        HashMap<String, String> params = AHttpParams.getInstance();
        params.put("id", mShop.id + "");
        params.put("type", "android");
        mUrl = UrlProduce.getUrl("http://api.shopapp.example:81/v32/BusinessUser/BusinessDetail", params);

        Log.i(TAG, "mUrl:" + mUrl);

        titleStr = mShop.name;

        // 分享
        HashMap<String, String> urlParams = AHttpParams.getInstance();
        urlParams.put("id", mShop.id + "");
        // The share link carries both the shop id and the current user's id, while the detail page
        // address sends the id and the platform type.
        urlParams.put("uid", MobileUser.getInstance().id + "");

        shareModel = new ShareModel();
        shareModel.title = getResources().getString(R.string.share_shop) + mShop.name;
        shareModel.url = UrlProduce.getUrl("http://api.shopapp.example:81/v32/BusinessUser/BusinessDetailShare", urlParams);
        shareModel.content = shareModel.title;
        // The share image is set only when the shop has at least one logo, and then only the first
        // logo's pic_url is used; otherwise imgUrl keeps ShareModel's default.
        if (mShop.logo != null && mShop.logo.size() > 0)
            shareModel.imgUrl = "http://media.shopapp.example/get.php?id=" + mShop.logo.get(0).pic_url;
        shareModel.shareStr = shareModel.content + shareModel.url;
        shareModel.type = ShareHelper.ShareType.SHARE_URL;

        ALog.e(TAG, "mUrl:" + mUrl);
    }

    @Override
    public void initJSConversation(WebView mWebView) {
        // Page scripts reach JsBridge through the global name "android", and only its
        // @JavascriptInterface methods are callable from them.
        mWebView.addJavascriptInterface(new JsBridge(), "android");
    }

    /**
     * SDK向网页提供的api接口封装类
     */
    final class JsBridge {
        @SuppressWarnings("unused")
        // 商家地址
        @JavascriptInterface
        public void findPlace() {
            Intent it = new Intent(ShopDetailWeb.this, ShopNav.class);
            it.putExtra("business_name", mShop.name);
            it.putExtra("business_address", mShop.address);
            it.putExtra("business_tel", mShop.telephone);
            // gps.x is sent as the latitude and gps.y as the longitude, both converted to strings.
            it.putExtra("business_lat", mShop.gps.x + "");
            it.putExtra("business_lon", mShop.gps.y + "");
            startActivity(it);
        }
    }
}
