package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toasts. The kind ("info", "error", "success", "failed") picks a coloured rounded
 * background and a leading sign, so each kind looks different; the last boolean asks for the long
 * duration. A new toast replaces the one still showing; calls from worker threads are passed to
 * the main thread.
 */
public class ToastFactory {

	/**
	 * Only the last toast is kept. It is touched only on the main thread, because worker calls are
	 * posted first.
	 */
	private static Toast curToast;

	public static void toast(Context context, int resId, String type) {
		toast(context, resId, type, false);
	}

	public static void toast(Context context, int resId, String type, boolean isLong) {
		if (context == null) {
			return;
		}
		toast(context, context.getString(resId), type, isLong);
	}

	public static void toast(Context context, CharSequence text, String type) {
		toast(context, text, type, false);
	}

	public static void toast(final Context context, final CharSequence text, final String type,
			final boolean isLong) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// called from a worker thread: a toast can only be made on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Runs again on the main thread, where the looper check passes.
					toast(context, text, type, isLong);
				}
			});
			return;
		}
		// The application context keeps the toast from holding on to an activity.
		Context appCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Null text shows an empty message next to the sign.
		String msg = text == null ? "" : text.toString();
		int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		if (curToast != null) {
			// The previous toast is cancelled so rapid calls replace each other instead of
			// queueing.
			curToast.cancel();
		}
		Toast toast = Toast.makeText(appCtx, msg, duration);
		// setView replaces the standard toast view with the coloured one.
		toast.setView(buildView(appCtx, msg, type));
		toast.setGravity(Gravity.CENTER, 0, 0);
		curToast = toast;
		toast.show();
	}

	/** Background colour of each kind. */
	static int colorOf(String type) {
		// equals on the constant also accepts a null type. Null or unknown kinds fall back to the
		// "info" look.
		if ("error".equals(type)) {
			return Color.parseColor("#D9534F");
		} else if ("failed".equals(type)) {
			return Color.parseColor("#E08E0B");
		} else if ("success".equals(type)) {
			return Color.parseColor("#3C9D4E");
		}
		return Color.parseColor("#333333");
	}

	/** Leading sign of each kind. */
	static String signOf(String type) {
		if ("error".equals(type)) {
			return "\u2716";
		} else if ("failed".equals(type)) {
			return "!";
		} else if ("success".equals(type)) {
			return "\u2714";
		}
		return "i";
	}

	private static LinearLayout buildView(Context context, String msg, String type) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.HORIZONTAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		// Horizontal padding is 1.5 times the vertical padding: 12dp vertical and 18dp horizontal.
		root.setPadding(pad + pad / 2, pad, pad + pad / 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(colorOf(type));
		bg.setCornerRadius(8 * density);
		root.setBackgroundDrawable(bg);

		TextView signTv = new TextView(context);
		signTv.setText(signOf(type));
		signTv.setTextColor(Color.WHITE);
		// setTextSize(float) uses sp units.
		signTv.setTextSize(18);
		signTv.setPadding(0, 0, pad / 2, 0);
		root.addView(signTv);

		TextView msgTv = new TextView(context);
		msgTv.setText(msg);
		msgTv.setTextColor(Color.WHITE);
		msgTv.setTextSize(15);
		root.addView(msgTv);
		return root;
	}
}
