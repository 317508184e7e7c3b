package com.telbefen.app.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer row of a paged list (built in code): empty while Idle, a spinner with "加载中..."
 * while the next page loads, and an end text once there are no more pages (TheEnd).
 */
public class LoadingFooter {

	public enum State {
		Idle, TheEnd, Loading
	}

	public static final String LOADING_TEXT = "加载中...";

	public static final String END_TEXT = "没有更多了";

	protected LinearLayout mLoadingFooter;

	protected TextView mLoadingText;

	protected ProgressBar mProgress;

	protected State mState = State.Idle;

	private final int mPad;

	public LoadingFooter(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 12dp in pixels. For example, density 2 gives 24 px.
		int pad = (int) (12 * density);
		mPad = pad;
		mLoadingFooter = new LinearLayout(context);
		mLoadingFooter.setOrientation(LinearLayout.HORIZONTAL);
		mLoadingFooter.setGravity(Gravity.CENTER);
		mLoadingFooter.setPadding(pad, pad, pad, pad);
		mLoadingFooter.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The footer itself is not a list item that can be tapped.
		mLoadingFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		int size = (int) (24 * density);
		LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(size, size);
		// The gap between spinner and text is half the padding.
		plp.rightMargin = pad / 2;
		mLoadingFooter.addView(mProgress, plp);

		mLoadingText = new TextView(context);
		mLoadingText.setTextColor(Color.parseColor("#666666"));
		mLoadingText.setTextSize(14);
		mLoadingFooter.addView(mLoadingText);

		// Starts Idle, so the row takes no space until the first load.
		setState(State.Idle);
	}

	public View getView() {
		return mLoadingFooter;
	}

	public State getState() {
		return mState;
	}

	/** Changes the state after delay milliseconds. */
	public void setState(final State state, long delay) {
		// Posted on the footer view, so it runs on the UI thread. It overwrites any state set in
		// the meantime, and it is not cancelled.
		mLoadingFooter.postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(state);
			}
		}, delay);
	}

	public void setState(State state) {
		if (state == null) {
			// Null is treated as Idle.
			state = State.Idle;
		}
		mState = state;
		// The row stays in the list (a list row cannot really be GONE); Idle empties it to
		// nothing.
		switch (state) {
		case Loading:
			// Padding has to be restored here, because Idle sets it to zero.
			mLoadingFooter.setPadding(mPad, mPad, mPad, mPad);
			mProgress.setVisibility(View.VISIBLE);
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText(LOADING_TEXT);
			break;
		case TheEnd:
			mLoadingFooter.setPadding(mPad, mPad, mPad, mPad);
			mProgress.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.VISIBLE);
			mLoadingText.setText(END_TEXT);
			break;
		default:
			// With zero padding and both children GONE the row is empty.
			mLoadingFooter.setPadding(0, 0, 0, 0);
			mProgress.setVisibility(View.GONE);
			mLoadingText.setVisibility(View.GONE);
			break;
		}
	}
}
