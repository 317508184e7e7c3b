/*
 * Shows the page from the "cur_url" extra, passed through UrlProduce.getUrl with the AHttpParams
 * map, and lets that page pick files. UploadClient launches a system chooser, and onActivityResult
 * hands the chosen Uri back to the page's callback. The share button rebuilds the share model from
 * the title currently shown before the base class handles the click. The back key finishes the
 * activity at once instead of walking history.
 */
package com.fm1031.app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.AWebActivity;
import com.fm1031.app.model.ShareModel;
import com.miroren.app.R;

import java.util.HashMap;

/**
 * 
 * @File RecommendDetailWeb.java
 * 
 * @Description 路况头条详情 URL 加载后
 * 
 */

public class RecommendDetailWeb extends AWebActivity {

	final public static String TAG = RecommendDetailWeb.class.getSimpleName();

	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * This holds the page's pending file callback. It is non-null only while a chooser is open,
	 * and it is cleared once a result is delivered so that a later request can start.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		mUrl = getIntent().getStringExtra("cur_url");
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		mUrl = UrlProduce.getUrl(mUrl, urlParams);

		titleStr = getIntent().getStringExtra("title");
		
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}

	@Override
	public void initWebChromeViewClient() {
		// Stores UploadClient in myWebChromeViewClient as the chrome client for this screen.
		myWebChromeViewClient = new UploadClient();
	}

	@Override
	protected void rightBtnClick(View v) {
		
		if (shareModel != null) {
			// Title, content and share text are all rebuilt from the title on screen. For example,
			// title "A" with url "u" gives shareStr "Au", with no separator between them.
			shareModel.title = navTitleTv.getText().toString();
			shareModel.content = shareModel.title;
			shareModel.shareStr = shareModel.content + shareModel.url;
		}
		
		super.rightBtnClick(v);
	}

	/**
	 * @功能 Webview的响应事件( 获取页面上传文件)
	 */
	class UploadClient extends DefaultWebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		// 扩展浏览器上传文件
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			// A request that arrives while another is pending is ignored, and its callback gets no
			// answer.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}
		}

		/**
		 * The overloads without an accept type or capture argument delegate to the two-argument
		 * form; this one passes an empty type.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}

	/*
	 * 默认接收图片的回调函数
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// If the chooser was cancelled or returned no intent, null is passed back so the
			// page's request still ends.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
	}

	/**
	 * 默认按键事件 不处理直接退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back finishes the activity directly and reports the key as handled, skipping WebView
			// history.
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

}
