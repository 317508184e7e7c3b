/*
 * Base activity that runs a fixed setup sequence whenever any setContentView overload is used:
 * AView.initView, then bundle reading, pre-UI work, UI, listeners and data, each a hook subclasses
 * may override. Its initData registers the activity with the application's task manager under its
 * simple class name and marks it as current, and a back key press removes that entry again. Both
 * steps cast getApplication() to AApplication, so the app must use that class.
 */
package com.zm.telbefen;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zm.telbefen.annotation.view.AView;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

public abstract class AActivity extends Activity {
	public static String TAG = AActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		doBeforSetView();
		// Runs between the two hooks so the layout is already attached when doAfterSetView binds
		// views and calls the setup methods.
		super.setContentView(layoutResID);
		doAfterSetView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		doBeforSetView();
		super.setContentView(view, params);
		doAfterSetView();
	}

	@Override
	public void setContentView(View view) {
		doBeforSetView();
		super.setContentView(view);
		doAfterSetView();
	}

	public void doBeforSetView() {
	}

	public void doAfterSetView() {
		AView.initView(this);
		doGetBundleData();
		doBeforSetUI();
		initUi();
		initListener();
		initData();
	}

	public void doBeforSetUI() {

	}

	public AApplication getAApplication() {
		return ((AApplication) getApplication());
	}

	public void doGetBundleData() {
		ALog.e(TAG, "-----AActivity---doGetBundleData");
	}

	public void initUi() {
		ALog.e(TAG, "-----AActivity---initUi");
	}

	public void initListener() {
		ALog.e(TAG, "-----AActivity---initListener");
	}

	public void initData() {
		ALog.e(TAG, "-----AActivity---initData TAG:" + this.getClass().getSimpleName());
		// Overrides of initData must call super, or the activity is never registered or made
		// current.
		getAApplication().getAppManager().putActivity(this.getClass().getSimpleName(), this);
		getAApplication().setCurActivity(this);
	}

	public void btnClick(View v) {
		ALog.e(TAG, "-----AActivity---btnClick");
	}

	public void getDataAction() {
		ALog.e(TAG, "-----AActivity---getDataAction");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ALog.e(TAG, "-----AActivity---onKeyDown"+this.getClass().getSimpleName());

		// Only the back key's down event unregisters, using the same simple-name key as initData;
		// super then handles the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			getAApplication().getAppManager().removeActivity(this.getClass().getSimpleName());
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Logs one fixed line and drops the error details.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
		}
	};

}
