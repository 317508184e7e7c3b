/*
 * Lets the user pick a sex from a radio group, preselected from the MobileUser singleton's sex
 * string. The nav right button is hidden, so there is no separate save step. Picking an option
 * that differs from the stored value calls updateUserInfo. That method writes the code into
 * ModifyUserInfoHelper's person info, sets isChange and closes the screen at once.
 */
package com.fm1031.app.member;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ViewUtils;
import com.miroren.app.R;
import com.zm.telbefen.annotation.view.ViewInject;

/**
 * @description: 修改用户信息
 */
public class ResetUserInfo extends APubActivity {
	public static final String TAG = "ResetUserInfo";
	LinearLayout bodyV;
	View headV;
	LinearLayout sexV;
	RadioButton malRb;
	RadioButton femalRb;
	private int selectIndex;
	/**
	 * Filled by the ViewInject annotation instead of findViewById, so it must be bound before
	 * initUi and initListener use it.
	 */
	@ViewInject(id = R.id.rusv_sex_rg)
	RadioGroup sexRadioGroup;

	private MobileUser mobileUser;

	public ResetUserInfo() {
		mobileUser = MobileUser.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_user_sex_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.head_v);
		sexV = (LinearLayout) findViewById(R.id.rusv_sex_v);
		malRb = (RadioButton) findViewById(R.id.rusv_male_rb);
		femalRb = (RadioButton) findViewById(R.id.rusv_femal_rb);

		if (BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
			sexV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_item_n"));
			ViewUtils.setTextColorWithSkin(getApplicationContext(),
					"v3_font_l_content", skinPkgName, malRb, femalRb);

		}

		navTitleTv.setText("性别");
		navRightBtn.setVisibility(View.GONE);
		try {
			// A stored "1" selects male, "2" or "0" selects female, and any other integer selects
			// male. A null or non-numeric value throws NumberFormatException, which is caught and
			// leaves nothing checked.
			switch (Integer.valueOf(mobileUser.sex)) {
			case 1:
				sexRadioGroup.check(R.id.rusv_male_rb);
				break;
			case 2:
			case 0:
				sexRadioGroup.check(R.id.rusv_femal_rb);
				break;
			default:
				sexRadioGroup.check(R.id.rusv_male_rb);
				break;
			}
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initListener() {
		super.initListener();
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int index) {
						switch (index) {
						case R.id.rusv_male_rb:
							selectIndex = 1;
							break;
						case R.id.rusv_femal_rb:
							selectIndex = 2;
							break;
						default:
							selectIndex = 1;
							break;
						}
						Log.i(TAG, "setOnCheckedChangeListener="+ selectIndex);
						// For male, updates only when the stored value is not "1", so re-selecting
						// the current sex does nothing.
						if (1 == selectIndex
								&& !(selectIndex + "").equals(mobileUser.sex)) {
							// 更新性别信息
							updateUserInfo();
							Log.i("ResetUserInfo", "selectIndex1" + mobileUser.sex);
						}
						// The listener only ever sets selectIndex to 1 or 2, so for female this
						// reduces to the stored value not being "2". Stored "0" with female picked
						// gives an update writing "2"; stored "2" gives none.
						if ((0 == selectIndex || 2 == selectIndex)
								&& (!(selectIndex + "").equals(mobileUser.sex)

						|| !("2").equals(mobileUser.sex))) {
							// 更新性别信息
							updateUserInfo();
							Log.i("ResetUserInfo", "selectIndex0" + mobileUser.sex);
						}

					}
				});

	}

	private void updateUserInfo() {
		// Maps the choice to the stored code: 0 becomes 2, 1 stays 1, and any other index, such as
		// 2 from the listener, is stored as it is.
		int sex = 1;// 默认为男
		if (0 == selectIndex) {// 女
			sex = 2;
		} else if (1 == selectIndex) {// 男性
			sex = 1;
		} else {
			sex = selectIndex;
		}

		ModifyUserInfoHelper.getPersonInfo().sex = sex + "";
		ModifyUserInfoHelper.isChange = true;
		finish();
		BaseApp.exitActivity(TAG);

	}

	@Override
	public void doPost() {

	}

	@Override
	public boolean filter() {
		return false;
	}
}
