package com.telbefen.app.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame of the chat screen holding the list, the input bar and the recording cover. When the
 * bar's "hold to talk" button is pressed it is triggered: recording starts on the VoiceCoverView
 * inside it, every following touch of that gesture (in this frame's coordinates) goes to the
 * listener, which tells the cover whether the finger is in the cancel zone, and lifting the
 * finger ends the recording.
 */
public class CoverFrameLayout extends FrameLayout {

	public interface OnTriggeredTouchListener {
		void OnTriggeredTouchEvent(MotionEvent event, CoverFrameLayout coverFrameLayout);
	}

	private OnTriggeredTouchListener onTriggeredTouchListener;
	private boolean triggered = false;

	public CoverFrameLayout(Context context) {
		super(context);
	}

	public CoverFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTriggeredTouchListener(OnTriggeredTouchListener listener) {
		this.onTriggeredTouchListener = listener;
	}

	public boolean isTriggered() {
		return triggered;
	}

	/**
	 * Starts recording on the cover inside this frame; the rest of the current gesture drives it.
	 */
	public void startTriggered() {
		VoiceCoverView cover = findCover(this);
		if (cover == null || triggered) {
			return;
		}
		triggered = true;
		cover.startRecord();
	}

	/**
	 * Ends the recording (sent, or dropped when the cover is in the cancel state).
	 */
	public void finishTriggered() {
		if (!triggered) {
			return;
		}
		triggered = false;
		VoiceCoverView cover = findCover(this);
		if (cover != null) {
			cover.stopRecord();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!triggered) {
			return super.dispatchTouchEvent(ev);
		}
		if (onTriggeredTouchListener != null) {
			onTriggeredTouchListener.OnTriggeredTouchEvent(ev, this);
		}
		super.dispatchTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			finishTriggered();
		}
		return true;
	}

	private static VoiceCoverView findCover(View view) {
		if (view instanceof VoiceCoverView) {
			return (VoiceCoverView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				VoiceCoverView found = findCover(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
