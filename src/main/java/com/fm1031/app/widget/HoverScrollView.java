package com.fm1031.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to an OnScrollListener on every change
 * (drag, fling or smoothScrollTo), so a screen can pin a bar once it scrolls past it.
 */
public class HoverScrollView extends ScrollView {

	/** Receives the scroll Y (pixels from the top) each time it changes. */
	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public HoverScrollView(Context context) {
		super(context);
	}

	public HoverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HoverScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		// One listener only. A new one replaces the old, and null stops the reports.
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// This runs for every scroll change, programmatic ones included, so the listener should be
		// cheap.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Only the new Y is passed. The horizontal and old values are dropped.
			onScrollListener.onScroll(t);
		}
	}
}
