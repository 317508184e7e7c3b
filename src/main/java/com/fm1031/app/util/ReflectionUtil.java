package com.fm1031.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Skin resources by name: a colour or drawable is looked up in the installed skin package (an
 * APK whose package name is KV "themePackageName"); when the skin package is this app, is not
 * installed or lacks the name, this app's own resource of that name is used. 0 / null when
 * neither has it.
 */
public class ReflectionUtil {

	/** The colour value named resName, or 0. */
	public static int color(Context context, String skinPkg, String resName) {
		// A null context or name gives 0 at once. A null skin package only skips the skin lookup.
		if (context == null || resName == null) {
			return 0;
		}
		Context skinCtx = skinContext(context, skinPkg);
		if (skinCtx != null) {
			// getIdentifier returns 0 when the skin APK has no colour of this name, which skips
			// straight to this app's own resource.
			int id = skinCtx.getResources().getIdentifier(resName, "color", skinCtx.getPackageName());
			if (id != 0) {
				try {
					return skinCtx.getResources().getColor(id);
				} catch (Resources.NotFoundException e) {
					// falls back to this app's resource
				}
			}
		}
		// Reached when there is no skin context, the skin lacks the name, or the skin lookup
		// threw.
		int id = context.getResources().getIdentifier(resName, "color", context.getPackageName());
		if (id != 0) {
			try {
				return context.getResources().getColor(id);
			} catch (Resources.NotFoundException e) {
				return 0;
			}
		}
		return 0;
	}

	/** The drawable named resName, or null. */
	public static Drawable drawable(Context context, String skinPkg, String resName) {
		if (context == null || resName == null) {
			return null;
		}
		Context skinCtx = skinContext(context, skinPkg);
		if (skinCtx != null) {
			int id = skinCtx.getResources().getIdentifier(resName, "drawable", skinCtx.getPackageName());
			if (id != 0) {
				try {
					return skinCtx.getResources().getDrawable(id);
				} catch (Resources.NotFoundException e) {
					// falls back to this app's resource
				}
			}
		}
		int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		if (id != 0) {
			try {
				return context.getResources().getDrawable(id);
			} catch (Resources.NotFoundException e) {
				return null;
			}
		}
		return null;
	}

	/** The context of another installed skin package, or null for this app / an absent one. */
	private static Context skinContext(Context context, String skinPkg) {
		// An empty name or this app's own package means there is no separate skin, so callers read
		// this app's resources directly.
		if (StringUtil.empty(skinPkg) || skinPkg.equals(context.getPackageName())) {
			return null;
		}
		try {
			return context.createPackageContext(skinPkg, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			// Both failures yield null, so a missing or unreadable skin never stops a screen from
			// drawing.
			Log.e("ReflectionUtil", "skin package not installed: " + skinPkg);
			return null;
		} catch (RuntimeException e) {
			Log.e("ReflectionUtil", "skin package unreadable: " + skinPkg + " " + e);
			return null;
		}
	}
}
