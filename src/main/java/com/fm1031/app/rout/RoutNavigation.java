/*
 * Runs a driving screen on an AMap map that shows the user's own position and accuracy circle,
 * markers for other users reported over the IM socket, a rotating speed needle, and a push-to-talk
 * recorder whose clips are uploaded and then announced over the socket. AMap location callbacks
 * feed onLocationChanged, which filters jumps, derives speed and distance through
 * updateReportData, and uploads positions over NewSocketManage. IM callbacks, Timer tasks, audio
 * callbacks and location callbacks all post codes to one Handler, so view changes happen on the
 * thread that built the activity. Text and voice items to be spoken or played are queued in
 * AudioCacheManager, gated by a four-character option string. The voice panel's touch listeners,
 * the per-second Timer task and the ACTION_UP handler case share beginMove, voiceReqCode and
 * mUpVoiceModel, and must run in that press, count and release order.
 */
package com.fm1031.app.rout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.GpsStatus;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telbefen.app.audio.AudioModel;
import com.telbefen.app.audio.MyAudioManage;
import com.telbefen.app.im.base.IMEntrance;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.LV;
import com.telbefen.app.im.protocol.LocationMsg;
import com.telbefen.app.im.protocol.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.NearUserNumReq;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.RoadVoiceSendMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ReportModel;
import com.fm1031.app.model.UploadLocationInfo;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for clicks, map touches, camera and marker events, AMap and GPS
 * location updates, and IM messages, so all of these callbacks share the fields below.
 */
