package com.telbefen.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that loads page after page: it carries a LoadingFooter and, when the user reaches
 * the last rows (preNum rows before the end) while the footer is Idle, sets it to Loading and
 * asks the OnLoadNextListener for the next page. The caller sets Idle again after a page, or
 * TheEnd when there is no more.
 */
public class PageListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadNextListener {
		void onLoadNext();
	}

	protected LoadingFooter mLoadingFooter;

	protected OnLoadNextListener mLoadNextListener;

	/** How many rows before the end loading starts; 0 = at the last row. */
	protected int mPreNum = 0;

	private OnScrollListener mOnScrollListener;

	public PageListView(Context context) {
		super(context);
		init(context);
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mLoadingFooter = new LoadingFooter(context);
		// Added as a non-selectable footer, so it counts in getFooterViewsCount and in
		// totalItemCount.
		addFooterView(mLoadingFooter.getView(), null, false);
		// Registers with super, because setOnScrollListener is overridden below to store the
		// caller's listener instead. Calling the override here would drop the paging check.
		super.setOnScrollListener(this);
	}

	public void setLoadNextListener(OnLoadNextListener listener) {
		mLoadNextListener = listener;
	}

	public void setPreNum(int preNum) {
		// Negative values are clamped to 0.
		mPreNum = Math.max(0, preNum);
	}

	public void setState(LoadingFooter.State state) {
		mLoadingFooter.setState(state);
	}

	public void setState(LoadingFooter.State state, long delay) {
		mLoadingFooter.setState(state, delay);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is only stored and forwarded to, so this list keeps receiving
		// scroll events for paging.
		mOnScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		checkLoadNext(firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/** Starts the next page when the end is in sight, the footer is Idle and there are rows. */
	protected void checkLoadNext(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only Idle starts a load: Loading means a page is on its way, and TheEnd means there are
		// no more. The caller must set Idle or TheEnd after each page, or paging stops.
		if (mLoadingFooter.getState() != LoadingFooter.State.Idle || mLoadNextListener == null) {
			return;
		}
		int fixedRows = getHeaderViewsCount() + getFooterViewsCount();
		if (totalItemCount <= fixedRows) {
			// nothing loaded yet: the first page is the screen's own load, not a "next" one
			return;
		}
		// For example, 20 rows plus the footer give 21 items. With preNum 3, first 10 and 8
		// visible: 18 >= 18, so the load starts.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - mPreNum) {
			// Set to Loading before the callback, so scroll events during it do not request the
			// page again.
			mLoadingFooter.setState(LoadingFooter.State.Loading);
			mLoadNextListener.onLoadNext();
		}
	}
}
