package com.fm1031.app.v3.discover.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.Map;

public class ActivityWeb extends AWebActivity {

	private int toDo;

	public static final int ACTIVITY_DETAILS = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_web_usual_v);
	}

	@Override
	protected void leftBtnClick(View v) {
		// Walks back through the page history first and closes the activity only when there is no
		// earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		Log.e(TAG, "-------toDo:" + toDo);

		switch (toDo) {
		// 活动报名
		case ACTIVITY_DETAILS:
			postUrl = "http://api.radio.example:81/v32/Activity/Enroll";
			message = "正在报名";
			scriptUrl = "javascript:android_click()";
			break;
		// 二手车购买
		case USEDCAR_DETAILS:
			postUrl = "http://api.radio.example:81/v32/SecondHandCar/Buy";
			message = "正在提交";
			scriptUrl = "javascript:android_second_hand_car_click()";
			break;
		default:
			break;
		}

		// One dialog shared by toApply and both response listeners, which show and dismiss it.
		mProgressDialog = new LoadingDialog(this);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		titleStr = getIntent().getStringExtra("title");
		mUrl = getIntent().getStringExtra("cur_url");

		toDo = getIntent().getIntExtra("todo", 0);
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareInfo");
		isFromPush = getIntent().getBooleanExtra("from_push", false);
	}

	@Override
	public void initData() {
		super.initData();
		if (toDo != 0) {
			mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
					"demo");
		}
	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();// 直接确认，不弹出对话框
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			Log.d(TAG, "TITLE=" + title);
			navTitleTv.setText("ReceivedTitle:" + title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 hides the bar and 0 to 2 shows it, both through the handler; values in
			// between, such as 50, only move the bar.
			proBar.setProgress(newProgress);
			if (newProgress == 100) {
				handler.sendEmptyMessage(PROGRESS_GONE);
			} else if (newProgress <= 2) {
				handler.sendEmptyMessage(PROGRESS_SHOW);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		/**
		 * This is not called on the UI thread. Post a runnable to show the
		 * mobile dialog on the UI thread.
		 */
		@JavascriptInterface
		public void clickOnAndroid(final int id, final int userId) {
			// activityId is shared state: toApply later sends whichever id the most recent bridge
			// call stored.
			activityId = id;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 手机号验证
					makeSureMobile();
				}
			});
		}

		/** 报名成功* */
		@JavascriptInterface
		public void clickOnAndroid_msg() {
			// Shows a success toast only; no request is made.
			ToastFactory.toast(ActivityWeb.this, "报名成功！",
					"success");
		}

		/** 购买回调* */
		@JavascriptInterface
		public void clickOnAndroid_buy(final int id) {
			activityId = id;
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 手机号验证
					makeSureMobile();
				}
			});
		}
	}

	/**
	 * Prefills the field with the stored user's mobile number. Pressing OK checks the entry with
	 * StringUtil.isMobile: a valid number is kept in phoneNO and submitted, an invalid one shows
	 * an error and reopens the dialog, so the user loops until the input is valid or they press
	 * Cancel.
	 */
	private void makeSureMobile() {
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.accident_phone_dialog_v, null);
		final EditText phoneEt = (EditText) textEntryView
				.findViewById(R.id.apdv_phone_et);
		phoneEt.setText(user.mobile);
		phoneEt.setHint("你的手机号");
		new AlertDialog.Builder(this)
				.setTitle("联系方式").setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 检查手机号
								phoneNO = phoneEt.getText().toString();
								if (StringUtil.isMobile(phoneNO)) {
									// 开始报名操作
									toApply();
								} else {
									ToastFactory.toast(ActivityWeb.this,
											"手机号有误，请重新填写",
											"error");
									// Posted so the new dialog is built after this click handler
									// returns and the current dialog has closed.
									handler.post(new Runnable() {
										@Override
										public void run() {
											makeSureMobile();
										}
									});
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	private void toApply() {
		// With no connection, this method sends nothing and does not show the loading dialog.
		if (NetUtil.isConnected(this, null)) {
			// The user is reloaded before params are built, so userId matches the current login
			// rather than the one captured when the activity was created.
			UserUtil.initUser();
			user = MobileUser.getInstance();
			Map<String, String> params = AHttpParams.getInstance();
			params.put("id", new StringBuilder(String.valueOf(activityId))
					.toString());
			params.put("userId",
					new StringBuilder(String.valueOf(user.id)).toString());
			params.put("mobile",
					new StringBuilder(String.valueOf(phoneNO)).toString());

			Log.d(TAG, " params is :" + params.toString());
			Log.d(TAG, "---活动报名 is :" + postUrl);

			mProgressDialog.setLoadText(message);
			mProgressDialog.show();

			// 1 = POST
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, postUrl,
					new TypeToken<JsonHolder<String>>() {
					}, responseListener, errorListener, params);
			// Caching is turned off for this submission request.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	private LoadingDialog mProgressDialog;

	/**
	 * Taken when the activity is constructed; it prefills the phone field and is replaced by a
	 * fresh instance in toApply.
	 */
	private MobileUser user = MobileUser.getInstance();

	private int activityId;

	/**
	 * Set only when the user presses OK in the phone dialog, just before validation.
	 */
	private String phoneNO;

	/**
	 * Any request failure hides the loading dialog and shows the generic busy message.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mProgressDialog.dismiss();
			ToastFactory.toast(ActivityWeb.this, R.string.net_busy,
					"error");
		}
	};

	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			if (response != null) {
				// State 200 counts as success: a non-empty data text is shown, otherwise a default
				// text, and scriptUrl is then run in the page so it can show the new state. State
				// 300 with data shows the server text as an error; any other case shows the busy
				// message. Each branch dismisses the loading dialog.
				if (response.state == 200) {
					if (response.data != null && !StringUtil.empty(response.data)) {
						actMsg = response.data;
					} else {
						actMsg = "报名成功";
					}
					// 更新报名成功状态
					ToastFactory.toast(ActivityWeb.this, actMsg,
							"success");
					mProgressDialog.dismiss();
					mWebView.loadUrl(scriptUrl);
				} else if (response.state == 300 && response.data != null) {
					mProgressDialog.dismiss();
					ToastFactory.toast(ActivityWeb.this, response.data,
							"error");
				} else {
					mProgressDialog.dismiss();
					ToastFactory.toast(ActivityWeb.this, R.string.net_busy,
							"error");
				}
			} else {
				mProgressDialog.dismiss();
				ToastFactory.toast(ActivityWeb.this, R.string.net_busy,
						"error");
			}
		}
	};

	private String actMsg;
	private String postUrl;
	private String scriptUrl;
	private String message;

	private boolean isVisibile = true;

	private boolean isFromPush = false;

	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;
	private final int TO_WEB = 3;

	public static final String TAG = "ActivityWeb";

	public static final int USEDCAR_DETAILS = 6;

}
