/*
 * Hosts IM screens inside one activity. onCreate registers the instance with the app-wide activity
 * manager, loads the rc_activity layout and, on a fresh start, adds a fragment named by the
 * "extra_fragment_content" extra into rc_content. The title-bar views are looked up after the
 * layout is set, and callers then drive them through setTitleContent and setReadTagShow.
 * onNewIntent replaces the hosted fragment, and onDestroy or a left-button tap removes the
 * registration under the simple class name.
 */
package com.alletor.im.sdk.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telbefen.app.im.ui.EbActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.Log;
import com.miroren.app.R;

/**
 * IM 中心
 */
public class AIMActivity extends EbActivity implements View.OnClickListener{

    public static final String TAG = "AIMActivity";

    //titlebar
    protected TextView navLeftBtn;
    protected TextView navRightBtn;
    protected TextView navTitleTv;
    protected View navLeftRedTagV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBase();
        // Lets the hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.rc_activity);
        Intent intent = getIntent();
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another one here would stack a duplicate in rc_content.
        if (intent != null && savedInstanceState == null) {
            processExtraData(intent);
        }
        // This must run after setContentView because findViewById only searches the layout that
        // has been set. initData must follow initView because it uses navRightBtn.
        initView();
        initData();
    }

    private void initBase(){
        // The key is the simple class name, the same key that onClick and onDestroy use to remove
        // the entry.
        BaseApp.mApp.getAppManager().putActivity(this.getClass().getSimpleName(), this);
    }


    private void processExtraData(Intent intent) {
        Fragment fragment = null;
        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {
            String fragmentName = intent.getExtras().getString("extra_fragment_content");
            // Builds the fragment by reflection from its class name, using its no-argument
            // constructor.
            fragment = Fragment.instantiate(this, fragmentName);
        } else if (intent.getData() != null) {
            String uri = intent.getData().getPathSegments().get(0);
            if (uri.equals("conversation")) {
            }
        } else {
            Log.e(TAG, "-------------ggggg222------");
        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rc_content, fragment);
            // Because of the back stack, the first back press pops this fragment and leaves
            // rc_content empty. Only a later press finishes the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    private void initView() {
        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
        navLeftRedTagV = findViewById(R.id.nav_left_tag_v);
        navLeftBtn.setOnClickListener(this);
        navRightBtn.setOnClickListener(this);
    }

    private void initData(){
        navRightBtn.setVisibility(View.GONE);
        navTitleTv.setText("...");
    }

    /**
     * 设置标题内容
     *
     * @param name
     */
    public void setTitleContent(String name){
        navTitleTv.setText(name);
    }

    public void setReadTagShow(boolean isShow){
        // A hidden tag uses GONE rather than INVISIBLE, so it takes no space in the title bar.
        if(isShow)navLeftRedTagV.setVisibility(View.VISIBLE);
        else navLeftRedTagV.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        if(v == navLeftBtn){
            BaseApp.mApp.getAppManager().removeActivity(this.getClass().getSimpleName());
        }
    }


    /**
     * 添加新intent
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "--------------onNewIntent---------------");
        // The current fragment is removed first so that rc_content holds only the fragment for the
        // new intent. This removal is not put on the back stack.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.rc_content);
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
        // Makes later getIntent calls return this intent instead of the one that started the
        // activity.
        setIntent(intent);
        if (intent.getExtras() != null && intent.getExtras().containsKey("extra_fragment_content")) {
            Log.e(TAG, "-------------cccc-------");
            String fragmentName = intent.getExtras().getString("extra_fragment_content");
            Log.e(TAG, "-------------bbb-------"+fragmentName);
            fragment = Fragment.instantiate(this, fragmentName);
        } else if (intent.getData() == null) {
            Log.e(TAG, "-------------ggggg222------");
        }
        Log.e(TAG, "-------------dddd------");
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.rc_content, fragment);
            // Unlike the first add in processExtraData, this one is not put on the back stack.
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The registration is dropped before super.onDestroy, so the manager never holds an
        // activity that has finished being destroyed.
        BaseApp.mApp.getAppManager().removeActivity(this.getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * back按钮响应
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
