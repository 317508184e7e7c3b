package com.fm1031.app.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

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
		// The screen's listener is wrapped, so every report from the dialog passes through
		// OnceListener.
		this(context, new OnceListener(callBack, null), year, monthOfYear, dayOfMonth);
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
		// Re-armed on each showing, so a picker reopened after a rejected date reports again.
		onceListener.reported = false;
	}

	/**
	 * Hands a picker's report to the screen's listener only the first time after each showing
	 * (the date or the time one; MyTimePickerDialog uses it too).
	 */
	static class OnceListener implements OnDateSetListener, TimePickerDialog.OnTimeSetListener {
		private final OnDateSetListener dateTarget;
		private final TimePickerDialog.OnTimeSetListener timeTarget;
		/**
		 * Set by first() and cleared by the owning dialog's onStart.
		 */
		boolean reported;

		OnceListener(OnDateSetListener dateTarget, TimePickerDialog.OnTimeSetListener timeTarget) {
			this.dateTarget = dateTarget;
			this.timeTarget = timeTarget;
		}

		/** True the first time it is asked after the dialog was shown. */
		private boolean first() {
			// Date and time reports share this one flag, so whichever comes first uses the slot.
			boolean first = !reported;
			reported = true;
			return first;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// first() runs before the null check, so even a report with no target uses up the
			// showing.
			if (first() && dateTarget != null) {
				dateTarget.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if (first() && timeTarget != null) {
				timeTarget.onTimeSet(view, hourOfDay, minute);
			}
		}
	}
}
