package com.fm1031.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The picture browsers' ViewPager (support-v4 r7 ViewPager). It lets a zoomed picture keep the
 * swipe: the pictures' matrix listeners write {@link #scrollDirection} (2 both ways, 1 only towards
 * the previous page because the picture's left edge is on screen, -1 only towards the next page,
 * 0 none) and a horizontal drag the other way is left to the picture. It also carries the page
 * transformer that r7 lacks: {@link #setPageTransformer} applies the transformer to each page on
 * every scroll step and layout, and can draw the pages in reverse order.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	/** Which way the pager may be swiped now: 2 both, 1 to the previous page, -1 to the next page, 0 none. */
	public static int scrollDirection = 2;

	/** Changes a page's look from its position: 0 is the current page, -1 one page left, 1 one page right. */
	public interface PageTransformer {
		void transformPage(View page, float position);
	}

	private PageTransformer mPageTransformer;
	private boolean mReverseDrawingOrder;
	private int[] mDrawingOrder;
	private float mDownX;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the transformer applied to every page while scrolling; with reverseDrawingOrder the
	 * page to the right is drawn first, so the left page lies on top.
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		mPageTransformer = transformer;
		mReverseDrawingOrder = reverseDrawingOrder;
		// The custom drawing order is only needed, and only enabled, while a transformer is set.
		setChildrenDrawingOrderEnabled(transformer != null);
		applyTransformer();
		invalidate();
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// Runs after super, so the pages' positions reflect the new scroll.
		applyTransformer();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Layout moves and adds pages, so they are transformed again before drawing.
		applyTransformer();
	}

	private void applyTransformer() {
		if (mPageTransformer == null) {
			return;
		}
		// Before the first measure the width is 0, and the division below would fail.
		int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		if (clientWidth <= 0) {
			return;
		}
		int scrollX = getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Decor views are not pages and are never transformed.
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).isDecor) {
				continue;
			}
			// For example, with width 720 and scrollX 720, a page whose left is 1440 gets 1.0 and
			// a page whose left is 720 gets 0.
			float transformPos = (float) (child.getLeft() - getPaddingLeft() - scrollX) / clientWidth;
			mPageTransformer.transformPage(child, transformPos);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The order must have one entry per child, so it is rebuilt when the count changes.
		if (mDrawingOrder == null || mDrawingOrder.length != childCount) {
			buildDrawingOrder(childCount);
		}
		// Reversed, the rightmost page is drawn first and the leftmost page ends up on top.
		int index = mReverseDrawingOrder ? childCount - 1 - i : i;
		return mDrawingOrder[index];
	}

	@Override
	protected void dispatchDraw(android.graphics.Canvas canvas) {
		if (mPageTransformer != null) {
			// Pages are added and moved while scrolling, so the order is rebuilt before every
			// frame.
			buildDrawingOrder(getChildCount());
		}
		super.dispatchDraw(canvas);
	}

	/** Child indexes sorted by the pages' left edges. */
	private void buildDrawingOrder(int childCount) {
		Integer[] order = new Integer[childCount];
		for (int i = 0; i < childCount; i++) {
			order[i] = i;
		}
		Arrays.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				View va = getChildAt(a);
				View vb = getChildAt(b);
				int la = va == null ? 0 : va.getLeft();
				int lb = vb == null ? 0 : vb.getLeft();
				// Equal left edges are ordered by index, which keeps the comparator consistent and
				// the sort stable.
				return la < lb ? -1 : (la == lb ? a.compareTo(b) : 1);
			}
		});
		mDrawingOrder = new int[childCount];
		for (int i = 0; i < childCount; i++) {
			mDrawingOrder[i] = order[i];
		}
	}

	/** A drag towards the previous page has dx > 0, towards the next page dx < 0. */
	private static boolean swipeAllowed(float dx) {
		if (dx > 0) {
			return scrollDirection == 2 || scrollDirection == 1;
		}
		if (dx < 0) {
			return scrollDirection == 2 || scrollDirection == -1;
		}
		// A drag with no horizontal distance yet is never blocked.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// dx is measured from the down point. Returning false leaves the drag to the
				// zoomed picture.
				if (!swipeAllowed(ev.getX() - mDownX)) {
					return false;
				}
				break;
			default:
				break;
			}
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// A pointer of a pinch that the zoomable child already released.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// A down can reach this method directly when no child took it, so the start point
				// is recorded here too.
				mDownX = ev.getX();
			}
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
