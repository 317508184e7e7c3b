/*
 * Hosts a WebView screen. initUi finds the nav bar views, the web view and the progress bar, and
 * sets the title and share button from titleStr and shareModel. doAfterSetView then runs
 * initWebView, which configures the settings, installs either subclass-supplied or default
 * clients, and loads mUrl through loadurl. The progress bar's visibility is switched only through
 * messages to handler: loadurl posts PROGRESS_SHOW and the default chrome client posts
 * PROGRESS_GONE. Subclasses extend the screen through the empty hook methods and by assigning
 * myWebViewClient or myWebChromeViewClient.
 */
package com.fm1031.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

public class AWebActivity extends MyActivity {
	public static final String TAG = "AWebActivity";
	/**
	 * Message codes for handler: PROGRESS_SHOW is sent before a networked load and PROGRESS_GONE
	 * once progress reaches 100.
	 */
	protected final int PROGRESS_GONE = 1;
	protected final int PROGRESS_SHOW = 2;
	protected WebView mWebView;
	protected ProgressBar proBar;
	public String mUrl;
	public String titleStr;
	public ShareModel shareModel;
	View topV;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void doAfterSetView() {
		super.doAfterSetView();
		initWebView();
	}
	
	@Override
	public void initUi() {
		super.initUi();
		topV=findViewById(R.id.top_v);
		if(topV!=null){
			// Recolors the top bar only when a theme package is set and differs from this app's
			// package; the color named v3_nav_bg is read from that package.
			if(!StringUtil.empty(skinPkgName)&&!getPackageName().equals(skinPkgName)){
				topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
			}
		}
		mWebView = (WebView) findViewById(R.id.telbefen_webview);
		proBar = (ProgressBar) findViewById(R.id.telbefen_webview_pb);
		// shareModel and titleStr must be assigned before initUi runs, or the share button stays
		// hidden and the title stays blank.
		if(shareModel!=null){
			navRightBtn.setText(getString(R.string.ic_share));
		}else{
			navRightBtn.setVisibility(View.GONE);
		}
		if (!StringUtil.empty(titleStr)) {
			navTitleTv.setText(titleStr);
		} else {
			navTitleTv.setText("");
		}

	}

	@Override
	protected void rightBtnClick(View v) {
		if(shareModel!=null){
			ShareHelper.begin(this, shareModel);
		}
		
	}

	/**
	 * 注意括展 WebViewClient该类的重写
	 */
	public class DefaultWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// Returning true keeps the WebView from loading the URL itself: tel: links open the
			// dialer, http and https go through loadurl for its connectivity check, and any other
			// scheme is dropped.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:") || url.startsWith("https:")) {
				loadurl(view, url);
			}
			return true;
		}
	}

	public class DefaultWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			proBar.setProgress(newProgress);
			if (newProgress == 100) {
				handler.sendEmptyMessage(PROGRESS_GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d(TAG, "TITLE=" + title);
			// Keeps the existing title when the page title is empty.
			if (!StringUtil.emptyAll(title)) {
				navTitleTv.setText(title);
			}
		}

	}
	
	public void initWebViewClient() {

	}
	
	public void initWebChromeViewClient() {
		
	}


	public WebChromeClient myWebChromeViewClient;
	public WebViewClient myWebViewClient;

	public void initWebView() {
		// The hooks run first so a subclass can set myWebViewClient or myWebChromeViewClient
		// before the null checks below choose a client; mWebView must already have been found by
		// initUi.
		initWebChromeViewClient();
		initWebViewClient();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Downloads are not handled in the WebView; the URL is handed to whatever app
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动条样式
		mWebView.setVerticalScrollBarEnabled(false);
		// Runs before the first load, so anything a subclass attaches to the WebView is in place
		// before mUrl loads.
		initJSConversation(mWebView);
		if(myWebViewClient!=null){
			mWebView.setWebViewClient(myWebViewClient);
		}else{
			mWebView.setWebViewClient(new DefaultWebViewClient());
		}
		if(myWebChromeViewClient!=null){
			mWebView.setWebChromeClient(myWebChromeViewClient);
		}else{
			mWebView.setWebChromeClient(new DefaultWebChromeClient());
		}
		loadurl(mWebView, mUrl);

	}

	public void initJSConversation(WebView mWebView) {

	}

	protected boolean loadurl(final WebView view, final String url) {
		Log.i(TAG, "url:" + url);
		// With no connection the bundled error page loads instead and the progress bar is not
		// shown; the result is false in both cases.
		if (NetUtil.isConnected(this)) {
			handler.sendEmptyMessage(PROGRESS_SHOW);
			view.loadUrl(url);
		} else {
			view.loadUrl("file:///android_asset/error_page/error.htm");
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and only leaves the screen when there is no
		// earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case PROGRESS_GONE:
					proBar.setVisibility(View.GONE);
					break;
				case PROGRESS_SHOW:
					proBar.setVisibility(View.VISIBLE);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
}
