/*
 * Abstract base for screens that submit data. Subclasses implement filter and doPost, and can use
 * the progress dialog prepared in initData.
 */
package com.fm1031.app;

import android.os.Bundle;

import com.fm1031.app.widget.LoadingDialog;
import com.miroren.app.R;

public abstract class APubActivity extends MyActivity{
    public static final String TAG = "APubActivity";

    public LoadingDialog postDataPgb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
        public void initData() {
            // The dialog is only created here, after the inherited setup, not shown; touching
            // outside it does not dismiss it.
            super.initData();
            postDataPgb = new LoadingDialog(this);
            postDataPgb.setCanceledOnTouchOutside(false);
            postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
        }

    public abstract void doPost();

    public abstract boolean filter();
}
