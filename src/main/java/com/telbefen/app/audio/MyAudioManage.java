/*
 * Singleton that plays queued voice clips one at a time and records microphone audio, holding
 * playback while a recording runs. Clips added with addPlayInfo wait in a bounded queue. A timer
 * started by work() and the player's completion callback both call loopQueue, which starts the
 * next clip only when the player is idle and the queue is not paused. initMediaPlay must run
 * before work(), and a PlayerAction must be set before any clip plays, because its callbacks are
 * invoked without a null check. Clips not marked lasting are deleted from the voice directory once
 * they finish.
 */
package com.telbefen.app.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.telbefen.app.im.util.MD5;
import com.telbefen.app.im.view.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;

import java.io.File;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 音频播放管理类 第一步：创建对象 第二步：设置接口 MyAudioManage.getInstance();
 * 第三步：初始化播放器（默认是解码播放器） MyAudioManage.getInstance().initMediaPlay(); 注：在播放前需要调用
 * 第四步：work() MyAudioManage.getInstance().work()
 * 
 * 译码录音器 MyAudioManage.getInstance().initMediaRecord(recordAction);
 */

public class MyAudioManage {
	public static final String TAG = MyAudioManage.class.getSimpleName();
	private static MyAudioManage audioManage = new MyAudioManage();
	private MediaPlayer mediaPlayer;
	private MediaRecorder mediaRecorder;

	private PlayerAction mediaPlayAction;
	private RecordAction mediaRecorderAction;

	/**
	 * Holds at most 25 pending clips; offer refuses any more.
	 */
	private Queue<AudioModel> playList = new ArrayBlockingQueue<AudioModel>(25);

	/**
	 * Set only when pausePlayer actually interrupted a playing clip, so resumePlayer restarts
	 * playback only in that case.
	 */
	private boolean isPausePlayer = false;
	/**
	 * While true, loopQueue starts no new clip; pausePlayer sets it for the length of a recording.
	 */
	private boolean isPausLoop = false;
	/**
	 * True while the completion handler cleans up, so a timer tick in that window does not start
	 * the next clip early.
	 */
	private boolean isLooping = false;
	private Timer timer;

	/**
	 * The clip most recently polled; completion uses it to decide deletion and to report back.
	 */
	private AudioModel curPlayerAudioModel;

	private MyAudioManage() {

	}

	public static MyAudioManage getInstance() {
		return audioManage;
	}

	/**
	 * 初始化播放器
	 */
	public void initMediaPlay() {
		mediaPlayer = new MediaPlayer();
		// Without this listener the queue would advance only on timer ticks.
		mediaPlayer.setOnCompletionListener(onCompletionListener);
		timer = new Timer();
	}

	public void work() {
		// First check after 5 seconds, then every 3 seconds, on the Timer's own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				loopQueue();

			}
		}, 5000, 3000);
	}

	/**
	 * 录音器初始化
	 * 
	 * @param recordAction
	 */
	public void initMediaRecord(RecordAction recordAction) {
		mediaRecorder = new MediaRecorder();
		this.mediaRecorderAction = recordAction;
	}

	/**
	 * 开始录音，指定输出文件
	 * 
	 * @param outPath
	 */
	public void startRecord(String outPath) throws Exception {
		if (mediaRecorder == null) {
			initMediaPlay();
		}
		// MediaRecorder needs source, format, encoder and output file set in this order before
		// prepare and start; output is raw AMR narrowband.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
				mediaRecorderAction.onError(mr);
			}
		});
		mediaRecorder.setOutputFile(outPath);
		// Playback is paused before recording starts, so the queue holds until recordCompelete.
		pausePlayer();
		mediaRecorder.prepare();
		mediaRecorder.start();
		mediaRecorderAction.onStart();
	}

	/**
	 * 录音完成
	 */
	public void recordCompelete() {
		// reset returns the recorder to its initial state so the next startRecord can configure it
		// again.
		resumePlayer();
		if (mediaRecorder != null) {
			mediaRecorder.reset();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayer() {
		// Set even when nothing is playing, so no queued clip starts during the recording.
		isPausLoop = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			isPausePlayer = true;
			mediaPlayer.pause();
		}
	}

	/**
	 * 恢复播放
	 */
	public void resumePlayer() {
		if (mediaPlayer != null && isPausePlayer) {
			mediaPlayer.start();
		}
		isPausePlayer = false;
		isPausLoop = false;
	}

	public MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(onCompletionListener);
		}
		return mediaPlayer;
	}

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// reset puts the player back to idle so setDataSource can load the next clip;
			// exceptions here are swallowed and the finally always clears the flag.
			isLooping = true;
			try {
				getMediaPlayer().reset();
				if (curPlayerAudioModel != null
						&& !curPlayerAudioModel.isLasting) {// 如果不需要保存
					File file = new File(new File(FileUtil.IM_VOICE_DIR),
							MD5.getMD5Str(curPlayerAudioModel.name));
					com.fm1031.app.util.FileUtil.deleteAFile(file);
				}
				mediaPlayAction.onComplete(curPlayerAudioModel);
			} catch (Exception e) {
			} finally {
				isLooping = false;
			}
			// Starts the next clip at once rather than waiting for the timer.
			loopQueue();
		}
	};

	private void playNext() {
		// poll returns null on an empty queue, and then nothing plays; clips with an empty name
		// are dropped with no callback.
		curPlayerAudioModel = playList.poll();
		if (curPlayerAudioModel != null
				&& !StringUtil.empty(curPlayerAudioModel.name)) {
			try {
				mediaPlayAction.onStart(curPlayerAudioModel);
				String path = curPlayerAudioModel.getRealPath();
				getMediaPlayer().setDataSource(path);
				getMediaPlayer().prepare();
				getMediaPlayer().start();
			} catch (Exception e) {
				// The player is reset so the next clip can load; onError reports the clip that
				// failed.
				getMediaPlayer().reset();
				mediaPlayAction.onError(curPlayerAudioModel);
				e.printStackTrace();
			}
		}
	}

	private void loopQueue() {
		if (!isLooping) {
			// getMediaPlayer creates the player when it is missing, so mediaPlayer is non-null on
			// the next line.
			if (!isPausLoop && getMediaPlayer() != null) {
				if (!mediaPlayer.isPlaying()) {
					playNext();
				}
			}
		}
	}

	public boolean addPlayInfo(AudioModel audioModel) {
		// Returns false when the queue already holds 25 clips.
		return playList.offer(audioModel);
	}

	public void setMediaPlayerAction(PlayerAction mediaPlayerAction) {
		mediaPlayAction = mediaPlayerAction;
	}

	public interface PlayerAction {
		void onStart(AudioModel audioModel);

		void onComplete(AudioModel audioModel);

		void onError(AudioModel audioModel);
	}

	public interface RecordAction {
		void onStart();

		void onComplete();

		void onError(MediaRecorder mr);
	}

	public void destory() {
		Log.e(TAG, "-----------destory------------");
		if (timer != null) {
			// The timer is set to null, so work() needs a new initMediaPlay after this.
			timer.cancel();
			timer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		if (playList != null) {
			playList.clear();
		}

	}

}
