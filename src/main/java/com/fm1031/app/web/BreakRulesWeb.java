/*
 * Shows a page whose address is fetched from the server rather than passed in. initWebView
 * configures the WebView and attaches the JS bridge and both clients. It then sends a request to a
 * fixed endpoint and loads the address found in the reply's data field. The title comes from the
 * "title" extra, and initData supplies a fixed fallback heading when that extra is blank. The back
 * key and left button step back through history before closing through BaseApp.exitActivity, and a
 * Handler toggles the progress bar on message codes 1 and 2.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 
 * @File BreakRulesWeb.java
 * 
 * @Description 获取信息总入口 URL 加载后
 * 
 */

public class BreakRulesWeb extends AWebActivity {

	final public static String TAG = BreakRulesWeb.class.getSimpleName();
	private MobileUser user = MobileUser.getInstance();

	public final static int DESIGNATE_DDRIVE = 3;
	public final static int MY_ILLEGAL = 4;

	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void initData() {
		super.initData();

		// When no title extra was given, the navigation bar shows a fixed default heading instead
		// of staying blank.
		if (StringUtil.empty(titleStr)) {
			navTitleTv.setText("公告");
		}

	}

	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}

	public void exitCurActivity() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While the thread is interrupted, the switch is skipped and the bar keeps its state.
			// super.handleMessage still runs in every case.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case PROGRESS_GONE:
					proBar.setVisibility(View.GONE);
					break;

				case PROGRESS_SHOW:
					proBar.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled and pages may open windows by themselves; zoom is turned off.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);

		// 设置适应屏幕大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);

		// The JS bridge is attached before the clients are set and before any page is requested.
		initJSConversation(mWebView);

		// A client already stored in myWebViewClient or myWebChromeViewClient takes precedence;
		// only when the field is null is a default client created.
		if (null != myWebViewClient) {
			mWebView.setWebViewClient(myWebViewClient);
		} else {
			mWebView.setWebViewClient(new DefaultWebViewClient());
		}

		if (null != myWebChromeViewClient) {
			mWebView.setWebChromeClient(myWebChromeViewClient);
		} else {
			mWebView.setWebChromeClient(new DefaultWebChromeClient());
		}
		
		// 先向服务器请求页面地址，再加载
		HashMap<String, String> params = AHttpParams.getInstance();
		NewGsonRequest<JsonHolder<String>> ugr = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.carinfo.example:81/v32/RoadCondition/Url", new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(JsonHolder<String> jh) {

						Log.d(TAG, " http response :" + jh);
						// The page is loaded only when the reply is non-null, its state is 200 and
						// its data is non-empty. Any other reply loads nothing and shows no
						// message.
						if (jh != null && jh.state == 200
								&& !StringUtil.empty(jh.data)) {

							mUrl = jh.data;
							
							loadurl(mWebView, mUrl);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// A failed request only shows a toast. mUrl keeps its previous value and
						// no page is loaded.
						ToastFactory.toast(BreakRulesWeb.this, R.string.com_del_failed, "error");
					}
				}, params);
		// Caching is disabled, so every time the view is set up the server is asked for the
		// address again.
		ugr.setShouldCache(false);
		AHttp.getRequestQueue().add(ugr);
	
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		titleStr = getIntent().getStringExtra("title");
	}
	
	
	

}
