/*
 * Turns a level string into four icon counts, sizes the view to fit them and draws each icon from
 * paths and circles. setLevel fills counts, which both onMeasure and onDraw read. It requests a
 * new layout because the width depends on the icon total. Icons are 14dp squares placed 2dp apart,
 * left to right in kind order.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The user's level as a row of small icons. The server sends the level as four digits, one per
 * icon kind from the highest to the lowest: crowns, suns, moons, stars; "0121" shows one sun, two
 * moons and one star. Icons are drawn in code; "0000" shows nothing.
 */
public class MemberLevelView extends View {

	private static final int CROWN = 0;
	private static final int SUN = 1;
	private static final int MOON = 2;
	private static final int STAR = 3;

	/**
	 * Indexed by the kind constants, with one digit place of the level string for each kind.
	 */
	private final int[] counts = new int[4];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float iconSize;
	private float gap;

	public MemberLevelView(Context context) {
		super(context);
		init();
	}

	public MemberLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
		gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

	/** Four digits: crowns, suns, moons, stars. Missing or non-digit places count as 0. */
	public void setLevel(String level) {
		StringBuilder desc = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			int n = 0;
			// For "12a", the counts become 1, 2, 0, 0: the 'a' is not a digit and the fourth place
			// is missing.
			if (level != null && i < level.length() && Character.isDigit(level.charAt(i))) {
				n = level.charAt(i) - '0';
			}
			counts[i] = n;
			desc.append(n);
		}
		// The description holds the normalised digits, so "12" is described as "等级1200".
		setContentDescription("等级" + desc);
		requestLayout();
		invalidate();
	}

	private int iconCount() {
		return counts[0] + counts[1] + counts[2] + counts[3];
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int n = iconCount();
		// The width is n icons plus n - 1 gaps. "0121" gives 4*14 + 3*2 = 62dp plus padding, and n
		// = 0 gives padding only.
		int w = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(n * iconSize + Math.max(0, n - 1) * gap);
		int h = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(iconSize);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getPaddingLeft();
		// Icons are centred vertically in the padded area, and pinned to the top padding when the
		// view is shorter than one icon.
		float top = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - iconSize) / 2f);
		for (int kind = CROWN; kind <= STAR; kind++) {
			for (int i = 0; i < counts[kind]; i++) {
				// x advances the same amount for every icon, so crowns come first and stars last.
				drawIcon(canvas, kind, x, top, iconSize);
				x += iconSize + gap;
			}
		}
	}

	private void drawIcon(Canvas canvas, int kind, float left, float top, float s) {
		float cx = left + s / 2f;
		float cy = top + s / 2f;
		// The shared path is reset for each icon, and the style goes back to FILL because a sun
		// leaves the paint in STROKE.
		path.reset();
		paint.setStyle(Paint.Style.FILL);
		switch (kind) {
		case CROWN:
			paint.setColor(Color.parseColor("#E8A600"));
			// The crown is a closed seven-point polygon given as fractions of the icon size s,
			// with three peaks on a flat base.
			path.moveTo(left + s * 0.08f, top + s * 0.85f);
			path.lineTo(left + s * 0.08f, top + s * 0.25f);
			path.lineTo(left + s * 0.32f, top + s * 0.55f);
			path.lineTo(cx, top + s * 0.12f);
			path.lineTo(left + s * 0.68f, top + s * 0.55f);
			path.lineTo(left + s * 0.92f, top + s * 0.25f);
			path.lineTo(left + s * 0.92f, top + s * 0.85f);
			path.close();
			canvas.drawPath(path, paint);
			break;
		case SUN:
			paint.setColor(Color.parseColor("#FF7A00"));
			canvas.drawCircle(cx, cy, s * 0.26f, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(s * 0.08f);
			// Eight rays 45 degrees apart run from 0.34s to 0.48s out from the centre, outside the
			// 0.26s disc.
			for (int i = 0; i < 8; i++) {
				double a = Math.PI / 4 * i;
				float r1 = s * 0.34f, r2 = s * 0.48f;
				canvas.drawLine(cx + (float) (Math.cos(a) * r1), cy + (float) (Math.sin(a) * r1),
						cx + (float) (Math.cos(a) * r2), cy + (float) (Math.sin(a) * r2), paint);
			}
			break;
		case MOON:
			paint.setColor(Color.parseColor("#F2C200"));
			// The crescent is a circle minus a smaller circle shifted up and to the right.
			Path cut = new Path();
			path.addCircle(cx, cy, s * 0.45f, Path.Direction.CW);
			cut.addCircle(cx + s * 0.25f, cy - s * 0.12f, s * 0.38f, Path.Direction.CW);
			path.op(cut, Path.Op.DIFFERENCE);
			canvas.drawPath(path, paint);
			break;
		case STAR:
		default:
			paint.setColor(Color.parseColor("#FFB300"));
			float outer = s * 0.5f, inner = s * 0.2f;
			// Ten points alternate between the outer radius 0.5s and the inner radius 0.2s, 36
			// degrees apart, starting straight up at -PI/2. They are shifted down 0.05s.
			for (int i = 0; i < 10; i++) {
				double a = -Math.PI / 2 + Math.PI / 5 * i;
				float r = (i % 2 == 0) ? outer : inner;
				float px = cx + (float) (Math.cos(a) * r);
				float py = cy + (float) (Math.sin(a) * r) + s * 0.05f;
				if (i == 0) {
					path.moveTo(px, py);
				} else {
					path.lineTo(px, py);
				}
			}
			path.close();
			canvas.drawPath(path, paint);
			break;
		}
	}
}
