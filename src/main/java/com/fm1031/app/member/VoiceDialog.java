/*
 * Push-to-talk voice report screen. Pressing the record button plays a short tone, and recording
 * starts only if the button is still held when the tone ends. Dragging vertically more than a
 * sixth of the screen height marks the take as cancelled. Releasing stops the recorder and either
 * discards the file (held under a second, or cancelled) or sends it through showVoice and
 * uploadVoice. The upload's result comes back through the `handler` field; a returned key triggers
 * doPost, which posts location, user and audio metadata via ModifyUserInfoHelper.routVoice to the
 * same handler. Two runnables on mHandler share voiceLen, isRecording and IS_OVERTIME: one redraws
 * the volume image every 300 ms and one counts seconds up to 60.
 */
package com.fm1031.app.member;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.AudioRecordUtils;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * 语音上报
 */
public class VoiceDialog extends APubActivity {
	public static final String TAG="VoiceDialog";
	
	// 波纹刷新间隔300ms
	private static final int POLL_INTERVAL = 300;
	/**
	 * Codes for the touch listener's `state` byte and for showRecarderStatus; TWEET_TYPE_VOICE is
	 * the only type showVoice acts on.
	 */
	private static final byte RECORDER_STATE_RECARDING = 0;
	private static final byte RECORDER_STATE_SHORT = 1;
	private static final byte TWEET_PUBING = 2;
	private static final byte RECORDER_STATE_CANALE = 3;
	private static final byte TWEET_TYPE_VOICE = 5;
	/**
	 * When mTimerTask reaches this tick count it sets IS_OVERTIME and stops rescheduling itself.
	 */
	private static final int RECORDER_TIME_MAXTIME = 60; // 录音最大时间
	private static final int RECORDER_TIME_MINTIME = 1; // 录音最小时间（秒）
	private DisplayMetrics dm;
	
