package com.fm1031.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the app's icon glyphs (the R.string.ic_* texts): it draws with the icon font
 * "iconfont.ttf" from the app's assets. The font is loaded once; when the assets do not carry it
 * the view keeps the default typeface and the glyph text shows as it is.
 */
public class IconFontTextView extends TextView {

	private static final String FONT_ASSET = "iconfont.ttf";
	private static Typeface iconFont;
	/**
	 * Marks that the lookup has run, so a missing or broken font is not searched for again by
	 * every view.
	 */
	private static boolean fontLooked;

	public IconFontTextView(Context context) {
		super(context);
		applyFont(context);
	}

	public IconFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public IconFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

	private void applyFont(Context context) {
		// Editor preview skips the asset lookup.
		if (isInEditMode()) {
			return;
		}
		// The class lock makes the lookup run once even with views built on several threads.
		synchronized (IconFontTextView.class) {
			if (!fontLooked) {
				fontLooked = true;
				try {
					// createFromAsset is only called once the asset listing shows the file is
					// there.
					String[] names = context.getAssets().list("");
					if (names != null) {
						for (String n : names) {
							if (FONT_ASSET.equals(n)) {
								iconFont = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
								break;
							}
						}
					}
				} catch (Exception e) {
					// Any failure leaves the default typeface in place.
					iconFont = null;
				}
			}
		}
		if (iconFont != null) {
			setTypeface(iconFont);
		}
	}
}
