/*
 * Base FragmentActivity that turns every setContentView call into a fixed setup sequence for
 * subclasses. Each overload runs doBeforSetView, sets the view, and then runs doAfterSetView,
 * which calls doGetBundleData, doBeforSetUI, initUi, initListener and initData in that order.
 * initUi finds the shared navigation bar views, and initListener routes their clicks to
 * leftBtnClick and rightBtnClick. initData registers the activity with the application's app
 * manager under its simple class name, and the left button or the back key removes that entry.
 */
package com.fm1031.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.util.Log;
import com.miroren.app.R;
import com.zm.telbefen.AApplication;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

public class AAFragment extends FragmentActivity {

    /**
     * Static and not final, so every subclass shares this one value and any of them can overwrite
     * it.
     */
    public static String TAG = "AActivity";
    protected View navLeftBtn, navRightBtn, navTitleTv;
    public NewGsonRequest<?> getDataResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
    }

    /**
     * All three overloads wrap the framework call the same way, so the setup hooks run once per
     * setContentView call; calling it again repeats them.
     */
    public void setContentView(int layoutResID) {
        doBeforSetView();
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

    /**
     * initUi must find the views before initListener attaches to them, and initData runs last,
     * once the UI is wired.
     */
    public void doAfterSetView() {
        doGetBundleData();
        doBeforSetUI();
        initUi();
        initListener();
        initData();
    }

    public void doBeforSetUI() {

    }

    public void doGetBundleData() {
        ALog.e(TAG, "-----AActivity---doGetBundleData");
    }

    public void initUi() {
        ALog.e(TAG, "-----AActivity---initUi");
        // The layout must contain nav_left_btn and nav_right_btn, or initListener throws a
        // NullPointerException. nav_title_tv must be a TextView for setNavTitle's cast.
        navLeftBtn = findViewById(R.id.nav_left_btn);
        navRightBtn = findViewById(R.id.nav_right_btn);
        navTitleTv = findViewById(R.id.nav_title_tv);
    }

    public void initListener() {
        ALog.e(TAG, "-----AActivity---initListener");
        navLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leftBtnClick(view);
            }
        });
        navRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightBtnClick(view);
            }
        });
    }

    public void setNavTitle(String titleStr) {
        ((TextView) navTitleTv).setText(titleStr);
    }

    protected void rightBtnClick(final View v) {
        // The view is disabled for 300 ms so a quick double tap is not delivered twice; overrides
        // should call super to keep this.
        v.setClickable(false);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                v.setClickable(true);
            }

        }, 300L);
    }

    protected void leftBtnClick(View v) {
        // This only removes the entry from the app manager and logs the count before and after; it
        // does not call finish() itself.
        Log.e(TAG, "----退出activity----" + getAApplication().getAppManager().size());
        getAApplication().getAppManager().removeActivity(getClass().getSimpleName());
        Log.e(TAG, "----退出activity----" + getAApplication().getAppManager().size());
    }


    public void initData() {
        ALog.e(TAG, "-----AActivity---initData TAG:" + getClass().getSimpleName());
        // The key is the simple class name, so two live instances of the same class share one key.
        getAApplication().getAppManager().putActivity(getClass().getSimpleName(), this);
    }

    public AApplication getAApplication() {
        return (AApplication) getApplication();
    }

    public void btnClick(View v) {
        ALog.e(TAG, "-----AActivity---btnClick");
    }

    public void getDataAction() {
        ALog.e(TAG, "-----AActivity---getDataAction");
    }

    public Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            ALog.e(TAG, "---------------error--------------");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ALog.e(TAG, "-----AActivity---onKeyDown" + getClass().getSimpleName());
        // Only the back key's down event removes the entry; the event still goes to super for the
        // normal back handling.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            getAApplication().getAppManager().removeActivity(getClass().getSimpleName());
        }
        return super.onKeyDown(keyCode, event);
    }
}