	/*********************** record ***********************/
	/* 按住说话 */
	@ViewInject(id = R.id.tweet_pub_footbar_recarder)
	RadioButton mRecorder;
	/* 状态提示layout */
	@ViewInject(id = R.id.tweet_pub_record_status)
	LinearLayout mRecardStatus;
	/* 状态layout */
	@ViewInject(id = R.id.tweet_pub_record_status_show)
	LinearLayout mRecardStatusShow;
	/* 时间 */
	@ViewInject(id = R.id.tweet_pub_record_status_time_mes)
	TextView mvTimeMess;
	/* 音量图片 */
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim)
	ImageView mvVolume;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim_area)
	RelativeLayout mvAnimArea;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_cancel_area)
	RelativeLayout mvCancelArea;
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_tooshort)
	LinearLayout mvTooShort;
	// / 录音显示的Frame
	@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_rcding)
	FrameLayout mvFrame;
	AnimationDrawable anima;

	/**
	 * Once true, the touch listener ignores the event's action, and the next touch event of any
	 * kind finishes the take; showVoice clears it again.
	 */
	private boolean IS_OVERTIME = false;
	/**
	 * True from ACTION_DOWN to ACTION_UP. The tone's completion callback and the timer both check
	 * it, so releasing during the tone means recording never starts.
	 */
	private boolean isRecording = false;
	private String fileName;
	private String savePath;
	private File amrFile;
	private AudioRecordUtils recordUtils;
	private MediaPlayer player;
	private Handler mHandler;
	
	/**
	 * Replaced with a fresh MobileUser.getInstance() in doVoiceAction when the user is logged in.
	 */
	MobileUser mobileUser = MobileUser.getInstance();
	
	/**
	 * 按音量刷新波纹
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			// Reschedules itself until stopRecorder removes it from mHandler.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	private int voiceLen;
	private Runnable mTimerTask = new Runnable() {
		// This counter follows voiceLen, which is cleared whenever a recording starts.
		int i = 0;
		@Override
		public void run() {
			if(isRecording){
				// Each tick adds one second. Starting from voiceLen 0, the first tick gives 1. At
				// 50 the phone vibrates once and shows "10 seconds left", counting down each
				// second. At 60 IS_OVERTIME is set and no further tick is posted.
				i = voiceLen + 1;
				if (i == RECORDER_TIME_MAXTIME) {
					IS_OVERTIME = true;
					i = 0;
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					if (i >= RECORDER_TIME_MAXTIME-10) {
						if (i == RECORDER_TIME_MAXTIME-10) {
							Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
							vibrator.vibrate(300);
						}
						mvTimeMess.setVisibility(View.VISIBLE);
						mvTimeMess.setText("录音时间还剩下" + (RECORDER_TIME_MAXTIME - i) + "秒");
					}
					voiceLen = i;
					mHandler.postDelayed(mTimerTask, 1000);
				}
			}
		}
	};
	
	private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
		
		// These live in the listener for as long as the activity does, so `state` carries over
		// between presses; only ACTION_MOVE rewrites it during a gesture.
		long startVoiceT = 0, endVoiceT = 0;
		int startY = 0;
		byte state = RECORDER_STATE_RECARDING;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// At the limit, a cancelled take is deleted and the flag is cleared. A normal take is
			// switched to TWEET_PUBING and sent via showVoice, which clears the flag.
			if (IS_OVERTIME) {
				stopRecorder();
				mRecorder.setText(R.string.voice_btn_unclick);
				if (state == RECORDER_STATE_CANALE || state == TWEET_PUBING) {
					deleteVoiceFile();
					amrFile = null;
					if (state == RECORDER_STATE_CANALE) {
						IS_OVERTIME = false;
					}
				} else {
					if (state != TWEET_PUBING) {
						state = TWEET_PUBING;
						showVoice(TWEET_TYPE_VOICE);
					}
				}
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = (int) event.getY();
					Log.i(TAG, startY + "startY");
					mRecardStatus.setVisibility(View.VISIBLE);
					isRecording = true;
					savePath = FileUtil.getRecorderPath();
					SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");
					String timeStamp = sd.format(new Date());
					MobileUser mobileUser = MobileUser.getInstance();
					// The name is the user id plus a timestamp to the second, for example
					// "42_20240101120000.amr"; deleteVoiceFile and stopRecorder rebuild the same
					// path from savePath and fileName.
					fileName = mobileUser.id + "_" + timeStamp + ".amr";	
					final MediaPlayer md = MediaPlayer.create(VoiceDialog.this, R.raw.notificationsound);
					md.start();
					// 提示音播完后开始录音
					md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							if (isRecording) {
								startRecorder(fileName);
							}
						}
					});
					IS_OVERTIME = false;
					mRecorder.setText(R.string.voice_btn_clicked);
					startVoiceT = System.currentTimeMillis();
					mRecardStatusShow.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) event.getY();
					Log.i(TAG, tempY + "tempY");
					Log.i(TAG, (dm.heightPixels / 6) + "dm.heightPixels/6");
					// On a screen 1920 px tall the threshold is 320 px. Moving back inside it
					// restores the recording state, so only the position at release matters.
					if (Math.abs(startY - tempY) > (dm.heightPixels / 6)) {
						state = RECORDER_STATE_CANALE;
						showRecarderStatus(RECORDER_STATE_CANALE);
					} else {
						state = RECORDER_STATE_RECARDING;
						showRecarderStatus(RECORDER_STATE_RECARDING);
					}
					Log.i(TAG, state + "state");
					break;

				case MotionEvent.ACTION_UP:
					isRecording = false;
					mRecorder.setText(R.string.voice_btn_unclick);
					endVoiceT = System.currentTimeMillis();
					// Measured from press to release in wall-clock time, so it includes the tone.
					// Under 1000 ms the file is deleted and the too-short hint shown.
					long voiceT = endVoiceT - startVoiceT;
					stopRecorder();
					if (voiceT < 1000 || state == RECORDER_STATE_CANALE) {
						deleteVoiceFile();
						amrFile = null;
						if (voiceT < 1000) {
							showRecarderStatus(RECORDER_STATE_SHORT);
						}
						if (state == RECORDER_STATE_CANALE) {
							mvTimeMess.setVisibility(View.INVISIBLE);
						}
					} else {
						showVoice(TWEET_TYPE_VOICE);
					}
					break;
				}

			}
			// Returning false leaves the event unconsumed, so the button's own touch handling also
			// runs.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_dialog_v);
		// Stretches the window to full screen, so the drag threshold and the status overlay use
		// the whole display.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}
	@Override
	public void initListener() {
		mRecorder.setOnTouchListener(recorderTouchListener);
	}
	
	
	@Override
	public void initData() {
		super.initData();
		// The touch listener uses recordUtils, mHandler and dm, so these must exist before the
		// first press.
		recordUtils = new AudioRecordUtils();
		mHandler = new Handler();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	private void showVoice(byte tweetType) {
		IS_OVERTIME = false;
		if (tweetType == TWEET_TYPE_VOICE) {
			mvTimeMess.setVisibility(View.INVISIBLE);
			// Both are null until a first ACTION_DOWN has set them.
			if (savePath != null && fileName != null) {
				String path = savePath + File.separator + fileName;
				Log.i(TAG, path + "--------------------");
				mRecardStatus.setVisibility(View.GONE);
				// voiceLen counts whole timer ticks since recording began. A press that passed the
				// 1-second check can still be discarded here: for example, 2.5 s held with a short
				// tone gives only two ticks.
				if(voiceLen<3){
					ToastFactory.toast(this, "语音上报时间太短", "info");
					deleteVoiceFile();
				}else{
					uploadVoice();
				}
				
			}
		}
	}
	
	/********************** 录音部分 **********************/
	private void startRecorder(String fileName) {
		if (StringUtil.empty(savePath)) {
			ToastFactory.toast(this, R.string.voice_save_failed, "success");
		} else {
			Log.i(TAG, "startRecorder" + savePath + File.separator + fileName);
			recordUtils.start(savePath, fileName);
			// 开始波纹刷新
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
			// 开始计时
			voiceLen = 0;
			mHandler.postDelayed(mTimerTask, 1000);
		}
	}
	
	private void stopRecorder() {
		mRecardStatusShow.setVisibility(View.GONE);
		// 停止波纹刷新
		mHandler.removeCallbacks(mPollTask);
		// Both repeating tasks are removed before the recorder stops. amrFile is set even for
		// discarded takes, and callers null it after deleting the file.
		mHandler.removeCallbacks(mTimerTask);
		recordUtils.stop();
		amrFile = new File(savePath, fileName);
		mvVolume.setImageResource(R.drawable.tweet_amp1);
	}
	
	private void deleteVoiceFile() {
		// Rebuilt from the same savePath and fileName that stopRecorder used for amrFile.
		File newPath = new File(savePath + File.separator + fileName); // 获取文件路径
		boolean res = newPath.delete(); // 删除文件
		Log.i(TAG, res + "deleteVoiceFile" + newPath.getAbsolutePath());
	}
	
	private void showRecarderStatus(byte type) {
		switch (type) {
		case RECORDER_STATE_CANALE:// 取消
			mvAnimArea.setVisibility(View.GONE);
			mvCancelArea.setVisibility(View.VISIBLE);
			break;
		case RECORDER_STATE_RECARDING:// 录音中
			mvAnimArea.setVisibility(View.VISIBLE);
			mvCancelArea.setVisibility(View.GONE);
			break;
		case RECORDER_STATE_SHORT:// 时长过短
			mvFrame.setVisibility(View.GONE);
			mRecardStatusShow.setVisibility(View.VISIBLE);
			mvTooShort.setVisibility(View.VISIBLE);
			// The too-short hint hides itself after one second and restores the normal recording
			// frame.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mRecardStatusShow.setVisibility(View.GONE);
					mvTooShort.setVisibility(View.GONE);
					mvFrame.setVisibility(View.VISIBLE);
				}
			}, 1000);
			break;
		}
	}
	
	private void updateDisplay(double signalEMA) {
		// The amplitude is truncated to an int and mapped in pairs, for example 5.8 gives 5 and
		// the third image. Values of 12 and above fall to the default, the seventh image.
		switch ((int) signalEMA) {
		case 0:
		case 1:
			mvVolume.setImageResource(R.drawable.tweet_amp1);
			break;
		case 2:
		case 3:
			mvVolume.setImageResource(R.drawable.tweet_amp2);
			break;
		case 4:
		case 5:
			mvVolume.setImageResource(R.drawable.tweet_amp3);
			break;
		case 6:
		case 7:
			mvVolume.setImageResource(R.drawable.tweet_amp4);
			break;
		case 8:
		case 9:
			mvVolume.setImageResource(R.drawable.tweet_amp5);
			break;
		case 10:
		case 11:
			mvVolume.setImageResource(R.drawable.tweet_amp6);
			break;
		default:
			mvVolume.setImageResource(R.drawable.tweet_amp7);
			break;
		}
	}

	String voiceKey;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 and 1 are handled as failure and success of the report, the second closing the
			// screen. The ImageHelper codes handle the file upload started in uploadVoice.
			switch (msg.what) {
			case 0:
				postDataPgb.dismiss();
				ToastFactory.toast(VoiceDialog.this, "语音上报失败", "error");
				break;
			case 1:
				postDataPgb.dismiss();
				ToastFactory.toast(VoiceDialog.this, "语音上报成功", "success");
				BaseApp.exitActivity(TAG);
				break;
			case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:// 语音文件上传完成
				voiceKey = (String) msg.obj;
				Log.i(TAG, voiceKey);
				if (voiceKey != null) {
					// The progress dialog stays up here because the report request reuses it and
					// dismisses it on its own result.
					doPost();				
				}
				break;
			case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:// 语音文件上传失败
				postDataPgb.dismiss();
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// The player is paused only when an animation is also present, and both are stopped
		// together.
		if (player != null && player.isPlaying()) {
			if (anima != null) {
				player.pause();
				anima.stop();
			}
		}
		super.onPause();
	}

	@Override
	public void doPost() {
		doVoiceAction();
	}
	
	private void doVoiceAction() {
		postDataPgb.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		UserUtil.initUser();
		// Coordinates are sent as decimal strings built from LocationUtil's values.
		params.put("longitude", new StringBuilder().append(LocationUtil.getLongitude(this)).toString());
		params.put("latitude", new StringBuilder().append(LocationUtil.getLatitude(this)).toString());
		params.put("direction", "");
		// A logged-in user sends their id and city code; otherwise userId is "0" and no cityCode
		// is added.
		if (UserUtil.isUserLogin()) {
			mobileUser = MobileUser.getInstance();
			params.put("userId", new StringBuilder().append(mobileUser.id).toString());
			params.put("cityCode", mobileUser.cityCode);// 用户所在城市代码
		} else {
			params.put("userId", "0");
		}

		params.put("street", "");// 街道描述
		AudioInfo audioInfo = new AudioInfo();
		audioInfo.voiceKey = voiceKey;
		// The length in whole seconds, as counted by the timer, sent as a string inside the audio
		// JSON next to the upload key.
		audioInfo.voiceLen = voiceLen + "";
		params.put("audio", GsonUtil.objectToJson(audioInfo));
		Log.e(TAG, "http 请求参数 " + params.toString());
		ModifyUserInfoHelper.routVoice(this, params, handler);
	}
	
	@Override
	public boolean filter() {
		return false;
	}
	
	private void uploadVoice() {
		// Nothing is shown or sent when the recorded file is absent.
		if (amrFile != null && amrFile.exists()) {
			postDataPgb.show();
			ImageHelper.uploadVoice(this, amrFile, handler);
		}
	}
}
