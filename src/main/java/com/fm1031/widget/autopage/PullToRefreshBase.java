package com.fm1031.widget.autopage;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh container around one scrolling view (a ListView or GridView made by the
 * subclass). Pulling down at the top of the list past the header's height and letting go starts a
 * refresh, pulling up at the end starts loading the next page; both call the OnRefreshListener,
 * and {@link #hasPullFromTop()} tells which one it was. The caller ends it with
 * {@link #onRefreshComplete()}. Header and footer (a spinner and a text) are built in code and
 * stay hidden above and below the list until pulled into view.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** Called when the user has pulled far enough and let go. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	/**
	 * Content moves by half the distance the finger travels.
	 */
	static final float FRICTION = 2.0f;
	static final int ANIMATION_DURATION_MS = 190;
	/**
	 * This is the delay between animation steps in ms (1000 / 60 = 16), not a frame count.
	 */
	static final int ANIMATION_FPS = 1000 / 60;

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;
	private boolean isBeingDragged = false;

	private int state = PULL_TO_REFRESH;
	private int mode = MODE_BOTH;
	/**
	 * Records which end the current or last pull came from. It is kept after the drag ends so
	 * hasPullFromTop still answers during the refresh.
	 */
	private int currentMode = MODE_PULL_DOWN_TO_REFRESH;
	private boolean isPullToRefreshEnabled = true;

	T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private int headerHeight;

	private OnRefreshListener onRefreshListener;
	private SmoothScrollRunnable currentSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/** Makes the scrolling view this container holds. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first row at the top, so a downward pull may start. */
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(refreshableView);
	}

	/** Whether the view shows its last row at the bottom, so an upward pull may start. */
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(refreshableView);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header and footer are both this tall. A pull becomes releasable past this height,
		// which is more than 120 dp of finger travel at FRICTION 2.
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		refreshableView = createRefreshableView(context, attrs);
		headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// A height of 0 with weight 1 lets the list take all the space left between the header and
		// the footer.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// The header and footer lie outside the padding box until pulled into view.
		setPadding(0, -headerHeight, 0, -headerHeight);
	}

	/** The ListView / GridView inside. */
	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Turns pulling on or off (the screens turn it off once the last page has loaded). */
	public void setPullToRefreshEnabled(boolean enable) {
		this.isPullToRefreshEnabled = enable;
	}

	public final boolean isPullToRefreshEnabled() {
		return isPullToRefreshEnabled;
	}

	/** True when the current (or last) pull started at the top, false when it came from the bottom. */
	public final boolean hasPullFromTop() {
		// Any mode other than pull-up counts as top, so the initial value reads as a pull from the
		// top.
		return currentMode != MODE_PULL_UP_TO_REFRESH;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING;
	}

	/** Ends the refresh: the header or footer slides back out of view. */
	public final void onRefreshComplete() {
		// When no refresh or release is pending, there is nothing to undo.
		if (state != PULL_TO_REFRESH) {
			resetHeader();
		}
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		headerLayout.reset();
		footerLayout.reset();
		smoothScrollTo(0);
	}

	private void setRefreshingInternal() {
		state = REFRESHING;
		// A positive scroll moves the content up and shows the footer. A negative scroll shows the
		// header.
		if (currentMode == MODE_PULL_UP_TO_REFRESH) {
			footerLayout.refreshing();
			smoothScrollTo(headerHeight);
		} else {
			headerLayout.refreshing();
			smoothScrollTo(-headerHeight);
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled) {
			return false;
		}
		if (isRefreshing()) {
			// The list stays still while it is being refreshed.
			return true;
		}
		final int action = event.getActionMasked();
		// A finished gesture always ends the drag and leaves the event to the child.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a drag has started, the rest of the gesture is taken from the child.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPull()) {
				final float y = event.getY();
				final float dy = y - lastMotionY;
				final float yDiff = Math.abs(dy);
				final float xDiff = Math.abs(event.getX() - lastMotionX);
				// Only a mostly vertical move past the touch slop starts a pull. The direction
				// picks the header or the footer, and that end of the list must be in view.
				if (yDiff > touchSlop && yDiff > xDiff) {
					if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && dy >= 1f && isReadyForPullDown()) {
						// initialMotionY is kept from DOWN, so the slop distance already counts
						// toward the pull.
						lastMotionY = y;
						isBeingDragged = true;
						currentMode = MODE_PULL_DOWN_TO_REFRESH;
					} else if ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && dy <= -1f && isReadyForPullUp()) {
						lastMotionY = y;
						isBeingDragged = true;
						currentMode = MODE_PULL_UP_TO_REFRESH;
					}
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (isReadyForPull()) {
				// Positions are recorded only when a pull could start. Otherwise the older values
				// stay.
				lastMotionY = initialMotionY = event.getY();
				lastMotionX = event.getX();
				isBeingDragged = false;
			}
			break;
		default:
			break;
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullToRefreshEnabled) {
			return false;
		}
		if (isRefreshing()) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// At either end, DOWN is claimed so that the rest of the gesture arrives here.
			if (isReadyForPull()) {
				lastMotionY = initialMotionY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (isBeingDragged) {
				lastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Without a listener, even a long pull just springs back.
				if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
					setRefreshingInternal();
					onRefreshListener.onRefresh();
				} else {
					smoothScrollTo(0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/** Follows the finger at half speed and switches the label when the pull is long enough. */
	private void pullEvent() {
		final int newHeight;
		if (currentMode == MODE_PULL_UP_TO_REFRESH) {
			// Pulling up gives a positive scroll and pulling down a negative one. Each is clamped
			// to 0 if the finger goes back past its start. A finger moved 150 px down gives
			// round(-150 / 2) = -75.
			newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
		} else {
			newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
		}
		scrollTo(0, newHeight);
		LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
		if (newHeight != 0) {
			// The label changes only when the threshold is crossed, in either direction, not on
			// every move.
			if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newHeight)) {
				state = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			} else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newHeight)) {
				state = PULL_TO_REFRESH;
				layout.pullToRefresh();
			}
		}
	}

	private boolean isReadyForPull() {
		switch (mode) {
		case MODE_PULL_DOWN_TO_REFRESH:
			return isReadyForPullDown();
		case MODE_PULL_UP_TO_REFRESH:
			return isReadyForPullUp();
		default:
			// In MODE_BOTH either end is enough. The direction is checked when the drag starts.
			return isReadyForPullUp() || isReadyForPullDown();
		}
	}

	private void smoothScrollTo(int y) {
		// Only one animation runs at a time, and a new target stops the old one.
		if (currentSmoothScrollRunnable != null) {
			currentSmoothScrollRunnable.stop();
		}
		if (getScrollY() != y) {
			currentSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			post(currentSmoothScrollRunnable);
		}
	}

	/** True when an AbsListView shows its first row with its top edge inside the list. */
	static boolean isFirstItemVisible(AbsListView view) {
		// An empty list counts as being at both ends, so either pull may start.
		if (view.getCount() == 0) {
			return true;
		}
		if (view.getFirstVisiblePosition() == 0) {
			View first = view.getChildAt(0);
			if (first != null) {
				// If the first row is partly scrolled above the padding, the list is not yet at
				// the top.
				return first.getTop() >= view.getPaddingTop();
			}
			return true;
		}
		return false;
	}

	/** True when an AbsListView shows its last row with its bottom edge inside the list. */
	static boolean isLastItemVisible(AbsListView view) {
		int count = view.getCount();
		if (count == 0) {
			return true;
		}
		int lastVisible = view.getLastVisiblePosition();
		if (lastVisible >= count - 1) {
			// Child indexes count from the first visible row, not from the adapter's start.
			View last = view.getChildAt(lastVisible - view.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= view.getHeight() - view.getPaddingBottom();
			}
			return true;
		}
		return false;
	}

	/** Slides the container's scroll to a target over a short time. */
	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator interpolator = new DecelerateInterpolator();
		private final int scrollToY;
		private final int scrollFromY;
		private boolean continueRunning = true;
		private long startTime = -1;

		SmoothScrollRunnable(int fromY, int toY) {
			this.scrollFromY = fromY;
			this.scrollToY = toY;
		}

		@Override
		public void run() {
			if (startTime == -1) {
				startTime = SystemClock.uptimeMillis();
			}
			// Progress is in thousandths of the duration: 95 ms of 190 ms gives 500.
			long normalized = (1000 * (SystemClock.uptimeMillis() - startTime)) / ANIMATION_DURATION_MS;
			normalized = Math.max(Math.min(normalized, 1000), 0);
			int deltaY = Math.round((scrollFromY - scrollToY)
					* interpolator.getInterpolation(normalized / 1000f));
			int currentY = scrollFromY - deltaY;
			scrollTo(0, currentY);
			// Steps stop once the duration has passed or after stop(). A final step that misses
			// snaps to the target.
			if (continueRunning && currentY != scrollToY && normalized < 1000) {
				postDelayed(this, ANIMATION_FPS);
			} else if (currentY != scrollToY) {
				scrollTo(0, scrollToY);
			}
		}

		void stop() {
			continueRunning = false;
			// Removes the pending step so a stopped animation cannot fight the new one.
			removeCallbacks(this);
		}
	}

	/** Header / footer: a small spinner (shown while refreshing) and the hint text. */
	static final class LoadingLayout extends LinearLayout {
		private final TextView textView;
		private final ProgressBar progressBar;
		private final String pullLabel;
		private final String releaseLabel;
		private final String refreshingLabel;

		LoadingLayout(Context context, String pullLabel, String releaseLabel, String refreshingLabel) {
			super(context);
			this.pullLabel = pullLabel;
			this.releaseLabel = releaseLabel;
			this.refreshingLabel = refreshingLabel;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			// The spinner is shown only while refreshing.
			progressBar.setVisibility(View.GONE);
			addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textView = new TextView(context);
			textView.setTextColor(Color.parseColor("#666666"));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			textView.setPadding(pad, 0, pad, 0);
			addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			reset();
		}

		void reset() {
			textView.setText(pullLabel);
			progressBar.setVisibility(View.GONE);
		}

		void pullToRefresh() {
			textView.setText(pullLabel);
		}

		void releaseToRefresh() {
			textView.setText(releaseLabel);
		}

		void refreshing() {
			textView.setText(refreshingLabel);
			progressBar.setVisibility(View.VISIBLE);
		}
	}
}
