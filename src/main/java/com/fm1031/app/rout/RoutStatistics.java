/*
 * Shows the result of a finished trip. It takes the speed and trip count from the launching
 * intent, posts them with the user id, and fills the ranking views from the reply. The reply is
 * applied on the main thread through handler, which also drives the circular progress animation
 * toward a speed-based maximum. setupCountTv compares the new ranking with the one saved in
 * BaseApp.mApp.kv and then saves the new one, so the arrow shows the change since the last
 * successful reply. An empty or failed reply closes the screen; sharing takes a screenshot and
 * hands it to the posting screen.
 */
package com.fm1031.app.rout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenCapUtil;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.web.RoutDarenWeb;
import com.fm1031.app.widget.CircleProgressBar;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

/**
 * 路况分享
 */
public class RoutStatistics extends MyActivity implements View.OnClickListener {
	public static final String TAG = RoutStatistics.class.getSimpleName();

	/**
	 * Message code that advances the progress animation by one step.
	 */
	public static final int ADD_PROGRESS = 1;

	private TextView speedDesTv, speedTv;// 描述和公里数
	private TextView friendCountTv, rankingTv, upCountTv;// 人数，位数，车友人数
	private TextView shareTv, closeTv;// 分享，关闭
	private View bodyView;
	private CircleProgressBar mProgressBar; // 自定义进度百分比
	private LinearLayout darenLl;

	/**
	 * Upper bound for the animation, derived from speed in showData and capped at 99.
	 */
	private int max = 0; // 进度最大刻度
	/**
	 * Current animated value. It grows by 3 each step and is never reset here.
	 */
	private int progress = 0;// 初始化当前进度
	/**
	 * Shared builder for the styled texts; each setter replaces it with a new one.
	 */
	private SpannableStringBuilder msp = null;
	private MobileUser mobileUser = MobileUser.getInstance();

	private StatisticData mStatisticData;

	private int speed; // 车速

	private int locationNumber;// 总行程

	/**
	 * Gson model of the ranking reply. ratio is shown before "%的车友", ranking feeds both the
	 * ranking text and the rise/fall count, and number is passed to setupCountTv.
	 */
	class StatisticData implements Serializable {
		@Expose
		public int ranking;
		@Expose
		public int carFriendCount;
		@Expose
		public String ratio;
		@Expose
		public int speed;
		@Expose
		public int number;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rout_statistics_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();

		// 获取总增程和车速
		speed = getIntent().getIntExtra("speed", 0);
		locationNumber = getIntent().getIntExtra("locationNumber", 0);
	}

	@Override
	public void initUi() {
		bodyView = findViewById(R.id.body_v);
		speedDesTv = (TextView) findViewById(R.id.speed_des_tv);
		speedTv = (TextView) findViewById(R.id.speed_tv);
		friendCountTv = (TextView) findViewById(R.id.rout_count_tv);
		rankingTv = (TextView) findViewById(R.id.ranking_tv);
		upCountTv = (TextView) findViewById(R.id.up_count_tv);
		shareTv = (TextView) findViewById(R.id.share_tv);
		closeTv = (TextView) findViewById(R.id.close_tv);
		mProgressBar = (CircleProgressBar) findViewById(R.id.img_press_iv);
		// A 5dp stroke width, converted to pixels for this screen's density.
		mProgressBar.setPathWidth(ScreenUtil.dip2px(this, 5));

		darenLl = (LinearLayout) findViewById(R.id.daren_ll);
	}

