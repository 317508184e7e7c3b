package com.telbefen.app.im.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.fm1031.app.util.Log;

import java.io.File;

/**
 * Voice of the chat screen: records AMR clips into a folder (one file per clip, reported when
 * done) and plays voice messages from their URL, one at a time.
 */
public interface IVoiceHandler {

	/** Recording events: started, cover to show/hide, and the finished clip. */
	interface OnRecListener {
		void onRec();

		void onCover(boolean limited);

		void onCompleted(Uri uri);
	}

	/** Playback events: playing started, cover to show/hide, playing ended or stopped. */
	interface OnPlayListener {
		void onPlay();

		void onCover(boolean limited);

		void onStop();
	}

	void setRecListener(OnRecListener listener);

	void setPlayListener(OnPlayListener listener);

	/** Starts recording a new clip (stops a playback first). */
	void startRec();

	/**
	 * Ends the recording and reports the clip; a cancelled clip is deleted before it is reported.
	 */
	void stopRec(boolean cancel);

	boolean isRecording();

	/** Plays url; listener (may be null) gets the events of this playback besides the set one. */
	void play(String url, OnPlayListener listener);

	/** Stops the playback, if any. */
	void stop();

	/** The uri now playing or being prepared; null when idle. */
	Uri getCurrentPlayUri();

	/**
	 * MediaRecorder/MediaPlayer implementation; clips are named by their start time
	 * ("<ms>.amr") in the given folder.
	 */
	class VoiceHandler implements IVoiceHandler {

		public static final String TAG = "VoiceHandler";

		private Context context;
		private File dir;
		private OnRecListener recListener;
		private OnPlayListener playListener;
		private OnPlayListener oncePlayListener;

		private MediaRecorder recorder;
		private File recFile;

		private MediaPlayer player;
		private Uri currentPlayUri;

		public VoiceHandler(Context context, File dir) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			this.dir = dir;
		}

		@Override
		public void setRecListener(OnRecListener listener) {
			this.recListener = listener;
		}

		@Override
		public void setPlayListener(OnPlayListener listener) {
			this.playListener = listener;
		}

		@Override
		public void startRec() {
			if (recorder != null) {
				return;
			}
			stop();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			recFile = new File(dir, System.currentTimeMillis() + ".amr");
			recorder = new MediaRecorder();
			try {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(recFile.getAbsolutePath());
				recorder.prepare();
				recorder.start();
			} catch (Exception e) {
				Log.e(TAG, "录音启动失败: " + e);
				recorder.release();
				recorder = null;
				recFile.delete();
				recFile = null;
				return;
			}
			if (recListener != null) {
				recListener.onCover(true);
				recListener.onRec();
			}
		}

		@Override
		public void stopRec(boolean cancel) {
			if (recorder == null) {
				return;
			}
			try {
				recorder.stop();
			} catch (Exception e) {
				// stop right after start (no frames yet) throws; the clip is then empty
				Log.e(TAG, "录音停止异常: " + e);
			}
			recorder.release();
			recorder = null;
			File file = recFile;
			recFile = null;
			if (cancel && file != null && file.exists()) {
				file.delete();
			}
			if (recListener != null) {
				recListener.onCover(false);
				recListener.onCompleted(Uri.fromFile(file));
			}
		}

		@Override
		public boolean isRecording() {
			return recorder != null;
		}

		@Override
		public void play(String url, OnPlayListener listener) {
			stop();
			if (url == null) {
				return;
			}
			oncePlayListener = listener;
			currentPlayUri = Uri.parse(url);
			player = new MediaPlayer();
			final MediaPlayer mp = player;
			try {
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setDataSource(url);
				mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer p) {
						if (p != player) {
							return;
						}
						requestFocus();
						p.start();
						if (playListener != null) {
							playListener.onPlay();
						}
						if (oncePlayListener != null) {
							oncePlayListener.onPlay();
						}
					}
				});
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer p) {
						if (p == player) {
							stop();
						}
					}
				});
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer p, int what, int extra) {
						Log.e(TAG, "播放失败: " + what + "/" + extra);
						if (p == player) {
							stop();
						}
						return true;
					}
				});
				mp.prepareAsync();
			} catch (Exception e) {
				Log.e(TAG, "播放失败: " + e);
				stop();
			}
		}

		@Override
		public void stop() {
			if (player == null) {
				return;
			}
			MediaPlayer mp = player;
			player = null;
			currentPlayUri = null;
			try {
				if (mp.isPlaying()) {
					mp.stop();
				}
			} catch (Exception e) {
				Log.e(TAG, "停止播放异常: " + e);
			}
			mp.release();
			abandonFocus();
			OnPlayListener once = oncePlayListener;
			oncePlayListener = null;
			if (playListener != null) {
				playListener.onStop();
			}
			if (once != null) {
				once.onStop();
			}
		}

		@Override
		public Uri getCurrentPlayUri() {
			return currentPlayUri;
		}

		private void requestFocus() {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
		}

		private void abandonFocus() {
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				am.abandonAudioFocus(null);
			}
		}
	}
}
