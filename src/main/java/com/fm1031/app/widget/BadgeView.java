package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red round badge (a dot, or a count when given text) pinned to a corner of a target
 * view. The target is wrapped in place by a FrameLayout that holds the target and the badge, so
 * the badge sits over the target's corner. Starts hidden; show() and hide() toggle it.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#F23030");

	private int badgePosition = POSITION_TOP_RIGHT;
	/**
	 * This shadows View.isShown(), which reports visibility up the parent chain. Here it only
	 * reflects the last show() or hide().
	 */
	private boolean isShown;

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// From XML no target is wrapped. setBadgePosition then has effect only if the parent is a
		// FrameLayout.
		init(null);
	}

	/** A badge for the given target view, at its top right corner. */
	public BadgeView(Context context, View target) {
		super(context);
		init(target);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private void init(View target) {
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(DEFAULT_BADGE_COLOR);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setIncludeFontPadding(false);
		// GONE rather than INVISIBLE, so the badge takes no space until show().
		setVisibility(View.GONE);
		isShown = false;
		if (target != null) {
			applyTo(target);
		}
	}

	/** Puts the target and this badge into one FrameLayout that takes the target's place. */
	private void applyTo(View target) {
		// A target with no ViewGroup parent is left alone, and the badge is not placed anywhere.
		if (!(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		// Index and layout params are read before removeView, so the container takes the target's
		// exact slot and size.
		int index = group.indexOfChild(target);
		FrameLayout container = new FrameLayout(getContext());
		group.removeView(target);
		if (lp != null) {
			group.addView(container, index, lp);
		} else {
			group.addView(container, index);
		}
		// The target goes in first and the badge second, so the badge draws on top.
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		applyPosition();
		group.invalidate();
	}

	/** One of the POSITION_ constants (1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre). */
	public void setBadgePosition(int layoutPosition) {
		this.badgePosition = layoutPosition;
		applyPosition();
	}

	private void applyPosition() {
		// Before applyTo has put the badge in a FrameLayout, the position is only stored. applyTo
		// applies it later.
		if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		// 2dp inset from the chosen corner, e.g. 4 px at density 2.
		int margin = dp(2);
		// Margins are cleared first so a new position does not keep the old corner's margins.
		// Centre has none.
		lp.setMargins(0, 0, 0, 0);
		switch (badgePosition) {
		case POSITION_TOP_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(margin, margin, 0, 0);
			break;
		case POSITION_BOTTOM_LEFT:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(margin, 0, 0, margin);
			break;
		case POSITION_BOTTOM_RIGHT:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, margin, margin);
			break;
		case POSITION_CENTER:
			lp.gravity = Gravity.CENTER;
			break;
		case POSITION_TOP_RIGHT:
		// Unknown position values fall back to top right.
		default:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, margin, margin, 0);
			break;
		}
		setLayoutParams(lp);
	}

	public void show() {
		isShown = true;
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		isShown = false;
		setVisibility(View.GONE);
	}

	/** Whether show() was called last (rather than hide()). */
	@Override
	public boolean isShown() {
		return isShown;
	}
}
