package com.fm1031.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Drawables of this app looked up by name; null when there is none of that name.
 */
public class ResourceUtils {

	public static Drawable getDrawableById(Context context, String name) {
		// An unknown name gives id 0 and so null. A null context throws here.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		return context.getResources().getDrawable(id);
	}
}
