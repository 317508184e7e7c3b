package com.fm1031.app.rout;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.fm1031.app.model.ReportModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.telbefen.app.audio.AudioModel;
import com.telbefen.app.audio.MyAudioManage;
import com.telbefen.app.im.util.MD5;
import com.telbefen.app.im.view.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Turns the road reports of voice navigation into sound files for the player. Each report goes
 * into a queue; a worker thread makes its clip in the voice directory under the name
 * AudioModel.getRealPath() expects: a text report (type 0: road info, "车友 X 驶入当前路段",
 * "定位成功"...) is spoken into a file by the device's text-to-speech engine, a voice report
 * (type 1: the content is the clip key) is downloaded from the audio server. The ready clip is
 * handed to MyAudioManage, which plays the queue and deletes each clip after playing.
 * Reports are taken only between open() and close().
 */
public class AudioCacheManager {
	public static final String TAG = AudioCacheManager.class.getSimpleName();

	/** Where a voice report's clip is fetched, by its key. */
	public static final String VOICE_URL = "http://audio.app.example/get.php?id=";

	/**
	 * Longest wait, in ms, for the engine's onInit before a text clip is tried. Each clip makes
	 * its own wait while the state is still pending, and only a failed or missing engine stops the
	 * attempt.
	 */
	private static final long TTS_INIT_WAIT = 3000;
	/**
	 * Longest wait, in ms, for onDone or onError of one clip. On timeout the partial file is
	 * deleted and the report is dropped.
	 */
	private static final long TTS_SYNTH_WAIT = 15000;

	private static final int TTS_PENDING = 0;
	private static final int TTS_READY = 1;
	private static final int TTS_FAILED = 2;

	private static AudioCacheManager instance;

	private Context context;
	private final LinkedBlockingQueue<ReportModel> reportQueue = new LinkedBlockingQueue<ReportModel>();
	/** Clips made by this manager and not yet known to be gone. */
	private final List<String> cacheFiles = new ArrayList<String>();
	private volatile boolean isOpen = false;
	private Thread worker;

	private TextToSpeech tts;
	private volatile int ttsState = TTS_PENDING;
	private final Object ttsLock = new Object();
	/**
	 * One latch per clip. It is counted down by onDone, onError or close(), so the worker never
	 * waits past close. Only the worker thread calls speakToFile, so one synthesis runs at a time.
	 */
	private volatile CountDownLatch synthLatch;
	private volatile boolean synthOk;

