package com.fm1031.app.v3.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.MyActivity;
import com.fm1031.app.image.ImageHelper;
import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.my.BindFirstCar;
import com.fm1031.app.my.SwitchCarNum;
import com.fm1031.app.util.DisplayHelp;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.annotation.view.ViewInject;

/**
 * 我的爱车：the signed-in user's car as the profile holds it: brand logo and series, the one or
 * two plates with the default one marked. Rows lead to the plate management (SwitchCarNum, or
 * BindFirstCar while no plate is bound) and to the profile where the car model is chosen.
 * Re-read on every resume, so changes made there show on return.
 */
public class LoveCar extends MyActivity {
	public static final String TAG = "LoveCar";

	@ViewInject(id = R.id.lc_logo_iv)
	ImageView logoIv;
	@ViewInject(id = R.id.lc_series_tv)
	TextView seriesTv;
	@ViewInject(id = R.id.lc_car_one_tv)
	TextView carOneTv;
	@ViewInject(id = R.id.lc_car_two_tv)
	TextView carTwoTv;
	@ViewInject(click = "btnClick", id = R.id.lc_manage_tv)
	TextView manageTv;
	@ViewInject(click = "btnClick", id = R.id.lc_info_tv)
	TextView infoTv;

	private MobileUser user = MobileUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love_car_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("我的爱车");
		navRightBtn.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user is read again on every resume, so plates or a model changed in SwitchCarNum,
		// BindFirstCar or MyPersonInfo show here on return.
		UserUtil.initUser();
		showCar();
	}

	private void showCar() {
		if (!StringUtil.empty(user.Brand_logo_name)) {
			ImageLoader.getInstance().displayImage(ImageHelper.getThumbImageUrl(user.Brand_logo_name),
					logoIv, DisplayHelp.getLogoDisplay(R.drawable.default_car, true));
		} else {
			logoIv.setImageResource(R.drawable.default_car);
		}
		String series = StringUtil.getRealStr(user.Brand_Series_type, user.Brand_Series);
		seriesTv.setText(StringUtil.empty(series) ? "未设置车型" : series);

		// default1 "2" = the second car is the default one.
		boolean secondIsDefault = "2".equals(user.default1);
		showPlate(carOneTv, "车辆一：", user.carNo1, !secondIsDefault);
		showPlate(carTwoTv, "车辆二：", user.carNo2, secondIsDefault);
		// Both rows are hidden by showPlate at this point. carOneTv is then reused for the hint,
		// so this must run after the two showPlate calls.
		if (StringUtil.empty(user.carNo1) && StringUtil.empty(user.carNo2)) {
			carOneTv.setVisibility(View.VISIBLE);
			carOneTv.setText("还没有绑定车牌");
			manageTv.setText("绑定车牌");
		} else {
			manageTv.setText("管理车牌");
		}
	}

	private void showPlate(TextView tv, String label, String carNo, boolean isDefault) {
		if (StringUtil.empty(carNo)) {
			tv.setVisibility(View.GONE);
			return;
		}
		tv.setVisibility(View.VISIBLE);
		tv.setText(label + carNo + (isDefault ? "（默认）" : ""));
	}

	@Override
	public void btnClick(View v) {
		if (v == manageTv) {
			Intent it;
			// The same emptiness test as showCar, so the button label and its target always agree.
			if (StringUtil.empty(user.carNo1) && StringUtil.empty(user.carNo2)) {
				it = new Intent(this, BindFirstCar.class);
			} else {
				it = new Intent(this, SwitchCarNum.class);
			}
			startActivity(it);
		} else if (v == infoTv) {
			startActivity(new Intent(this, MyPersonInfo.class));
		}
	}
}
