/*
 * Draws the 27 labels in equal slices of the padded height and turns a touch's y into the same
 * slicing, so the letter reported matches the letter drawn there. The field choose is the shared
 * state: dispatchTouchEvent sets it and calls invalidate, and onDraw reads it to highlight that
 * slice. The listener and the text view are optional and may be set in any order.
 */
package com.fm1031.widget.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A–Z (and "#") bar beside the brand list. Touching or sliding over it reports the letter under
 * the finger to its OnTouchingLetterChangedListener and shows the letter large in the TextView
 * given by setTextView while the finger is down.
 */
public class SideBar extends View {

	/** Receives each new letter touched. */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is highlighted; it is reset on release, so pressing the same letter again
	 * reports it again.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The view that shows the touched letter in large print while the bar is pressed. */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is 24dp wide and 18dp per letter (27 × 18 = 486dp high); resolveSize lets
		// an exact or smaller at-most parent size override it.
		int defW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		int defH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18 * LETTERS.length, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(defW, widthMeasureSpec), resolveSize(defH, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		if (height <= 0) {
			return;
		}
		float singleHeight = height / (float) LETTERS.length;
		float maxText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		// Text is at most 12sp, or 80% of a slice when slices are shorter, so letters never
		// overlap; a 10px slice gives 8px text.
		paint.setTextSize(Math.min(maxText, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(Color.parseColor("#3399FF"));
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(Color.parseColor("#555555"));
				paint.setTypeface(Typeface.DEFAULT);
			}
			// Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
			// down until the glyph's middle sits at the slice centre.
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2f
					- (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final float y = event.getY() - getPaddingTop();
		final int oldChoose = choose;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: padded height 540 and y 100 give (int)(100 / 540 × 27) = 5, which is "F";
		// indexes outside 0..26 are ignored below.
		final int c = height <= 0 ? -1 : (int) (y / height * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.parseColor("#22000000"));
			// Reports only when the slice changes, so sliding within one letter does not repeat
			// the call.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true keeps the whole gesture here, so the move and up events keep arriving.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
}
