package com.fm1031.app.widget;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * TimePickerDialog that hands the picked time to its listener once per showing: the listener is
 * called when the user confirms, and a second report while the dialog closes (older platforms
 * sent one from onStop) is dropped. The screens rely on that, because a time too early makes them
 * open the picker again.
 */
public class MyTimePickerDialog extends TimePickerDialog {

	private final MyDatePickerDialog.OnceListener onceListener;

	public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		// The date target is null, so only onTimeSet reaches the callback.
		this(context, new MyDatePickerDialog.OnceListener(null, callBack), hourOfDay, minute, is24HourView);
	}

	private MyTimePickerDialog(Context context, MyDatePickerDialog.OnceListener listener, int hourOfDay, int minute,
			boolean is24HourView) {
		super(context, listener, hourOfDay, minute, is24HourView);
		this.onceListener = listener;
		setTitle("选择时间");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-armed on each showing, so a picker reopened after a rejected time reports again.
		onceListener.reported = false;
	}
}
