/*
 * Draws one extra header view over the list's rows that is never added as a child. The list
 * measures it in onMeasure, puts it at the top in onLayout and draws it after the rows in
 * dispatchDraw. configureHeaderView runs after each layout and, through the adapter's onScroll, on
 * each scroll. It asks the adapter whether the header is hidden, fixed at the top, or being pushed
 * up by the next section.
 */
package com.fm1031.app.widget.carbrand;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose current section title stays pinned at the top while its rows scroll under
 * it, and is pushed up by the next section's title. Works with a SosUniversalAdapter.
 */
public class SosUniversalListView extends ListView {
	public static final String TAG = SosUniversalListView.class.getSimpleName();

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private SosUniversalAdapter adapter;

	public SosUniversalListView(Context context) {
		super(context);
	}

	public SosUniversalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SosUniversalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The view drawn over the top of the list as the pinned section title. */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter throws IllegalArgumentException, because configureHeaderView relies on
		// getPinnedHeaderState and configurePinnedHeader.
		if (!(adapter instanceof SosUniversalAdapter)) {
			throw new IllegalArgumentException(TAG + " needs a SosUniversalAdapter");
		}
		if (this.adapter != null) {
			setOnScrollListener(null);
		}
		this.adapter = (SosUniversalAdapter) adapter;
		// The adapter becomes the scroll listener, replacing any listener set before. Its onScroll
		// calls configureHeaderView with the first visible row.
		setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so it gets no measure pass unless it is measured here
			// with the list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			// Rows may have moved during layout, so the header is placed and filled again for the
			// current first row.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places and fills the pinned title for the first visible row. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || adapter == null) {
			return;
		}
		int state = adapter.getPinnedHeaderState(position);
		switch (state) {
		case SosUniversalAdapter.PINNED_HEADER_GONE:
			mHeaderViewVisible = false;
			break;
		case SosUniversalAdapter.PINNED_HEADER_VISIBLE:
			adapter.configurePinnedHeader(mHeaderView, position, 255);
			// The header is laid out again only when it has moved, which avoids a layout on every
			// scroll step.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case SosUniversalAdapter.PINNED_HEADER_PUSHED_UP:
			View firstView = getChildAt(0);
			// Without a first child nothing changes, and the header keeps its last position and
			// visibility.
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				int y;
				int alpha;
				// While the first row's bottom is above the header's height, the header slides up
				// and fades. With a header 40 high and a bottom at 25, y = -15 and alpha = 255 *
				// 25 / 40 = 159.
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
					alpha = 255 * (headerHeight + y) / headerHeight;
				} else {
					y = 0;
					alpha = 255;
				}
				adapter.configurePinnedHeader(mHeaderView, position, alpha);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderViewVisible = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible && mHeaderView != null) {
			// Drawn after the rows so it lies on top of them. As a non-child, it would not be
			// drawn at all otherwise.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
