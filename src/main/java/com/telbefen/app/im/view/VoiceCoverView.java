package com.telbefen.app.im.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The box shown over the chat while a voice message is recorded: microphone, seconds recorded
 * and the hint to slide up to cancel. Its status is 131072 while the finger is on the bar
 * (release sends) and 131073 once it moved up into the cancel zone (release drops the clip).
 * Recording stops by itself after 60 seconds.
 */
public class VoiceCoverView extends LinearLayout {

	public static final int STATUS_RECORD = 131072;
	public static final int STATUS_CANCEL = 131073;
	public static final int MAX_SECONDS = 60;

	private IVoiceHandler voiceHandler;
	private int status = STATUS_RECORD;
	private int lastVoiceLength = 0;
	private long startTime = 0;
	private boolean recording = false;

	private ImageView micIv;
	private TextView timeTv;
	private TextView hintTv;
	private GradientDrawable hintBg;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			int seconds = elapsedSeconds();
			timeTv.setText(seconds + "\"");
			if (seconds >= MAX_SECONDS) {
				stopRecord();
			} else {
				postDelayed(this, 1000);
			}
		}
	};

	public VoiceCoverView(Context context) {
		super(context);
		init(context);
	}

	public VoiceCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (16 * density);
		setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#B3000000"));
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);

		micIv = new ImageView(context);
		micIv.setImageResource(android.R.drawable.ic_btn_speak_now);
		addView(micIv, new LayoutParams((int) (64 * density), (int) (64 * density)));

		timeTv = new TextView(context);
		timeTv.setTextColor(Color.WHITE);
		timeTv.setTextSize(16);
		timeTv.setGravity(Gravity.CENTER);
		timeTv.setText("0\"");
		addView(timeTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		hintTv = new TextView(context);
		hintTv.setTextColor(Color.WHITE);
		hintTv.setTextSize(14);
		hintTv.setGravity(Gravity.CENTER);
		int hpad = (int) (6 * density);
		hintTv.setPadding(hpad, hpad / 2, hpad, hpad / 2);
		hintBg = new GradientDrawable();
		hintBg.setCornerRadius(4 * density);
		hintTv.setBackgroundDrawable(hintBg);
		LayoutParams hintLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintLp.topMargin = (int) (8 * density);
		addView(hintTv, hintLp);

		showStatus();
		setVisibility(GONE);
	}

	public void setVoiceHandler(IVoiceHandler voiceHandler) {
		this.voiceHandler = voiceHandler;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		if (this.status != status) {
			this.status = status;
			showStatus();
		}
	}

	/**
	 * Whole seconds of the last finished recording (0 for a tap shorter than a second).
	 */
	public int getLastVoiceLength() {
		return lastVoiceLength;
	}

	public boolean isRecording() {
		return recording;
	}

	/** Shows the box and starts recording through the voice handler. */
	public void startRecord() {
		if (recording || voiceHandler == null) {
			return;
		}
		recording = true;
		status = STATUS_RECORD;
		lastVoiceLength = 0;
		startTime = SystemClock.uptimeMillis();
		timeTv.setText("0\"");
		showStatus();
		setVisibility(VISIBLE);
		voiceHandler.startRec();
		postDelayed(ticker, 1000);
	}

	/** Hides the box and ends the recording: kept when in the record state, dropped when cancelled. */
	public void stopRecord() {
		if (!recording) {
			return;
		}
		recording = false;
		removeCallbacks(ticker);
		lastVoiceLength = Math.min(elapsedSeconds(), MAX_SECONDS);
		setVisibility(GONE);
		if (voiceHandler != null) {
			voiceHandler.stopRec(status == STATUS_CANCEL);
		}
	}

	private int elapsedSeconds() {
		return (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
	}

	private void showStatus() {
		if (status == STATUS_CANCEL) {
			hintTv.setText("松开手指，取消发送");
			hintBg.setColor(Color.parseColor("#CC3333"));
		} else {
			hintTv.setText("手指上滑，取消发送");
			hintBg.setColor(Color.TRANSPARENT);
		}
	}
}