public class RoutNavigation extends Activity implements AMap.OnMarkerClickListener,
		View.OnClickListener, IMListenerInterface, GpsStatus.Listener, LocationSource,
		AMapLocationListener, AMap.OnMapTouchListener, AMap.OnCameraChangeListener {
	/**
	 * Also passed to BaseApp.exitActivity; it matches the key given to putActivity in initBase,
	 * because both come from getSimpleName.
	 */
	public static final String TAG = RoutNavigation.class.getSimpleName();
	/**
	 * Upper bound in seconds for one voice clip; the SETTIME case forces a release once recordTime
	 * reaches this value.
	 */
	private static final int maxRecordTime = 15;
	/**
	 * Static, so it outlives a single activity instance until exitActivity clears it; a user is
	 * added only when contains finds no equal entry, so duplicates depend on
	 * SameRoutFriend.equals.
	 */
	public static ArrayList<SameRoutFriend> uermList = new ArrayList<SameRoutFriend>();
	static int i = 1;
	private MapView mapView;
	public CameraPosition mPostionCamera;
	private Circle locationCircle;
	private Marker locationMarker;
	private AMap aMap;
	private ViewPager viewPager;
	/**
	 * Current speed in km/h, written by onLocationChanged and clamped to 160 in the CHANGE_SPEED
	 * case before it sets the needle angle.
	 */
	private int speed;
	/**
	 * Needle angles in degrees; startAngle always holds the angle the last animation ended on, so
	 * each rotation continues from the previous one.
	 */
	private float startAngle;
	private float finishAngle;
	private AudioCacheManager mAudioCacheManager;
	public LoadingDialog postDataPgb;
	private MobileUser mobileUser = MobileUser.getInstance();// 用户实例
	/** 发给主持人,发给同路车友 */
	private byte voiceReqCode = -1;
	/**
	 * True from the press on voiceBtn until release, cancel, a phone call or the 15-second limit;
	 * the move listener and the per-second counter only act while it is set.
	 */
	private boolean beginMove;
	private TelephonyManager tpm;
	private LocationSource.OnLocationChangedListener mListener;
	// 声明mListener对象，定位监听器
	private LocationManagerProxy mLocationManager;
	// 声明mLocationManager对象
	private String imgFileName;
	private String navInfo;
	/**
	 * One Timer is reused across recordings, while tt is replaced for each recording by
	 * setRecordTime and cancelled on release.
	 */
	private Timer timer;
	private TimerTask tt;
	/**
	 * Message codes handled by the Handler below; other code values are declared further down.
	 */
	public static final int BEGIN_RECORD = 105;
	public static final int SET_OPTIONS = 106;
	public static final int OVER_REPORT = 107;
	public static final int ACTION_DOWN = 108;
	public static final int ACTION_UP = 109;
	public static final int SETTIME = 110;
	public static final int SET_CONTENT = 111;
	public static final int UPDATE_MAP_MARKES = 112;
	/**
	 * Forces the next refreshMyLocation to recenter the camera even inside the 10-second touch
	 * window; refreshMyLocation clears it again.
	 */
	private boolean isSetLocation;

	public static final int STATE_INITIAL = 0;
	public static final int STATE_INITIALED = 1;
	public static final int STATE_DATASOURCECONFIGED = 2;
	public static final int STATE_PREPARED = 3;
	public static final int STATE_RECORDING = 4;
	public static final int STATE_RELEASED = 5;
	public static final int STATE_ERROR = 6;

	/**
	 * 表示当前录音状态
	 */

	private int voice_state = -1;
	/**
	 * Created anew by beginRecord for each press; the ACTION_UP and SETTIME cases read it without
	 * a null check, so they rely on beginRecord having run first.
	 */
	private UpVoiceModel mUpVoiceModel;

	/**
	 * recordTime is a byte counted up once per second; the 15-second cap in SETTIME keeps it far
	 * below the byte limit.
	 */
	class UpVoiceModel {
		public byte recordTime;
		public File voiceFile;
	}

  /**
   * Aborts a recording in progress when a call arrives or is answered: it hides the voice panel,
   * stops the recorder and deletes the partial file, so nothing is uploaded. It then pauses
   * playback whether or not a recording was running.
   */
  private void phoneTime(){
    if(beginMove){
      beginMove = false;
      voiceReqCode = -1;
      voiceRl.setVisibility(View.INVISIBLE);
      roadRl.setVisibility(View.VISIBLE);
      mMyAudioManage.recordCompelete();
      voice_state = STATE_INITIAL;
      deleRecordFile();
    }
    if(mMyAudioManage != null){
      mMyAudioManage.pausePlayer();
    }
  }

	/**
	 * CALL_STATE_IDLE resumes the player that phoneTime paused; both ringing and off-hook abort
	 * recording through phoneTime.
	 */
	class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲
        Log.e(TAG,"---------空闲---------");
        mMyAudioManage.resumePlayer();
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电
        Log.e(TAG,"---------来电---------");
        phoneTime();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机
        Log.e(TAG,"---------摘机---------");
        phoneTime();
				break;
			}

		}
	}

	/**
	 * Deletes the current clip file if it exists; it does nothing when no recording was started,
	 * and the result of delete is ignored.
	 */
	private void deleRecordFile() {
		if (mUpVoiceModel != null) {
			if (mUpVoiceModel.voiceFile != null) {
				if (mUpVoiceModel.voiceFile.exists()) {
					mUpVoiceModel.voiceFile.delete();
				}
			}
		}

	}

	/**
	 * Order matters: initBase runs first so the audio setup and listeners exist, initUi must come
	 * before initMap because setUpMap sets gdRoutTb, and mapView.onCreate must run before getMap
	 * is used in initMap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_activity_v);
		initBase();
		initUi();
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		initMap();
		initData();
	}

	private MyPhoneStateListener phoneListener = new MyPhoneStateListener();

	/**
	 * Registers the activity and the call-state listener, opens audio reporting when option 0 is
	 * on, subscribes to IM callbacks, starts the socket, and prepares the screen points and the
	 * two marker icons that makeAMark needs later.
	 */
	private void initBase() {
		// 添加Activity
		BaseApp.mApp.getAppManager().putActivity(this.getClass().getSimpleName(), this);
		/** 添加到电话服务中 */
		tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tpm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		mAudioCacheManager = AudioCacheManager.getInstance(this);
		initReportOption();
		IMEntrance.addListener(this);
		NewSocketManage.Start();
		initDoublePoint();
		maleResIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.rout_map_male);
		femalResIcon = BitmapDescriptorFactory
				.fromResource(R.drawable.rout_map_femal);

	}
	/** 启动音频管理 */
	private void openReport() {
		// Opens the report queue and the player, then the recorder; the recorder's onStart
		// callback is what starts the per-second counter through setRecordTime.
		mAudioCacheManager.open();
		mMyAudioManage.initMediaPlay();
		mMyAudioManage.setMediaPlayerAction(new MyAudioManage.PlayerAction() {
			@Override
			public void onStart(AudioModel audioModel) {
				// Only type-0 items update the caption; the model is stored in a field and the
				// view is changed in SET_CONTENT on the handler's thread.
				if (audioModel != null && audioModel.type == 0) {
					showAudioModel = audioModel;
					handler.sendEmptyMessage(SET_CONTENT);
				}
			}

			@Override
			public void onComplete(AudioModel audioModel) {
			}

			@Override
			public void onError(AudioModel audioModel) {
				if (audioModel != null) {
					// A clip that fails to play has its local file deleted.
					File file = new File(audioModel.getRealPath());
					if (file != null && file.exists()) {
						FileUtil.deleteAFile(file);
					}
				}
			}
		});
		mMyAudioManage.work();
		mMyAudioManage.initMediaRecord(new MyAudioManage.RecordAction() {
			@Override
			public void onStart() {
				Log.i(TAG, "--Record---onStart---");
				setRecordTime();
			}

			@Override
			public void onError(MediaRecorder mr) {
				Log.i(TAG, "--Record---onError---");
			}

			@Override
			public void onComplete() {
				Log.i(TAG, "--Record---onComplete---");
			}
		});
	}

	/**
	 * Reverse of openReport, used when the options screen turns automatic reports off.
	 */
	private void closeReport() {
		mAudioCacheManager.close();
		mMyAudioManage.destory();
	}

	private ImageView speedIv;
	private TextView navInfoTv;
	private ImageView photoIv;
	private Button onroudIv;
	private RelativeLayout voiceMoveLl;
	private RelativeLayout roadRl;
	private RelativeLayout voiceRl;
	private ImageView compereCb;
	private ImageView roadFriCb;
	/**
	 * Rectangles of the two target views in window coordinates, set in onWindowFocusChanged and
	 * tested in the move handler against raw touch coordinates.
	 */
	private Rect compereRect;
	private Rect roadFriRect;
	private Button resetLoctionBtn;
	private TextView closeTv;
	private TextView voiceBtn;
	private TextView voiceInfoTv;
	private TextView optionsTv;
	private ToggleButton gdRoutTb;

	/**
	 * navInfo is still null when this runs from onCreate, because onRestoreInstanceState is only
	 * called after onCreate.
	 */
	private void initUi() {
		speedIv = (ImageView) findViewById(R.id.speed_pointer_iv);
		navInfoTv = (TextView) findViewById(R.id.nav_info_tv);
		if (navInfo != null && navInfo.length() > 0) {
			navInfoTv.setText(navInfo);
		}
		photoIv = (ImageView) findViewById(R.id.photo_iv);
		onroudIv = (Button) findViewById(R.id.onroud_iv);
		voiceMoveLl = (RelativeLayout) findViewById(R.id.voice_move_ll);
		roadRl = (RelativeLayout) findViewById(R.id.road_rl);
		voiceRl = (RelativeLayout) findViewById(R.id.voice_rl);
		compereCb = (ImageView) findViewById(R.id.compere_cb);
		roadFriCb = (ImageView) findViewById(R.id.road_friend_cb);
		resetLoctionBtn = (Button) findViewById(R.id.rout_reset_location_btn);
		closeTv = (TextView) findViewById(R.id.close_tv);
		voiceBtn = (TextView) findViewById(R.id.voice_btn);
		voiceInfoTv = (TextView) findViewById(R.id.voice_info_tv);
		optionsTv = (TextView) findViewById(R.id.options_tv);
		// 勾选实时路况
		gdRoutTb = (ToggleButton) findViewById(R.id.gd_rout_tb);
	}

	/**
	 * Runs only while aMap is null; setUpMap is skipped when AMapUtil.checkReady fails, but the
	 * marker map is created either way.
	 */
	private void initMap() {
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.mapview);
			aMap = mapView.getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
			if (markers == null) {
				markers = new HashMap<SameRoutFriend, Marker>();
			}
		}

	}
	
	private LatLng mLoction;
	private Location lastLocationPoint;
	private HashMap<SameRoutFriend, Marker> markers;
	/**
	 * Must run after initUi, because initListener attaches to the views found there.
	 */
	private void initData() {
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		initListener();
		requestLocation();
		loadSound();
	}

	/**
	 * The fix last passed to updateReportData; distance totals and the fallback speed are measured
	 * from it.
	 */
	private Location lastUpLocation;
	private SoundPool sndPool;
	/**
	 * Sound IDs keyed 0 for the sent tone, 1 for the press tone and 2 for the begin tone, filled
	 * on a pool thread by loadSound.
	 */
	private HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	/**
	 * startLocTime holds the first fix time in seconds; originCountLocation is the anchor that
	 * locationNumber counts 50-metre moves from.
	 */
	private int startLocTime;
	private int lastLocTime;
	private Location originCountLocation;
	private int locationNumber = 0;
	/** 音频选项 */
	private String[] optionStrs = new String[4];

	/**
	 * Reads a four-character flag string where index 0 opens audio reports, index 1 gates road
	 * info, index 2 announces arriving users and index 3 plays incoming voice clips; "1" means on.
	 * Any stored value whose length is not 4 falls back to "1111", so "1011" plays everything
	 * except road info.
	 */
	private void initReportOption() {
		String options = BaseApp.mApp.kv.getString("reportOption", "1111");
		if (options.length() != 4) {
			options = "1111";
		}
		for (int i = 0; i < options.length(); i++) {
			optionStrs[i] = String.valueOf(options.charAt(i));
		}
		Log.d(TAG, "----options---:" + options);
		if ("1".equals(optionStrs[0])) {// 音频管理
			openReport();
		}
	}

	/**
	 * The count shown is the number of live markers, not the size of uermList.
	 */
	private void updateFriendCount() {
		onroudIv.setText(String.valueOf(markers.size()) + "人");
	}

	private void initListener() {
		closeTv.setOnClickListener(this);
		optionsTv.setOnClickListener(this);
		photoIv.setOnClickListener(this);
		onroudIv.setOnClickListener(this);
		resetLoctionBtn.setOnClickListener(this);
		// Returns false, so the press is not consumed here; it only flags beginMove, swaps the
		// panels and starts recording through the handler, leaving later events to voiceMoveLl's
		// listener.
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "------ACTION_DOWN");
					handler.sendEmptyMessage(ACTION_DOWN);
					beginMove = true;
					roadRl.setVisibility(View.INVISIBLE);
					voiceRl.setVisibility(View.VISIBLE);
					// soundPoolMap is filled on a background thread, so get can return null before
					// loading ends; unboxing that throws, and the empty catch just skips the tone.
					try {
						sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
					} catch (Exception e) {
					}
					break;
				}
				return false;
			}
		});
		voiceMoveLl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Events are consumed only for the DOWN that arrives while beginMove is set, which
				// lets this view receive the following MOVE and UP events.
				boolean isTrue = false;
				if (beginMove) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.d(TAG, "---ACTION_DOWN---");
						voiceReqCode = 0;
						isTrue = beginMove;
						break;
					case MotionEvent.ACTION_MOVE:
						// Raw coordinates are compared with rectangles built from
						// getLocationInWindow in getViewRect.
						int x = (int) event.getRawX();
						int y = (int) event.getRawY();
						// Inside the first rectangle sets code 1, inside the second sets -1, and
						// anywhere else sets 0; SETTIME is posted only when a pressed state
						// actually changes, so the label refreshes without flooding the handler.
						if (compereRect.contains(x, y)) {
							if (compereCb.isPressed() == false) {
								voiceReqCode = 1;
								roadFriCb.setPressed(false);
								compereCb.setPressed(true);
								handler.sendEmptyMessage(SETTIME);
							}
						} else if (roadFriRect.contains(x, y)) {
							if (roadFriCb.isPressed() == false) {
								voiceReqCode = -1;
								compereCb.setPressed(false);
								roadFriCb.setPressed(true);
								handler.sendEmptyMessage(SETTIME);
							}
						} else {
							voiceReqCode = 0;
							if (compereCb.isPressed()) {
								compereCb.setPressed(false);
								handler.sendEmptyMessage(SETTIME);
							}
							if (roadFriCb.isPressed()) {
								roadFriCb.setPressed(false);
								handler.sendEmptyMessage(SETTIME);
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						Log.d(TAG, "----ACTION_UP----");
						beginMove = false;
						handler.sendEmptyMessage(ACTION_UP);
						break;
					// A cancelled gesture forces code -1, so the ACTION_UP case discards the clip
					// instead of uploading it.
					case MotionEvent.ACTION_CANCEL:
						Log.d(TAG, "----ACTION_CANCEL----");
						beginMove = false;
						Log.d(TAG, "bb---voiceReqCode = -1---");
						voiceReqCode = -1;
						handler.sendEmptyMessage(ACTION_UP);
						break;
					}
				}
				return isTrue;
			}

		});
		// 勾选实时路况
		gdRoutTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The traffic layer choice is saved under trafficEnabled and read back in
				// setUpMap.
				aMap.setTrafficEnabled(isChecked);
				BaseApp.mApp.kv.put("trafficEnabled", isChecked);
				BaseApp.mApp.kv.commit();
			}
		});
	}

	/**
	 * Schedules a one-shot check 5 seconds later that queues the no-location notice when no fix
	 * has reached updateReportData yet.
	 */
	private void putLocationInfo() {
		Timer locationTimer = new Timer();
		locationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (lastUpLocation == null) {
					if (mAudioCacheManager != null) {
						handler.sendEmptyMessage(NOT_LOCATION);
					}
				}
			}
		}, 5000);
	}
	/** 加载音频 */
	private void loadSound() {
		// Three streams on the system stream; the three asset files load on a pool thread, and an
		// IOException stops loading at the failing file.
		sndPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5);
		MyThreadPool.createThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					soundPoolMap.put(
							0,
							sndPool.load(
									getAssets().openFd(
											"sound/voice_send.mp3"), 1));
					soundPoolMap.put(
							1,
							sndPool.load(
									getAssets().openFd(
											"sound/talkroom_press.mp3"), 1));
					soundPoolMap.put(
							2,
							sndPool.load(
									getAssets().openFd(
											"sound/talkroom_begin.mp3"), 1));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void requestLocationWithDialog() {
		postDataPgb.setLoadText("正在定位");
		postDataPgb.show();
	}

	/**
	 * The reset button sets isSetLocation, shows the progress dialog and restarts location
	 * requests; the dialog is dismissed by the ONE_LOCATION case.
	 */
	@Override
	public void onClick(View v) {
		if (closeTv == v) {
			stopReport();
		} else if (optionsTv == v) {
			Intent intent = new Intent(this, RoutReportOptions.class);
			startActivityForResult(intent, SET_OPTIONS);
		} else if (v == resetLoctionBtn) {
			isSetLocation = true;
			requestLocationWithDialog();
			requestLocation();
		} else if (photoIv == v) {
			startActionCamera();
		} else if (onroudIv == v) {
			Intent intent = new Intent();
			intent.setClass(this, RoutFriendList.class);
			intent.putExtra("title", "同路车友");
			
			// A snapshot of the users currently on the map, passed as a Serializable extra.
			friendList = new ArrayList<SameRoutFriend>();
			friendList.addAll(markers.keySet());
			intent.putExtra("friendList", friendList);

			startActivity(intent);
		}
	}

	/**
	 * The file name is kept in imgFileName and saved in instance state, so onActivityResult can
	 * still open it after the activity is recreated during the camera trip.
	 */
	private void startActionCamera() {
		imgFileName = CameraUtil.getFileName();// 用于保存拍的大照片的文件名
		Log.e(TAG, "照片文件bb" + imgFileName);
		CameraUtil.startCamera(this, imgFileName);
	}

	public static final int REC_USER_ENTER_SIGN = 17;
	public static final int REC_ROAD_INFO_SIGN = 19;
	public static final int REC_ROAD_VOICE_INFO_SIGN = 16;
	public static final int CHANGE_SPEED = 101;
	public static final int GPS_STARCOUNT = 102;
	public static final int ONE_LOCATION = 113;
	public static final int LOOP_LOCATION = 114;
	public static final int FIRST_FAILED = 115;
	public static final int ACTION_MOVE = 116;
	public static final int NOT_LOCATION = 117;

	private boolean isPlay = false;
	/**
	 * Created on the thread that builds the activity, so every case below runs there; background
	 * timers, socket callbacks and the uploader all reach the views only through this handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// AUDIO content becomes report type 1 and TEXT type 0; any other type leaves the
			// ReportModel default.
			case REC_ROAD_INFO_SIGN:// 收到路况信息
				if (msg.obj != null) {
					RoadInfoRcvMsg rirm = (RoadInfoRcvMsg) msg.obj;
					if (!("0".equals(optionStrs[1]))) {// 没有关闭系统通知
						if (mAudioCacheManager != null) {
							ReportModel reportModel = new ReportModel();
							// Report IDs start from the creation time in milliseconds and increase
							// by one per report, so IDs within one activity instance are distinct.
							reportModel.id = onReportModelId;
							onReportModelId++;
							reportModel.content = rirm.getRoadInfoContent()
									.getMsgStr();
							if (rirm.getRoadInfoContent().getType() == LV.MsgType.AUDIO) {
								reportModel.type = 1;
							} else if (rirm.getRoadInfoContent().getType() == LV.MsgType.TEXT) {
								reportModel.type = 0;
							}
							mAudioCacheManager.addData(reportModel);
						}
					}
				}
				break;
			case REC_USER_ENTER_SIGN:// 收到同路用户进入频道信息
				Log.d(TAG, "--------收到同路用户进入频道信息-------");
				if (msg.obj != null) {
					if (msg.obj instanceof UserEnterRcvMsg) {
						SameRoutFriend uerm = new SameRoutFriend(
								(UserEnterRcvMsg) msg.obj);
						// Time of the last position from this user in seconds; updateMarkes drops
						// markers older than 120 seconds.
						uerm.upLocTime = (int) (System.currentTimeMillis() / 1000);
						makeAMark(uerm);
						if (uermList == null) {
							uermList = new ArrayList<SameRoutFriend>();
						}
						if (!(uermList.contains(uerm))) {
							uerm.meetTime = uerm.upLocTime;
							uermList.add(uerm);
						}
					}
				}
				break;
			case REC_ROAD_VOICE_INFO_SIGN:// 收到语音吐槽
				Log.d(TAG, "收到语音吐槽");
				if (msg.obj != null) {
					if ("1".equals(optionStrs[3])) {// 选择了实时对讲
						VoiceRoadRcvMsg vrrm = (VoiceRoadRcvMsg) msg.obj;
						if (mAudioCacheManager != null) {
							ReportModel reportModel = new ReportModel();
							reportModel.id = onReportModelId;
							onReportModelId++;
							reportModel.type = 1;
							reportModel.name = vrrm.getUserName().getMsgStr();
							reportModel.content = vrrm.getVoiceId().getMsgStr();
							mAudioCacheManager.addData(reportModel);
						}
					}
				}
				break;
			// The recorder starts here, on the handler's thread, after the touch listener has
			// already set beginMove.
			case ACTION_DOWN:
				voiceBtn.setPressed(true);
				beginRecord();
				break;
			case ACTION_UP:
				try {
					sndPool.play(soundPoolMap.get(1), 1, 1, 0, 0, 1);
				} catch (Exception e) {
				}
				Log.d(TAG, "---voiceReqCode---:" + voiceReqCode);
				Log.d(TAG, "---recordTime---:" + mUpVoiceModel.recordTime);
				// 防止重复点击
				voiceBtn.setEnabled(false);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						voiceBtn.setEnabled(true);
					}
				}, 300);
				voiceRl.setVisibility(RelativeLayout.INVISIBLE);
				roadRl.setVisibility(RelativeLayout.VISIBLE);
				compereCb.setPressed(false);
				roadFriCb.setPressed(false);
				// Stops the per-second counter; the running task would also cancel itself, since
				// beginMove is already false.
				if (timer != null && tt != null) {
					tt.cancel();
				}
				voiceBtn.setPressed(false);
				// Uploads only when at least one second was counted and the code is not -1. For
				// example, a release after 0 ticks with code 0 shows the too-short toast and
				// deletes the file, while code -1 discards it silently.
				if (mUpVoiceModel.recordTime >= 1 && voiceReqCode != -1) {
					//录音结束，准备上传
					Log.d(TAG, "-----结束录音，准备上传-----");
					mMyAudioManage.recordCompelete();
					postDataPgb.setLoadText("正在发送");
					postDataPgb.show();
					// The uploader reports back to this handler with UPLOAD_IMAGE_SUCCESS_CODE or
					// UPLOAD_IMAGE_FAILED_CODE.
					ImageHelper.uploadAudio(RoutNavigation.this, mUpVoiceModel.voiceFile,
							handler);
				} else {
					if (mUpVoiceModel.recordTime < 1 && voiceReqCode != -1) {
						Toast.makeText(RoutNavigation.this, "录音时间太短", Toast.LENGTH_SHORT).show();
					}
					voiceRl.setVisibility(RelativeLayout.INVISIBLE);
					roadRl.setVisibility(RelativeLayout.VISIBLE);
					mMyAudioManage.recordCompelete();
					voice_state = STATE_INITIAL;
					deleRecordFile();
				}
				break;
			// Code -1 labels the release as cancel, 1 as sending to the host and 0 as sending to
			// road friends, followed by the seconds counted. At 15 seconds it clears beginMove and
			// posts ACTION_UP, which ends the recording exactly as a release would.
			case SETTIME:
				StringBuilder voiceSb = new StringBuilder();
				switch (voiceReqCode) {
				case -1:
					voiceSb.append("松开取消\n----");
					break;
				case 1:
					voiceSb.append("发给主持人\n----");
					break;
				case 0:
					voiceSb.append("发给同路车友\n----");
					break;
				}
				voiceSb.append(mUpVoiceModel.recordTime);
				voiceSb.append("秒----");
				voiceInfoTv.setText(voiceSb.toString());
				if (mUpVoiceModel.recordTime >= maxRecordTime) {
					beginMove = false;
					handler.sendEmptyMessage(ACTION_UP);
				}
				break;
			case SET_CONTENT:
				Log.d(TAG, "-----SET_CONTENT-----isPlay:" + isPlay);
				if (showAudioModel != null
						&& !StringUtil.empty(showAudioModel.name)) {
					navInfo = showAudioModel.name;
					navInfoTv.setText(navInfo);
				}
				break;
			case UPDATE_MAP_MARKES:
				updateMarkes();
				break;
			case CHANGE_SPEED:
				Log.e(TAG, "-----CHANGE_SPEED-----speed--:" + speed);
				if(speed > 160){
					speed = 160;
				}
				// Integer arithmetic: 100 km/h gives 150 degrees, 55 gives 165 / 2 = 82, and the
				// 160 cap limits the needle to 240 degrees.
				finishAngle = speed * 3 / 2;
				changeAngle();
				break;
			// Posted for every non-null fix, including stale ones, so the dialog closes and the
			// marker refreshes even when the fix is otherwise ignored.
			case ONE_LOCATION:
				Log.d(TAG, "定位成功 刷新------------位置");
				if (postDataPgb != null) {
					if (postDataPgb.isShowing()) {
						postDataPgb.dismiss();
					}
				}
				refreshMyLocation();
				break;
			// Uses mAudioCacheManager without a null check; putLocationInfo posts this only after
			// seeing it non-null.
			case NOT_LOCATION:
				ReportModel rm = new ReportModel();
				rm.id = onReportModelId;
				onReportModelId++;
				rm.content = getString(R.string.rout_nav_str);
				mAudioCacheManager.addData(rm);
				break;

			// msg.obj carries the uploaded clip's key string; the socket message is sent only when
			// the device number is non-empty, because setVoicMsg parses it as an int.
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:// 语音上传成功
				if (postDataPgb != null) {
					if (postDataPgb.isShowing()) {
						postDataPgb.dismiss();
					}
				}
				try {
					sndPool.play(soundPoolMap.get(0), 1, 1, 0, 0, 1);
				} catch (Exception e) {
				}
				// The local clip is deleted once uploaded, and also on failure below.
				deleRecordFile();
				if (msg.obj != null) {
					String voiceKey = (String) msg.obj;
					if (mobileUser != null
							&& !StringUtil.empty(mobileUser.shortDevNum)) {
						setVoicMsg(voiceKey);

					}
				}
				break;
			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:// 语音上传失败
				if (postDataPgb != null) {
					if (postDataPgb.isShowing()) {
						postDataPgb.dismiss();
					}
				}
				deleRecordFile();
				ToastFactory.toast(RoutNavigation.this, "发送失败", "info");
				break;
			// Sends the user to the system location settings screen.
			case 205:
				ToastFactory.toast(getApplicationContext(), "请开启GPS导航", "info");
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				startActivityForResult(intent, 0);
				break;
			}
		}

	};
	/**
	 * Initialised with the instance, before onCreate, so openReport inside initBase can already
	 * use it.
	 */
	private MyAudioManage mMyAudioManage = MyAudioManage.getInstance();

	/**
	 * Runs after onCreate and before onResume; keys that onSaveInstanceState skipped because they
	 * held default values come back as 0, null or false, which match the field defaults.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.e(TAG, "-------onRestoreInstanceSta-------");

		String imgPath = savedInstanceState.getString("large_img_path");
		if (!StringUtil.empty(imgPath)) {
			this.imgFileName = imgPath;
		}
		this.navInfo = savedInstanceState.getString("navInfo");
		this.lastUploadTime = savedInstanceState.getInt("lastUploadTime");
		totalDistance = savedInstanceState.getFloat("totalDistance");
		totalDriveTime = savedInstanceState.getFloat("totalDriveTime");
		locationDistance = savedInstanceState.getFloat("locationDistance");
		this.isGpsPlay = savedInstanceState.getBoolean("isGpsPlay");
		lastUpLocation = savedInstanceState.getParcelable("lastUpLocation");
		friendList = (ArrayList<SameRoutFriend>) savedInstanceState
				.getSerializable("friendList");
		this.lastLocationPoint = savedInstanceState
				.getParcelable("lastLocationPoint");
		this.startLocTime = savedInstanceState.getInt("startLocTime");
		this.locationNumber = savedInstanceState.getInt("locationNumber");
	}

	/**
	 * Rebuilds markers from the restored friendList, going through makeAMark and so restarting the
	 * 20-second expiry check.
	 */
	private void onRestoreSet() {
		Log.e(TAG, "----onRestoreSet----");
		if(markers == null){
			markers = new HashMap<SameRoutFriend, Marker>();
		}
		for (SameRoutFriend srf : friendList) {
			makeAMark(srf);
		}
	}

	private ArrayList<SameRoutFriend> friendList;

	/**
	 * -1 is Activity.RESULT_OK, so any other result, such as backing out of the camera, is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (-1 == resultCode) {
			switch (requestCode) {
			case CameraUtil.REQUEST_CAMERA:
				Log.d(TAG, "--相机过来--");
				if (!StringUtil.empty(imgFileName)) {
					Intent intent = new Intent(this, PubQuestion.class);
					intent.putExtra("snapshot_img_path", imgFileName);
					this.startActivity(intent);
				}
				break;
			case SET_OPTIONS:
				String options = BaseApp.mApp.kv.getString("reportOption",
						"1111");
				for (int i = 0; i < options.length(); i++) {
					optionStrs[i] = String.valueOf(options.charAt(i));
				}
				if (data != null) {
					// isAutoReport 1 opens audio reports, 0 closes them, and a missing extra (-1)
					// leaves them as they were.
					int changeCode = data.getIntExtra("isAutoReport", -1);
					if (changeCode != -1) {
						if (changeCode == 1) {
							openReport();
						} else if (changeCode == 0) {
							closeReport();
						}
					}
				}
				break;
			case RoutNavigation.OVER_REPORT:
				exitActivity();
				break;
			}
		}
	}

	/**
	 * mUpVoiceModel is created before the storage check, so the later ACTION_UP and SETTIME cases
	 * still find it when storage is not mounted and no recording starts.
	 */
	private void beginRecord() {
		voiceInfoTv.setText("发给同路车友\n----0秒----");
		String strTempFile = "record_" + System.currentTimeMillis();
		mUpVoiceModel = new UpVoiceModel();
		mUpVoiceModel.voiceFile = new File(new File(
				com.telbefen.app.im.view.FileUtil.IM_VOICE_DIR), strTempFile);

		if (!Environment.getExternalStorageState().equals("mounted")) {
			ToastFactory.toast(this, "sd卡不存在或无法加载", "info");
		} else {
			try {
				MyAudioManage.getInstance().startRecord(
						mUpVoiceModel.voiceFile.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rotates about the needle's centre over 500 ms; setFillAfter keeps the final angle, which is
	 * then stored as the next start angle.
	 */
	private void changeAngle() {
		Animation rotateAnimation = new RotateAnimation(startAngle,
				finishAngle, speedIv.getWidth() / 2, speedIv.getHeight() / 2);
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		speedIv.startAnimation(rotateAnimation);
		startAngle = finishAngle;
	}

	/**
	 * Distance and driving-time totals from updateReportData; stopReport divides them for the
	 * average speed, treating them as metres and seconds.
	 */
	private float totalDistance;
	private float totalDriveTime;
	/**
	 * Screen points near the bottom-left (55 dp above the bottom) and top-right (125 dp below the
	 * top) corners, converted to map coordinates by initDoubleLocation.
	 */
	private Point lbPoint;
	private Point rtPoint;
	private BitmapDescriptor maleResIcon;
	private BitmapDescriptor femalResIcon;
	private LatLng lbLocation;
	private LatLng rtLocation;
	public Projection projection;

	

	private void initDoublePoint() {
		int x = ScreenUtil.getScreenWidth(this);
		int y = ScreenUtil.getScreenHeight(this);
		lbPoint = new Point(0, y - ScreenUtil.dip2px(this, 55));
		rtPoint = new Point(x, ScreenUtil.dip2px(this, 125) + 0);
	}

	/**
	 * Needs projection, which setUpMap sets, and lbPoint and rtPoint, which initDoublePoint sets.
	 */
	private void initDoubleLocation() {
		lbLocation = projection.fromScreenLocation(lbPoint);
		rtLocation = projection.fromScreenLocation(rtPoint);
	}

	/**
	 * Without a fix it only animates the camera to the coordinates stored by LocationUtil. With a
	 * fix it creates the marker and a 50-metre circle once, and later moves them and sets the
	 * circle radius to the fix accuracy. The camera follows the user unless the map was touched
	 * within the last 10 seconds, a rule the reset button overrides.
	 */
	private void refreshMyLocation() {
		if (lastLocationPoint != null) {
			mLoction = new LatLng(lastLocationPoint.getLatitude(), lastLocationPoint.getLongitude());
		} else {
			mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		}
		if (lastLocationPoint != null) {
			if (locationMarker == null) {
				MarkerOptions options = new MarkerOptions();
				options.position(mLoction);
				options.anchor(0.5f, 0.5f);
				options.setFlat(true);
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_my));
				locationMarker = aMap.addMarker(options);
				CircleOptions cOptions = new CircleOptions();
				cOptions.center(mLoction);
				cOptions.fillColor(0x550090ff);
				cOptions.radius(50);
				cOptions.strokeColor(0xff0090ff);
				cOptions.strokeWidth(2);
				locationCircle = aMap.addCircle(cOptions);
			} else {
				locationMarker.setPosition(mLoction);
				locationCircle.setCenter(mLoction);
				if (lastLocationPoint.hasAccuracy()) {
					locationCircle.setRadius(lastLocationPoint.getAccuracy());
				}
			}
			if (isSetLocation || !isTouchTime) {
				mPostionCamera = new CameraPosition.Builder()
						.target(mLoction)
						.zoom(AMapUtil.getMapZoom(this, R.string.nav_map_zoom))
						.bearing(0).tilt(0).build();
				aMap.animateCamera(
						CameraUpdateFactory.newCameraPosition(mPostionCamera),
						new AMap.CancelableCallback() {

							@Override
							public void onFinish() {

							}

							@Override
							public void onCancel() {

							}
						});
			}
		} else {
			mPostionCamera = new CameraPosition.Builder()
			.target(mLoction)
			.zoom(AMapUtil.getMapZoom(this, R.string.nav_map_zoom))
			.bearing(0).tilt(0).build();
			aMap.animateCamera(
				CameraUpdateFactory.newCameraPosition(mPostionCamera), null);
		}
		isSetLocation = false;
	}

	/**
	 * Registers this activity as the map's location source and as its touch, camera and marker
	 * listener; a tap on empty map closes any open info window, and projection is captured for
	 * initDoubleLocation.
	 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(true);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMapTouchListener(this);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setOnCameraChangeListener(this);
		aMap.setMyLocationType(2);
		boolean trafficEnabled = BaseApp.mApp.kv.getBoolean("trafficEnabled", false);
		gdRoutTb.setChecked(trafficEnabled);
		aMap.setTrafficEnabled(trafficEnabled);// 设置地图实时路况
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				if(markers != null && markers.size() > 0){
					for(Marker marker : markers.values()){
						if(marker.isInfoWindowShown()){
							marker.hideInfoWindow();
						}
					}
				}
			}
		
		});
		projection = aMap.getProjection();
	}
	

	/**
	 * Teardown that can be reached more than once, from the statistics result, from a disabled
	 * provider and from onDestroy; removing location updates and the GPS listener stops further
	 * callbacks into this activity.
	 */
	private void exitActivity() {
		if (tpm != null) {
			tpm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		if (timer != null) {
			timer.cancel();
		}
		if (touchTimer != null) {
			touchTimer.cancel();
		}
		if (uermList != null) {
			uermList.clear();
		}
		if (mAudioCacheManager != null) {
			mAudioCacheManager.close();
			mAudioCacheManager = null;
		}
		if (mMyAudioManage != null) {
			mMyAudioManage.destory();
		}
		if(aMap != null){
			aMap.clear();
		}
		if (mLocationManager != null) {
			mLocationManager.removeGpsStatusListener(this);
			mLocationManager.removeUpdates(this);
		}
		BaseApp.exitActivity(TAG);
	}
	private int lastUploadTime;
	private float locationDistance;
	private boolean isGpsPlay = false;
	/**
	 * The 3.6 factor turns metres per second into km/h, so 10000 m over 1000 s gives 36; with no
	 * drive time the speed sent is 0. The statistics screen returning OK triggers exitActivity
	 * through OVER_REPORT.
	 */
	private void stopReport(){
		int speeds = 0;
		if (totalDriveTime > 0) {
			speeds = (int) (3.6 * totalDistance / totalDriveTime);
		}
		Intent intent = new Intent(this,
			RoutStatistics.class);// 新建意图
		intent.putExtra("speed", speeds);
		intent.putExtra("locationNumber", locationNumber);
		startActivityForResult(intent, RoutNavigation.OVER_REPORT);
	}
	/**
	 * 主动停止，返回键停止
	 * 
	 */
	private long backTime = 0;

	/**
	 * Back presses within 800 ms of the last accepted one are swallowed; every back press is
	 * consumed, so the activity is never finished directly here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (backTime == 0 || (backTime > 0 && System.currentTimeMillis() - backTime > 800)) {
				backTime = System.currentTimeMillis();
				stopReport();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Restores markers only when friendList came back from saved state and the map has none
		// yet.
		if (friendList != null && friendList.size() > 0 && (markers == null || markers.size() == 0)) {
			onRestoreSet();
		}
		refreshMyLocation();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		// MapView must receive the pause together with the activity.
		super.onPause();
		mapView.onPause();
	}

	/**
	 * Only non-default values are written, matching the defaults that onRestoreInstanceState falls
	 * back to; friendList is rebuilt from the current marker keys, and mapView saves its own state
	 * before super.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.e(TAG, "------onSaveInstanceState-------");
		if (!TextUtils.isEmpty(navInfoTv.getText())) {
			outState.putString("navInfo", navInfo);
		}
		// 最后上传的时间
		if (lastUploadTime != 0) {
			outState.putInt("lastUploadTime", lastUploadTime);
		}
		// 里程
		if (totalDistance != 0) {
			outState.putFloat("totalDistance", totalDistance);
		}
		// 驾驶时间
		if (totalDriveTime != 0) {
			outState.putFloat("totalDriveTime", totalDriveTime);
		}
		// 虚拟距离
		if (locationDistance != 0) {
			outState.putFloat("locationDistance", locationDistance);
		}
		if (isGpsPlay) {
			outState.putBoolean("isGpsPlay", isGpsPlay);
		}
		// 路况拍照图片
		if (!StringUtil.empty(imgFileName)) {
			outState.putString("large_img_path", imgFileName);
		}
		// 最后上一次数据
		if (lastUpLocation != null) {
			outState.putParcelable("lastUpLocation", lastUpLocation);
		}
		// 最后上一次定位数据
		if (lastLocationPoint != null) {
			outState.putParcelable("lastLocationPoint", lastLocationPoint);
		}
		// 地点
		if (locationNumber != 0) {
			outState.putInt("locationNumber", locationNumber);
		}
		// 开始定位时间
		if (startLocTime != 0) {
			outState.putInt("startLocTime", startLocTime);
		}
		if (markers != null && markers.size() > 0) {
			friendList = new ArrayList<SameRoutFriend>();
			for (SameRoutFriend key : markers.keySet()) {
				friendList.add(key);
			}
			outState.putSerializable("friendList", friendList);
		}
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// Also unregisters the IM listener that initBase added, so no further messages are posted
		// to this handler.
		super.onDestroy();
		mapView.onDestroy();
		exitActivity();
		IMEntrance.removeListener(this);
	}

	private static final int locationDeadline = 120;
	/** 定位方式byte */
	private byte locationSat;
	private int gpsStatus = 0;

	private final static String provider = "lbs";

	/** 定位请求 */
	private int locationRequest;

	/*
	 * 使用amap SDK定位方法
	 */
	private void requestLocation() {
		Log.d(TAG, "---requestLocation----");
		// On reuse, earlier registrations are removed first so callbacks are not delivered twice;
		// updates are requested every 1000 ms with no minimum distance.
		if (mLocationManager == null) {
			mLocationManager = LocationManagerProxy.getInstance(this);
		} else {
			mLocationManager.removeUpdates(this);
			mLocationManager.removeGpsStatusListener(this);
		}
		locationRequest = LOOP_LOCATION;
		mLocationManager.setGpsEnable(true);
		mLocationManager.addGpsStatusListener(this);
		mLocationManager.requestLocationData(provider,
				1000, 0, this);

	}

	/*
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map calls this because setUpMap set this activity as its location source; it stores
		// the map's listener and starts requests.
		mListener = listener;
		requestLocation();
	}

	/*
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing mLocationManager makes the next requestLocation fetch a new instance.
		if (mLocationManager != null) {
			mLocationManager.removeGpsStatusListener(this);
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
	}
	/**
	 * 上传定位
	 * 
	 * @param location
	 */
	protected void doUpLocation(Location location) {
		Log.d(TAG, "---doUpLocation----");
		// The upload uses a copy, so later changes to the fix, such as setSpeed, do not affect the
		// sent message.
		Location upLocation = new Location(location);
		if (mobileUser != null
				&& !StringUtil.empty(mobileUser.shortDevNum)) {
			upLoadLocation(upLocation);
		}
	}
	/**
	 * Removes markers whose last report is more than 120 seconds old; for example at time 1000 the
	 * bound is 880, so a user last seen at 870 is removed. Stale keys are gathered first and
	 * removed afterwards, so the key set is not modified while being iterated. The method re-posts
	 * itself every 20 seconds, and the chain stops once no markers are left, until makeAMark
	 * starts it again.
	 */
	protected void updateMarkes(){
		if(markers == null || markers.size() == 0){
			return ;
		}
		int timeBound = (int) (System.currentTimeMillis() / 1000 - 120);

		ArrayList<SameRoutFriend> delList = new ArrayList<SameRoutFriend>();
		for (SameRoutFriend uerm : markers.keySet()) {
			if (uerm.upLocTime < timeBound) {
				delList.add(uerm);
			}
		}
		if (delList.size() > 0) {
			for (SameRoutFriend uerm : delList) {
				markers.get(uerm).remove();
				markers.remove(uerm);
			}
			delList.clear();
		}
		handler.sendEmptyMessageDelayed(UPDATE_MAP_MARKES, 20000);
		updateFriendCount();
	}

	protected void makeAMark(SameRoutFriend uerm) {
		Log.d(TAG, "----makeAMark----");
		// The expiry check starts when the first marker is added, since updateMarkes stops
		// rescheduling once the map is empty.
		if (markers.size() == 0) {
			handler.sendEmptyMessageDelayed(UPDATE_MAP_MARKES, 20000);
		}
		// Coordinates arrive as integer micro-degrees, so a lat of 39904200 becomes 39.9042 before
		// transformGPS converts it.
		LatLng point = new LatLng((double) uerm.lat / 1e6,
				(double) uerm.lon / 1e6);
		point = UpLoadLocationHelp.transformGPS(point);
		// A user already on the map has their old marker replaced without an announcement; a new
		// user is announced unless isSyn is set or option 2 is off.
		if (markers.containsKey(uerm)) {
			markers.get(uerm).remove();
			markers.remove(uerm);
		} else if (!uerm.isSyn) {
			if (mAudioCacheManager != null && "1".equals(optionStrs[2])) {// 同路车友
				// 是否选中同路车友广播
				ReportModel reportModel = new ReportModel();
				reportModel.id = onReportModelId;
				onReportModelId++;
				reportModel.content = "车友 " + uerm.userName + " 驶入当前路段";
				mAudioCacheManager.addData(reportModel);
			}
		}
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		// sex "1" gets the male icon, and any other value the female one.
		if ("1".equals(String.valueOf(uerm.sex))) {
			options.icon(maleResIcon);
		} else {
			options.icon(femalResIcon);
		}
		options.title(uerm.userName);
		Marker curMarker = aMap.addMarker(options);
		markers.put(uerm, curMarker);
		updateFriendCount();
	}

	protected void setVoicMsg(String voiceKey) {
		RoadVoiceSendMsg rvsm = new RoadVoiceSendMsg();
		// Throws NumberFormatException if shortDevNum is not a decimal integer; the receiver sent
		// is voiceReqCode as it stands when the upload succeeds.
		rvsm.setDevNo(Integer.parseInt(mobileUser.shortDevNum));
		rvsm.setVoicelen(mUpVoiceModel.recordTime);
		LV voiceId = new LV(voiceKey);
		rvsm.setVoiceId(voiceId);
		rvsm.setRcver(voiceReqCode);
		sendVoiceRoadMsg(rvsm);
	}

	/**
	 * Starts a fresh per-second task, cancelling any previous one so two counters never run at
	 * once; the task runs on the Timer thread, counts only while beginMove is set and reaches the
	 * views by posting SETTIME.
	 */
	protected void setRecordTime() {
		Log.d(TAG, "----setRecordTime----");
		if (timer == null) {
			timer = new Timer();
		}
		if (timer != null) {
			if (tt != null) {
				tt.cancel();
			}
			tt = new TimerTask() {
				@Override
				public void run() {
					if (beginMove) {
						mUpVoiceModel.recordTime++;
						handler.sendEmptyMessage(SETTIME);
					} else {
						tt.cancel();
					}
				}

			};
			timer.schedule(tt, 1000, 1000);
		}
	}

	/**
	 * 定位上传
	 * 
	 * @param upLocation
	 */
	@SuppressWarnings("deprecation")
	private void upLoadLocation(Location upLocation) {
		Log.d(TAG, "---upLoadLocation----");
		UploadLocationInfo uli = new UploadLocationInfo(upLocation, locationSat);
		LocationMsg mLocationMsgBody = uli.toLocationMsgBody();
		Log.d(TAG, mLocationMsgBody.toString());
		Message msg = new Message();
		// Code 13 tells NewSocketManage the payload is a location message.
		msg.what = 13;
		msg.obj = mLocationMsgBody;
		NewSocketManage.sendMessage(msg);
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.d(TAG, "----onProviderEnabled----");
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Losing the provider shows a toast and tears down reporting through exitActivity.
		Log.d(TAG, "----onProviderDisabled----");
		ToastFactory.toast(this, "GPS关闭自动退出语音导航！", "info");
		exitActivity();
	}

	@Override
	public void onGpsStatusChanged(int event) {
	}

	@Override
	public void onMsgRecv(UIMessage paramChatRoomRichMsg) {

	}

	@Override
	public void onMsgAck(ChatMsgSendSp paramChatRoomRichMsg) {

	}

	@Override
	public void socketChange(int code) {

	}

	/**
	 * Code 14 carries a voice message; a device number of 0 is not sent.
	 */
	public void sendVoiceRoadMsg(RoadVoiceSendMsg rvsm) {
		if (rvsm != null
				&& rvsm.getDevNo() != 0) {
			Message msg = new Message();
			msg.what = 14;
			msg.obj = rvsm;
			NewSocketManage.sendMessage(msg);
		}
	}

	/**
	 * Code 20 asks for the nearby user count; device ID 0, which onLocationChanged uses for an
	 * empty shortDevNum, is not sent.
	 */
	public void sendGetNearUserListReq(NearUserNumReq nunr) {
		if (nunr != null && nunr.getDevId() != 0) {
			Message msg = new Message();
			msg.what = 20;
			msg.obj = nunr;
			NewSocketManage.sendMessage(msg);
		}
	}

	/**
	 * The IM callbacks only forward non-null messages to the handler, so UI and marker work
	 * happens on the handler's thread.
	 */
	@Override
	public void onRecRoadVoiceInfo(VoiceRoadRcvMsg voiceRoadRcvMsg) {
		if (voiceRoadRcvMsg != null) {
			Message msg = new Message();
			msg.what = REC_ROAD_VOICE_INFO_SIGN;
			msg.obj = voiceRoadRcvMsg;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRecUserEnter(UserEnterRcvMsg userEnterRcvMsg) {
		if (userEnterRcvMsg != null) {
			Message msg = new Message();
			msg.what = REC_USER_ENTER_SIGN;
			msg.obj = userEnterRcvMsg;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onRecRoadInfo(RoadInfoRcvMsg roadInfoRcvMsg) {
		if (roadInfoRcvMsg != null) {
			Message msg = new Message();
			msg.what = REC_ROAD_INFO_SIGN;
			msg.obj = roadInfoRcvMsg;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Runs in the callback itself rather than through the handler; a count of 0 queues nothing.
	 */
	@Override
	public void onRecNearUserNum(NearUserNumRcvMsg nearUserNumRcvMsg) {
		if (nearUserNumRcvMsg != null
				&& nearUserNumRcvMsg.getUserCount() != 0) {
			String nearReport = getResources().getString(
					R.string.rout_near_report, nearUserNumRcvMsg.getUserCount());
			ReportModel rm = new ReportModel();
			rm.id = onReportModelId;
			onReportModelId++;
			rm.content = nearReport;
			mAudioCacheManager.addData(rm);
		}
	}
	private long onReportModelId = System.currentTimeMillis();

	@Override
	public void onMsgSyn(UIMessage paramChatRoomRichMsg) {

	}

	/**
	 * Keeps at most one info window open: showing one hides the first other open window found, and
	 * tapping an open marker hides it.
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (!marker.isInfoWindowShown()) {
			for(Marker mker : markers.values()){
				if(mker.isInfoWindowShown()){
					mker.hideInfoWindow();
					break;
				}
			}
			marker.showInfoWindow();
			return false;
		} else {
			marker.hideInfoWindow();
		}
		return false;
	}

	/**
	 * The rectangles are taken once the window has focus, when layout is done and positions are
	 * real; the move listener relies on them being set.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if(compereCb != null){
				compereRect = getViewRect(compereCb);
			}
			if(roadFriCb != null){
				roadFriRect = getViewRect(roadFriCb);
			}
		}
	}
	
	/**
	 * Converts the view's visible area from its own coordinates to window coordinates by
	 * offsetting it by the view's window position.
	 */
	private Rect getViewRect(View v){
		Rect rect = new Rect();
		v.getLocalVisibleRect(rect);
		int[] location = new int[2];
		v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
		rect.offset(location[0], location[1]);
		return rect;
	}

	/**
	 * Handles each AMap fix: it drops fixes no newer than the last one, rejects implausible jumps,
	 * counts 50-metre moves, derives speed, updates totals and uploads the position. Each accepted
	 * fix ends with CHANGE_SPEED to move the needle.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			if (startLocTime == 0) {
				startLocTime = (int) (location.getTime() / 1000);
			}
			handler.sendEmptyMessage(ONE_LOCATION);
			// Because the new fix must be strictly newer, the time difference used in the division
			// below is always positive.
			if (lastLocationPoint == null
					|| lastLocationPoint.getTime() < location.getTime()) {
				lastLocTime = (int) (location.getTime() / 1000);
				if (originCountLocation == null) {
					originCountLocation = location;
				} else {
					double dis = AMapUtil.getDistance(originCountLocation.getLatitude(), originCountLocation.getLongitude(), location.getLatitude(), location.getLongitude());
					double recent2PointDis = AMapUtil.getDistance(lastLocationPoint.getLatitude(), lastLocationPoint.getLongitude(), location.getLatitude(), location.getLongitude());
					// Metres per millisecond times 1000 gives m/s; for example, 500 m in 2000 ms
					// is 250 m/s, over 120, so both anchors reset and the fix is dropped.
					float dSpeed = (float) (1000 * recent2PointDis / (location.getTime() - lastLocationPoint.getTime()));
					if(dSpeed > 120){
						originCountLocation = null;
						lastLocationPoint = null;
						return ;
					} else if(location.getSpeed() <= 0){
						// setSpeed also marks the fix as having a speed, so the hasSpeed fallback
						// below only runs on the first fix or right after a reset.
						location.setSpeed(dSpeed);
					}
					// locationNumber counts each time the user gets more than 50 m from the
					// current anchor, which then moves to this fix.
					if (dis > 50) {
						originCountLocation = location;
						locationNumber++;
					}
				}
				lastLocationPoint = location;
				if (location.hasSpeed()) {
					speed = (int) (3.6 * location.getSpeed());
				} else {
					// 用坐标移动的距离除以最新定位的时间得到速度
					if (lastUpLocation != null) {
						double dis = AMapUtil.getDistance(lastUpLocation.getLatitude(), lastUpLocation.getLongitude(), location.getLatitude(), location.getLongitude());
						int timeDiff = (int) ((location.getTime() - lastUpLocation.getTime()) / 1000);
						Log.e(TAG,
								"---location.getTime():" + location.getTime()
										+ "---lastLocation.getTime():"
										+ lastUpLocation.getTime());
						// timeDiff is in whole seconds; when it is 0 the double division yields
						// infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0,
						// and the CHANGE_SPEED case caps the first at 160.
						speed = (int) (3.6 * dis / timeDiff);
					}
				}
				updateReportData(location);
				int timerInt = (int) (System.currentTimeMillis() / 1000);
				// The first accepted fix after start or restore announces success, requests the
				// nearby user count and uploads at once.
				if (!isGpsPlay) {
					isGpsPlay = true;
					if (mAudioCacheManager != null) {
						ReportModel gpsRM = new ReportModel();
						gpsRM.id = onReportModelId;
						onReportModelId++;
						gpsRM.content = "定位成功";
						mAudioCacheManager.addData(gpsRM);
					}
					lastUploadTime = timerInt;
					NearUserNumReq nunr = new NearUserNumReq();
					// A non-empty shortDevNum must hold a decimal integer here, or parseInt
					// throws; an empty value gives 0, which sendGetNearUserListReq does not send.
					nunr.setDevId(StringUtil.empty(mobileUser.shortDevNum) ? 0 : Integer.parseInt(mobileUser.shortDevNum));
					nunr.setLat((int) (location.getLatitude() * 1e6));
					nunr.setLon((int) (location.getLongitude() * 1e6));
					sendGetNearUserListReq(nunr);
					doUpLocation(location);
				} else if ((locationDistance > 50)
						|| (timerInt - lastUploadTime > 60)) {
					// After that, an upload happens once more than 50 m has accumulated or more
					// than 60 seconds have passed, and the accumulated distance restarts from 0.
					lastUploadTime = timerInt;
					doUpLocation(location);
					locationDistance = 0;
				}
				handler.sendEmptyMessage(CHANGE_SPEED);
			}
		}
	}

	/** 上传速度 */
	private int upSpeed;

	/**
	 * Below 3 m/s a fix counts as stopped. When both the previous and the new fix are stopped, a
	 * step is added only if it is at least 50 m and at most 10 m/s, so 60 m in 10 s counts but 40
	 * m does not. Otherwise steps up to 600 s apart count when their derived speed stays under 400
	 * km/h, so 300 m in 30 s adds 36 km/h worth. Every early return keeps lastUpLocation
	 * unchanged, so small moves keep being measured from the same base point.
	 */
	private void updateReportData(Location newLocation) {
		boolean isPreveStop = false;
		if (lastUpLocation != null) {
			if (lastUpLocation.hasSpeed()) {
				if (lastUpLocation.getSpeed() < 3) {
					isPreveStop = true;
				}
			}
		}
		boolean isStop = false;
		if (newLocation.hasSpeed()) {
			if (newLocation.getSpeed() < 3) {
				isStop = true;
			}
		}
		if (isPreveStop && isStop) {
			double dis = AMapUtil.getDistance(lastUpLocation.getLatitude(), lastUpLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude());
			int timeDiff = (int) ((newLocation.getTime() - lastUpLocation
					.getTime()) / 1000);
			if (timeDiff < 1) {
				return;
			}

			if (timeDiff > 300) {
				upSpeed = (int) (newLocation.getSpeed() * 3.6);
			} else if (timeDiff < 1) {
				upSpeed = (int) (newLocation.getSpeed() * 3.6);
			} else {
				upSpeed = (int) (3.6 * dis / timeDiff);
			}

			if (!(dis >= 50) || dis / timeDiff > 10) {
				return;
			}
			totalDistance += dis;
			totalDriveTime += timeDiff;
			locationDistance += dis;
		} else {
			if (lastUpLocation == null) {
				upSpeed = (int) (newLocation.getSpeed() * 3.6);
			} else {
				int timeDiff = (int) ((newLocation.getTime() - lastUpLocation
						.getTime()) / 1000);
				if (timeDiff < 1) {
					return;
				}
				double dis = AMapUtil.getDistance(lastUpLocation.getLatitude(), lastUpLocation.getLongitude(), newLocation.getLatitude(), newLocation.getLongitude());
				if (timeDiff > 600) {
					if (newLocation.hasSpeed()) {
						upSpeed = (int) (newLocation.getSpeed() * 3.6);
					} else {
						upSpeed = (int) (dis * 3.6 / timeDiff);
					}
				} else {
					int a_speed = (int) (dis * 3.6 / timeDiff);
					if (newLocation.hasSpeed()) {
						upSpeed = (int) (newLocation.getSpeed() * 3.6);
					} else {
						upSpeed = a_speed;
					}
					if (a_speed < 400) {
						totalDistance += dis;
						totalDriveTime += timeDiff;
						locationDistance += dis;
					}
				}
			}
		}

		// upSpeed is capped at 160 km/h, the same limit as the needle.
		if (upSpeed > 160) {
			upSpeed = 160;
		}
		lastUpLocation = newLocation;
	}

	/**
	 * The compass appears as soon as the map is rotated and is hidden again only when a camera
	 * move ends facing north.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		if (cameraPosition.bearing > 0) {
			aMap.getUiSettings().setCompassEnabled(true);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (cameraPosition.bearing == 0) {
			aMap.getUiSettings().setCompassEnabled(false);
		}
	}
	
	/**
	 * isTouchTime stays true from a touch down until 10 seconds after the matching touch up;
	 * refreshMyLocation does not recenter the camera while it is set.
	 */
	private Timer touchTimer;
	private boolean isTouchTime;
	@Override
	public void onTouch(MotionEvent event) {
		// A new touch cancels the pending reset, so the 10 seconds always count from the latest
		// touch up.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if (touchTimer != null) {
				touchTimer.cancel();
			}
			isTouchTime = true;
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			touchTimer = new Timer();
			touchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isTouchTime = false;
				}
			}, 10000);
		}
	}

	/**
	 * Set by the player's onStart callback and read in the SET_CONTENT case to update the caption.
	 */
	private AudioModel showAudioModel;

}
