/*
 * Builds the dialog's views in code: a centred vertical LinearLayout on a rounded, semi-opaque
 * dark box, holding a 40dp indeterminate ProgressBar above the white text view that the
 * setLoadText overloads change.
 */
package com.fm1031.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's "please wait" dialog: a spinning ProgressBar over a short text on a dark rounded box,
 * built in code. setLoadText changes the text (default "加载中...").
 */
public class LoadingDialog extends Dialog {

	private TextView loadTextTv;

	public LoadingDialog(Context context) {
		super(context);
		// The title feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp times density; at density 2, pad is 32px and the side padding is
		// 64px.
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad * 2, pad, pad * 2, pad);
		root.setMinimumWidth((int) (120 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#CC222222"));
		bg.setCornerRadius(10 * density);
		root.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		root.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

		loadTextTv = new TextView(context);
		loadTextTv.setTextColor(Color.WHITE);
		// A size without a unit is taken as sp.
		loadTextTv.setTextSize(14);
		loadTextTv.setGravity(Gravity.CENTER);
		loadTextTv.setPadding(0, pad / 2, 0, 0);
		loadTextTv.setText("加载中...");
		root.addView(loadTextTv);

		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			// Clearing the window background leaves only the rounded box visible, with no dialog
			// frame around it.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void setLoadText(String text) {
		loadTextTv.setText(text);
	}

	public void setLoadText(int resId) {
		loadTextTv.setText(resId);
	}
}
