package com.fm1031.app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that counts up from 0 to a number over a given time, then tells its EndListener.
 */
public class RiseNumberTextView extends TextView {

	/** Told once the count has reached its number. */
	public interface EndListener {
		void onEndFinish();
	}

	private int number;

	private long duration = 1500;

	private EndListener endListener;

	private ValueAnimator animator;

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The number to count up to. */
	public RiseNumberTextView withNumber(int number) {
		this.number = number;
		return this;
	}

	/** How long the count takes, in milliseconds. */
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	public void setOnEnd(EndListener listener) {
		this.endListener = listener;
	}

	/** Starts counting from 0; the text ends on the number and the EndListener is told. */
	public void start() {
		// The previous run is cancelled first. Its end listener sees the cancel and skips
		// finish(), which would otherwise null out the new animator and tell the listener early.
		if (animator != null) {
			animator.cancel();
		}
		// Counts from 0 toward number; a negative number counts down.
		animator = ValueAnimator.ofInt(0, number);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(String.valueOf(animation.getAnimatedValue()));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// onAnimationEnd still runs after a cancel. This flag keeps that end from counting as
			// a finished count.
			private boolean canceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				canceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!canceled) {
					finish();
				}
			}
		});
		animator.start();
	}

	private void finish() {
		animator = null;
		// The text ends on the exact number, whatever the last frame showed.
		setText(String.valueOf(number));
		if (endListener != null) {
			endListener.onEndFinish();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the count when the view leaves the window. The cancel flag keeps the EndListener
		// from being told.
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		super.onDetachedFromWindow();
	}
}
