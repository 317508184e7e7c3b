/*
 * Shows the confirmation screen after a minor accident report, with a row that leads to the
 * service points list. Fields marked @ViewInject are bound by annotation, and the row whose
 * annotation names click = "btnClick" sends its taps to btnClick. The other views are looked up by
 * id in initUi, and initData then sets the title and the line drawable. Skin colours apply only
 * under an alternate theme. onResume and onPause report the page to Umeng analytics and keep
 * isVisibile in step.
 */
package com.fm1031.app.v3.discover.accident;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ViewUtils;
import com.miroren.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

public class AccidentInfoSuccess extends MyActivity{

	
	public static final String TAG = "AccidentInfoSuccess";
	
	LinearLayout bodyV;
	View headV;
	TextView heightUnderLineTv,camaraTv,infoTv;
	LinearLayout successLl;
	TextView noticeTitle,noticeContent;
	@ViewInject(id = R.id.aiv_place_rl)
	RelativeLayout placeSelectBtn;
	/**
	 * The click attribute names btnClick by its string, so renaming that method cuts this row off
	 * from its handler.
	 */
	@ViewInject(id = R.id.asv_service_ll, click = "btnClick")
	LinearLayout placeShowTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_success_v);
	}
	
	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = (View) findViewById(R.id.head_v);
		heightUnderLineTv = (TextView) findViewById(R.id.assv_compelte_tv);
		camaraTv = (TextView) findViewById(R.id.assv_camera_tv);
		infoTv = (TextView) findViewById(R.id.assv_info_tv);
		successLl = (LinearLayout) findViewById(R.id.asv_success_icon_ll);
		noticeTitle = (TextView) findViewById(R.id.asv_success_title);
		noticeContent = (TextView) findViewById(R.id.asv_success_content);
		
		// Only under an alternate skin are the background, header, success block and text colours
		// read by name from skinPkgName.
		if(BaseApp.mApp.isOtherTheme){
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
			successLl.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_item_n"));
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, camaraTv,infoTv,heightUnderLineTv,noticeTitle,noticeContent);
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("轻微事故上报");
		navRightBtn.setVisibility(View.GONE);
		
		// Zeros leave the left, top and right slots empty, so the line drawable appears only below
		// the text.
		heightUnderLineTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.telbefen_blue_line);
	}
	
	@Override
	public void btnClick(View v) {
		if (v == placeShowTv) {// 事故快处服务点
			Intent it = new Intent(this, AuditPlace.class);
			startActivity(it);
		}
	}
	
	/**
	 * True between onResume and onPause, false while the page is paused.
	 */
	private boolean isVisibile = true;
	
	@Override
	protected void onResume () {
		// Pairs with MobclickAgent.onPause below so Umeng can time how long this page is shown.
		MobclickAgent.onResume(this);
		isVisibile = true;
		super.onResume();
	}

	@Override
	protected void onPause () {
		MobclickAgent.onPause(this);
		isVisibile = false;  
		super.onPause();
	}
}
