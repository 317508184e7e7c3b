package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round progress bar: a grey ring (the path) with a coloured arc from twelve o'clock for the
 * progress out of 100. setProgress reports each value to the AbOnProgressListener: onProgress
 * below the maximum, onComplete once it is reached or passed.
 */
public class CircleProgressBar extends View {

	/** Progress callbacks of the bar. */
	public interface AbOnProgressListener {
		/** Called for each progress value below the maximum. */
		void onProgress(int progress);

		/** Called when the progress reaches or passes the maximum. */
		void onComplete(int progress);
	}

	private static final int MAX_PROGRESS = 100;

	private int progress = 0;
	private float pathWidth;
	private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private AbOnProgressListener mAbOnProgressListener;

	public CircleProgressBar(Context context) {
		super(context);
		init();
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		pathWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setColor(Color.parseColor("#DDDDDD"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#FF8A00"));
	}

	/** Width of the ring in pixels. */
	public void setPathWidth(int width) {
		// Raw pixels, unlike the 4dp default from init.
		this.pathWidth = width;
		invalidate();
	}

	/** Sets the progress (out of 100) and tells the listener. */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets this be called off the UI thread. The listener, though, runs on the
		// calling thread before this returns.
		postInvalidate();
		if (mAbOnProgressListener != null) {
			// Each call at or above 100 calls onComplete again. Repeated setProgress(100) calls it
			// repeatedly.
			if (progress >= MAX_PROGRESS) {
				mAbOnProgressListener.onComplete(progress);
			} else {
				mAbOnProgressListener.onProgress(progress);
			}
		}
	}

	/** Back to an empty ring, without calling the listener. */
	public synchronized void reset() {
		this.progress = 0;
		postInvalidate();
	}

	public void setAbOnProgressListener(AbOnProgressListener listener) {
		this.mAbOnProgressListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!fitRing(this, oval, pathWidth)) {
			return;
		}
		pathPaint.setStrokeWidth(pathWidth);
		progressPaint.setStrokeWidth(pathWidth);
		canvas.drawArc(oval, 0, 360, false, pathPaint);
		// Only the drawn value is clamped to 0..100. The stored value and the listener see e.g.
		// 120 while the ring shows full.
		int shown = Math.max(0, Math.min(progress, MAX_PROGRESS));
		// -90 degrees is twelve o'clock and the sweep runs clockwise. E.g. progress 25 sweeps 90
		// degrees.
		canvas.drawArc(oval, -90, 360f * shown / MAX_PROGRESS, false, progressPaint);
	}

	/**
	 * Sets oval to the circle a ring of the given stroke width is drawn on, centred in the view's
	 * padded area; false when that area is empty (ProgressWheel uses it too).
	 */
	static boolean fitRing(View view, RectF oval, float strokeWidth) {
		int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return false;
		}
		// The stroke straddles the oval's edge, so the oval is one stroke width smaller to keep
		// the ring inside. E.g. a 100×80 area with stroke 8 gives size 72, left inset 14 and top
		// inset 4.
		float size = Math.min(w, h) - strokeWidth;
		float left = view.getPaddingLeft() + (w - size) / 2f;
		float top = view.getPaddingTop() + (h - size) / 2f;
		oval.set(left, top, left + size, top + size);
		return true;
	}
}
