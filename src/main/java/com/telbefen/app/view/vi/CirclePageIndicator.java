/*
 * Draws the dot row straight onto the canvas. setViewPager makes the indicator the pager's only
 * page-change listener, so other code receives pager events through setOnPageChangeListener.
 * onPageScrolled and onPageSelected update mCurrentPage and mPageOffset, and onDraw places the
 * filled dot from those two values. Measuring and drawing both read the page count live from the
 * pager's adapter, so a changed count shows after the next layout and redraw.
 */
package com.telbefen.app.view.vi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of dots under a ViewPager, one per page; the current page's dot is filled and slides along
 * while the pages scroll. The indicator becomes the pager's page-change listener and passes every
 * event on to the listener set with {@link #setOnPageChangeListener}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * Each page dot is painted twice, first as a translucent fill and then as a grey outline;
	 * paintFill draws the moving current dot over them.
	 */
	private final Paint paintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float gap;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * The fraction, from 0 to 1, that the pager has moved from mCurrentPage toward the next page.
	 * With mCurrentPage it sets the filled dot's position.
	 */
	private float mPageOffset;

	public CirclePageIndicator(Context context) {
		super(context);
		init();
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// At density 2 the radius is 7 px and the gap 12 px, so dot centres are 26 px apart.
		radius = 3.5f * density;
		gap = 6f * density;
		paintPageFill.setStyle(Paint.Style.FILL);
		paintPageFill.setColor(Color.parseColor("#88FFFFFF"));
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(Math.max(1f, density));
		paintStroke.setColor(Color.parseColor("#999999"));
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(Color.parseColor("#FF8A00"));
	}

	private int pageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setViewPager(ViewPager view) {
		// When the same pager is passed again, the view is only re-measured and redrawn, for
		// example after its adapter's page count changed.
		if (mViewPager == view) {
			requestLayout();
			invalidate();
			return;
		}
		if (mViewPager != null) {
			// A pager holds one page-change listener, so the old pager's listener is cleared
			// before switching.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	/** Attaches to the pager and moves both to the given page. */
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		mViewPager.setCurrentItem(initialPosition);
		// These fields are set directly because setCurrentItem reports no page change when the
		// pager already shows that page.
		mCurrentPage = initialPosition;
		mPageOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for at least one dot is reserved even without an adapter. Three dots with radius 7
		// and gap 12 need 3*14 + 2*12 = 66 px, plus padding and 2; resolveSize then fits that to
		// the parent's spec.
		int count = Math.max(pageCount(), 1);
		int w = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * gap + 2);
		int h = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float step = 2 * radius + gap;
		float total = count * 2 * radius + (count - 1) * gap;
		float contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		// left is the centre x of the first dot, with the whole row centred in the content width.
		float left = getPaddingLeft() + (contentW - total) / 2f + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * step;
			canvas.drawCircle(cx, cy, radius, paintPageFill);
			canvas.drawCircle(cx, cy, radius, paintStroke);
		}
		// Sliding from page 1 at offset 0.5 with a 26 px step puts the filled dot 39 px right of
		// the first dot, halfway between dots 1 and 2.
		float fillX = left + (mCurrentPage + mPageOffset) * step;
		canvas.drawCircle(fillX, cy, radius, paintFill);
	}
}
