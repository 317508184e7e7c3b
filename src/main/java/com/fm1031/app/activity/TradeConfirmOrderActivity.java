/*
 * Hosts the order confirmation screen: it inflates the shared single-container layout and adds a
 * ConfirmOrderFragment when the container exists. In initData it sets the navigation title and
 * hides the right nav button; this activity adds no back-key handling of its own.
 */
package com.fm1031.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fm1031.app.AAFragment;
import com.fm1031.app.fragment.ConfirmOrderFragment;
import com.miroren.app.R;

public class TradeConfirmOrderActivity extends AAFragment {
	public static final String TAG = "TradeConfirmOrderActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_afragemtn_container_v); 
		getIntent();
        
		if(findViewById(R.id.v3_af_container_fl) != null){
			ConfirmOrderFragment cof = new ConfirmOrderFragment();
			getSupportFragmentManager().beginTransaction().addToBackStack(null)
			.add(R.id.v3_af_container_fl, cof).commit();
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		((TextView)navTitleTv).setText("确认订单");
		((TextView)navRightBtn).setVisibility(View.GONE);
	}
}
