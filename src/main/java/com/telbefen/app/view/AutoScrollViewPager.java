package com.telbefen.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner ViewPager that turns to the next page by itself every few seconds once
 * {@link #startAutoScroll()} is called, going back to the first page after the last, until
 * {@link #stopAutoScroll()}. While a finger is on it the timer pauses, and it restarts when the
 * finger lifts; it also pauses while the view is off the window.
 */
public class AutoScrollViewPager extends ViewPager {

	/** Time each page stays before the pager turns on. */
	private static final long INTERVAL_MS = 4000;

	/**
	 * Main looper, so scrollTask runs on the UI thread where setCurrentItem must be called.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean isAutoScroll = false;
	private boolean isStoppedByTouch = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the chain once stopAutoScroll has run.
			if (!isAutoScroll) {
				return;
			}
			PagerAdapter adapter = getAdapter();
			// With fewer than two pages nothing turns, but the task still reposts so pages added
			// later start turning.
			if (adapter != null && adapter.getCount() > 1) {
				// For example, with 3 pages on page 2: (2 + 1) % 3 = 0, back to the first.
				int next = (getCurrentItem() + 1) % adapter.getCount();
				// Back to the first page without the long slide across every page.
				setCurrentItem(next, next != 0);
			}
			handler.postDelayed(this, INTERVAL_MS);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts (or restarts) turning the pages every few seconds. */
	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated starts from queuing a second chain that would double the
		// pace.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, INTERVAL_MS);
	}

	/** Stops the automatic turning. */
	public void stopAutoScroll() {
		isAutoScroll = false;
		isStoppedByTouch = false;
		handler.removeCallbacks(scrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (isAutoScroll) {
				// Marks that this touch paused the timer, so the lift resumes only what the touch
				// stopped.
				isStoppedByTouch = true;
				handler.removeCallbacks(scrollTask);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (isStoppedByTouch && isAutoScroll) {
				isStoppedByTouch = false;
				handler.removeCallbacks(scrollTask);
				// A full interval after the lift, so the page does not turn right as the finger
				// leaves.
				handler.postDelayed(scrollTask, INTERVAL_MS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// isAutoScroll stays true, so onAttachedToWindow picks the timer up again.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, INTERVAL_MS);
		}
	}
}
