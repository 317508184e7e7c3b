/*
 * Checks the road-report screen AddRoad from its two entry points. The phone is placed where two
 * streets are registered with the Places geocoder shadow, so the screen opens prefilled with their
 * crossing. The first test covers the client-side refusals, the report stored in the backend's
 * roads table and its popup on the map once the road tab resumes. The second covers an anonymous
 * report opened from the home tab's menu. The two tests work at different points offset from
 * Road.LAT and Road.LON.
 */
package com.miroren.app.rout;

import com.miroren.app.Places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.fm1031.app.activity.FmHomeActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.rout.AddRoad;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.ui.MainActivity;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Reporting a road condition (AddRoad): opened from the road tab's "+" and from the home tab's
 * "+" menu at the crossing the phone is at; text and type go to the stand-in and the report shows
 * on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class, Places.class})
public class AddRoadTest {

	@Before
	public void setUp() throws Exception {
		Road.phoneWithLocation();
		Host.allowChildScreens();
		// Rout.roads is static and shared across tests, so it is emptied; the first test later
		// waits for it to hold exactly one road.
		Rout.roads.clear();
	}

	/** Two streets crossing at the point, as the phone's geocoder knows them. */
	private static void crossingAt(double lat, double lon) {
		// The two streets lie 0.0004 degrees north and 0.0006 degrees east of the point. The
		// prefilled text names them in this order, joined as one crossing.
		Places.add("历下区", "经十路", "88号", null, lat + 0.0004, lon);
		Places.add("历下区", "历山路", "12号", null, lat, lon + 0.0006);
	}

	private static List<JsonObject> roads() {
		return Host.backend().store.table("roads");
	}

	@Test
	public void aReportFromTheMapsPlusShowsOnTheMap() throws Exception {
		double lat = Road.LAT + 0.4;
		double lon = Road.LON - 0.3;
		crossingAt(lat, lon);
		MobileUser me = Host.signIn("roadadd5", "secret88");
		ActivityController<MainActivity> main = Road.routTab();
		Rout rout = Road.rout(main);
		Road.locate(lat, lon);

		// The road tab's "+" passes the crossing text as the ready_content extra. The main screen
		// is then paused while AddRoad is built over it.
		rout.findViewById(R.id.nav_right_tv).performClick();
		Intent open = Road.awaitStarted(AddRoad.class);
		assertEquals("经十路和历山路路口", open.getStringExtra("ready_content"));
		main.pause();
		AddRoad add = Robolectric.buildActivity(AddRoad.class, open).setup().get();
		assertEquals("经十路和历山路路口", Host.text(add, R.id.ard_street_tv));
		assertEquals("经十路和历山路路口", Host.text(add, R.id.ard_content_et));

		// nothing written: refused before anything is sent
		int before = roads().size();
		((android.widget.TextView) add.findViewById(R.id.ard_content_et)).setText("  ");
		add.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请输入路况内容", Host.toast());
		((android.widget.TextView) add.findViewById(R.id.ard_content_et)).setText("经十路和历山路路口 东西向排长队");
		add.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("请选择路况类型", Host.toast());
		// Neither refusal reached the backend, since the size of the roads table is unchanged.
		assertEquals(before, roads().size());

		// The crowd option is the one expected to be stored as type 1.
		add.findViewById(R.id.ard_crowd_rb).performClick();
		add.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(add::isFinishing);
		assertEquals("路况上报成功", Host.toast());
		JsonObject stored = roads().get(roads().size() - 1);
		assertEquals("经十路和历山路路口 东西向排长队", stored.get("content").getAsString());
		assertEquals(1, stored.get("type").getAsInt());
		assertEquals("经十路和历山路路口", stored.get("street").getAsString());
		assertEquals(me.id, stored.get("userId").getAsInt());
		// The latitude comes back as a string, so it is parsed and compared within 1e-5 degrees.
		assertEquals(lat, Double.parseDouble(stored.get("latitude").getAsString()), 1e-5);

		// back on the map, the report is there
		main.resume();
		// After the main screen resumes, the test waits for Rout.roads to hold just this report
		// before tapping its spot on the map to open the popup.
		Host.idleUntil(() -> Rout.roads.size() == 1);
		MapView map = (MapView) rout.findViewById(R.id.mqc_comment_map);
		Road.tapMap(map, Double.parseDouble(stored.get("latitude").getAsString()),
				Double.parseDouble(stored.get("longitude").getAsString()));
		assertEquals(View.VISIBLE, rout.findViewById(R.id.rv_pop_holder_ll).getVisibility());
		assertEquals("经十路和历山路路口 东西向排长队", Host.text(rout, R.id.rv_pop_content_ll));
		assertEquals("上报者：roadadd5", Host.text(rout, R.id.rv_pop_name_ll));
	}

	@Test
	public void theHomeTabsPlusMenuOpensTheReportAtTheCrossing() throws Exception {
		double lat = Road.LAT - 0.4;
		double lon = Road.LON + 0.3;
		crossingAt(lat, lon);
		Host.signOut();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		FmHomeActivity home = (FmHomeActivity) main.get().getLocalActivityManager().getCurrentActivity();
		Road.locate(lat, lon);
		Host.clearStarted();

		home.findViewById(R.id.nav_right_btn).performClick();
		// The home tab's "+" opens a popup whose content is a ListView; its first item carries the
		// report title and is clicked the way the platform would click it.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("报路况", ((java.util.Map<?, ?>) menu.getAdapter().getItem(0)).get("title"));
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		Intent open = Road.awaitStarted(AddRoad.class);
		assertEquals("经十路和历山路路口", open.getStringExtra("ready_content"));

		// no one signed in: the report goes as an anonymous driver's
		AddRoad add = Robolectric.buildActivity(AddRoad.class, open).setup().get();
		((android.widget.TextView) add.findViewById(R.id.ard_content_et)).setText("历山路北口有事故，请绕行");
		add.findViewById(R.id.ard_expose_rb).performClick();
		add.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(add::isFinishing);
		JsonObject stored = roads().get(roads().size() - 1);
		assertEquals("历山路北口有事故，请绕行", stored.get("content").getAsString());
		// The expose option is the one stored as type 4.
		assertEquals(4, stored.get("type").getAsInt());
		// Nobody is signed in, so the report is stored with userId 0.
		assertEquals(0, stored.get("userId").getAsInt());
		assertFalse(open.hasExtra("nothing"));
		assertTrue(stored.get("street").getAsString().endsWith("路口"));
	}
}
