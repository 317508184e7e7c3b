/*
 * Hosts the order payment screen: it inflates a single-container layout, places a
 * CommitOrderFragment in it, sets the navigation title and hides the right nav button. Leaving is
 * guarded: both the top-left nav button and the hardware back key open a non-cancelable
 * confirmation dialog, and only that dialog's positive button finishes the activity.
 */
package com.fm1031.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fm1031.app.AAFragment;
import com.fm1031.app.fragment.CommitOrderFragment;
import com.miroren.app.R;

public class TradeActivity extends AAFragment{
	public static final String TAG = "TradeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_afragemtn_container_v); 
		getIntent();
        
		// The fragment is added only when the inflated layout actually contains the container
		// view.
		if(findViewById(R.id.v3_af_container_fl) != null){
			CommitOrderFragment cof = new CommitOrderFragment();
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
			.add(R.id.v3_af_container_fl, cof).commit();
		}
	}
	@Override
	public void initData() {
		super.initData();
		((TextView)navTitleTv).setText("支付订单");
		((TextView)navRightBtn).setVisibility(View.GONE);
	}
	
	/**
	 * Warns that going back cancels this order and payment can no longer continue; the positive
	 * button calls finish(), and the negative one only dismisses the dialog.
	 */
	@Override
	protected void leftBtnClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("返回后本订单将被取消，无法再继续付款，确定返回？")
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
		builder.create();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is intercepted. Returning true consumes it, so the
		// default back handling never runs and the dialog alone decides whether the activity
		// closes; other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定放弃该订单?")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
			builder.create();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
}