	@Override
	public void initListener() {
		shareTv.setOnClickListener(this);
		closeTv.setOnClickListener(this);
		darenLl.setOnClickListener(this);
		friendCountTv.setOnClickListener(this);

		mProgressBar.setAbOnProgressListener(new CircleProgressBar.AbOnProgressListener() {
			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onComplete(int progress) {
				// Sets the bar to exactly max, because stepping by 3 can stop up to 2 past it.
				mProgressBar.setProgress(max);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		showData();
	}

	protected void showData() {
		HashMap<String, String> params = AHttpParams.getInstance();

		mobileUser = MobileUser.getInstance();

		params.put("userId", mobileUser.id + "");
		params.put("speed", speed + "");
		params.put("number", locationNumber + "");

		NewGsonRequest<?> requestData = new NewGsonRequest<JsonHolder<StatisticData>>(1, "http://api.roadapp.example:81/v32/RoadCondition/Ranking", new TypeToken<JsonHolder<StatisticData>>() {
		}, new Response.Listener<JsonHolder<StatisticData>>() {

			@Override
			public void onResponse(final JsonHolder<StatisticData> response) {
				// A null reply or null data closes the screen instead of showing empty values.
				if (null != response && null != response.data) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							mStatisticData = response.data;
							// Scales speed so that 160 fills the bar, using integer division, then
							// caps it at 99. For example, 80 gives 50, and 200 gives 125, which
							// becomes 99. A value of 0 or less starts no animation.
							max = speed * 100 / 160;
							if (max > 99)
								max = 99;
							if (max > 0)
								handler.sendEmptyMessage(ADD_PROGRESS);
							setRankingTv("第" + mStatisticData.ranking + "位");
							// The friend count comes from RoutNavigation.uermList, not from the
							// reply.
							setRoutCountTv(RoutNavigation.uermList.size() + "位");
							speedTv.setText(speed + "");
							setupCountTv(mStatisticData.number);
							StringBuilder sb = new StringBuilder();
							// Picks one of six phrases by speed band, checking the highest band
							// first: above 120 uses index 0, above 80 index 1, above 60 index 2,
							// above 30 index 3, above 10 index 4, and 0 to 10 index 5. For
							// example, 70 gives index 2. A negative speed adds no phrase.
							if (speed > 120) {
								sb.append(getResources().getStringArray(R.array.rout_speed_description)[0]);
							} else if (speed > 80) {
								sb.append(getResources().getStringArray(R.array.rout_speed_description)[1]);
							} else if (speed > 60) {
								sb.append(getResources().getStringArray(R.array.rout_speed_description)[2]);
							} else if (speed > 30) {
								sb.append(getResources().getStringArray(R.array.rout_speed_description)[3]);
							} else if (speed > 10) {
								sb.append(getResources().getStringArray(R.array.rout_speed_description)[4]);
							} else if (speed >= 0) {
								sb.append(getResources().getStringArray(R.array.rout_speed_description)[5]);
							}
							sb.append(mStatisticData.ratio);
							sb.append("%的车友");
							speedDesTv.setText(sb.toString());
						}
					});
				} else
					BaseApp.exitActivity(TAG);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				BaseApp.exitActivity(TAG);
			}
		}, params);

