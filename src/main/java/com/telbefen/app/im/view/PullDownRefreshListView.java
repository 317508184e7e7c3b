/*
 * Turns a downward drag at the list's top into a request for older rows. onTouchEvent tracks the
 * finger from the point where the list sits at its top, sizes the header to the damped pull, and
 * moves between idle, pulling and release-to-refresh. Lifting in release-to-refresh calls
 * startRefresh, which pins the header open and calls the listener. The header stays open, and
 * later drags are ignored, until onRefreshComplete resets the state.
 */
package com.telbefen.app.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Chat list that loads older messages when pulled down from its top: a header grows with the
 * pull ("下拉加载更多" / "松开加载更多"); released far enough it shows "正在加载..." and calls
 * OnRefreshListener.onRefresh until the screen calls onRefreshComplete.
 */
public class PullDownRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** The pull distance is damped by this ratio before it grows the header. */
	private static final float PULL_RATIO = 2f;

	private OnRefreshListener onRefreshListener;

	private LinearLayout headerView;
	private ProgressBar headerPb;
	private TextView headerTv;
	/**
	 * Damped pull, in pixels, at which a release starts loading: 50 dp. At density 2 that is 100
	 * px, which a 200 px finger move reaches.
	 */
	private int triggerHeight;
	private int state = STATE_IDLE;
	/**
	 * Finger y where the pull began, or -1 while no pull is being tracked.
	 */
	private float startY = -1;

	public PullDownRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		triggerHeight = (int) (50 * density);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		headerView.setGravity(Gravity.CENTER);
		headerPb = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerPb.setVisibility(GONE);
		headerView.addView(headerPb);
		headerTv = new TextView(context);
		headerTv.setTextColor(Color.parseColor("#666666"));
		headerTv.setPadding((int) (8 * density), 0, 0, 0);
		headerView.addView(headerTv);
		headerView.setPadding(0, 0, 0, 0);
		setHeaderHeight(0);
		// The header starts at height 0 and is added as non-selectable, so taps on it select no
		// row.
		addHeaderView(headerView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/** The older messages arrived (or failed): the header closes. */
	public void onRefreshComplete() {
		state = STATE_IDLE;
		headerPb.setVisibility(GONE);
		setHeaderHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A pull only counts from a point where the list already sits at its top; otherwise
			// tracking waits for a move that reaches the top.
			startY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING) {
				break;
			}
			if (startY < 0 && atTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// For example, a finger 120 px below startY gives a 60 px header.
				int pull = (int) ((ev.getY() - startY) / PULL_RATIO);
				if (pull > 0) {
					setHeaderHeight(pull);
					state = pull >= triggerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULLING;
					headerTv.setText(state == STATE_RELEASE_TO_REFRESH ? "松开加载更多" : "下拉加载更多");
					// Keeps the first position, the header, in view while it grows.
					setSelection(0);
				} else if (state != STATE_IDLE) {
					// Dragged back to or above the start point: the header closes.
					state = STATE_IDLE;
					setHeaderHeight(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// CANCEL is handled like a lift, and a refresh that is already running is left open.
			startY = -1;
			if (state == STATE_RELEASE_TO_REFRESH) {
				startRefresh();
			} else if (state == STATE_PULLING) {
				state = STATE_IDLE;
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		state = STATE_REFRESHING;
		headerPb.setVisibility(VISIBLE);
		headerTv.setText("正在加载...");
		setHeaderHeight(triggerHeight);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		} else {
			// Without a listener the header closes at once instead of staying on the loading text.
			onRefreshComplete();
		}
	}

	private boolean atTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		// An empty list counts as at the top; otherwise the first row must not be scrolled above
		// the top padding.
		return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
		// Before the header is added to the list it has no layout params, so new list params are
		// made.
		if (lp == null) {
			lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		headerView.setLayoutParams(lp);
		// The text shows only while the header has some height.
		headerTv.setVisibility(height > 0 ? VISIBLE : GONE);
	}
}
