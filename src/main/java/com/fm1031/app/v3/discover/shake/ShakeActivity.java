/*
 * Runs a shake-to-win screen: ShakeListener reports a shake, which starts vibration, splits the
 * two image halves apart, plays sounds unless muted, and one second later posts a prize request
 * whose reply fills a sliding result panel. The reply's type picks one of five result kinds, each
 * with its own detail target, label and share data, and a tap on the panel opens that target.
 * Shake detection is stopped for each shake and started again once the reply is handled, on a
 * request error, on resume, or, for goods, only when the prize dialog is confirmed. The mute flag
 * is restored from saved state or stored preferences and is written back to preferences on exit. A
 * separate request shows how many prizes are left in the pool.
 */
package com.fm1031.app.v3.discover.shake;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShakeResultModel;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ShakeActivity extends MyActivity implements View.OnClickListener{

	public static final String TAG = "ShakeActivity";
	private RelativeLayout pb ;
	private View bodyV;
	private View topV;
	
	/**
	 * Fetched again in onResume so the badge reads the current shared flag.
	 */
	private RedHint redHint=RedHint.getInstance();
	/**
	 * True mutes the shake, match and result sounds; a saved bundle takes priority over the stored
	 * preference.
	 */
	private boolean isSilence=false;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private ImageButton soundIB;
	private SoundPool sndPool;
	/**
	 * Keys 0 to 3 map to the sample IDs that SoundPool.load returns; loadSound fills them on a
	 * background thread.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	private Vibrator mVibrator;
	private Handler mHandler;
	/**
	 * Message code that the handler turns into the prize dialog.
	 */
	public static final int SHOW_PRIZE = 101;
	private MobileUser mobileUser = MobileUser.getInstance();
	private JsonHolder<ShakeResultModel> mJsonHolder;
	private ShakeResultModel shakeResult;
	private RelativeLayout resultRl;
	private TextView resultTv;
	private String path;
	private RelativeLayout resultRlBtn;
	private ShakeListener mShakeListener = null;
	private String status;
	/**
	 * Set to null for ad, recommend and know results, and rebuilt on the next reply if it is null.
	 */
	private ShareModel shareInfo = new ShareModel();
	private String picPath;
	private String sharePath;
	private ImageView emceeIv;
	private TextView adOrGoodsTv;
	/**
	 * Result kind from the last reply; onClick uses it to pick the detail screen.
	 */
	private int type;
	/**
	 * Set only for activity results, parsed from the reply id.
	 */
	private int radioAcID;
	/**
	 * These values are compared with the type field of the prize reply.
	 */
	public  static final int TYPE_GOODS 					= 1;
	public  static final int TYPE_AD 						= 2;
	public  static final int TYPE_ACTIVITY 					= 3;
	public  static final int TYPE_RECOMMEND 				= 4;
	public  static final int TYPE_KNOW 						= 5;
	private KV kv ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	private BadgeView rightBtnTagBv;
	private TextView prizeCountTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		initBase(savedInstanceState);
		
		setContentView(R.layout.shake_activity);
		
		// Runs on the main thread; a goods reply reaches the prize dialog through this message
		// instead of calling it directly.
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == SHOW_PRIZE) {
					// Raising this flag lets markNewGoodRedHintTag show the badge on the next
					// resume.
					RedHint.getInstance().isShakeGoodsShow = true;
					showPrize();	
				}	
			}	
		};
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		redHint=RedHint.getInstance();
		markNewGoodRedHintTag();
		// Null until initListener runs; this restarts the detection that onPause stopped.
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the mute flag across recreation without touching the stored preference.
		outState.putBoolean("isSilence", isSilence);
	}
	@Override
	protected void leftBtnClick(View v){
		exitActivity();
	}

	private void initBase(Bundle savedInstanceState) {
		kv = new KV(this);
		// Example: after a rotation the bundle holds the current toggle, which may differ from the
		// stored value.
		if (savedInstanceState != null) {
			isSilence = savedInstanceState.getBoolean("isSilence");
		} else {
			isSilence = kv.getBoolean("isSilence", false);
		}
	}

	
	private void exitActivity() {
		// Stores the mute flag before leaving; both the left nav button and the back key come
		// through here.
		kv.put("isSilence", isSilence);
		kv.commit();
		BaseApp.exitActivity(TAG);
	}

	@Override
	public void initUi() {
		super.initUi();
		
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		soundIB=(ImageButton)findViewById(R.id.sound_ib);
		resultRl = (RelativeLayout) findViewById(R.id.shake_result);
		emceeIv = (ImageView)findViewById(R.id.emcee_iv);
		adOrGoodsTv = (TextView)findViewById(R.id.ipi_address_tv);
		resultTv = (TextView) findViewById(R.id.result_tv);
		resultRlBtn = (RelativeLayout) findViewById(R.id.result_rl);
		pb = (RelativeLayout) findViewById(R.id.pb_rl);	
		prizeCountTv=(TextView)findViewById(R.id.prize_count_tv);
		prizeCountTv.setOnClickListener(this);
		
		// Skin colors are applied only when a skin package is set and differs from this app's own
		// package.
		if(!StringUtil.empty(skinPkgName)&&!getPackageName().equals(skinPkgName)){
			setV();
		}
		super.initUi();
		// Used by startVibrato and cancelled in the delayed step of onShake.
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		
		navTitleTv.setText(getResources().getString(R.string.shake_title));
		navRightBtn.setText(getString(R.string.ic_magic_stick));
		
		// Must run after soundIB is looked up, because it sets that button's background.
		setSoundIB();
		loadSound();
		// Creates the badge that markNewGoodRedHintTag shows or hides.
		initRedMark();
		
		resultRlBtn.setOnClickListener(this);
		soundIB.setOnClickListener(this);
		
	}
	

	@Override
	public void initData() {
		super.initData();
		HashMap<String, String> params = AHttpParams.getInstance();
		// Asks for the number of prizes left; the reply data is a numeric string.
		NewGsonRequest<?> request = new NewGsonRequest<>(Request.Method.POST,"http://api.shake-radio.example:81/v32/ShakeOff/PrizeNum/",new TypeToken<JsonHolder<String>>() {}, new Response.Listener<JsonHolder<String>>() {
			
			// Kept on the listener, so a reply that fails to parse shows the previous value, or 0
			// the first time.
			int num=0;

			@Override
			public void onResponse(JsonHolder<String> response) {
				if (response.data != null) {
					try {
						String numStr = response.data;
						// Parsed as a double, then cut to an int, so "12.0" becomes 12.
						num = (int) Double.parseDouble(numStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// num + "" is never empty, so the label is shown whenever the state is 200.
				if (response != null&& response.state==200 && !StringUtil.emptyAll(num + "")) {
					prizeCountTv.setText("奖池中还有"+ num+"份奖品...详情");
					prizeCountTv.setVisibility(View.VISIBLE);
				}

			}
		}, new Response.ErrorListener() {

			// A failed count request leaves the label as it was.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, params);
		// Uses tag 1001, the same tag as the prize request.
		request.setTag(1001);
		request.setShouldCache(false);
		AHttp.getRequestQueue().add(request);
	}

	@Override
	public void onClick(View v) {
		if (v == resultRlBtn) {
			
			Intent intent = new Intent();
			// Activity results open the activity detail screen by numeric id; every other type
			// opens the web page at path, with shareInfo possibly null.
			if(type==TYPE_ACTIVITY){
				intent.setClass(this, RadioActivityDetail.class);
				intent.putExtra("shareInfo", shareInfo);
				intent.putExtra("id", radioAcID);
				startActivity(intent);
			}else{
				intent.setClass(this, ShakeResultActivity.class);
				intent.putExtra("cur_url", path);
				intent.putExtra("cur_title", "详情");
				intent.putExtra("cur_share", shareInfo);
				startActivity(intent);
			}
		}
		else if (v == soundIB) {
			// The toggle only updates the button here; it is stored in preferences later, by
			// exitActivity.
			if (isSilence) {
				isSilence = false;
				setSoundIB();
				
			} else {
				isSilence = true;
				setSoundIB();
			}
		}
		else if (v==prizeCountTv) {
			// 奖池列表
			Intent intent = new Intent(this, ShakePrizesList.class);
			startActivity(intent);
		}
	}

	/**
	 * 暂停摇一摇
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		// Created here; onResume starts it, and onPause and onDestroy stop it.
		mShakeListener = new ShakeListener(this);

		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			public void onShake() {
				startVibrato(); // 开始 震动
				startAnim(); // 开始 摇一摇 动画
				// Hides the previous result before the new shake is handled.
				if(resultRl.isShown()){
					resultRl.setVisibility(View.GONE);
				}
				// Stopped so that further shakes are ignored until this one's reply is handled.
				if (mShakeListener != null) {
					mShakeListener.stop();
				}

				if (!isSilence) {
					// Sample 0 is the shake sound, played at 1.2 times normal speed.
					sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1.2f);
				}
				// The one-second delay matches the 500 ms apart plus 500 ms back animation; after
				// it come the match sound, the prize request and the end of vibration.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (!isSilence) {
							sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
						}
						doMyAction();
						mVibrator.cancel();
					}

				}, 1000);
			}
		});
	}

	
	@Override
	protected void rightBtnClick(View v){
		// A visible badge means unseen new goods, so opening the list marks them read.
		if(rightBtnTagBv.isShown()){
			RedHintHelper.markNewGoodRead();
		}
		Intent intent = new Intent(this, ShakePrizesList.class);
		startActivity(intent);
		
	}
	
	/**
	 * 中奖
	 */
	private void showPrize() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("提示")
				.setMessage("恭喜你中奖了!")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								//继续监听摇一摇
								if (mShakeListener != null) {
									mShakeListener.start();
								}
							}
						});
		// Not cancelable, so the positive button is the only way to close it, and that button is
		// what starts shake detection again after a goods result.
		builder.setCancelable(false);
		builder.create();
		builder.show();
		
		// Math.random() * 2 lies in [0, 2), so the int is 0 or 1; adding 2 picks sample 2 or 3,
		// one of the two congratulation sounds.
		int rand = (int) (Math.random() * 2) + 2;
		sndPool.play(soundPoolMap.get(rand), 1, 1, 0, 0, 1);
	}
	
	private void doMyAction() {

		// The spinner stays up until the reply listener or errorListener hides it.
		pb.setVisibility(View.VISIBLE);
		
		Map<String, String> mParmas = AHttpParams.getInstance();
		// The user id comes from the MobileUser singleton and is sent as text.
		mParmas.put("userId", mobileUser.id + "");
		
		ALog.i(TAG, "mParams:"+mParmas);
		// Replies go to responseListener(); failures go to errorListener, which hides the spinner
		// and resumes listening.
		getDataResponse = new NewGsonRequest<>(Request.Method.POST, "http://api.shake-radio.example:81/v32/ShakeOff/GetPrize",
				new TypeToken<JsonHolder<ShakeResultModel>>() {}, responseListener(), errorListener, mParmas);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	// 返回数据
	private Response.Listener<JsonHolder<ShakeResultModel>> responseListener() {
		return new Response.Listener<JsonHolder<ShakeResultModel>>() {

			@Override
			public void onResponse(JsonHolder<ShakeResultModel> response) {
				
				ALog.i(TAG, "response:"+response);
				// A null reply or null data counts as no result: the spinner is hidden and
				// listening resumes.
				if(response != null && response.data != null) {
					
					mJsonHolder = response;
					shakeResult = response.data;
					
					String id = response.data.id;
					final String content = response.data.content;
					
					// An earlier ad, recommend or know reply may have nulled it.
					if(shareInfo == null){
						shareInfo = new ShareModel();
					}
					
					// With a pic id the image URL is built from it and used for both the image and
					// the share; without one the launcher icon is shown.
					if(response.data.pic != null && !StringUtil.empty(response.data.pic)){
						picPath = "http://media.shake-radio.example/get.php?id=" + response.data.pic;
						shareInfo.imgUrl = picPath;
					} else {
						picPath = null;
						shareInfo.imgUrl = null;
					}
					
					shareInfo.content = content;
					
					String url = response.data.url;
					
					type = response.data.type;
					
					if(!StringUtil.empty(picPath)){
						imageLoader.displayImage(picPath, emceeIv, options, animateFirstListener);
					}else{
						emceeIv.setImageResource(R.drawable.ic_launcher);
					}
					
					UserUtil.initUser();
					// Each branch sets path for a tap on the result and the label above the
					// content; goods and activity also build a share URL.
					if(type == TYPE_GOODS){
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id);
						params.put("userId", mobileUser.id+"");
						path = UrlProduce.getUrl("http://api.shake-radio.example:81/v32/ShakeOff/Prize", params);
						
						
						params = AHttpParams.getInstance();
						params.put("id", id);
						params.put("uid", mobileUser.id+"");
						sharePath = UrlProduce.getUrl("http://api.shake-radio.example:81/v32/ShakeOff/PrizeShare", params);
						shareInfo.url = sharePath;
						adOrGoodsTv.setText("恭喜您获得：");
						
						// The goods case shows the dialog and does not restart listening here.
						mHandler.sendEmptyMessage(SHOW_PRIZE);
					}else if(type == TYPE_AD){
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id);
						path = UrlProduce.getUrl("http://api.shake-radio.example:81/v32/Announce/AnnounceAd", params);
						shareInfo = null;
						adOrGoodsTv.setText("广告也精彩：");
						
					}else if(type == TYPE_ACTIVITY){

						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id); // 活动ID
						params.put("type", "1");
						params.put("userId", mobileUser.id+""); // 用户id
						params.put("mobile", mobileUser.mobile); // 用户 mobile
						path = UrlProduce.getUrl("http://api.shake-radio.example:81/v32/Activity/DetailNew/", params);
						
						params = AHttpParams.getInstance();
						params.put("id", id); // 活动ID
						params.put("uid", mobileUser.id+"");
						sharePath = UrlProduce.getUrl("http://api.shake-radio.example:81/v32/Activity/DetailShare/", params);
						shareInfo.url = sharePath;
						
						adOrGoodsTv.setText("邀您参加活动：");
						// A non-numeric id makes parseInt throw NumberFormatException.
						radioAcID = Integer.parseInt(id);
					}else if(type == TYPE_RECOMMEND){
						path = url;
						shareInfo = null;
						adOrGoodsTv.setText("精品推荐：");
					}else if(type == TYPE_KNOW){
						HashMap<String, String> params = AHttpParams.getInstance();
						params.put("id", id);
						path = UrlProduce.getUrl("http://api.shake-radio.example:81/v32/Announce/AnnounceAd", params);
						adOrGoodsTv.setText("小知识：");
						shareInfo = null;
					}
					
					// Every type except goods resumes listening as soon as the reply is shown.
					if(type != TYPE_GOODS){
						if(mShakeListener != null){
							mShakeListener.start();
						}
					}
					
					// For sharable types the share text is the content followed by the share URL.
					if(shareInfo != null){
						shareInfo.type = ShareHelper.ShareType.SHARE_URL;
						shareInfo.shareStr = shareInfo.content + shareInfo.url;
					}
					
					resultTv.setText(content);
					
					AnimationSet animationSet = new AnimationSet(true);
					
					// Slides the panel down from 480 px above its place to rest, over 500 ms.
					TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, -480.0f, 0.0f);  
					translateAnimation.setDuration(500);
					animationSet.addAnimation(translateAnimation);
					resultRl.startAnimation(animationSet);
					
					pb.setVisibility(View.GONE);
					resultRl.setVisibility(View.VISIBLE);
				} else {
					pb.setVisibility(View.GONE);
					if (mShakeListener != null) {
						mShakeListener.start();
					}
				}
			}
		};
	}

	private void initRedMark() {
		rightBtnTagBv=new BadgeView(this, navRightBtn);
		rightBtnTagBv.setWidth(10);
		rightBtnTagBv.setHeight(10);
		rightBtnTagBv.setBadgePosition(2);
	}

	private void markNewGoodRedHintTag() {
		if (redHint.isShakeGoodsShow) {
			rightBtnTagBv.show();
		} else {
			rightBtnTagBv.hide();
		}
	}
	
	// 设置声音按钮状态
	private void setSoundIB(){
		if (isSilence) {
			soundIB.setBackgroundResource(R.drawable.shake_silence_selector);
		}else {
			soundIB.setBackgroundResource(R.drawable.shake_voice_selector);
		}
	}
	// 加载声音
	private void loadSound() {
		// Up to four sounds can play at once, on the system stream.
		sndPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
		
		// Loading runs off the main thread; the map is written here and read on the main thread
		// when sounds play.
		new Thread(){
			public void run() {
				try {
					soundPoolMap.put(0, sndPool.load(getAssets().openFd("sound/shake_sound_male.mp3"), 1));
					soundPoolMap.put(1, sndPool.load(getAssets().openFd("sound/shake_match.mp3"), 1));
					soundPoolMap.put(2, sndPool.load(getAssets().openFd("sound/shake_congrats_m.mp3"), 1));
					soundPoolMap.put(3, sndPool.load(getAssets().openFd("sound/shake_congrats_w.mp3"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}.start();

	}
	
	// 执行动画
	public void startAnim() {

		// Each half moves 70% of its own height apart in 500 ms, then moves back over the next 500
		// ms, one second in total.
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF, -0.7f);
		mytranslateanimup0.setDuration(500);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF, +0.7f);
		mytranslateanimup1.setDuration(500);
		mytranslateanimup1.setStartOffset(500);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF, +0.7f);
		mytranslateanimdn0.setDuration(500);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF, -0.7f);
		mytranslateanimdn1.setDuration(500);
		mytranslateanimdn1.setStartOffset(500);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
		
	}

	//手机震动
	public void startVibrato() {
		// The pattern is off 500 ms, on 200, off 500, on 200, with no repeat; since onShake
		// cancels at 1000 ms, only the first 200 ms pulse (500 to 700 ms) plays.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops shake detection when the screen is destroyed.
		if(mShakeListener != null){
			mShakeListener.stop();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key stores the mute flag, then the base class handles the key.
        if ( keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
        	exitActivity();
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Each color or drawable is looked up by resource name in the skin package.
	 */
	private void setV(){
		bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
		topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		
		mImgUp.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
		mImgDn.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg"));
		resultRlBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "illegal_itme_bg_selector"));

		adOrGoodsTv.setTextColor(ReflectionUtil.color(this, skinPkgName, "v3_font_l_content"));
		resultTv.setTextColor(ReflectionUtil.color(this, skinPkgName, "v3_font_w_content"));
	
	}
	

	 /**
	  * Shared failure handler for the prize request: it hides the spinner, shows a network error
	  * toast and resumes listening so the user can shake again.
	  */
	 public  Response.ErrorListener   errorListener =new Response.ErrorListener() {
	 
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			pb.setVisibility(View.GONE);
			ToastFactory.toast(ShakeActivity.this, R.string.net_data_error, "error");
			if (mShakeListener != null) {
				mShakeListener.start();
			}
		}
	};
}
