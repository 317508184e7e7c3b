package com.fm1031.app.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * DatePickerDialog that hands the picked date to its listener once per showing: the listener is
 * called when the user confirms, and a second report while the dialog closes (older platforms
 * sent one from onStop) is dropped. The screens rely on that, because a past date makes them
 * open the picker again.
 */
public class MyDatePickerDialog extends DatePickerDialog {

	private final OnceListener onceListener;

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		this(context, new OnceListener(callBack), year, monthOfYear, dayOfMonth);
	}

	private MyDatePickerDialog(Context context, OnceListener listener, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
		this.onceListener = listener;
		setTitle("选择日期");
	}

	@Override
	protected void onStart() {
		super.onStart();
		onceListener.reported = false;
	}

	private static class OnceListener implements OnDateSetListener {
		private final OnDateSetListener target;
		boolean reported;

		OnceListener(OnDateSetListener target) {
			this.target = target;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (reported) {
				return;
			}
			reported = true;
			if (target != null) {
				target.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}
	}
}
