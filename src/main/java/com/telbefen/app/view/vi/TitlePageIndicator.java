/*
 * Paints every title, the footer line and the marker in onDraw, with no child views. setViewPager
 * registers the strip as the pager's page-change listener. onPageScrolled and onPageSelected keep
 * mCurrentPage and mPageOffset, and onDraw derives both the highlighted title and the marker
 * position from them. onTouchEvent turns a tap into a slot index and sets the pager to it, and
 * that change then flows back through the listener callbacks. The page count and titles are read
 * from the adapter on every draw.
 */
package com.telbefen.app.view.vi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Title strip over a ViewPager: the page titles side by side in equal slots (from the adapter's
 * {@link TitleProvider#getTitle(int)}, else its page titles), the current one highlighted and
 * marked by the footer indicator (an underline or a small triangle) that slides with the pages.
 * Tapping a title turns the pager to that page. The strip is the pager's page-change listener.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/** How the current title is marked on the footer line. */
	public enum IndicatorStyle {
		None, Triangle, Underline
	}

	private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFooterLine = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFooterIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused for the triangle marker and reset before each draw.
	 */
	private final Path path = new Path();
	private final int colorText = Color.parseColor("#777777");
	private final int colorSelected = Color.parseColor("#FF8A00");
	private float footerLineHeight;
	private float footerIndicatorHeight;
	private float titlePadding;
	private IndicatorStyle footerIndicatorStyle = IndicatorStyle.Underline;

	private ViewPager mViewPager;
	private int mCurrentPage;
	/**
	 * The fraction, from 0 to 1, that the pager has moved from mCurrentPage toward the next page.
	 */
	private float mPageOffset;
	private float downX;
	private float downY;
	/**
	 * The largest finger movement in pixels that onTouchEvent still counts as a tap.
	 */
	private final int touchSlop;

	public TitlePageIndicator(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		footerLineHeight = Math.max(1f, density);
		footerIndicatorHeight = 3 * density;
		titlePadding = 10 * density;
		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		paintFooterLine.setStyle(Paint.Style.FILL);
		paintFooterLine.setColor(Color.parseColor("#DDDDDD"));
		paintFooterIndicator.setStyle(Paint.Style.FILL);
		paintFooterIndicator.setColor(colorSelected);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		mPageOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setFooterIndicatorStyle(IndicatorStyle indicatorStyle) {
		// Null is treated as None, so no marker is drawn.
		footerIndicatorStyle = indicatorStyle == null ? IndicatorStyle.None : indicatorStyle;
		invalidate();
	}

	private int pageCount() {
		if (mViewPager == null) {
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private String getTitle(int position) {
		// Only reached from onDraw after pageCount returned more than zero, which requires a
		// pager, so mViewPager is set here.
		PagerAdapter adapter = mViewPager.getAdapter();
		CharSequence title = null;
		if (adapter instanceof TitleProvider) {
			title = ((TitleProvider) adapter).getTitle(position);
		} else if (adapter != null) {
			title = adapter.getPageTitle(position);
		}
		return title == null ? "" : title.toString();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = paintText.getFontMetrics();
		// The height is the text's ascent-to-descent span, plus titlePadding above and below, the
		// marker height and the footer line. The width takes whatever the parent offers.
		int h = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + (fm.descent - fm.ascent) + 2 * titlePadding
				+ footerIndicatorHeight + footerLineHeight);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float left = getPaddingLeft();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Titles get equal slots: 300 px for 3 pages gives 100 px slots centred at 50, 150 and
		// 250.
		float slot = width / count;
		float bottom = getHeight() - getPaddingBottom();
		float textAreaBottom = bottom - footerIndicatorHeight - footerLineHeight;
		// ascent is negative, so subtracting half of descent plus ascent moves the baseline until
		// the glyphs are centred in the area above the footer.
		float textY = getPaddingTop() + (textAreaBottom - getPaddingTop()) / 2f
				- (paintText.descent() + paintText.ascent()) / 2f;
		// The highlight moves once a scroll passes halfway, so page 0 at offset 0.6 highlights
		// title 1.
		int selected = mPageOffset > 0.5f ? mCurrentPage + 1 : mCurrentPage;
		for (int i = 0; i < count; i++) {
			boolean current = i == selected;
			paintText.setColor(current ? colorSelected : colorText);
			paintText.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			String title = getTitle(i);
			float cx = left + slot * i + slot / 2f;
			canvas.drawText(title, cx, textY, paintText);
		}
		canvas.drawRect(left, bottom - footerLineHeight, left + width, bottom, paintFooterLine);

		// The marker slides continuously: at page 0, offset 0.6 and 100 px slots, it starts 60 px
		// from the left.
		float markLeft = left + slot * (mCurrentPage + mPageOffset);
		switch (footerIndicatorStyle) {
		case Underline:
			canvas.drawRect(markLeft, bottom - footerLineHeight - footerIndicatorHeight, markLeft + slot,
					bottom - footerLineHeight, paintFooterIndicator);
			break;
		case Triangle:
			float cx = markLeft + slot / 2f;
			float base = bottom - footerLineHeight;
			path.reset();
			// An upward triangle sitting on the footer line, twice the indicator height tall and
			// four times it wide at the base. At density 2 that is 12 px tall and 24 px wide.
			path.moveTo(cx, base - footerIndicatorHeight * 2);
			path.lineTo(cx + footerIndicatorHeight * 2, base);
			path.lineTo(cx - footerIndicatorHeight * 2, base);
			path.close();
			canvas.drawPath(path, paintFooterIndicator);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages there is nothing to tap, and returning false lets the touch go to other
		// views.
		if (mViewPager == null || pageCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Claiming the down event is needed to receive the matching up event.
			return true;
		case MotionEvent.ACTION_UP:
			// Only a release within touchSlop of the press on both axes counts as a tap, so drags
			// do not turn the page.
			if (Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
				float width = getWidth() - getPaddingLeft() - getPaddingRight();
				int count = pageCount();
				// This is the slot under the finger: x 230 with no padding and 100 px slots gives
				// page 2. The range check drops releases past the right end of the slots.
				int page = (int) ((ev.getX() - getPaddingLeft()) / (width / count));
				if (page >= 0 && page < count) {
					mViewPager.setCurrentItem(page);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
