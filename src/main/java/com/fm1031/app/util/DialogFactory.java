package com.fm1031.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fm1031.app.v3.discover.usedcar.RadioDialogData;

/**
 * Dialog builders used across the screens; each returns a builder the caller shows.
 */
public class DialogFactory {

	/** A one-of-N picker: title and items (a string array resource) from data, data's index checked. */
	public static AlertDialog.Builder createRadioDialog(Context context,
			DialogInterface.OnClickListener listener, RadioDialogData data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(data.title);
		// selectIndex -1 checks no item. Tapping an item does not close the dialog; the listener
		// has to do that.
		builder.setSingleChoiceItems(data.stringArrayId, data.selectIndex, listener);
		return builder;
	}

	/**
	 * A question with two buttons: posText runs posListener, negText runs negListener (the
	 * listeners come negative first, as the callers pass them).
	 */
	public static AlertDialog.Builder getConfirmDialog(Context context, String title, String msg,
			String posText, String negText, DialogInterface.OnClickListener negListener,
			DialogInterface.OnClickListener posListener, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		// The parameters take the negative listener first. Every caller passes them in that order,
		// so swapping them would swap the buttons.
		builder.setPositiveButton(posText, posListener);
		builder.setNegativeButton(negText, negListener);
		// With false, the back key does not dismiss the dialog either, so the user must pick a
		// button.
		builder.setCancelable(cancelable);
		return builder;
	}

	/** A notice with a title, a message and one "确定" button. */
	public static AlertDialog.Builder getTagDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder;
	}
}
