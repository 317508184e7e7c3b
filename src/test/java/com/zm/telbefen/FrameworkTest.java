/*
 * Runs the activity base under Robolectric and checks two things: that fields marked with
 * @ViewInject end up holding the views with the same id, with the named click method wired to the
 * button, and that the application's activity manager tracks screens by simple class name,
 * finishing one removed by name and dropping one closed with the back key.
 */
package com.zm.telbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.telbefen.annotation.view.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen base: views bound by id with their click handlers, and screens closed through the
 * task manager.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	public static class Screen extends AActivity {
		static final int TITLE = 1001;
		static final int OK = 1002;
		@ViewInject(id = TITLE)
		TextView title;
		@ViewInject(id = OK, click = "btnClick")
		Button ok;
		int clicks;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			TextView t = new TextView(this);
			t.setId(TITLE);
			Button b = new Button(this);
			b.setId(OK);
			root.addView(t);
			root.addView(b);
			setContentView(root);
		}

		@Override
		public void btnClick(View v) {
			clicks++;
			title.setText("clicked " + v.getId());
		}
	}

	/**
	 * Subclass only so the second screen registers under a different simple name, Other, which the
	 * later checks look up.
	 */
	public static class Other extends Screen {
	}

	@Test
	public void fieldsAreBoundAndClicksReachTheNamedMethod() {
		Screen s = Robolectric.buildActivity(Screen.class).setup().get();
		assertSame(s.findViewById(Screen.TITLE), s.title);
		// performClick returns true only when a click listener is set, so this also checks that
		// the binding attached one.
		assertTrue(s.ok.performClick());
		assertEquals(1, s.clicks);
		assertEquals("clicked " + Screen.OK, s.title.getText().toString());
	}

	@Test
	public void removingAScreenClosesIt() {
		AApplication app = (AApplication) org.robolectric.RuntimeEnvironment.getApplication();
		Screen first = Robolectric.buildActivity(Screen.class).setup().get();
		Other second = Robolectric.buildActivity(Other.class).setup().get();
		assertTrue(app.getAppManager().containsName("Screen"));
		assertSame(second, app.getCurActivity());

		app.getAppManager().removeActivity("Screen");
		assertTrue(first.isFinishing());
		assertFalse(app.getAppManager().containsName("Screen"));

		// The back key is handed straight to onKeyDown; the test expects it to finish the screen
		// and remove it from the manager.
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
		assertFalse(app.getAppManager().containsName("Other"));
	}
}
