/*
 * Shows the accident quick-handling menu with four rows: report an accident, look up a result,
 * open the usage guide and list service points. initUi makes this activity the click listener of
 * each row, and onClick compares the tapped view by reference with the stored fields to pick the
 * next screen. Reporting first shows a police-tip confirm dialog. The result lookup asks for a
 * phone number, stored in BaseApp.mApp.kv under "accident_phone" so the field is prefilled next
 * time. Under an alternate theme, colours and row drawables are read by resource name from the
 * skin package.
 */
package com.fm1031.app.v3.discover.accident;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

public class AccidentHome extends MyActivity implements View.OnClickListener {
	public static final String TAG = "AccidentHome";
	// ui
	LinearLayout bodyV;
	View headV;
	LinearLayout serviceLl;
	TextView serviceLab;
	LinearLayout resultLl;
	TextView resultLab;
	LinearLayout guideLl;
	TextView guideLab;
	LinearLayout placeLl;
	TextView placeLab;
	TextView bottomHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout supplies every id that initUi looks up; findViewById finds nothing before a
		// content view is set.
		setContentView(R.layout.accident_main_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.amv_mc_ll);
		headV = (View) findViewById(R.id.head);
		serviceLl = (LinearLayout) findViewById(R.id.amv_service_ll);
		// Registering this activity as listener is what routes taps on the row into onClick.
		serviceLl.setOnClickListener(this);
		serviceLab = (TextView) findViewById(R.id.amv_service_tv);
		resultLl = (LinearLayout) findViewById(R.id.amv_result_ll);
		resultLl.setOnClickListener(this);
		resultLab = (TextView) findViewById(R.id.amv_result_tv);
		guideLl = (LinearLayout) findViewById(R.id.amv_guide_ll);
		guideLl.setOnClickListener(this);
		guideLab = (TextView) findViewById(R.id.amv_guide_tv);
		placeLl = (LinearLayout) findViewById(R.id.amv_service_position_ll);
		placeLl.setOnClickListener(this);
		placeLab = (TextView) findViewById(R.id.amv_service_postion_tv);
		bottomHint = (TextView) findViewById(R.id.bottom_hint);
		// Colours are overridden only under an alternate skin: each name, such as "v3_main_bg", is
		// looked up in the package skinPkgName, otherwise the layout's own colours stay.
		if (BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_nav_bg"));
			ViewUtils.setDrawableWithSkin(getApplicationContext(),
					"row_item_one_selector", skinPkgName, serviceLl, resultLl,
					guideLl, placeLl, serviceLab, resultLab, guideLab, placeLab);
			ViewUtils.setTextColorWithSkin(getApplicationContext(),
					"v3_font_w_content", skinPkgName, serviceLab, resultLab,
					guideLab, placeLab);
			bottomHint.setTextColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_font_l_content"));
		}
		navTitleTv.setText("事故快处");
		navRightBtn.setVisibility(View.GONE);

	}

	// ~ event function =========================================

	private void showPhoneDialog() {
		// The field is prefilled with the last saved reporter phone, or left empty on first use,
		// and the cursor goes after its last character so typing appends.
		LayoutInflater factory = LayoutInflater.from(AccidentHome.this);
		final View textEntryView = factory.inflate(
				R.layout.accident_phone_dialog_v, null);
		final EditText phoneEt = (EditText) textEntryView
				.findViewById(R.id.apdv_phone_et);
		phoneEt.setText(BaseApp.mApp.kv.getString("accident_phone", ""));
		ViewUtils.putCursorAfterLastSymbol(phoneEt);

		AlertDialog dialog = new AlertDialog.Builder(AccidentHome.this)
				.setTitle("输入报案人的手机号").setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String curPhoneStr = phoneEt.getText().toString();
						// Only a non-empty number is stored and committed before
						// AccidentResultList opens; an empty one shows an error toast and no
						// screen opens.
						if (!StringUtil.empty(curPhoneStr)) {
							BaseApp.mApp.kv.put("accident_phone", curPhoneStr);
							BaseApp.mApp.kv.commit();
							Intent it = new Intent(AccidentHome.this,
									AccidentResultList.class);
							startActivity(it);
						} else {
							ToastFactory.toast(AccidentHome.this, "手机号不能为空",
									"error");
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog and leaves the stored number unchanged.
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();

		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference, so this relies on the same objects that were assigned
		// and given this listener in initUi.
		if (v == serviceLl) {// 事故快处事故上报
			// Reporting goes through a confirm dialog first: one listener opens AccidentCamera to
			// carry on with a minor report, and the other starts a dial intent for 110 for
			// accidents where the car cannot be moved.
			DialogFactory.getConfirmDialog(
					AccidentHome.this,
					"交警提示",
					"若车辆严重受损致无法移动，请直接报警；轻微事故上报请点击“继续” ",
					"拨打110",
					"继续",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent(AccidentHome.this,
									AccidentCamera.class);
							startActivity(it);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 拨打电话
							Intent it = IntentFactory.getDialIntent("110");
							startActivity(it);
						}
					}, true).show();
		} else if (v == resultLl) {// 事故快处查询处理结果
			showPhoneDialog();
		} else if (v == guideLl) {// 使用指南
			// The guide is a web page shown by AdWebDetail, which receives the address in
			// "cur_url" and the bar title in "title".
			Intent it = new Intent(this, AdWebDetail.class);
			it.putExtra("cur_url", "http://guide.example:81/t/down/guide/kczn.html");
			it.putExtra("title", "使用指南");
			startActivity(it);
		} else if (v == placeLl) {// 服务网点
			// The service-points list needs no extras.
			Intent it = new Intent(this, AuditPlace.class);
			startActivity(it);
		}

	}

}