	/**
	 * The application context is kept because this singleton outlives any activity that first asks
	 * for it.
	 */
	private AudioCacheManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext()
				: context;
	}

	public static synchronized AudioCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new AudioCacheManager(context);
		}
		return instance;
	}

	/**
	 * Starts taking reports: prepares the speech engine and the worker thread.
	 */
	public synchronized void open() {
		if (isOpen) {
			return;
		}
		Log.d(TAG, "----open----");
		isOpen = true;
		initTts();
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "AudioCacheManager");
		worker.start();
	}

	/**
	 * Stops taking reports, drops those not yet made and releases the speech engine.
	 */
	public synchronized void close() {
		Log.d(TAG, "----close----");
		// Cleared before the interrupt, so work() stops at its next isOpen check even if take()
		// already returned a report.
		isOpen = false;
		reportQueue.clear();
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
		// Frees a worker blocked in synthesis at once. synthOk is still false then, so that clip
		// is deleted and not played.
		CountDownLatch latch = synthLatch;
		if (latch != null) {
			latch.countDown();
		}
		if (tts != null) {
			try {
				tts.stop();
				tts.shutdown();
			} catch (Exception e) {
				Log.e(TAG, "----tts shutdown----" + e);
			}
			tts = null;
		}
		ttsState = TTS_PENDING;
	}

	/**
	 * Forgets the trip's reports: the queue and every clip made and not yet played.
	 */
	public void clear() {
		Log.d(TAG, "----clear----");
		reportQueue.clear();
		synchronized (cacheFiles) {
			for (String path : cacheFiles) {
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
			cacheFiles.clear();
		}
	}

	/**
	 * Queues one report; ignored while closed or when it has nothing to say.
	 */
	public void addData(ReportModel reportModel) {
		// Null or blank reports are dropped before the open check and are not logged.
		if (reportModel == null || StringUtil.emptyAll(reportModel.content)) {
			return;
		}
		if (!isOpen) {
			Log.d(TAG, "----closed, report dropped----" + reportModel);
			return;
		}
		reportQueue.offer(reportModel);
	}

	private void work() {
		while (isOpen) {
			ReportModel reportModel;
			try {
				reportModel = reportQueue.take();
			} catch (InterruptedException e) {
				return;
			}
			// A report taken just as close() ran is not made.
			if (!isOpen) {
				return;
			}
			try {
				AudioModel audioModel = new AudioModel();
				audioModel.name = reportModel.content;
				audioModel.type = reportModel.type == ReportModel.TYPE_VOICEKEY ? AudioModel.TYPE_VOICEKEY
						: AudioModel.TYPE_DEFAULT;
				audioModel.isLasting = false;
				boolean ready;
				if (audioModel.type == AudioModel.TYPE_VOICEKEY) {
					ready = download(audioModel);
				} else {
					ready = speakToFile(audioModel);
				}
				// A clip finished after close() is not played. Its file stays listed in cacheFiles
				// until clear().
				if (ready && isOpen) {
					if (!MyAudioManage.getInstance().addPlayInfo(audioModel)) {
						Log.e(TAG, "----play queue full----" + audioModel.name);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "----report failed----" + e);
			}
		}
	}

	/**
	 * Keyed by absolute path. The same report text maps to the same file, so a repeated report is
	 * listed once.
	 */
	private void remember(File file) {
		synchronized (cacheFiles) {
			if (!cacheFiles.contains(file.getAbsolutePath())) {
				cacheFiles.add(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Creates the voice directory on first use. A failed mkdirs only shows later, when the clip
	 * file cannot be written.
	 */
	private static File clipFile(AudioModel audioModel) {
		File file = new File(audioModel.getRealPath());
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return file;
	}

	/** Fetches a voice report's clip unless it is already here. */
	private boolean download(AudioModel audioModel) {
		File file = clipFile(audioModel);
		// A non-empty clip already on disk is reused without a request.
		if (file.exists() && file.length() > 0) {
			remember(file);
			return true;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(VOICE_URL + audioModel.name).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "----download failed----" + conn.getResponseCode());
				return false;
			}
			InputStream in = conn.getInputStream();
			// FileUtil writes the clip under the MD5 of the key. The file it returns is the one
			// listed, not the one from clipFile.
			File saved = FileUtil.writeVoiceToSDfromInput(MD5.getMD5Str(audioModel.name), in);
			if (saved != null && saved.length() > 0) {
				remember(saved);
				return true;
			}
			// An empty body counts as a failure, and its file is removed.
			if (saved != null) {
				saved.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "----download failed----" + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	private void initTts() {
		ttsState = TTS_PENDING;
		try {
			tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					synchronized (ttsLock) {
						// tts is null here when close() ran before the engine finished starting,
						// so the state becomes failed.
						if (status == TextToSpeech.SUCCESS && tts != null) {
							tts.setLanguage(Locale.CHINA);
							ttsState = TTS_READY;
						} else {
							ttsState = TTS_FAILED;
						}
						ttsLock.notifyAll();
					}
				}
			});
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
				}

				@Override
				public void onDone(String utteranceId) {
					synthOk = true;
					CountDownLatch latch = synthLatch;
					if (latch != null) {
						latch.countDown();
					}
				}

				@Override
				public void onError(String utteranceId) {
					synthOk = false;
					CountDownLatch latch = synthLatch;
					if (latch != null) {
						latch.countDown();
					}
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "----no speech engine----" + e);
			tts = null;
			ttsState = TTS_FAILED;
		}
	}

	/** Speaks a text report into its clip file with the device's speech engine. */
	private boolean speakToFile(AudioModel audioModel) throws InterruptedException {
		synchronized (ttsLock) {
			// Woken by onInit's notifyAll. If onInit has not come after TTS_INIT_WAIT, synthesis
			// is still tried on the pending engine.
			if (ttsState == TTS_PENDING) {
				ttsLock.wait(TTS_INIT_WAIT);
			}
		}
		TextToSpeech engine = tts;
		if (engine == null || ttsState == TTS_FAILED) {
			Log.e(TAG, "----speech engine not available----" + audioModel.name);
			return false;
		}
		File file = clipFile(audioModel);
		// The id is unique per call. The listener ignores it and relies on one synthesis at a
		// time.
		String utteranceId = String.valueOf(System.nanoTime());
		synthOk = false;
		synthLatch = new CountDownLatch(1);
		int result = engine.synthesizeToFile(audioModel.name, null, file, utteranceId);
		if (result != TextToSpeech.SUCCESS) {
			Log.e(TAG, "----speech failed----" + audioModel.name);
			// Cleared so a late callback counts down nothing.
			synthLatch = null;
			return false;
		}
		boolean done = synthLatch.await(TTS_SYNTH_WAIT, TimeUnit.MILLISECONDS);
		synthLatch = null;
		// A clip counts only if the callback came in time, reported success, and left a non-empty
		// file.
		if (done && synthOk && file.exists() && file.length() > 0) {
			remember(file);
			return true;
		}
		if (file.exists()) {
			file.delete();
		}
		return false;
	}
}
