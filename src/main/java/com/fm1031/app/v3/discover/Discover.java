/*
 * Shows the discover screen, a grid of entries where each click opens another activity, some only
 * after a login check. initUi looks up the views and registers this activity as their click
 * listener. When a theme package other than the app's own is set, it recolors them from that
 * package, then shows or hides entries per BaseApp.city. initData sets titles and creates the two
 * badges; onResume reads RedHint flags into those badges and the dot views. The mark methods
 * therefore rely on initData having created the badges before onResume runs.
 */
package com.fm1031.app.v3.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.msg.NoticeList;
import com.fm1031.app.shop.ShopHome;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.accident.AccidentHome;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.fm1031.app.v3.discover.illegal.often.IllegalOffenPlace;
import com.fm1031.app.v3.discover.lost.LostMain;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.BadgeView;
import com.miroren.app.R;

import java.util.HashMap;

/**
 * 发现
 * 
 */
public class Discover extends MyActivity implements View.OnClickListener {

	public static final String TAG = "Discover";

	private LinearLayout bodyV;
	private RelativeLayout topV;

	private RelativeLayout shakeBtn;// 摇一摇
	private TextView shakeTv;
	private RelativeLayout activityBtn;// 活动
	private TextView activityTv;
	private RelativeLayout moreBtn;// 更多
	private TextView moreTv;

	private TextView heightSpeedBtn; //高速路况
	private TextView accidentSolveBtn;
	private TextView violatePlacesTv; //违法易发地
	private View accidentSolverDivider;
	private TextView lostBtn; //丢失车

	private TextView discloseBtn;//随手拍举报

	//交管资讯
	private RelativeLayout noticeBtn;
	private TextView noticeTv;
	
	//自拍上传、交通警察
	private View dividerTakePhoto;
	private TextView takePhoto;
	private TextView police;
	
	private TextView ownActivityBtn;
	private TextView shopTitleTv;

	private TextView noticeTagTv;
	private TextView buinessTagTv;// 特约商户小圆点
	private BadgeView activityTagBv;

