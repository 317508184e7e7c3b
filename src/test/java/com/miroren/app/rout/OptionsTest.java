/*
 * Drives the voice navigation's broadcast options panel from end to end. Navigation starts the
 * panel for a result, and the test builds the panel from that intent. Saving posts the three ticks
 * and the master switch to the backend, mirrors them in the app's KV store, and returns a result.
 * The test hands that result back to navigation itself. The second test expects a save the backend
 * refuses to leave the panel open and KV unchanged.
 */
package com.miroren.app.rout;

import com.miroren.app.Places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.rout.AudioCacheManager;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.rout.RoutNavigation;
import com.fm1031.app.rout.RoutReportOptions;
import com.fm1031.app.ui.MainActivity;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The broadcast options of voice navigation (RoutReportOptions): toggles saved to the stand-in and
 * to KV, and the navigation following them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class, Places.class})
public class OptionsTest {

	private RoutNavigation nav;

	@After
	public void tearDown() {
		// Road keeps the navigation controller in a static field, so ending it here keeps the
		// screen from living on into the next test.
		Road.leaveNavigation();
	}

	@Before
	public void setUp() throws Exception {
		Road.phoneWithLocation();
		Host.allowChildScreens();
		// Rout.roads is static, so reports loaded by an earlier test are dropped first.
		Rout.roads.clear();
	}

	/** The options panel opened from the navigation's "options" for its result. */
	private ShadowActivity.IntentForResult openOptions() {
		nav.findViewById(R.id.options_tv).performClick();
		// The request code is checked here because the result delivered later must carry the code
		// navigation asked with.
		ShadowActivity.IntentForResult forResult = shadowOf(nav).getNextStartedActivityForResult();
		assertEquals(RoutReportOptions.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(RoutNavigation.SET_OPTIONS, forResult.requestCode);
		return forResult;
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static JsonObject settingsOf(int userId) {
		return Host.backend().store.where("broad_settings", "userId", String.valueOf(userId)).get(0);
	}

	@Test
	public void theTogglesAreSavedToTheServerAndKeptOnThePhone() throws Exception {
		MobileUser me = Host.signIn("roadopt5", "secret88");
		ActivityController<MainActivity> main = Road.routTab();
		Road.locate(Road.LAT - 0.8, Road.LON);
		nav = Road.navigation(main);

		// road news off
		ShadowActivity.IntentForResult forResult = openOptions();
		RoutReportOptions options = Robolectric.buildActivity(RoutReportOptions.class, forResult.intent).setup().get();
		assertTrue(((ToggleButton) options.findViewById(R.id.report_tb)).isChecked());
		assertTrue(checked(options, R.id.rout_cb) && checked(options, R.id.friend_cb) && checked(options, R.id.spitslot_cb));
		// The tap goes to the row container, not to the checkbox; the container toggles the box.
		options.findViewById(R.id.rout_cb_v).performClick();
		assertFalse(checked(options, R.id.rout_cb));
		options.findViewById(R.id.save_tv).performClick();
		// Saving waits for the backend, so the panel finishes only after the reply; the looper
		// runs until then.
		Host.idleUntil(options::isFinishing);
		assertEquals("保存成功", Host.toast());
		// Rout is first among the three ticks, so unticking only rout gives 011, while on_off
		// stays 1.
		assertEquals("011", settingsOf(me.id).get("broad").getAsString());
		assertEquals(1, settingsOf(me.id).get("on_off").getAsInt());
		// KV puts the master switch in front of the same three ticks: 1 followed by 011 gives
		// 1011.
		assertEquals("1011", BaseApp.mApp.kv.getString("reportOption", ""));
		assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
		assertFalse(shadowOf(options).getResultIntent().hasExtra("isAutoReport"));

		// the other two off as well: the code turns the master switch off with them, and the
		// navigation stops its broadcasts
		forResult = openOptions();
		options = Robolectric.buildActivity(RoutReportOptions.class, forResult.intent).setup().get();
		assertFalse(checked(options, R.id.rout_cb));
		// With no kind left ticked, the panel turns the master switch off by itself.
		options.findViewById(R.id.friend_cb_v).performClick();
		options.findViewById(R.id.spitslot_cb_v).performClick();
		options.findViewById(R.id.save_tv).performClick();
		assertFalse(((ToggleButton) options.findViewById(R.id.report_tb)).isChecked());
		RoutReportOptions closed = options;
		Host.idleUntil(closed::isFinishing);
		assertEquals("000", settingsOf(me.id).get("broad").getAsString());
		assertEquals(0, settingsOf(me.id).get("on_off").getAsInt());
		assertEquals("0000", BaseApp.mApp.kv.getString("reportOption", ""));
		// With the switch off, the result now carries isAutoReport as 0; -1 is only the default
		// for a missing extra.
		assertEquals(0, shadowOf(options).getResultIntent().getIntExtra("isAutoReport", -1));
		// Saving alone leaves navigation's audio cache open; the flag is read by reflection.
		assertTrue((Boolean) ReflectionHelpers.getField(AudioCacheManager.getInstance(nav), "isOpen"));
		// The flag closes only once the panel's result reaches navigation under the SET_OPTIONS
		// request code.
		shadowOf(nav).receiveResult(forResult.intent, Activity.RESULT_OK, shadowOf(options).getResultIntent());
		assertFalse((Boolean) ReflectionHelpers.getField(AudioCacheManager.getInstance(nav), "isOpen"));
	}

	@Test
	public void aSaveTheServerRefusesShowsItsMessage() throws Exception {
		Host.signIn("roadopt5b", "secret88");
		BaseApp.mApp.kv.put("reportOption", "11");
		BaseApp.mApp.kv.commit();
		RoutReportOptions options = Robolectric.buildActivity(RoutReportOptions.class).setup().get();
		options.findViewById(R.id.save_tv).performClick();
		Host.idleUntil(() -> "播报设置有误".equals(Host.toast()));
		// After a refused save, the panel stays open and KV keeps the two-character value it had
		// before.
		assertFalse(options.isFinishing());
		assertEquals("11", BaseApp.mApp.kv.getString("reportOption", ""));
	}
}
