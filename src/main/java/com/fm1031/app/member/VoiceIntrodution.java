/*
 * Records a voice introduction while the user holds a button, plays it back, uploads it and stores
 * the returned key in the shared person info. The touch listener drives each recording: touch-down
 * plays a tone and starts the recorder when the tone ends, moves past a distance threshold mark
 * the take as cancelled, and release stops it and keeps or discards the file. Two runnables on the
 * UI handler update the amplitude meter every 300 ms and count seconds up to a 60-second cap.
 * Stopping runs on a thread pool, and its RECORD_STOP message sets amrFile, which uploadVoice
 * needs before anything is sent. If the intent carries a voice address, that voice is shown for
 * playback instead of the recording panel.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.AudioInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.AudioRecordUtils;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

public class VoiceIntrodution extends APubActivity{

	public static final String TAG = VoiceIntrodution.class.getSimpleName();
	
	// 用户录音已超过60S
		private boolean IS_OVERTIME = false;
		/**
		 * True from touch-down until release; the tone's completion callback starts the recorder
		 * only if it is still true, so releasing before the tone ends records nothing, and the
		 * timer stops rescheduling once it is false.
		 */
		private boolean isRecording = false;
		// 界面是否可见
		private boolean isVisibile = true;
		// 录音时声音波动的轮询间隔
		private static final int POLL_INTERVAL = 300;

		private static final int RECORD_STOP = 101;
		private AudioRecordUtils recordUtils;
		private final static byte TWEET_TYPE_VOICE = 5;
		private final static int RECORDER_TIME_MAXTIME = 60;

		private final static byte RECORDER_STATE_RECARDING = 0;
		private final static byte RECORDER_STATE_SHORT = 1;
		private final static byte RECORDER_STATE_CANALE = 3;
		/**
		 * Not a recorder state: the overtime branch of onTouch sets it so the overtime take is
		 * shown only once.
		 */
		private final static byte TWEET_PUBING = 2;
		private final static int RECORDER_TIME_MINTIME = 1;

		private String savePath, fileName;
		private DisplayMetrics dm;

		LinearLayout bodyV;
		View headV;

		@ViewInject(id = R.id.tweet_audio_layout)
		LinearLayout audioLayout;
		@ViewInject(id = R.id.tweet_audio_controller)
		ImageView audio;
		@ViewInject(id = R.id.tweet_audio_time)
		TextView audioTime;
		@ViewInject(id = R.id.tweet_pub_footbar_recarder)
		RadioButton mRecorder;
		@ViewInject(id = R.id.tweet_pub_record_status)
		LinearLayout mRecardStatus;

		@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim)
		ImageView mvVolume;
		@ViewInject(id = R.id.tweet_pub_record_status_show)
		LinearLayout mRecardStatusShow;
		@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_anim_area)
		RelativeLayout mvAnimArea;
		@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_cancel_area)
		RelativeLayout mvCancelArea;
		@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_rcding)
		FrameLayout mvFrame;
		@ViewInject(id = R.id.tweet_pub_voice_rcd_hint_tooshort)
		LinearLayout mvTooShort;
		@ViewInject(id = R.id.tweet_pub_record_status_time_mes)
		TextView mvTimeMess;

		String voiceKey;

		AnimationDrawable anima;

		private MediaPlayer player;
		private String voiceAddressStr,voiceLen;
		private File amrFile;
		/**
		 * Built on the thread that creates the activity, so the RECORD_STOP message and the posted
		 * poll and timer tasks run on the UI thread; amrFile stays null until the background stop
		 * has sent RECORD_STOP.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == RECORD_STOP) {
					amrFile = new File(savePath, fileName);
					mvVolume.setImageResource(R.drawable.tweet_amp1);
				}
			};
		};
		private ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.voice_introdution_v);
			}
			
			@Override
			public void initUi() {
				super.initUi();
				bodyV = (LinearLayout) findViewById(R.id.body_v);
				headV = findViewById(R.id.head_v);
				if (BaseApp.mApp.isOtherTheme) {
					bodyV.setBackgroundColor(ReflectionUtil.color(this,
							skinPkgName, "v3_main_bg"));
					headV.setBackgroundColor(ReflectionUtil
							.color(this, skinPkgName, "v3_nav_bg"));
				}
			}
			@Override
			public void initListener() {
				super.initListener();
				mRecorder.setOnTouchListener(recorderTouchListener);
			}
			@Override
			public void initData() {
				super.initData();
				recordUtils = new AudioRecordUtils();
				dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				navTitleTv.setText(R.string.voice_title);
				
				// A voice passed in by the caller is loaded into the shared player, and the
				// recording panel is hidden.
				voiceAddressStr = getIntent().getStringExtra("voiceAddressStr");
				if (voiceAddressStr != null) {
					audioLayout.setVisibility(View.VISIBLE);
					mRecardStatus.setVisibility(View.GONE);
					anima = (AnimationDrawable) audio.getDrawable();
					if (player == null) {
						player = new MediaPlayer();
					}
					AudioRecordUtils.addVoice(this, player, anima,
							voiceAddressStr, audio, audioLayout, audioTime);
				}
				
			}
			
			
			@Override
			protected void rightBtnClick(View v) {
				uploadVoice();
				
			}
			/**
			 * 语音写字录音Touch监听事件
			 */
			private View.OnTouchListener recorderTouchListener = new View.OnTouchListener() {
				// These fields live in the listener object, so they carry over between touch
				// events; state keeps the last move decision until release.
				long startVoiceT = 0, endVoiceT = 0;
				int startY = 0;
				byte state = RECORDER_STATE_RECARDING;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// If the finger had slid into the cancel zone, the file is deleted and the
					// overtime flag is cleared so the next touch starts a new take; otherwise the
					// first event shows the overtime take and marks it TWEET_PUBING.
					if (IS_OVERTIME) {
						stopRecorder();
						mRecorder.setText(R.string.voice_btn_unclick);
						if (state != RECORDER_STATE_CANALE
								&& state != TWEET_PUBING) {
							state = TWEET_PUBING;
							showVoice(TWEET_TYPE_VOICE);
						} else {
							deleteVoiceFile();
							amrFile = null;
							if (state == RECORDER_STATE_CANALE) {
								IS_OVERTIME = false;
							}
						}
					} else {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startY = (int) event.getY();
							Log.i(TAG, startY + "startY");
							audioLayout.setVisibility(View.GONE);
							mRecardStatus.setVisibility(View.VISIBLE);
							// 开始录音

							isRecording = true;
							// The file is named from the current user id and a 14-digit timestamp,
							// for example "<id>_<timestamp>.amr", so each touch-down gets a new
							// file.
							savePath = FileUtil.getRecorderPath();
							// 文件名规则：用户id_yyyyMMddHHmmss.amr

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							Date d = new Date();
							String timeStamp = sdf.format(d);
							MobileUser person = MobileUser.getInstance();
							fileName = person.id + "_" + timeStamp + ".amr";
							// add tone for start recorder
							MediaPlayer md = MediaPlayer.create(
									VoiceIntrodution.this, R.raw.notificationsound);
							md.start();
							md.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(
										MediaPlayer mp) {
									if (isRecording) {
										startRecorder(fileName);
									}
								}
							});
							IS_OVERTIME = false;
							// 开始录音
							mRecorder.setText(R.string.voice_btn_clicked);
							// The start time is taken at touch-down, so the duration measured on
							// release includes the tone.
							startVoiceT = System.currentTimeMillis();
							mRecardStatusShow.setVisibility(View.VISIBLE);
							break;
						case MotionEvent.ACTION_MOVE:
							int tempY = (int) event.getY();

							Log.i(TAG, tempY + "tempY");
							Log.i(TAG, dm.heightPixels / 3 + "dm.heightPixels/3");
							// Cancel threshold is one third of the screen height: on a 1920 px
							// display that is 640, so a 700 px vertical slide marks the take
							// cancelled, and sliding back under 640 restores the recording state.
							if (Math.abs(startY - tempY) > dm.heightPixels / 3) {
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
							long voiceT = endVoiceT - startVoiceT;
							stopRecorder();
							// Takes under 1000 ms and cancelled takes are deleted; otherwise the
							// file is shown for playback.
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
						default:
							break;
						}
					}
					// Returning false leaves the event unconsumed, so the button's own touch
					// handling still runs.
					return false;
				}
			};
			
			/**
			 * Only the voice type is handled; it needs savePath and fileName from a previous
			 * touch-down, and reuses one MediaPlayer across takes.
			 */
			private void showVoice(final byte tweetType) {
				IS_OVERTIME = false;
				if (tweetType == TWEET_TYPE_VOICE) {
					mvTimeMess.setVisibility(View.INVISIBLE);
				} else {
					return;
				}

				if (savePath == null || fileName == null) {
					return;
				}
				String path = savePath + File.separator + fileName;
				Log.i(TAG, path + "--------------------");

				audioLayout.setVisibility(View.VISIBLE);
				mRecardStatus.setVisibility(View.GONE);
				anima = (AnimationDrawable) audio.getDrawable();
				if (player == null) {
					player = new MediaPlayer();
				}
				AudioRecordUtils.addVoice(this, player, anima, path, audio, audioLayout,
						audioTime);

			}
			
			/**
			 * 开始录制
			 */
			private void startRecorder(String keyStr) {
				// Without a recorder path a failure toast is shown, and neither the meter nor the
				// timer is started.
				if (StringUtil.empty(savePath)) {
					ToastFactory.toast(VoiceIntrodution.this, R.string.voice_save_failed, "success");
					return;
				} else {
					Log.i(TAG, "startRecorder" + savePath + File.separator + keyStr);
					recordUtils.start(savePath, keyStr);
					mHandler.postDelayed(mPollTask, POLL_INTERVAL);
					// The second counter is reset before the first tick so each take counts from
					// zero.
					i = 0;
					mHandler.postDelayed(mTimerTask, 1000);
				}
			}

			/**
			 * 停止录制
			 */
			private void stopRecorder() {
				// Both runnables are removed first so no tick fires after the stop; the recorder
				// is stopped off the UI thread, and RECORD_STOP then publishes the file on the UI
				// thread.
				mRecardStatusShow.setVisibility(View.GONE);
				mHandler.removeCallbacks(mPollTask);
				mHandler.removeCallbacks(mTimerTask);
				myThreadPool.execute(new Thread() {
					public void run() {
						super.run();
						recordUtils.stop();
						mHandler.sendEmptyMessage(RECORD_STOP);
					};
				});
			}

			/**
			 * Deletes the file named by the last touch-down; the result is only logged.
			 */
			private void deleteVoiceFile() {
				File newPath = new File(savePath + File.separator + fileName);
				boolean res = newPath.delete();
				Log.i(TAG, res + "deleteVoiceFile" + newPath.getAbsolutePath());
			}
			
			/**
			 * 显示录音状态提示
			 */
			private void showRecarderStatus(byte type) {
				switch (type) {
				case RECORDER_STATE_RECARDING:
					mvAnimArea.setVisibility(View.VISIBLE);
					mvCancelArea.setVisibility(View.GONE);
					break;
				case RECORDER_STATE_SHORT:
					mvFrame.setVisibility(View.GONE);
					mRecardStatusShow.setVisibility(View.VISIBLE);
					mvTooShort.setVisibility(View.VISIBLE);
					// The too-short hint stays up for one second, then the normal recording frame
					// is restored.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRecardStatusShow.setVisibility(View.GONE);
							mvTooShort.setVisibility(View.GONE);
							mvFrame.setVisibility(View.VISIBLE);
						}
					}, 1000);
					break;
				case RECORDER_STATE_CANALE:
					mvAnimArea.setVisibility(View.GONE);
					mvCancelArea.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			
			/**
			 * 改变录音波动的图片
			 * 
			 * @param signalEMA
			 *            当前录音振幅
			 */
			private void updateDisplay(double signalEMA) {

				// The amplitude is truncated and each pair of values picks one of seven images:
				// 4.7 becomes 4 and shows tweet_amp3; 12 or more, and values that truncate below
				// zero, fall to tweet_amp7.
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

			/**
			 * Reschedules itself every 300 ms until stopRecorder removes it.
			 */
			private Runnable mPollTask = new Runnable() {
				public void run() {
					double amp = recordUtils.getAmplitude();
					updateDisplay(amp);
					mHandler.postDelayed(mPollTask, POLL_INTERVAL);
				}
			};

			/**
			 * Whole seconds counted by mTimerTask since the recorder started.
			 */
			private int i = 0;

			// record time counter
			private Runnable mTimerTask = new Runnable() {

				@Override
				public void run() {
					// Each tick adds one second. At 60 it sets the overtime flag and stops
					// rescheduling, and the actual stop waits for the next touch event. From 50 on
					// it shows the seconds left, for example 5 at tick 55, and it vibrates only at
					// tick 50.
					if (isRecording) {
						i++;
						if (i == RECORDER_TIME_MAXTIME) {
							IS_OVERTIME = true;
							i = 0;
							mvTimeMess.setVisibility(View.INVISIBLE);
						} else if (i >= 50) {
							if (i == 50) {
								Vibrator vbr = (Vibrator) getSystemService(VIBRATOR_SERVICE);
								vbr.vibrate(300);
							}
							mvTimeMess.setVisibility(View.VISIBLE);
							mvTimeMess.setText("录音时间还剩下" + (60 - i) + "秒");
							mHandler.postDelayed(mTimerTask, 1000);
						} else {
							mHandler.postDelayed(mTimerTask, 1000);
						}
					}
				}
			};

			@Override
			protected void onResume() {
				MobclickAgent.onResume(this);
				isVisibile = true;
				super.onResume();
			}

			@Override
			protected void onPause() {
				MobclickAgent.onPause(this);
				isVisibile = false;
				// Playback and its animation are paused when the screen leaves the foreground so
				// audio does not continue behind other screens.
				if (null != player && player.isPlaying() && null != anima) {
					player.pause();
					anima.stop();
				}
				super.onPause();
			}
			
			/**
			 * Upload results arrive here: a success message with a non-null key triggers doPost,
			 * and the failure codes only dismiss the progress dialog; codes 0 and 1 also show a
			 * toast.
			 */
			private Handler handler = new Handler() {

				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE:
						voiceKey = (String) msg.obj;
						Log.i(TAG, voiceKey);
						if (voiceKey != null) {
							doPost();
						}
						break;
					case ImageHelper.UPLOAD_IMAGE_FAILED_CODE:
						postDataPgb.dismiss();
						break;
					case 0:
						postDataPgb.dismiss();
						ToastFactory.toast(VoiceIntrodution.this, "语音添加失败", "error");
						break;
					case 1:
						//文件上传成功
						postDataPgb.dismiss();
						ToastFactory.toast(VoiceIntrodution.this, "语音添加成功", "success");
						BaseApp.exitActivity(TAG);
						break;
					default:
						break;
					}
				}
			};
			
			/**
			 * 上传录音
			 */
			private void uploadVoice() {
				// Nothing is sent until RECORD_STOP has set amrFile and the file exists; otherwise
				// the right button does nothing.
				if (null != amrFile && amrFile.exists()) {
					postDataPgb.show();
					ImageHelper.uploadVoice(this, amrFile,handler);
				}
			}
			@Override
			public void doPost() {
				// The length stored is the text shown in audioTime, which addVoice fills in when
				// it loads the recording.
				voiceLen = (String) audioTime.getText();
				ModifyUserInfoHelper.getPersonInfo().audio = new AudioInfo();
				ModifyUserInfoHelper.getPersonInfo().audio.voiceKey = voiceKey;
				ModifyUserInfoHelper.getPersonInfo().audio.voiceLen = voiceLen;
				// Marks the shared person info as changed after its audio entry has been replaced
				// with the new key and length.
				ModifyUserInfoHelper.isChange = true;
				finish();
				BaseApp.exitActivity(TAG);
			}
			
			@Override
			public boolean filter() {
				return false;
			}
}
