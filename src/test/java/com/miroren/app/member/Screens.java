package com.miroren.app.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.v3.my.MyCenter;
import com.fm1031.app.widget.carbrand.CarSelect;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What the member tests share: the personal-centre tab the account screens are opened from, typing
 * and tapping, and the state that outlives a test.
 */
final class Screens {

	private Screens() {
	}

	/** Forgets the profile being edited and the car choice (static state of earlier tests). */
	static void reset() {
		ModifyUserInfoHelper.clear();
		CarSelect.getInstance().closeCarSelect = false;
	}

	/** MainActivity with its "myself" tab (MyCenter) shown, as the tab bar shows it. */
	static ActivityController<MainActivity> mainOnMyself() throws Exception {
		Host.allowChildScreens();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.myself_tab_rb).performClick();
		// Runs what the tab click posted, so MyCenter is showing before anything reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Host.clearStarted(); // screens the start-up opened are not this test's
		return main;
	}

	static MyCenter myCenter(ActivityController<MainActivity> main) {
		// This is only valid after mainOnMyself has shown the "myself" tab, because it returns
		// whatever screen the tab host holds.
		return (MyCenter) main.get().getLocalActivityManager().getCurrentActivity();
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** A finger on the view: down, move or up at (10, 10). */
	static void press(android.view.View view, int action) {
		// The point (10, 10) lies inside the view, so the view takes the event.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** What the microphone records: an AMR narrow-band file of 20 ms frames (12.2 kbit/s, silent). */
	static byte[] amr(int frames) {
		byte[] header = "#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		// A 6-byte header, then 32 bytes per frame: amr(150) is 6 + 4800 = 4806 bytes.
		byte[] out = new byte[header.length + frames * 32];
		System.arraycopy(header, 0, out, 0, header.length);
		for (int i = 0; i < frames; i++) {
			// Only the first byte of each frame is set; the other 31 bytes stay zero.
			out[header.length + i * 32] = 0x3C;
		}
		return out;
	}

	/** Waits until the latest toast reads the text. */
	static void toastShows(String text) {
		// Waits rather than checks, because toasts that follow a server reply come later.
		Host.idleUntil(() -> text.equals(Host.toast()));
	}
}
