/*
 * Application subclass whose onCreate runs a pre-create hook, then the framework setup, then base,
 * HTTP, push and image loader hooks in that order, and finally creates the shared activity task
 * manager. Only initHttp does real work here by initialising AHttp; the other hooks just log,
 * leaving subclasses to override them.
 */
package com.zm.telbefen;

import android.app.Activity;
import android.app.Application;

import com.zm.telbefen.util.ALog;
import com.zm.telbefen.util.ActivityTaskManager;

public class AApplication extends Application {
    public static final String TAG = "AApplication";
    /**
     * Set by AActivity.initData to the last activity whose setup ran; nothing here clears it.
     */
    private Activity curActivity;

    /**
     * Static and filled lazily by getAppManager, so all callers share one manager.
     */
    private static ActivityTaskManager mAppManager = null;

    @Override
    public void onCreate() {
        onPreCreateApplication();
        super.onCreate();
        initBaseApp();
        initHttp();
        initPush();
        initImageLoader();
        // Creates the manager up front so it exists before any activity asks for it.
        getAppManager();
    }

    public void onPreCreateApplication() {

    }

    public void initBaseApp() {
        ALog.e(TAG, "---------mApp----------");
    }

    public void initHttp() {
        ALog.e(TAG, "---------initHttp----------");
        AHttp.init(this);
    }

    public void initPush() {
        ALog.e(TAG, "---------initPush----------");
    }

    public void initImageLoader() {
        ALog.e(TAG, "---------initImageLoader----------");
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    public void setCurActivity(Activity curActivity) {
        this.curActivity = curActivity;
    }

    public ActivityTaskManager getAppManager() {
        if (mAppManager == null) {
            mAppManager = ActivityTaskManager.getInstance();
        }
        return mAppManager;
    }

}
