/*
 * Shows the detail screen for one shake-lottery prize and keeps its countdown running while the
 * screen is visible. initData sends a POST request for the prize whose id comes from the launching
 * intent. On success it stores the result in spd and posts initPrizeInfo, which fills the views,
 * loads the prize-list web page and starts a background thread. Each second that thread lowers
 * countdownTime and sends TO_SETTIME to the handler, so the handler redraws the time on the thread
 * that created it. onPause stops the thread through ableCountdown, and onResume works out the
 * remaining time again from loadTime and starts a new thread. Scroll callbacks move hoverBodyV
 * between two containers so it stays pinned once the page scrolls past a threshold.
 */
package com.fm1031.app.v3.discover.shake;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.AlarmClock;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.AdvAdapter;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.model.ShakePrizeDetail;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MyTime;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.HoverScrollView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * 
 * 摇奖详情
 * 
 */
public class ShakeCheats extends MyActivity implements HoverScrollView.OnScrollListener {
	/**
	 * Used as the log tag and as the key passed to BaseApp.exitActivity when the shake screen is
	 * opened.
	 */
	public static final String TAG = "ShakeCheats";

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Scroll offset in pixels at which hoverBodyV switches containers; it stays 0 until
	 * onWindowFocusChanged first runs.
	 */
	private int searchLayoutTop;

	private HoverScrollView mHoverScrollView;

	/**
	 * hoverBodyV is a child of exactly one of these two at a time; onScroll moves it between them.
	 */
	private LinearLayout hover1, hover2;

	private View hoverBodyV, scrollTopV;

	private ProgressBar loadingPb;

	/**
	 * 广告图
	 */
	private ViewPager advVP;
	private CirclePageIndicator indicator;

	/**
	 * 提醒时间Tv，设置提醒Btn
	 */
	private TextView timeTv;
	private Button setAlertBtn;

	/**
	 * 奖品名称，奖品剩余份数和共多少份，需要金币个数,查看摇奖领取历史，摇奖参与人气
	 */
	private TextView prizeNameTv, surplusCountTv, totalCountTv,
			goldCountTv, goldInfoTv, scHits;
	private LinearLayout scvGoldLv;

	/**
	 * 赞助商信息
	 */
	private View sponsorV;
	private ImageView sponsorLogoIv;
	private TextView sponsorNameTv, sponsorAddressTv;
	private ImageView sponsorPhoneIv;

	/**
	 * 热评的相关字段
	 */
	private View commentV;
	private ImageView commentAvatarIv;
	private TextView commentTotalTv, commentNameTv, commentTimeTv;
	private EmoticonsTextView commentContentTv;

	/**
	 * webview
	 */
	private WebView mWebView;

	/**
	 * Set only in the successful response callback; the click handlers for timeTv and sponsorV
	 * read it, so they depend on the data having loaded.
	 */
	private ShakePrizeDetail spd;

	/**
	 * Message code the countdown thread sends to the handler to ask for a redraw of the remaining
	 * time.
	 */
	public static final int TO_SETTIME = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_cheats_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		navRightBtn.setVisibility(View.GONE);

		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		mHoverScrollView = (HoverScrollView) findViewById(R.id.scroll_v);
		scrollTopV = findViewById(R.id.scroll_top_v);
		hover1 = (LinearLayout) findViewById(R.id.hover1_v);
		hover2 = (LinearLayout) findViewById(R.id.hover2_v);
		hoverBodyV = findViewById(R.id.hover_body_v);
		advVP = (ViewPager) findViewById(R.id.adv_vp);
		indicator = (CirclePageIndicator) findViewById(R.id.pic_indicator_v);
		timeTv = (TextView) findViewById(R.id.time_tv);
		setAlertBtn = (Button) findViewById(R.id.set_alert_btn);

