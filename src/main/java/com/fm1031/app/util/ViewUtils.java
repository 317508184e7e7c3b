package com.fm1031.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fm1031.app.BaseApp;

/**
 * View helpers shared by the screens: soft keyboard, visibility of several views at once, the
 * enabled look of the top bar's right button, and colours/drawables taken from the skin package.
 */
public class ViewUtils {

	/** Shows (true) or hides (false) the soft keyboard for the given view. */
	public static void setKeyboardVisible(View view, boolean visible) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (visible) {
			// Focus comes first, since showSoftInput acts on the focused view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** gone true: the views become GONE; false: VISIBLE. Null views are skipped. */
	public static void setGone(boolean gone, View... views) {
		if (views == null) {
			return;
		}
		for (View v : views) {
			if (v != null) {
				v.setVisibility(gone ? View.GONE : View.VISIBLE);
			}
		}
	}

	/** Focuses the field, puts the cursor at its end and opens the keyboard. */
	public static void showKeyboard(EditText editText) {
		if (editText == null) {
			return;
		}
		// Made focusable before requestFocus, which returns false for a view that cannot take
		// focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		putCursorAfterLastSymbol(editText);
		setKeyboardVisible(editText, true);
	}

	/** Moves the cursor behind the last character of the field. */
	public static void putCursorAfterLastSymbol(EditText editText) {
		if (editText == null || editText.getText() == null) {
			return;
		}
		// A selection at the text length puts the cursor after the last character; an empty field
		// gives 0.
		editText.setSelection(editText.getText().length());
	}

	/** Sets the text colour named colorName from the skin package on every given TextView. */
	public static void setTextColorWithSkin(Context context, String colorName, String skinPkg,
			TextView... views) {
		if (views == null) {
			return;
		}
		// Looked up once, since every view gets the same int.
		int color = ReflectionUtil.color(context, skinPkg, colorName);
		// A colour whose value is 0 (fully transparent black) cannot be told apart from a missing
		// one, so it is never applied.
		if (color == 0) {
			// no such colour anywhere: the views keep their own
			return;
		}
		for (TextView tv : views) {
			if (tv != null) {
				tv.setTextColor(color);
			}
		}
	}

	/** Sets the drawable named drawableName from the skin package as background of the views. */
	public static void setDrawableWithSkin(Context context, String drawableName, String skinPkg,
			View... views) {
		if (views == null) {
			return;
		}
		for (View v : views) {
			if (v != null) {
				// Each view gets its own instance, so the state of one does not show on another.
				Drawable d = ReflectionUtil.drawable(context, skinPkg, drawableName);
				if (d != null) {
					v.setBackgroundDrawable(d);
				}
			}
		}
	}

	/** Disables the top bar's right (text) button and dims it (half transparent). */
	public static void setNavRightBtnUnable(View view) {
		if (view == null) {
			return;
		}
		view.setEnabled(false);
		view.setClickable(false);
		// Alpha is 0.5 here and 0.4 for icon-font buttons. The enable methods restore 1.
		view.setAlpha(0.5f);
	}

	/** Enables the top bar's right (text) button again. */
	public static void setNavRightBtnAble(View view) {
		if (view == null) {
			return;
		}
		view.setEnabled(true);
		view.setClickable(true);
		view.setAlpha(1f);
	}

	/** Disables a right button drawn with the icon font: it is dimmed as a whole. */
	public static void setNavRightFontBtnUnable(View view) {
		if (view == null) {
			return;
		}
		view.setEnabled(false);
		view.setClickable(false);
		view.setAlpha(0.4f);
	}

	/** Enables a right button drawn with the icon font. */
	public static void setNavRightFontBtnAble(View view) {
		if (view == null) {
			return;
		}
		view.setEnabled(true);
		view.setClickable(true);
		view.setAlpha(1f);
	}

	/** The colour value of one of this app's colour resources. */
	public static int getColor(int resId) {
		// Needs BaseApp.mApp to be set; before that, this throws NullPointerException.
		return BaseApp.mApp.getResources().getColor(resId);
	}
}