		requestData.setShouldCache(false);
		AHttp.getRequestQueue().add(requestData);
	}

	/**
	 * 设置"第...位"的文字信息
	 * 
	 * @param rankingStr
	 */
	private void setRankingTv(String rankingStr) {
		// The text is "第" + number + "位", so the first and last characters are drawn at 12sp and
		// the digits between them at 20sp; e.g. in "第12位" only "12" is large.
		if (null != rankingStr && rankingStr.length() > 2) {
			msp = new SpannableStringBuilder(rankingStr);
			msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 12)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 20)), 1, rankingStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 12)), rankingStr.length() - 1, rankingStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			rankingTv.setText(msp);
		}
	}

	/**
	 * 设置"...位"的文字信息
	 * 
	 * @param routCountStr
	 */
	private void setRoutCountTv(String routCountStr) {
		Log.i(TAG, "----setRoutCountTv----length-:" + routCountStr.length());
		// All but the last character (the digits) are drawn at 20sp and the trailing "位" at 12sp;
		// e.g. "5位".
		if (null != routCountStr && routCountStr.length() > 1) {

			msp = new SpannableStringBuilder(routCountStr);
			msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 20)), 0, routCountStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 12)), routCountStr.length() - 1, routCountStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			friendCountTv.setText(msp);
		}
	}

	/**
	 * 设置上升/下降人数
	 * 
	 * @param number
	 */
	private void setupCountTv(int number) {
		// A value of 0 means no ranking has been saved yet.
		int lastRanking = BaseApp.mApp.kv.getInt("ranking", 0);

		// Lower ranking numbers are better. Last 10 and now 15 gives a green down arrow with 5;
		// last 15 and now 10 gives a red up arrow with 5. Equal rankings, and the first visit,
		// show an up arrow with 0.
		int changeRank = Math.abs(lastRanking - mStatisticData.ranking);
		msp = new SpannableStringBuilder();
		if (lastRanking == 0) {
			upCountTv.setTextColor(getResources().getColor(R.color.v3_font_red));
			msp.append(getResources().getString(R.string.ic_go_up));
			changeRank = 0;
		} else if (lastRanking < mStatisticData.ranking) {
			upCountTv.setTextColor(getResources().getColor(R.color.rout_font_green));
			msp.append(getResources().getString(R.string.ic_go_down));
		} else {
			upCountTv.setTextColor(getResources().getColor(R.color.v3_font_red));
			msp.append(getResources().getString(R.string.ic_go_up));
		}

		// index marks where the arrow text ends, so the arrow gets 10sp and the appended count
		// 12sp.
		int index = msp.length();
		Log.i(TAG, "---index:" + index);
		msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 10)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.append(changeRank + "");
		msp.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(this, 12)), index, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		upCountTv.setText(msp);
		Log.i(TAG, "---msp.Length:" + msp.length());
		// Saved after display, so the next reply is compared against this ranking.
		BaseApp.mApp.kv.put("ranking", mStatisticData.ranking);
		BaseApp.mApp.kv.commit();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ADD_PROGRESS:
				// Keeps rescheduling itself every 30 ms until progress reaches max; with max 50
				// the steps run 3, 6, … 48, 51.
				if (progress < max) {
					startAddProgress();
				}
				break;
			}
		}
	};

	public void startAddProgress() {
		progress = progress + 3;// 每次增大一格
		mProgressBar.setProgress(progress);
		handler.sendEmptyMessageDelayed(ADD_PROGRESS, 30);
	}

	@Override
	public void onClick(View v) {
		if (v == shareTv) {// 分享
			// Both share and close return RESULT_OK to the caller.
			setResult(Activity.RESULT_OK);
			captureScreen();
		} else if (v == closeTv) {
			setResult(Activity.RESULT_OK);
			finish();
			AudioCacheManager.getInstance(this).clear();
			BaseApp.exitActivity(TAG);
		} else if (v == darenLl) {
			Intent intent = new Intent();
			intent.setClass(this, RoutDarenWeb.class);
			startActivity(intent);
		} else if (v == this.friendCountTv) {
			// The friend list opens only when RoutNavigation.uermList has entries.
			if (RoutNavigation.uermList.size() > 0) {
				Intent intent = new Intent();
				intent.setClass(this, RoutFriendList.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 截屏
	 * 
	 */
	private void captureScreen() {
		ScreenCapUtil.GetandSaveCurrentImage(this);
		// Waits 400 ms, then looks for the saved image at the snapshot path. If it is not there
		// yet, the screen stays open and nothing else happens.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				File file = new File(FileUtil.FILE_MY_SNAPSHOT + "/telbefen__screen.png");
				if (file.exists()) {
					// This screen is closed before the posting screen is started with the image
					// path.
					finish();
					BaseApp.exitActivity(TAG);
					// 发布界面 包含截屏图片
					Intent it = new Intent(RoutStatistics.this, PubQuestion.class);
					it.putExtra("snapshot_img_path", file.getPath());
					startActivity(it);
				}
			}
		}, 400);
	}
}
