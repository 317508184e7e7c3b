package com.fm1031.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.ad.AdHelper;
import com.fm1031.app.ad.SplashAdInfo;
import com.fm1031.app.faq.NewMsgList;
import com.fm1031.app.model.PushDataModel;
import com.fm1031.app.msg.MySystemMsgActivity;
import com.fm1031.app.push.MyPushIllegalInfo;
import com.fm1031.app.push.MyPushUsedCarResult;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.PushNoticeDetailWeb;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 欢迎页 (the launcher). Loads the saved user (and asks for his red hints), shows today's cached splash ad (kv
 * "splash_ad_info_v3", written by AdHelper.loadSplashAd, which is asked here for the next one),
 * then starts MainActivity and finishes. A tapped push that arrived while the app was closed
 * comes in as the "push_data" extra (broadcast.MyReceiver) and its screen is opened over
 * MainActivity, by the same type rules as MyReceiver.
 */
public class Splash extends Activity {
	public static final String TAG = "Splash";

	/** 欢迎页停留时间 */
	private static final int SPLASH_TIME = 1500;
	/** 有广告时的停留时间 */
	private static final int SPLASH_AD_TIME = 3000;

	private ImageView adIv;
	private TextView skipTv;

	private SplashAdInfo adInfo;
	private PushDataModel pushData;
	/**
	 * Lets only the first of timer, skip or ad tap start MainActivity. All three run on the main
	 * thread.
	 */
	private boolean isStarted = false;
	private Handler mHandler = new Handler();

	/**
	 * Kept in one field so removeCallbacks can cancel the same runnable.
	 */
	private Runnable startMainTask = new Runnable() {
		@Override
		public void run() {
			startMain(null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_v);
		adIv = (ImageView) findViewById(R.id.splash_ad_iv);
		skipTv = (TextView) findViewById(R.id.splash_skip_tv);

		// Null on a normal launch.
		pushData = (PushDataModel) getIntent().getSerializableExtra("push_data");
		UserUtil.initUser();
		if (UserUtil.isUserLogin()) {
			// 恢复的用户：取红点
			RedHintHelper.getRedHintInfo(false);
		}

		// The cached ad is read before the next one is requested, so this launch shows an earlier
		// fetch.
		boolean hasAd = showSplashAd();
		try {
			// 预取下一次的广告
			AdHelper.loadSplashAd();
		} catch (Exception e) {
			Log.e(TAG, "loadSplashAd failed: " + e);
		}
		mHandler.postDelayed(startMainTask, hasAd ? SPLASH_AD_TIME : SPLASH_TIME);
	}

	/**
	 * Shows the cached ad when it was fetched today.
	 * @return whether an ad is shown
	 */
	private boolean showSplashAd() {
		adInfo = GsonUtil.json2Object(BaseApp.mApp.kv.getString("splash_ad_info_v3", ""),
				SplashAdInfo.class);
		// Only the first picture is used, and only if it has a url.
		if (adInfo == null || !AdHelper.isCurDay(adInfo.dayNum) || adInfo.pic == null
				|| adInfo.pic.size() == 0 || StringUtil.empty(adInfo.pic.get(0).pic_url)) {
			return false;
		}
		ImageLoader.getInstance().displayImage(
				"http://media.ad-service.example/get.php?id=" + adInfo.pic.get(0).pic_url, adIv,
				ImageDisplayOptionFactory.getInstance(ImageDisplayOptionFactory.TYPE_SPLASH_AD));
		adIv.setVisibility(View.VISIBLE);
		skipTv.setVisibility(View.VISIBLE);
		adIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an ad without a url does nothing, and the timer still runs.
				if (!StringUtil.empty(adInfo.url)) {
					Intent it = new Intent(Splash.this, AdWebDetail.class);
					it.putExtra("cur_url", adInfo.url);
					startMain(it);
				}
			}
		});
		skipTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMain(null);
			}
		});
		return true;
	}

	/**
	 * Starts MainActivity, then the screen of the push (if any) and the given one over it.
	 */
	private void startMain(Intent next) {
		if (isStarted) {
			return;
		}
		isStarted = true;
		// Cancels the timer when a tap started MainActivity.
		mHandler.removeCallbacks(startMainTask);
		// Started in this order so each screen lands over the previous one: push screen over
		// MainActivity, ad page on top.
		startActivity(new Intent(this, MainActivity.class));
		Intent pushIt = getPushIntent();
		if (pushIt != null) {
			startActivity(pushIt);
		}
		if (next != null) {
			startActivity(next);
		}
		// Finished so back never returns to the splash.
		finish();
	}

	/**
	 * The screen a push opens (the mapping of MyReceiver), or null.
	 */
	private Intent getPushIntent() {
		if (pushData == null) {
			return null;
		}
		Log.d(TAG, "push_data: " + pushData);
		Intent it = null;
		switch (pushData.type) {
		case 1: // 公告
			// Types that need an id open nothing when it is 0, and only MainActivity starts. Type
			// 9 checks the id but does not pass it.
			if (pushData.id != 0) {
				it = new Intent(this, PushNoticeDetailWeb.class);
				it.putExtra("notice_id", pushData.id);
			}
			break;
		case 2: // 新回复
			it = new Intent(this, NewMsgList.class);
			break;
		case 3: // 违章
			if (pushData.car != null) {
				it = new Intent(this, MyPushIllegalInfo.class);
				it.putExtra("car_data", pushData.car);
			}
			break;
		case 4: // 二手车
			if (pushData.id != 0) {
				it = new Intent(this, MyPushUsedCarResult.class);
				it.putExtra("uid", pushData.id);
			}
			break;
		case 6: // 电台活动
		case 7: // 电台活动资格
			if (pushData.id != 0) {
				it = new Intent(this, RadioActivityDetail.class);
				it.putExtra("id", pushData.id);
			}
			break;
		case 8: // 特约商户
			if (pushData.id != 0) {
				it = new Intent(this, ShopDetail.class);
				it.putExtra("id", pushData.id);
			}
			break;
		case 9: // 系统通知
			if (pushData.id != 0) {
				it = new Intent(this, MySystemMsgActivity.class);
			}
			break;
		// Opens even when data is null or empty.
		case 12: // url
			it = new Intent(this, AdWebDetail.class);
			it.putExtra("cur_url", pushData.data);
			break;
		// Unknown types open only MainActivity.
		default:
			break;
		}
		return it;
	}

	@Override
	protected void onDestroy() {
		// Without this, the timer would start MainActivity after the splash is left with back.
		mHandler.removeCallbacks(startMainTask);
		super.onDestroy();
	}
}
