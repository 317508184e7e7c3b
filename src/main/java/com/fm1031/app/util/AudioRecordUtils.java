package com.fm1031.app.util;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fm1031.app.widget.ToastFactory;
import com.telbefen.app.im.util.AudioHelper;

import java.io.File;

/**
 * Voice clips of the profile and road-report screens: records the microphone to an AMR file
 * (start/stop, with the loudness for the level picture) and plays a clip, local or on the media
 * server, with the speaker icon's frame animation running while it plays. Lengths are shown as
 * whole seconds followed by a double prime, e.g. 5".
 */
public class AudioRecordUtils {
	public static final String TAG = "AudioRecordUtils";

	/** getMaxAmplitude() units per step of the level picture (32767 / 2700 is about 12). */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder mRecorder;

	public AudioRecordUtils() {
	}

	/**
	 * Starts recording into dir/name (AMR narrow band). A failure leaves no recorder running and
	 * is logged; the caller then finds no file to upload.
	 */
	public void start(String dir, String name) {
		// A second start without a stop would leave the first recorder holding the microphone.
		// Stopping first releases it and completes its file.
		stop();
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// MediaRecorder needs this order: source, format, encoder, file, prepare, start. Any
			// other order throws IllegalStateException.
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(new File(folder, name).getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.e(TAG, "----record start failed----" + e);
			// This clears mRecorder, so getAmplitude then returns 0 and stop() does nothing.
			release();
		}
	}

	/** Stops and releases the recorder; the file is complete afterwards. */
	public synchronized void stop() {
		if (mRecorder != null) {
			try {
				// stop() throws when nothing was recorded, e.g. when it is called straight after
				// start. The recorder is still released below.
				mRecorder.stop();
			} catch (Exception e) {
				Log.e(TAG, "----record stop failed----" + e);
			}
			release();
		}
	}

	private synchronized void release() {
		if (mRecorder != null) {
			try {
				mRecorder.release();
			} catch (Exception e) {
				Log.e(TAG, "----record release failed----" + e);
			}
			mRecorder = null;
		}
	}

	/**
	 * Loudness since the last call, 0 (silence) to about 12 (loudest).
	 */
	public synchronized double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			// getMaxAmplitude is the peak since the previous call, from 0 to 32767. For example,
			// 13500 / 2700 = 5.
			return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Shows a clip for playback: its length goes into timeTv, and a tap on layout plays it (or
	 * stops it while playing). path is a local file or an http URL.
	 */
	public static void addVoice(final Activity activity, final MediaPlayer player,
			final AnimationDrawable anima, final String path, final ImageView imageView,
			View layout, final TextView timeTv) {
		if (StringUtil.empty(path)) {
			return;
		}
		if (timeTv != null) {
			showLength(player, path, timeTv);
		}
		if (layout != null) {
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadVoice(activity, player, anima, path, imageView, v, timeTv);
				}
			});
		}
	}

	/**
	 * Plays a clip at once, or stops it when it is playing. When timeTv is given its length is
	 * written there once known.
	 */
	public static void loadVoice(final Activity activity, final MediaPlayer player,
			AnimationDrawable anima, final String path, ImageView imageView, View view,
			final TextView timeTv) {
		if (player == null || StringUtil.empty(path)) {
			return;
		}
		// With no explicit animation, the icon's own drawable is used, but only when it is an
		// AnimationDrawable.
		final AnimationDrawable animation = anima != null ? anima : animationOf(imageView);
		boolean playing = false;
		try {
			// isPlaying throws in the error state. That counts as not playing, so a fresh playback
			// starts.
			playing = player.isPlaying();
		} catch (IllegalStateException e) {
			playing = false;
		}
		if (playing) {
			stopPlay(player, animation);
			return;
		}
		try {
			// reset() returns the shared player to idle, so setDataSource is allowed whatever it
			// did before.
			player.reset();
			player.setDataSource(path);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Preparation is asynchronous, so a screen that closes in the meantime gets no
					// sound.
					if (activity != null && activity.isFinishing()) {
						return;
					}
					if (timeTv != null && mp.getDuration() > 0) {
						// Rounds up to whole seconds. For example, 4001 ms gives (4001 + 999) /
						// 1000 = 5".
						timeTv.setText(formatSeconds((mp.getDuration() + 999) / 1000));
					}
					mp.start();
					if (animation != null) {
						animation.start();
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAnimation(animation);
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAnimation(animation);
					if (activity != null && !activity.isFinishing()) {
						ToastFactory.toast(activity, "语音播放失败", "error");
					}
					// Returning true marks the error as handled, so MediaPlayer does not call
					// onCompletion afterwards.
					return true;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "----play failed----" + e);
			stopAnimation(animation);
			if (activity != null && !activity.isFinishing()) {
				ToastFactory.toast(activity, "语音播放失败", "error");
			}
		}
	}

	private static void stopPlay(MediaPlayer player, AnimationDrawable animation) {
		try {
			player.stop();
			player.reset();
		} catch (IllegalStateException e) {
			Log.e(TAG, "----stop failed----" + e);
		}
		stopAnimation(animation);
	}

	private static void stopAnimation(AnimationDrawable animation) {
		if (animation != null) {
			animation.stop();
			// Shows the first frame again, so the icon rests in its starting look.
			animation.selectDrawable(0);
		}
	}

	private static AnimationDrawable animationOf(ImageView imageView) {
		if (imageView == null) {
			return null;
		}
		Drawable drawable = imageView.getDrawable();
		return drawable instanceof AnimationDrawable ? (AnimationDrawable) drawable : null;
	}

	/** Length of a local AMR file from its frames; of a URL once the player has read it. */
	private static void showLength(MediaPlayer player, String path, final TextView timeTv) {
		File file = new File(path);
		// Only an existing local file is read for its AMR frames. URLs and missing files go
		// through the player.
		if (!path.startsWith("http") && file.exists()) {
			try {
				timeTv.setText(formatSeconds(AudioHelper.getAmrDuration(file)));
			} catch (Exception e) {
				Log.e(TAG, "----length unknown----" + e);
			}
			return;
		}
		if (player == null) {
			return;
		}
		try {
			// This uses the same player as playback, so the reset stops whatever it was doing.
			// loadVoice later replaces this prepared listener with its own.
			player.reset();
			player.setDataSource(path);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (mp.getDuration() > 0) {
						timeTv.setText(formatSeconds((mp.getDuration() + 999) / 1000));
					}
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "----length unknown----" + e);
		}
	}

	private static String formatSeconds(int seconds) {
		return seconds + "\"";
	}
}
