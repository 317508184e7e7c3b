package com.miroren.app.discover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Small shared steps of the discover tests: building and resuming screens, taps on views, lists
 * and maps, the latest dialog of any kind.
 */
final class Kit {

	private Kit() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return start(screen, intent).get();
	}

	/** Like Host.idleUntil, polling every millisecond (for steps that race the clock). */
	static void until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			Thread.yield();
		}
	}

	/** The screen's controller, to take it through pause and resume later (back from another screen). */
	static <T extends Activity> org.robolectric.android.controller.ActivityController<T> start(Class<T> screen, Intent intent) {
		org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The screen comes to the front again after another one on top of it closed. */
	static void backTo(org.robolectric.android.controller.ActivityController<?> controller) {
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row whose text view shows the text (rows built by the list's adapter). */
	static void tapRow(android.widget.AbsListView list, int textId, String text) {
		android.widget.ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			android.widget.TextView tv = row == null ? null : (android.widget.TextView) row.findViewById(textId);
			if (tv != null && text.equals(tv.getText().toString())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** How many rows of the list's adapter show the text in the text view. */
	static int rowsShowing(android.widget.AbsListView list, int textId, String text) {
		int n = 0;
		android.widget.ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			android.widget.TextView tv = row == null ? null : (android.widget.TextView) row.findViewById(textId);
			n += tv != null && text.equals(tv.getText().toString()) ? 1 : 0;
		}
		return n;
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	static void scrollToEnd(android.widget.ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger tap at (x, y) of the view. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger held at (x, y) of the view long enough for a long press. */
	static void longPress(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		com.miroren.app.Host.idleFor(1000);
		long u = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog of any kind (a LoadingDialog too). */
	static android.app.Dialog anyDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
