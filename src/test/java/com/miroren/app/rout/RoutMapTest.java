/*
 * Opens the road tab inside MainActivity and feeds it network fixes. The tests check the reports
 * the backend returns around the driver, the popup a tap on a marker shows, and the link to the
 * reporter. They also cover the banner notice, a place search, a failed locating, and the reports
 * of an area reached by dragging the map. Reports come in through Road.report, as another phone
 * would post them, before the tab opens.
 */
package com.miroren.app.rout;

import com.miroren.app.Places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.web.RoutDarenWeb;
import com.fm1031.app.web.RoutSpeakerWeb;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.miroren.backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The road tab (Rout) under MainActivity: the driver's own position from the phone, the road
 * reports around it from the stand-in, those of the area the map is moved to, the banner, and a
 * report's detail on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class, Places.class})
public class RoutMapTest {

	@Before
	public void setUp() throws Exception {
		Road.phoneWithLocation();
		Host.allowChildScreens();
		// Rout.roads is static and keeps reports between tests, so it is emptied before each one.
		Rout.roads.clear();
	}

	static Rout routTab() {
		return Road.rout(Road.routTab());
	}

	@Test
	public void theMapShowsTheReportsAroundTheDriverAndTheirDetail() throws Exception {
		// The reporter's own token makes the first two reports his. The empty token makes the
		// third anonymous. A second account then views the map.
		MobileUser reporter = Host.signIn("roadrep5a", "secret88");
		int reporterId = reporter.id;
		JsonObject near = Road.report(Road.token(), Road.LAT + 0.002, Road.LON + 0.001, 1, "经十路东行拥堵");
		assertEquals(200, near.get("state").getAsInt());
		// This report lies 0.3 degrees north, so the tab loads only the other two.
		Road.report(Road.token(), Road.LAT + 0.3, Road.LON, 2, "远处的路况");
		Road.report("", Road.LAT - 0.002, Road.LON + 0.002, 4, "匿名曝光：违停占道");
		Host.signIn("roadview5b", "secret88");

		Rout rout = routTab();
		Road.locate(Road.LAT, Road.LON);
		Host.idleUntil(() -> Rout.roads.size() == 2);
		// The list holds the anonymous report at index 0 and the near one at index 1.
		RoadModel road = Rout.roads.get(1);
		assertEquals("经十路东行拥堵", road.content);
		assertEquals(1, road.type);
		assertEquals("匿名用户", Rout.roads.get(0).userName);

		// the map is centred on the driver
		MapView map = (MapView) rout.findViewById(R.id.mqc_comment_map);
		// The camera is compared to the fix within 1e-4 degrees.
		assertEquals(Road.LAT, map.getMap().getCameraPosition().target.latitude, 1e-4);
		assertEquals(Road.LON, map.getMap().getCameraPosition().target.longitude, 1e-4);

		View popup = rout.findViewById(R.id.rv_pop_holder_ll);
		Road.tapMap(map, Road.LAT + 0.002, Road.LON + 0.001);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("经十路东行拥堵", Host.text(rout, R.id.rv_pop_content_ll));
		assertEquals("上报者：roadrep5a", Host.text(rout, R.id.rv_pop_name_ll));
		// The popup shows the report's time as month-day hour:minute.
		assertTrue(Host.text(rout, R.id.rv_pop_time_ll).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		rout.findViewById(R.id.rv_say_cv_ll).performClick();
		assertEquals(reporterId, Host.started(CarFriendDetail.class).getIntExtra("car_friend_id", 0));
		// A tap on empty map, away from both markers, hides the popup again.
		Road.tapMap(map, Road.LAT - 0.003, Road.LON - 0.003);
		assertEquals(View.GONE, popup.getVisibility());

		// an anonymous driver's report: no one to talk to
		Road.tapMap(map, Road.LAT - 0.002, Road.LON + 0.002);
		assertEquals("匿名曝光：违停占道", Host.text(rout, R.id.rv_pop_content_ll));
		assertEquals("上报者：匿名用户", Host.text(rout, R.id.rv_pop_name_ll));
		rout.findViewById(R.id.rv_say_cv_ll).performClick();
		// For an anonymous report the talk link starts no screen, so nothing is queued.
		assertNull(Host.next());

		// the banner: the newest notice, opened once and then no longer shown
		JsonObject notice = Store.newestFirst(Host.backend().store.table("generalizes")).get(0);
		Host.idleUntil(() -> rout.findViewById(R.id.info_ll).getVisibility() == View.VISIBLE);
		assertEquals(notice.get("title").getAsString(), Host.text(rout, R.id.rv_pop_name_tv));
		rout.findViewById(R.id.info_ll).performClick();
		Intent page = Host.started(RoutSpeakerWeb.class);
		assertEquals(notice.get("url").getAsString(), page.getStringExtra("cur_url"));
		assertEquals(View.GONE, rout.findViewById(R.id.info_ll).getVisibility());
		// Opening the banner stores the notice id under routInfo_id, which is why the banner is
		// now gone.
		assertEquals(notice.get("id").getAsString(), BaseApp.mApp.kv.getString("routInfo_id", ""));

		// the reporters' ranking
		rout.findViewById(R.id.rout_ranking_iv).performClick();
		Host.started(RoutDarenWeb.class);
	}

	@Test
	public void aPlaceSearchedByNameIsShownOnTheMap() throws Exception {
		// Two named places are added; the search must move the camera to 泉城广场's coordinates, not
		// to the other place's.
		Places.add("历下区", "泺源大街", null, "泉城广场", Road.LAT + 0.01, Road.LON + 0.02);
		Places.add("历下区", "经十路", "1号", "省体育中心", Road.LAT - 0.01, Road.LON);
		Rout rout = routTab();
		Road.locate(Road.LAT, Road.LON);
		((EditText) rout.findViewById(R.id.search_et)).setText("泉城广场");
		rout.findViewById(R.id.nav_right_tv).performClick();
		MapView map = (MapView) rout.findViewById(R.id.mqc_comment_map);
		Host.idleUntil(() -> Math.abs(map.getMap().getCameraPosition().target.latitude - (Road.LAT + 0.01)) < 1e-4);
		assertEquals(Road.LON + 0.02, map.getMap().getCameraPosition().target.longitude, 1e-4);
	}

	@Test
	public void aLocatingThatFailsIsToldWhenTheDriverAskedForIt() throws Exception {
		// a phone with no way to locate
		shadowOf(Road.locations()).removeProvider(LocationManager.NETWORK_PROVIDER);
		shadowOf(Road.locations()).removeProvider(LocationManager.GPS_PROVIDER);
		Rout rout = routTab();
		assertNull(Host.toast());
		rout.findViewById(R.id.rout_reset_location_btn).performClick();
		Host.idleUntil(() -> "定位失败".equals(Host.toast()));
	}

	@Test
	public void movingTheMapLoadsTheReportsOfTheAreaShown() throws Exception {
		// somewhere else in town, away from the other tests' reports
		double lat = Road.LAT - 0.2;
		double lon = Road.LON + 0.2;
		Host.signIn("roadrep5c", "secret88");
		Road.report(Road.token(), lat + 0.001, lon, 3, "历山路畅通");
		// This report is 0.07 degrees north, outside the first area loaded, so only one report is
		// loaded at first.
		Road.report(Road.token(), lat + 0.07, lon, 2, "北园高架缓行");

		Rout rout = routTab();
		Road.locate(lat, lon);
		Host.idleUntil(() -> Rout.roads.size() == 1);
		assertEquals("历山路畅通", Rout.roads.get(0).content);
		MapView map = (MapView) rout.findViewById(R.id.mqc_comment_map);

		// the driver drags the map north until the far report is in the middle
		int far = map.getMap().getProjection().toScreenLocation(new LatLng(lat + 0.07, lon)).y;
		Road.drag(map, 0, map.getHeight() / 2 - far);
		// Once the map has moved off the driver, the relocate button is shown.
		assertEquals(View.VISIBLE, rout.findViewById(R.id.rout_reset_location_btn).getVisibility());
		View popup = rout.findViewById(R.id.rv_pop_holder_ll);
		// The new area's reports load after the drag, so the marker is tapped again on each check
		// until the popup opens.
		Host.idleUntil(() -> {
			Road.tapMap(map, lat + 0.07, lon);
			return popup.getVisibility() == View.VISIBLE;
		});
		assertEquals("北园高架缓行", Host.text(rout, R.id.rv_pop_content_ll));
	}
}
