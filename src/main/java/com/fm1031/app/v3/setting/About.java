/*
 * Shows an about screen with two buttons that open the phone dialer prefilled with fixed numbers.
 * initUi finds the views, tints the top bar when another skin package is active, and registers
 * this activity as click listener for both buttons. initData sets the title, hides the right
 * navigation button and writes the business label, so it depends on initUi having assigned
 * teamworkButton.
 */
package com.fm1031.app.v3.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fm1031.app.MyActivity;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

/**
 * @Description  关于我们
 */
public class About extends MyActivity implements View.OnClickListener {

	public static final String TAG = "About";

	View topV;

	Button serviceButton, teamworkButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		serviceButton = (Button) findViewById(R.id.about_service_tel_btn);
		teamworkButton = (Button) findViewById(R.id.about_teamwork_tel_btn);

		// 皮肤换肤处理
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			// The skin branch runs only when skinPkgName is non-empty and differs from this app's
			// package. The color named v3_nav_bg is then read from that package.
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}

		serviceButton.setOnClickListener(this);
		teamworkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched by reference against the two stored buttons.
		if (v == serviceButton) {
			Uri uri = Uri.parse("tel:400-000-0000");
			// ACTION_DIAL only fills in the dialer; the user still has to place the call.
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		} else if (v == teamworkButton) {
			Uri uri = Uri.parse("tel:0000-00000000");
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("关于");
		navRightBtn.setVisibility(View.GONE);

		teamworkButton.setText("商务合作：0000-00000000");
	}

}
