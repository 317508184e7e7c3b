/*
 * Paints the current drawable through a BitmapShader, so only a circle inscribed in the padded
 * content area shows the image. A 2dp white ring is then stroked on that same circle. onDraw
 * converts the drawable to a bitmap on each pass, scales it to cover the circle's diameter and
 * centres it, which gives a centre crop.
 */
package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to a circle (centre-crop), with a thin white ring, as the
 * round avatar of the personal centre. Works with any drawable, including the bitmaps the image
 * loader sets.
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics()));
	}

	/**
	 * A BitmapDrawable gives its own bitmap. Any other drawable is rendered into a new bitmap at
	 * its intrinsic size, at least 2x2, because a drawable with no intrinsic size reports -1.
	 */
	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 2);
		int h = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int contentW = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentH = getHeight() - getPaddingTop() - getPaddingBottom();
		// When padding leaves no room, neither the image nor the ring is drawn.
		if (contentW <= 0 || contentH <= 0) {
			return;
		}
		float border = borderPaint.getStrokeWidth();
		float cx = getPaddingLeft() + contentW / 2f;
		float cy = getPaddingTop() + contentH / 2f;
		float radius = Math.min(contentW, contentH) / 2f;
		if (drawable != null) {
			Bitmap bitmap = toBitmap(drawable);
			if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
				BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				float diameter = radius * 2;
				// The larger ratio makes the shorter side fill the diameter. For a 100px circle
				// and a 200x100 bitmap, scale = max(0.5, 1.0) = 1.0, and the translation by cx -
				// 100 trims equal parts from both sides.
				float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
				shaderMatrix.reset();
				shaderMatrix.setScale(scale, scale);
				shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
				shader.setLocalMatrix(shaderMatrix);
				bitmapPaint.setShader(shader);
				// The radius is reduced by half the stroke so the ring, which is centred on this
				// edge, stays inside the view.
				canvas.drawCircle(cx, cy, radius - border / 2f, bitmapPaint);
			}
		}
		// The ring is drawn even with no drawable, which leaves an empty white circle.
		canvas.drawCircle(cx, cy, radius - border / 2f, borderPaint);
	}
}
