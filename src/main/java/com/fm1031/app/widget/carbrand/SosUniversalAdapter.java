package com.fm1031.app.widget.carbrand;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Adapter of a sectioned list with a pinned section header (SosUniversalListView). A subclass
 * gives the rows (getAmazingView), shows or hides the header inside a row
 * (bindSectionHeader: shown on the first row of each section) and fills the pinned header
 * (configurePinnedHeader). When the last row comes into view after the list has grown, the next
 * page is asked for (onNextPageRequested).
 */
public abstract class SosUniversalAdapter extends BaseAdapter implements SectionIndexer,
		AbsListView.OnScrollListener {
	public static final String TAG = SosUniversalAdapter.class.getSimpleName();

	/** No pinned header: the list is empty or above its first row. */
	public static final int PINNED_HEADER_GONE = 0;
	/** The pinned header stands still at the top. */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** The next section's header is pushing the pinned one up. */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * page starts at 1, so the first request asks for page 2.
	 */
	private int page = 1;
	/**
	 * The count at the last request. More is asked for only after the list has grown past it.
	 */
	private int requestedAtCount = -1;

	/** Asks for more rows; the list grows through notifyDataSetChanged. */
	protected abstract void onNextPageRequested(int page);

	/** Shows the section header of a row when it is the first row of its section. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** The row view, as getView would give it. */
	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Writes the title of the section of position into the pinned header. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		// For example, with 20 rows, showing row 19 asks for page 2 once. The next request waits
		// until the count exceeds 20.
		if (position == getCount() - 1 && getCount() > requestedAtCount) {
			requestedAtCount = getCount();
			page++;
			onNextPageRequested(page);
		}
		int section = getSectionForPosition(position);
		// A row starts its section when it is that section's start position. A section of -1 never
		// shows a header.
		boolean first = section >= 0 && getPositionForSection(section) == position;
		bindSectionHeader(res, position, first);
		return res;
	}

	/** How the pinned header looks while position is the first visible row. */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section < 0) {
			return PINNED_HEADER_GONE;
		}
		int nextSectionPosition = getPositionForSection(section + 1);
		// The bound check is needed because getPositionForSection may clamp an out-of-range
		// section, as CarBrand's does. The row just before the next section's start is where the
		// pinned header gets pushed up.
		if (section + 1 < getSections().length && nextSectionPosition != -1
				&& position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only SosUniversalListView has a pinned header to move.
		if (view instanceof SosUniversalListView) {
			((SosUniversalListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
