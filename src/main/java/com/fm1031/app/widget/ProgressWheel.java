/*
 * Keeps the progress in degrees and rebuilds the percentage text whenever the progress changes.
 * onDraw strokes a translucent full rim and then a white arc clockwise from twelve o'clock, and
 * centres the text inside. The ring geometry comes from CircleProgressBar.fitRing.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Download progress wheel of the picture viewer: a ring whose arc spans the progress in degrees
 * (0..360), with the percentage as text in the middle.
 */
public class ProgressWheel extends View {

	private int progress = 0;
	private String text = "";
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float barWidth;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setColor(Color.parseColor("#55FFFFFF"));
		rimPaint.setStrokeWidth(barWidth);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setColor(Color.WHITE);
		barPaint.setStrokeWidth(barWidth);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 60dp square, and resolveSize lets an exact or smaller parent spec
		// override it.
		int def = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
	}

	/** Sets the progress in degrees, 0..360. */
	public void setProgress(int i) {
		// The value is clamped, so 400 becomes 360 and -5 becomes 0. 180 degrees gives round(50.0)
		// = "50%", and 1 degree gives round(0.28) = "0%".
		progress = Math.max(0, Math.min(i, 360));
		text = Math.round(progress * 100f / 360f) + "%";
		// postInvalidate lets a download thread report progress without being on the UI thread.
		postInvalidate();
	}

	/** Advances one degree (wrapping to 0 past 360) and updates the percentage. */
	public void incrementProgress() {
		progress++;
		// From 360 the next step is 361, which wraps to 0, so "100%" shows once before "0%".
		if (progress > 360) {
			progress = 0;
		}
		text = Math.round(progress * 100f / 360f) + "%";
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!CircleProgressBar.fitRing(this, oval, barWidth)) {
			return;
		}
		canvas.drawArc(oval, 0, 360, false, rimPaint);
		// The sweep is the progress itself, in degrees.
		canvas.drawArc(oval, -90, progress, false, barPaint);
		// Ascent is negative and descent positive, so subtracting half their sum from the centre
		// places the glyphs' middle on centerY.
		float textY = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, oval.centerX(), textY, textPaint);
	}
}