	private BadgeView shakeTagBv;
	private RedHint redHint;
	private RelativeLayout shopBtn;

	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Dispatch is by view identity against the stored fields, so each branch only matches after
	 * initUi has assigned its field.
	 */
	@Override
	public void onClick(View v) {

		if (v == shakeBtn) {// 摇一摇
			// When UserUtil.isUserLogin returns false nothing is started here, so any login prompt
			// comes from that helper.
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, ShakeActivity.class);
				startActivity(intent);
			}

		} else if (v == activityBtn) {// 活动
			Intent intent = new Intent(this, RadioActivityList.class);
			startActivity(intent);

		} else if (v == moreBtn) {// 更多
			Intent intent = new Intent(this, DiscoverMore.class);
			startActivity(intent);

		} else if (v == accidentSolveBtn) {
			Intent intent = new Intent(this, AccidentHome.class);
			startActivity(intent);
			
		} else if (v == violatePlacesTv) {//违法易发地
			Intent intent = new Intent(this, IllegalOffenPlace.class);
			startActivity(intent);
			
		} else if (v == heightSpeedBtn) {
			Intent it = new Intent(this, AdWebDetail.class);
			// The shared request parameters from AHttpParams are folded into the freeway URL by
			// UrlProduce.getUrl, and AdWebDetail receives the result as cur_url with a fixed
			// title.
			HashMap<String, String> params = AHttpParams.getInstance();

			it.putExtra(
					"cur_url",
					UrlProduce.getUrl("http://api.service.example:81/v32/Freeway/condition",
							params));
			it.putExtra("title", "高速路况");
			startActivity(it);
		} else if (v == lostBtn) {
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, LostMain.class);
				startActivity(intent);
			}
		} else if (v == discloseBtn) {//随手拍举报
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, DiscoverDiscloseActivity.class);
				startActivity(intent);
			}
		} else if (v == noticeBtn) {//通知
			// The notice is marked read only when its dot is currently shown; on return, onResume
			// re-reads RedHint and hides the dot if the flag was cleared.
			if (noticeTagTv.isShown()) {
				RedHintHelper.markNoticeRead();
			}
			Intent intent = new Intent(this, NoticeList.class);
			startActivity(intent);

		} else if (v == shopBtn) {// 进入特约商户
			// ShopHome gets both its title and the list API address as extras, so the same screen
			// can serve other shop lists.
			Intent intent = new Intent(this, ShopHome.class);
			intent.putExtra("shopTitle", "特约商户");
			intent.putExtra("shopApi", "http://api.service.example:81/v32/BusinessUser/lists");

			
			startActivity(intent);
		} else if (v == takePhoto) {//随手拍
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, StreetmateActivity.class);
				startActivity(intent);
			}
		} else if (v == police) {
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, MessageBoard.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_v);
	}

	@Override
	protected void onResume() {
		// RedHint is fetched again on every resume so that flags changed on other screens show up.
		// The four mark calls then sync this screen, and the parent MainActivity is asked to
		// refresh its own hints, which requires this activity to be hosted inside MainActivity.
		super.onResume();
		redHint = RedHint.getInstance();

		markActivityRedHint();
		markShakeRedHint();
		markNoticeRedHint();
		markBusinessRedHint();// 特约商户小圆点

		((MainActivity) this.getParent()).initReadHint();
	}

	@Override
	public void initUi() {
		super.initUi();

		// An empty value, or one equal to this app's package, means the default theme, and the
		// layout's own colors and backgrounds are kept.
		String skinPkgName = BaseApp.mApp.themePackageName;

		bodyV = (LinearLayout) this.findViewById(R.id.dcv_mc_ll);
		topV = (RelativeLayout) this.findViewById(R.id.telbefen_head_container);

		shakeBtn = (RelativeLayout) this.findViewById(R.id.shake_rl);
		shakeTv = (TextView) this.findViewById(R.id.shake_tv);
		shakeBtn.setOnClickListener(this);

		activityBtn = (RelativeLayout) this.findViewById(R.id.radio_act_rl);
		activityTv = (TextView) this.findViewById(R.id.radio_act_tv);
		activityBtn.setOnClickListener(this);

		moreBtn = (RelativeLayout) this.findViewById(R.id.more_rl);
		moreTv = (TextView) this.findViewById(R.id.more_tv);
		moreBtn.setOnClickListener(this);

		heightSpeedBtn = (TextView) this.findViewById(R.id.dcv_accidents_tv);
		heightSpeedBtn.setOnClickListener(this);

		accidentSolveBtn = (TextView) this.findViewById(R.id.dcv_more_illegal_tv);
		accidentSolveBtn.setOnClickListener(this);

		violatePlacesTv = (TextView) this.findViewById(R.id.dcv_violate_places_tv);
		violatePlacesTv.setOnClickListener(this);

		accidentSolverDivider = this.findViewById(R.id.dcv_more_illegal_divider_iv);

		lostBtn = (TextView) this.findViewById(R.id.dcv_lost_tv);
		lostBtn.setOnClickListener(this);

		discloseBtn = (TextView) this.findViewById(R.id.dcv_disclose_tv);
		discloseBtn.setOnClickListener(this);

		noticeBtn = (RelativeLayout) this.findViewById(R.id.dcv_radio_notice_rl);
		noticeTv = (TextView) this.findViewById(R.id.dcv_radio_notice_tv);
		noticeBtn.setOnClickListener(this);
		noticeTagTv = (TextView) this.findViewById(R.id.dcv_radio_notice_tag_tv);

		ownActivityBtn = (TextView) this.findViewById(R.id.dcv_act_together_tv);
		ownActivityBtn.setOnClickListener(this);
		
		shopBtn = (RelativeLayout) this.findViewById(R.id.dcv_business_rl);
		shopBtn.setOnClickListener(this);
		shopTitleTv = (TextView) this.findViewById(R.id.dcv_business_tv);
		
		buinessTagTv = (TextView) this.findViewById(R.id.dcv_business_tag_tv);// 特约商户小圆点
		
		dividerTakePhoto = this.findViewById(R.id.dcv_act_together_divider_iv);
		takePhoto = (TextView) this.findViewById(R.id.dcv_capture_tv);
		takePhoto.setOnClickListener(this);
		
		police = (TextView) this.findViewById(R.id.dcv_police_tv);
		police.setOnClickListener(this);
		
		// Reskinning happens only here in initUi, so a theme change made while this screen exists
		// is not applied until the views are initialized again.
		if (!StringUtil.empty(skinPkgName)) {
			if (!getPackageName().equals(skinPkgName)) {

				// ReflectionUtil.color resolves a named color resource from the skin package, so
				// the skin must define v3_main_bg, v3_nav_bg and v3_font_w_content.
				bodyV.setBackgroundColor(ReflectionUtil.color(
						Discover.this,
						skinPkgName,
						"v3_main_bg"));

				topV.setBackgroundColor(ReflectionUtil.color(
						Discover.this,
						skinPkgName,
						"v3_nav_bg"));

				// Each clickable row gets the skin's row_item_one_selector drawable as background,
				// giving pressed and normal states from the theme.
				setSelector(shakeBtn, skinPkgName);
				setSelector(activityBtn, skinPkgName);
				setSelector(moreBtn, skinPkgName);

				setSelector(heightSpeedBtn, skinPkgName);// 高速路况
				setSelector(accidentSolveBtn, skinPkgName);// 交通事故
				setSelector(violatePlacesTv, skinPkgName);
				setSelector(lostBtn, skinPkgName);// 失物招领
				
				setSelector(discloseBtn, skinPkgName);// 随手拍举报
				
				setSelector(noticeBtn, skinPkgName);// 交管资讯

				setSelector(ownActivityBtn, skinPkgName);// 自行组织活动/参与活动
				
				setSelector(shopBtn, skinPkgName);// 特约商户

				// A single content color is applied to all entry labels, including noticeTv and
				// shopTitleTv, which are labels inside clickable rows rather than the rows
				// themselves.
				int selectorTextColor = ReflectionUtil.color(
						Discover.this,
						skinPkgName,
						"v3_font_w_content");

				shakeTv.setTextColor(selectorTextColor);
				activityTv.setTextColor(selectorTextColor);
				moreTv.setTextColor(selectorTextColor);

				heightSpeedBtn.setTextColor(selectorTextColor);
				accidentSolveBtn.setTextColor(selectorTextColor);
				violatePlacesTv.setTextColor(selectorTextColor);
				lostBtn.setTextColor(selectorTextColor);
				discloseBtn.setTextColor(selectorTextColor);
				noticeTv.setTextColor(selectorTextColor);

				ownActivityBtn.setTextColor(selectorTextColor);
				
				shopTitleTv.setTextColor(selectorTextColor);
			}
		}
		
		// The city checks are independent, so one city can hit several blocks. For example, SJZ
		// first shows violatePlacesTv here, then hides lostBtn and shows discloseBtn below.
		// Entries not made visible here keep their layout visibility.
		if (AppConfig.CityName.JI_NAN == BaseApp.city) {
			accidentSolveBtn.setVisibility(View.VISIBLE);
		} else if (AppConfig.CityName.WEI_FAN == BaseApp.city || AppConfig.CityName.LIN_YI == BaseApp.city
				|| AppConfig.CityName.SJZ == BaseApp.city || AppConfig.CityName.NAN_NING == BaseApp.city
				|| AppConfig.CityName.WU_HAN == BaseApp.city) {
			violatePlacesTv.setVisibility(View.VISIBLE);
		}
		
		//石家庄 几个不同
		if(AppConfig.CityName.SJZ == BaseApp.city){
			// For SJZ the lost entry is replaced by the disclose report entry.
			lostBtn.setVisibility(View.GONE);
			discloseBtn.setVisibility(View.VISIBLE);
		}
		
		//烟台
		if (AppConfig.CityName.YAN_TAI == BaseApp.city) {
			// For YAN_TAI the lost and shop entries are hidden and the notice row is relabeled.
			// The photo and police entries are shown together with their divider.
			lostBtn.setVisibility(View.GONE);//隐藏失物招领

			noticeTv.setText("交管资讯");
			shopBtn.setVisibility(View.GONE);//隐藏shop
			
			dividerTakePhoto.setVisibility(View.VISIBLE);
			takePhoto.setVisibility(View.VISIBLE);
			police.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Applied only on the reskin path, so with the default theme each view keeps the background
	 * from the layout.
	 */
	private void setSelector(View v, String skinPkgName) {
		v.setBackgroundDrawable(ReflectionUtil.drawable(
				Discover.this,
				skinPkgName,
				"row_item_one_selector"));
	}

	@Override
	public void initData() {
		// Both nav buttons inherited from MyActivity are hidden, leaving only the title on this
		// screen.
		navLeftBtn.setVisibility(View.GONE);
		navRightBtn.setVisibility(View.GONE);

		// WU_HAN takes the title from a string resource, while every other city gets a literal
		// title.
		if (BaseApp.city == AppConfig.CityName.WU_HAN) {
			navTitleTv.setText(R.string.discover_title);
		} else {
			navTitleTv.setText("探索");
		}
		// These texts override whatever the layout declares, for every city, including YAN_TAI
		// where the lost entry is hidden.
		lostBtn.setText("1031找到了");
		shopTitleTv.setText("特约商户");

		initRedMark();
	}

	/**
	 * Only the shake and activity rows get BadgeViews; the notice and business dots are plain
	 * TextViews declared in the layout. Both badges are sized 13 by 13 and use badge position 2.
	 */
	private void initRedMark() {
		shakeTagBv = new BadgeView(this, shakeBtn);
		shakeTagBv.setWidth(13);
		shakeTagBv.setHeight(13);
		shakeTagBv.setBadgePosition(2);

		activityTagBv = new BadgeView(this, activityBtn);
		activityTagBv.setWidth(13);
		activityTagBv.setHeight(13);
		activityTagBv.setBadgePosition(2);
	}

	/**
	 * Needs shakeTagBv from initRedMark and redHint from onResume; if either were still null this
	 * would throw.
	 */
	private void markShakeRedHint() {
		if (redHint.isShakeGoodsShow) {
			shakeTagBv.show();
		} else {
			shakeTagBv.hide();
		}
	}

	/**
	 * The dot uses GONE rather than INVISIBLE, so hiding it frees its layout space. onClick tests
	 * isShown on this same view.
	 */
	private void markNoticeRedHint() {
		if (redHint.isNoticeShow) {
			noticeTagTv.setVisibility(View.VISIBLE);
		} else {
			noticeTagTv.setVisibility(View.GONE);
		}
	}

	private void markActivityRedHint() {
		if (redHint.isActivityShow) {
			activityTagBv.show();
		} else {
			activityTagBv.hide();
		}
	}

	/** 特约商户小圆点 */
	private void markBusinessRedHint() {
		if (redHint.isBusinessShow) {
			buinessTagTv.setVisibility(View.VISIBLE);
		} else {
			buinessTagTv.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
			b = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