		prizeNameTv = (TextView) findViewById(R.id.shake_prize_name);
		surplusCountTv = (TextView) findViewById(R.id.surplus_count_tv);
		totalCountTv = (TextView) findViewById(R.id.total_count_tv);
		goldCountTv = (TextView) findViewById(R.id.gold_count_tv);
		goldInfoTv = (TextView) findViewById(R.id.gold_info_tv);
		scHits = (TextView) findViewById(R.id.sc_gold_count_tv);
		sponsorV = findViewById(R.id.sponsor_v);
		sponsorLogoIv = (ImageView) findViewById(R.id.sponsor_log_iv);
		sponsorNameTv = (TextView) findViewById(R.id.sponsor_name_tv);
		sponsorAddressTv = (TextView) findViewById(R.id.sponsor_address_tv);
		sponsorPhoneIv = (ImageView) findViewById(R.id.sponsor_phone_iv);

		commentV = findViewById(R.id.comment_v);
		commentTotalTv = (TextView) findViewById(R.id.comment_count_tv);
		commentContentTv = (EmoticonsTextView) findViewById(R.id.comment_content_tv);
		commentAvatarIv = (ImageView) findViewById(R.id.comment_avatar_iv);
		commentNameTv = (TextView) findViewById(R.id.comment_name_tv);
		commentTimeTv = (TextView) findViewById(R.id.comment_time_tv);
		scvGoldLv = (LinearLayout) findViewById(R.id.scv_gold_Lv);
		mWebView = (WebView) findViewById(R.id.webview);
		// Needs mWebView to be looked up first, so it runs after the view lookups above.
		initWebView();
	}

	@Override
	public void initListener() {
		super.initListener();
		timeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// countdownTime is in milliseconds; 1000*60*60*24 = 86,400,000 is one day, so a
				// prize that opens more than a day from now gets an error toast and no alarm.
				if(countdownTime>(long)(1000*60*60*24)){//key: 如果大于一天
	    			ToastFactory.toast(ShakeCheats.this, "提醒时间不可提前24小时", "error");
	    			return;
	    		}
				 GregorianCalendar gc=new GregorianCalendar();
				    gc.setTimeInMillis((long) (60*1000*60));
				    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				    Log.e(TAG, "-------------时间-------------"+sdf.format(gc.getTime()));
				    Calendar calendar=Calendar.getInstance();
				    long nowTime=System.currentTimeMillis();
				    // Alarm time = now + remaining time − 5 minutes; for example, at 14:00 with 30
				    // minutes remaining the alarm is set for 14:25.
				    nowTime=nowTime+countdownTime-(5*60*1000);//提前5分钟提醒
				   
				    calendar.setTime(new Date(nowTime));
				    new Date((long)(60*1000*60));
				    Log.i(TAG, "calendar.get(Calendar.DAY_OF_WEEK):"+calendar.get(Calendar.DAY_OF_WEEK));
		    		Intent mIntent;
					// The alarm intent carries the prize name, the day of the week, and the hour
					// and minute taken from the calendar; any exception while building it shows an
					// info toast and stops.
					try {
						mIntent = new Intent(AlarmClock.ACTION_SET_ALARM)
							.putExtra(AlarmClock.EXTRA_MESSAGE, "1031摇奖:"+spd.name)
							.putExtra(AlarmClock.EXTRA_DAYS, calendar.get(Calendar.DAY_OF_WEEK))
							.putExtra(AlarmClock.EXTRA_HOUR, calendar.get(Calendar.HOUR_OF_DAY))
							.putExtra(AlarmClock.EXTRA_MINUTES, calendar.get(Calendar.MINUTE));
					}catch(Exception e){
						ToastFactory.toast(ShakeCheats.this, "暂不支持该功能", "info");
						return;
					}
					// The intent is started only if some installed activity handles
					// ACTION_SET_ALARM; otherwise the click does nothing.
					if (mIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(mIntent);
					}
				
			}
		});
		setAlertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "-------onClick-------");

				Intent intent = new Intent(ShakeCheats.this,
						ShakeActivity.class);

				startActivity(intent);
				// Opens ShakeActivity first, then passes this screen's TAG to
				// BaseApp.exitActivity.
				BaseApp.exitActivity(TAG);
			}
		});
		// This activity is its own scroll listener; see onScroll.
		mHoverScrollView.setOnScrollListener(this);
		goldInfoTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ShakeCheats.this, AdWebDetail.class);
				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("id", "0");
				params.put("uid", mobileUser.id + "");
				// The earn-coins page gets a fixed id "0" plus the current user id as query
				// parameters, and AdWebDetail opens it.
				String curUrl = UrlProduce.getUrl("http://api.shakeapp.example:81/v32/ShakePrize/EarnCoins", params);
				Log.i(TAG, curUrl);
				intent.putExtra("cur_url", curUrl);
				startActivity(intent);
			}
		});
		sponsorV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(ShakeCheats.this, AdWebDetail.class);
				HashMap<String, String> param = AHttpParams.getInstance();
				// The sponsor page is chosen by spd.sponsorId, so this click needs the prize data
				// to have loaded.
				param.put("id", spd.sponsorId);
				i.putExtra("title", "赞助商详情");
				String curUrl = UrlProduce.getUrl("http://api.shakeapp.example:81/v32/ShakePrize/SponsorDetail",
						param);
				i.putExtra("cur_url", curUrl);
				startActivity(i);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("摇奖秘籍");
		// The prize id comes from the launching intent and defaults to 0 when the extra is
		// missing.
		int id = getIntent().getIntExtra("id", 0);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", id + "");
		String url = "http://api.shakeapp.example:81/v32/ShakePrize/Detail/";
		Log.i(TAG, "----params----" + params + "\n----url----" + url);
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<ShakePrizeDetail>>(
				1, url,
				new TypeToken<JsonHolder<ShakePrizeDetail>>() {
				}, new Response.Listener<JsonHolder<ShakePrizeDetail>>() {

					@Override
					public void onResponse(JsonHolder<ShakePrizeDetail> response) {
						Log.i(TAG, "----onResponse---:" + response);
						loadingPb.setVisibility(View.GONE);
						// Only a non-null holder with non-null data and state 200 counts as
						// success; any other reply just hides the spinner and leaves the page
						// unfilled.
						if (null != response && null != response.data
								&& response.state == 200) {
							spd = response.data;
							// A delay of 0 still queues initPrizeInfo as a separate message on the
							// handler's looper instead of running it inside this callback.
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									initPrizeInfo();
								}
							}, 0);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingPb.setVisibility(View.GONE);
						ToastFactory.toast(ShakeCheats.this, "加载出错",
								"error");
					}
				}, params);
		// Tag 1001 marks the request in the queue, and turning caching off means every opening
		// fetches fresh prize data.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Created on the thread that builds the activity, so TO_SETTIME messages sent from the
	 * countdown thread update timeTv on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TO_SETTIME:
				setTime(countdownTime);
				break;
			}
		}
	};

	/**
	 * countdownStar is the remaining time in ms at load, loadTime is the wall-clock time of load,
	 * countdownTime is the live remaining time, and currentTime is the moment of the last
	 * recompute.
	 */
	private long currentTime;
	private long countdownStar;
	private long countdownTime;
	private long loadTime;

	/**
	 * The parameter shadows the field; MyTime.parseShakeTime turns milliseconds into HTML, which
	 * Html.fromHtml renders.
	 */
	private void setTime(final long countdownTime) {
		String mTime = MyTime.parseShakeTime(countdownTime);
		timeTv.setText(Html.fromHtml(mTime));
	}

	protected void initPrizeInfo() {
		Log.i(TAG, "------initPrizeInfo-------");
		// 显示滚动广告图,若无广告图,只出现0号图
		if (spd.pic != null)
			setTopView(spd.pic);

		mHoverScrollView.smoothScrollTo(0, 0);
		// spd.time is in seconds and is turned into ms here; a negative value is clamped to 0 and
		// the string is rewritten to "0", which keeps startCountdown from starting. Text that is
		// not a number makes parseLong throw NumberFormatException.
		countdownStar = Long.parseLong(spd.time) * 1000;
		if (countdownStar < 0) {
			countdownStar = 0;
			spd.time = "0";
		}
		Log.i(TAG, "------spd.time:" + spd.time);
		countdownTime = countdownStar;
		Log.i(TAG, "-----countdownTime:" + countdownTime);
		// The load time is recorded so onResume can subtract the time that passed while paused.
		loadTime = System.currentTimeMillis();
		setTime(countdownTime);
		startCountdown();
		prizeNameTv.setText(spd.name);
		surplusCountTv.setText("剩余" + spd.surplus + "份");
		totalCountTv.setText("共" + spd.total + "份");
		goldCountTv.setText("需要金币" + spd.coin + "个");
		// A coin cost of exactly "0" hides the whole gold row.
		if (spd.coin.equals("0")) {
			scvGoldLv.setVisibility(View.GONE);
		}
		scHits.setText("关注" + spd.hits);
		// 需要金币的提示信息
		SpannableString spanableInfo = new SpannableString(getString(
				R.string.gold_info_text, spd.coin));
		// The span covers the last three characters of the formatted gold-info string.
		int start = spanableInfo.length() - 3;
		int end = spanableInfo.length();
		spanableInfo.setSpan(new View.OnClickListener() {

			@Override
			public void onClick(View widget) {
				Log.i(TAG, "---onClick---");
			}
		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		goldInfoTv.setClickable(true);
		// A blue earn-coins label is added as HTML; clicks on goldInfoTv open the earn-coins page
		// through the listener set in initListener.
		String info = spanableInfo + "<font color='blue'>赚金币</font>";
		goldInfoTv.setText(Html.fromHtml(info));
		goldInfoTv.setMovementMethod(LinkMovementMethod.getInstance());

		// The sponsor block shows only when a sponsor name is present; the logo loads only when
		// sponsorPic is non-empty, and the dial listener is attached only when a phone number is
		// present.
		if (!StringUtil.empty(spd.sponsorName)) {
			sponsorV.setVisibility(View.VISIBLE);
			sponsorNameTv.setText(spd.sponsorName);
			sponsorAddressTv.setText(spd.sponsor_address);
			if (!StringUtil.empty(spd.sponsorPic)) {
				imageLoader.displayImage("http://media.shakeapp.example/get.php?id=" + spd.sponsorPic, sponsorLogoIv);
			}
			if (!StringUtil.empty(spd.sponsor_telephone)) {
				sponsorPhoneIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = IntentFactory
								.getDialIntent(spd.sponsor_telephone);
						startActivity(intent);
					}
				});
			}
		}
		// comment_total is parsed as an int. A positive count shows the top comment, and zero or
		// less shows a prompt to comment. Both branches open NewAnswerDetail for spd.questionId.
		if (Integer.parseInt(spd.comment_total) > 0) {
			commentV.setVisibility(View.VISIBLE);
			commentTotalTv.setText("评价(" + spd.comment_total + "个)");
			commentContentTv.setText(spd.comment_content);
			if (!StringUtil.empty(spd.comment_pic)) {
				// 显示评论人的头像
				imageLoader.displayImage(ImageHelper.getCompereHeadThumb(spd.comment_pic),
						commentAvatarIv);
			}
			commentNameTv.setText(spd.comment_userName);
			commentTimeTv.setText(spd.comment_time);
			commentV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Question curQuestion = new Question(
							Integer.parseInt(spd.questionId));
					Intent intent = new Intent(ShakeCheats.this,
							NewAnswerDetail.class);
					intent.putExtra("question", curQuestion);
					startActivity(intent);
				}
			});
		} else {
			commentV.setVisibility(View.VISIBLE);
			commentContentTv.setText("请在此评价");
			commentV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Question curQuestion = new Question(
							Integer.parseInt(spd.questionId));
					Intent intent = new Intent(ShakeCheats.this,
							NewAnswerDetail.class);
					intent.putExtra("question", curQuestion);
					startActivity(intent);
				}
			});
		}
        
        // Runs before mobileUser.id is read into the uid parameter below.
        UserUtil.initUser();
        HashMap<String, String> param = AHttpParams.getInstance();
		param.put("id", spd.id);
		param.put("uid", mobileUser.id + "");    
		
		// The prize list is loaded into the WebView with the prize id and the user id as query
		// parameters.
		mWebView.loadUrl(UrlProduce.getUrl("http://api.shakeapp.example:81/v32/ShakePrize/GetPrizeList", param));
	}

	/**
	 * 开始奖品列表的倒计时
	 */
	private boolean ableCountdown;

	/**
	 * Starts a thread only when countdownStar > 0, and each call starts a new one. Every second it
	 * takes 1000 off while more than 1000 remains. From 3500 it shows 2500, 1500 and 500, then
	 * stops because 500 is not more than 1000.
	 */
	private void startCountdown() {
		Log.i(TAG, "----startCountdown-----");
		if (countdownStar > 0) {
			ableCountdown = true;
			new Thread() {
				@Override
				public void run() {
					Log.i(TAG, "------run----");
					while (ableCountdown) {
						try {
							Log.i(TAG, "-----while-run----");
							sleep(1000);
						} catch (InterruptedException e) {
							Log.i(TAG, "-----catch----");
						}
						if (countdownTime > 1000) {
							countdownTime -= 1000;
							Log.i(TAG, "-------setTime-------");
							handler.sendEmptyMessage(TO_SETTIME);
						} else {
							Log.i(TAG, "ableCountdown = false");
							ableCountdown = false;
							break;
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Remaining = starting remaining − time since load. With countdownStar 600,000 and a resume
	 * 120,000 ms after load, the result is 480,000.
	 */
	private void setCountdownTime() {
		currentTime = System.currentTimeMillis();
		countdownTime = countdownStar + loadTime - currentTime;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// loadTime is set only in initPrizeInfo, so a resume before the data arrives does nothing;
		// a countdown of 0 is not restarted either.
		if (loadTime > 0 && countdownStar > 0) {
			setCountdownTime();
			startCountdown();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The running thread finishes its current sleep and can still take off one more second
		// before it sees the cleared flag and exits.
		ableCountdown = false;
	}

	/**
	 * An empty list gets one blank ImageInfoModel so the pager has a page; this changes spd.pic
	 * itself. The indicator is hidden when there are fewer than two pages, and the scroll view is
	 * shown in place of the spinner.
	 */
	protected void setTopView(ArrayList<ImageInfoModel> pic) {
		if (pic.size() == 0) {
			pic.add(new ImageInfoModel());
		}
		advVP.setAdapter(new AdvAdapter(this, advVP, pic));
		indicator.setViewPager(advVP, 0);
		if (pic.size() < 2) {
			indicator.setVisibility(View.GONE);
		}

		loadingPb.setVisibility(View.GONE);
		mHoverScrollView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The threshold is 5/8 of the screen width and is recomputed each time the window
			// gains focus; for example, a 1080 px wide screen gives 675.
			searchLayoutTop = ScreenUtil.getScreenWidth(this) * 5 / 8;
		}
	}

	@Override
	public void onScroll(int t) {
		if (t >= searchLayoutTop) {
			if (hoverBodyV.getParent() != hover2) {
				hover1.removeView(hoverBodyV);
				hover2.addView(hoverBodyV);
			}
		} else {
			if (hoverBodyV.getParent() != hover1) {
				hover2.removeView(hoverBodyV);
				hover1.addView(hoverBodyV);
			}
		}
	}
	
    /**
     * JavaScript is on, zoom is off, and the wide viewport with overview mode fits the page to the
     * view's width. Link handling is left to DefaultWebViewClient.
     */
    public void initWebView() {
		
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(new DefaultWebViewClient());
	}
    private void loadUrl(WebView webView, String url){
    	webView.loadUrl(url);
    }
    final class DefaultWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
				startActivity(intent);
			}else if(url.startsWith("http:") || url.startsWith("https:") ) {
		        loadUrl(view, url);
			}
			return true;
        }        
    }
    
    
}
