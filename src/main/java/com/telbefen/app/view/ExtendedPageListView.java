package com.telbefen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A PageListView that also tells a listener which row lies beside the scroll bar's thumb as the
 * list scrolls (e.g. to show that row's date next to the thumb).
 */
public class ExtendedPageListView extends PageListView {

	public interface OnPositionChangedListener {
		/**
		 * @param listview this list
		 * @param position adapter position of the row beside the thumb
		 * @param scrollbar the view of that row
		 */
		void onPositionChanged(ExtendedPageListView listview, int position, View scrollbar);
	}

	private OnPositionChangedListener mPositionChangedListener;

	/**
	 * Last position reported; -1 until the first report. The listener is called only when this
	 * changes.
	 */
	private int mLastPosition = -1;

	public ExtendedPageListView(Context context) {
		super(context);
	}

	public ExtendedPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedPageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		mPositionChangedListener = listener;
	}

	@Override
	public void onScroll(android.widget.AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Nothing to report with no listener, with no visible rows, or before layout when the
		// height is 0.
		if (mPositionChangedListener == null || visibleItemCount == 0 || getHeight() == 0) {
			return;
		}
		int range = computeVerticalScrollRange();
		if (range <= 0) {
			return;
		}
		// Centre of the thumb, in list coordinates.
		int offset = computeVerticalScrollOffset();
		int extent = computeVerticalScrollExtent();
		// Scales the thumb centre from scroll units to pixels; the long product avoids int
		// overflow. For example, height 1000, offset 300, extent 200, range 2000: 1000 * 400 /
		// 2000 = 200.
		int thumbCenterY = (int) ((long) getHeight() * (offset + extent / 2) / range);
		int position = pointToPosition(getWidth() / 2, thumbCenterY);
		if (position == INVALID_POSITION || position == mLastPosition) {
			return;
		}
		mLastPosition = position;
		// pointToPosition found a visible child, so position minus the first visible position is
		// its child index.
		View row = getChildAt(position - getFirstVisiblePosition());
		mPositionChangedListener.onPositionChanged(this, position, row);
	}
}
