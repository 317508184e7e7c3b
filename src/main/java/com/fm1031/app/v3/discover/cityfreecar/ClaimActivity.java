/*
 * Shows the terms page in the web screen provided by AWebActivity. doGetBundleData fixes mUrl to a
 * single page, and initUi wires the confirm and cancel buttons. Confirming closes this screen,
 * stores a flag in the app's key-value store and opens CityFreeCarMain; cancelling only closes it.
 */
package com.fm1031.app.v3.discover.cityfreecar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.miroren.app.R;

public class ClaimActivity extends AWebActivity implements View.OnClickListener {
    public static final String TAG = "ClaimActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer_v);
    }

    @Override
    public void doGetBundleData() {
        super.doGetBundleData();
        // Overrides whatever address the base class read from the bundle, so this page is always
        // shown.
        mUrl = "http://www.app.example:81/t/down/fm103/sfcmzsm.html";
    }

    TextView btnSure;
    TextView btnCancle;

    @Override
    public void initUi() {
        super.initUi();
        btnSure = (TextView) this.findViewById(R.id.btn_sure);
        btnCancle = (TextView) this.findViewById(R.id.btn_cancle);
        btnSure.setOnClickListener(this);
        btnCancle.setOnClickListener(this);
        navRightBtn.setVisibility(View.GONE);
        navTitleTv.setText("条款与条件");
        navRightBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        if (view == btnSure) {
            BaseApp.exitActivity(TAG);
            // The put takes effect in storage only after the commit on the next line.
            BaseApp.mApp.kv.put("is_free_car_claimed",false);
            BaseApp.mApp.kv.commit();
            // Started after this screen's exit call, so the main screen replaces it instead of
            // stacking over it.
            Intent intent = new Intent(ClaimActivity.this,CityFreeCarMain.class);
            startActivity(intent);
        } else if(view == btnCancle) {
            BaseApp.exitActivity(TAG);
        }
    }

    private final int PROGRESS_GONE = 1;
    private final int PROGRESS_SHOW = 2;
}
