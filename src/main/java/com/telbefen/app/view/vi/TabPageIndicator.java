/*
 * Builds one TextView per adapter page inside a horizontal LinearLayout that the scroll view
 * wraps. setViewPager registers the indicator as the pager's listener, rebuilds the tabs through
 * notifyDataSetChanged and selects the start page. After that, setCurrentTab is reached from a tab
 * click or from onPageSelected. It restyles every tab, scrolls the chosen tab toward the centre
 * and triggers onDraw, which paints the underline below mSelectedTabIndex. Scroll progress is
 * ignored, so the highlight jumps on selection.
 */
package com.telbefen.app.view.vi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs over a ViewPager, one per page with the adapter's page title (or
 * {@link TitleProvider#getTitle(int)}). The tabs share the width when they fit and scroll
 * sideways when they do not; the current tab is highlighted and underlined and kept in view.
 * Tapping a tab turns the pager to it. The indicator is the pager's page-change listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final int colorText = Color.parseColor("#666666");
	private final int colorSelected = Color.parseColor("#FF8A00");
	private final Paint underlinePaint = new Paint();
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	/**
	 * Index of the highlighted tab. onDraw reads it, and notifyDataSetChanged keeps it below the
	 * tab count.
	 */
	private int mSelectedTabIndex;
	private float underlineHeight;

	public TabPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab row to the view's width when the tabs are narrower, so the weighted
		// tabs can share that width.
		setFillViewport(true);
		// A ViewGroup skips its own onDraw by default; without this call the underline would never
		// be painted.
		setWillNotDraw(false);
		underlineHeight = 3 * getResources().getDisplayMetrics().density;
		underlinePaint.setColor(colorSelected);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/** Attaches to the pager, builds one tab per page and selects the given page. */
	public void setViewPager(ViewPager view, int initialPosition) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
		mViewPager.setCurrentItem(initialPosition);
		setCurrentTab(initialPosition);
	}

	private void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title;
			// The loop runs only when count is above zero, which needs an adapter, so getPageTitle
			// is never called on null.
			if (adapter instanceof TitleProvider) {
				title = ((TitleProvider) adapter).getTitle(i);
			} else {
				title = adapter.getPageTitle(i);
			}
			addTab(title == null ? "" : title, i);
		}
		// Keeps the underline on an existing tab after the page count shrinks. An index of 5 with
		// 3 tabs becomes 2. With no tabs it becomes 0, where onDraw finds no child and draws
		// nothing.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = Math.max(count - 1, 0);
		}
		requestLayout();
	}

	private void addTab(CharSequence text, final int index) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setTextColor(colorText);
		tab.setPadding(dp(14), dp(10), dp(14), dp(10));
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewPager != null) {
					mViewPager.setCurrentItem(index);
					// Called here as well because the pager reports no page change when the tapped
					// page is already current.
					setCurrentTab(index);
				}
			}
		});
		// A width of zero with weight 1 gives every tab an equal share of any spare width.
		mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
	}

	private void setCurrentTab(int item) {
		mSelectedTabIndex = item;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView child = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == item;
			child.setSelected(selected);
			child.setTextColor(selected ? colorSelected : colorText);
			child.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		}
		final View tabView = mTabLayout.getChildAt(item);
		if (tabView != null) {
			// Posted so that the tab positions from the coming layout are used. A tab at left 400
			// and 100 px wide, in a 300 px view, gives 400 - 100 = 300 and is centred; tabs near
			// the start clamp to 0.
			post(new Runnable() {
				@Override
				public void run() {
					int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
					smoothScrollTo(Math.max(0, scrollPos), 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabLayout.getChildAt(mSelectedTabIndex);
		if (tab == null) {
			return;
		}
		float bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(tab.getLeft(), bottom - underlineHeight, tab.getRight(), bottom, underlinePaint);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentTab(position);
	}
}
