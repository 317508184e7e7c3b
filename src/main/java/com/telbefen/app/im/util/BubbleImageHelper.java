package com.telbefen.app.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Cuts a picture to the shape of a chat bubble: the bubble drawable (a nine-patch) is stretched
 * to the picture's size and the picture is kept only where the bubble is opaque.
 */
public class BubbleImageHelper {

	private static BubbleImageHelper instance;

	private Context context;

	private BubbleImageHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized BubbleImageHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BubbleImageHelper(context);
		}
		return instance;
	}

	/**
	 * A new bitmap of src's size shaped by the bubble; src itself when the bubble cannot be
	 * loaded; null when src is null.
	 */
	public Bitmap getBubbleImageBitmap(Bitmap src, int bubbleDrawableRes) {
		if (src == null) {
			return null;
		}
		Drawable bubble;
		try {
			bubble = context.getResources().getDrawable(bubbleDrawableRes);
		} catch (Exception e) {
			return src;
		}
		if (bubble == null) {
			return src;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		bubble.setBounds(0, 0, width, height);
		bubble.draw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawBitmap(src, rect, rect, paint);
		return out;
	}
}
