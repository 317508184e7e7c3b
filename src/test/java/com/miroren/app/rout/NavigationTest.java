/*
 * Follows one trip from the guide pages into voice navigation. There, position updates fed through
 * Road.drive move the speed needle, send the position to the backend's locations table and are
 * counted. The trip then reaches the statistics screen, which ranks its speed against other
 * drivers' stored trips. Separate tests cover the refusals before navigation starts (no signed-in
 * driver, GPS off) and a statistics screen that closes without storing a trip when the session is
 * no longer accepted. The static Rout.roads and RoutNavigation.uermList are cleared before each
 * test, and Road.leaveNavigation runs after each.
 */
package com.miroren.app.rout;

import com.miroren.app.Places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;

import com.fm1031.app.BaseApp;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.rout.RoutGuide;
import com.fm1031.app.rout.RoutNavigation;
import com.fm1031.app.rout.RoutStatistics;
import com.fm1031.app.rout.Rout;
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

import java.util.List;
import java.util.Map;

/**
 * Voice navigation (RoutGuide -> RoutNavigation): the trip's speed, distance and stops from the
 * phone's GPS fixes, the position sent over the chat socket, the spoken notices played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class, Places.class})
public class NavigationTest {

	/** 100 m of latitude, in degrees. */
	private static final double HUNDRED_METRES = 0.0009;

	@After
	public void tearDown() {
		Road.leaveNavigation();
	}

	@Before
	public void setUp() throws Exception {
		Road.phoneWithLocation();
		Host.allowChildScreens();
		Rout.roads.clear();
		RoutNavigation.uermList.clear();
	}

	private static float needle(RoutNavigation nav) {
		// Reads by reflection the target angle (mToDegrees) of the needle view's current
		// animation. The needle must have been animated at least once, or there is no animation to
		// read.
		return ReflectionHelpers.getField(nav.findViewById(R.id.speed_pointer_iv).getAnimation(), "mToDegrees");
	}

	@Test
	public void theGuideLeadsToVoiceNavigationWhichCountsTheTrip() throws Exception {
		double lat = Road.LAT + 0.8;
		double lon = Road.LON;
		// three other drivers' latest trips: 20, 50 and 70 km/h
		int[] speeds = {20, 50, 70};
		// Each speed is posted under a different signed-in user, so the ranking compares against
		// three distinct drivers.
		for (int i = 0; i < speeds.length; i++) {
			Host.signIn("roadtrip5" + i, "secret88");
			Road.post("http://api.roadapp.example:81/v32/RoadCondition/Ranking", Map.of("token", Road.token(),
					"userId", String.valueOf(MobileUser.getInstance().id), "speed", String.valueOf(speeds[i]),
					"number", "3"));
		}
		MobileUser me = Host.signIn("roadnav5", "secret88");
		ActivityController<MainActivity> main = Road.routTab();
		// t is the time of the first position, and later positions are stamped 10 s and 20 s after
		// it. That makes each step 100 m in 10 s, which is 10 m/s, or 36 km/h.
		long t = Road.locate(lat, lon);

		Road.rout(main).findViewById(R.id.voice_nav_btn).performClick();
		Intent guideIntent = Host.started(RoutGuide.class);
		main.pause();
		RoutGuide guide = Robolectric.buildActivity(RoutGuide.class, guideIntent).setup().get();
		((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(3);
		Host.idleFor(500);
		((CheckBox) guide.findViewById(R.id.checkbox)).setChecked(true);
		guide.findViewById(R.id.button).performClick();
		// Ticking the checkbox before starting stores nodialog as true.
		assertTrue(BaseApp.mApp.kv.getBoolean("nodialog", false));
		RoutNavigation nav = Road.navigation(Host.started(RoutNavigation.class));
		Road.socketFor(me.id);

		// two fixes, 100 m apart each, 10 s apart, at 10 m/s
		Host.idleFor(10000);
		Road.drive(lat + HUNDRED_METRES, lon, t + 10000, 10);
		assertEquals(54f, needle(nav), 0.01f); // 36 km/h at 1.5 degrees per km/h
		Host.idleFor(10000);
		Road.drive(lat + 2 * HUNDRED_METRES, lon, t + 20000, 10);
		// Positions are sent as whole microdegrees. The wait ends when this driver's first
		// locations row holds (lat + 0.0018) × 1e6, cut to an int, which is the latitude of the
		// second position.
		Host.idleUntil(() -> {
			List<JsonObject> rows = Host.backend().store.where("locations", "userId", String.valueOf(me.id));
			return !rows.isEmpty() && rows.get(0).get("lat").getAsInt() == (int) ((lat + 2 * HUNDRED_METRES) * 1e6);
		});

		// the traffic layer, kept for the next trip
		nav.findViewById(R.id.gd_rout_tb).performClick();
		assertTrue(BaseApp.mApp.kv.getBoolean("trafficEnabled", false));

		// the first fix was announced
		Host.idleUntil(() -> "定位成功".equals(Host.text(nav, R.id.nav_info_tv)));

		nav.findViewById(R.id.close_tv).performClick();
		// Closing starts RoutStatistics for a result, carrying the trip's speed in km/h (36) and
		// the number of positions (2).
		ShadowActivity.IntentForResult stats = shadowOf(nav).getNextStartedActivityForResult();
		assertEquals(RoutStatistics.class.getName(), stats.intent.getComponent().getClassName());
		assertEquals(36, stats.intent.getIntExtra("speed", -1));
		assertEquals(2, stats.intent.getIntExtra("locationNumber", -1));

		// the trip statistics: 36 km/h is third among the others' 20, 50 and 70; the last trip was
		// fifth
		BaseApp.mApp.kv.put("ranking", 5);
		BaseApp.mApp.kv.commit();
		RoutStatistics statistics = Robolectric.buildActivity(RoutStatistics.class, stats.intent).setup().get();
		Host.idleUntil(() -> "第3位".equals(Host.text(statistics, R.id.ranking_tv)));
		assertEquals("36", Host.text(statistics, R.id.speed_tv));
		// 36 km/h beats one of the three others' 20, 50 and 70, so one in three is shown as 33%;
		// it is third behind 70 and 50.
		assertEquals("稳稳当当，你的速度超过了33%的车友", Host.text(statistics, R.id.speed_des_tv));
		assertEquals("0位", Host.text(statistics, R.id.rout_count_tv));
		assertEquals(statistics.getString(R.string.ic_go_up) + "2", Host.text(statistics, R.id.up_count_tv));
		assertEquals(3, BaseApp.mApp.kv.getInt("ranking", 0));
		List<JsonObject> trips = Host.backend().store.where("trips", "userId", String.valueOf(me.id));
		assertEquals(36, trips.get(trips.size() - 1).get("speed").getAsInt());
		assertEquals(2, trips.get(trips.size() - 1).get("number").getAsInt());

		// closing the statistics ends the navigation
		statistics.findViewById(R.id.close_tv).performClick();
		assertTrue(statistics.isFinishing());
		// The result is handed over by hand, passing the statistics screen's result code and data
		// to the navigation screen, which must finish on receiving it.
		shadowOf(nav).receiveResult(stats.intent, shadowOf(statistics).getResultCode(), shadowOf(statistics).getResultIntent());
		assertTrue(nav.isFinishing());
	}

	@Test
	public void voiceNavigationNeedsASignedInDriverAndGps() throws Exception {
		Host.signOut();
		ActivityController<MainActivity> main = Road.routTab();
		Road.rout(main).findViewById(R.id.voice_nav_btn).performClick();
		assertEquals("请先登录", Host.toast());
		Host.started(Login.class);

		Host.signIn("roadnogps5", "secret88");
		// GPS off, as the road tab sees it
		shadowOf((LocationManager) Road.rout(main).getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Road.rout(main).findViewById(R.id.voice_nav_btn).performClick();
		assertEquals("请开启GPS导航", Host.toast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.next().getAction());
		// The settings intent is the only start after the refusal, so the queue is empty
		// afterwards.
		assertNull(Host.next());
	}

	@Test
	public void statisticsCloseSilentlyWhenTheSessionIsGone() throws Exception {
		Host.signIn("roadstat5", "secret88");
		// Replacing short_dev_num gives the statistics request a session the backend rejects. The
		// screen must then finish with an empty ranking and no new trips row.
		BaseApp.mApp.kv.put("short_dev_num", "expired-session");
		BaseApp.mApp.kv.commit();
		int trips = Host.backend().store.table("trips").size();
		// what RoutNavigation's close starts
		Intent intent = new Intent(BaseApp.mApp, RoutStatistics.class).putExtra("speed", 40).putExtra("locationNumber", 3);
		RoutStatistics statistics = Robolectric.buildActivity(RoutStatistics.class, intent).setup().get();
		Host.idleUntil(statistics::isFinishing);
		assertEquals("", Host.text(statistics, R.id.ranking_tv));
		assertEquals(trips, Host.backend().store.table("trips").size());
	}
}
