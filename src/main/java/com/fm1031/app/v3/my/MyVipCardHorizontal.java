/*
 * Shows the VIP card fixed to landscape with the holder's name and number taken from the intent
 * extras, and closes when the card is tapped.
 */
package com.fm1031.app.v3.my;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.zm.telbefen.annotation.view.ViewInject;

/**
 * 会员卡大图：the VIP card shown across a landscape screen with the holder's name and card
 * number (extras "vipNameStr", "vipNumbStr" from VipCardFragment). A tap on the card closes it.
 */
public class MyVipCardHorizontal extends MyActivity {
	public static final String TAG = "MyVipCardHorizontal";

	@ViewInject(click = "btnClick", id = R.id.mvh_card_v)
	View cardV;
	@ViewInject(id = R.id.mvh_name_tv)
	TextView nameTv;
	@ViewInject(id = R.id.mvh_number_tv)
	TextView numberTv;

	private String vipNameStr;
	private String vipNumbStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, so the screen is in landscape from its first layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.my_vipcard_horizontal_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		vipNameStr = getIntent().getStringExtra("vipNameStr");
		vipNumbStr = getIntent().getStringExtra("vipNumbStr");
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("我的会员卡");
		navRightBtn.setVisibility(View.GONE);
		// Missing extras show as empty text, and the number keeps its prefix: vipNumbStr "0012"
		// gives NO. 0012.
		nameTv.setText(StringUtil.getRealStr(vipNameStr, ""));
		numberTv.setText("NO. " + StringUtil.getRealStr(vipNumbStr, ""));
	}

	@Override
	public void btnClick(View v) {
		if (v == cardV) {
			BaseApp.exitActivity(TAG);
		}
	}
}
