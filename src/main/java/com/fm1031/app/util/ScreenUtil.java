package com.fm1031.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size helpers: dp/sp to pixels, screen width and height, the column count of the photo
 * picker grid and the ad image size class the splash ad is requested for.
 */
public class ScreenUtil {

	/** Size class of the screen; the splash ad is fetched in the matching image size. */
	public enum ScreenTypes {
		/** small screens (below 720 px wide) */
		LEVEL_ONE,
		/** 720 px class */
		LEVEL_TWO,
		/** 1080 px and wider */
		LEVEL_THREE
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = metrics(context).density;
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = metrics(context).scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	/** Columns of the photo picker grid: one per 100 dp of screen width, at least 3. */
	public static int getGalleryColumns() {
		// Uses the system display metrics, so no context is needed.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int widthDp = (int) (dm.widthPixels / dm.density);
		// For example, 1080 px at density 3 is 360 dp, which gives 3 columns; at density 2 it is
		// 540 dp, which gives 5.
		return Math.max(3, widthDp / 100);
	}

	/** The "type" parameter of StartAd/GetAd for a size class: "1", "2" or "3". */
	public static String getAdImgType(ScreenTypes screenTypes) {
		if (screenTypes == null) {
			screenTypes = ScreenTypes.LEVEL_TWO;
		}
		// The code is the enum position + 1, so reordering ScreenTypes changes the codes sent.
		// Null is treated as LEVEL_TWO, "2".
		return String.valueOf(screenTypes.ordinal() + 1);
	}

	private static DisplayMetrics metrics(Context context) {
		if (context != null) {
			return context.getResources().getDisplayMetrics();
		}
		return Resources.getSystem().getDisplayMetrics();
	}
}
