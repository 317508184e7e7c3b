/*
 * Checks MainActivity's service tab under Robolectric, with the shadows in @Config, against the
 * in-process backend reached through Host. Every test starts from setUp's state: nobody signed in,
 * hints reset, the city set, the discover singleton dropped and the cached discover list emptied,
 * so the grid comes from the server's configs. Tests that add rows to a backend table remove them
 * again in finally, so later tests see only the seeded rows. The helpers switch to the tab, build
 * grid cells through the adapter and click them by position.
 */
package com.miroren.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.ACache;
import com.fm1031.app.member.Login;
import com.fm1031.app.merchant.DiscoverMoreInternet;
import com.fm1031.app.merchant.MerchantDetailsActivity;
import com.fm1031.app.merchant.MerchantMoreList;
import com.fm1031.app.merchant.MerchantServerInternet;
import com.fm1031.app.merchant.MerchantWash;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.v3.discover.accident.AccidentHome;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The service tab: the grid the server configures (first seven entries and "更多"), where its
 * cells lead (each tap recorded), the more list, the recommendations, and the tab's red dot when
 * the server adds an entry, cleared by tapping it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class ServiceTabTest {

	@Before
	public void setUp() {
		Host.backend();
		Host.signOut();
		Host.resetHints();
		// the app's city (济南) decides the violation and VIP-shop entries; other tests may change it
		BaseApp.city = AppConfig.CityName.JI_NAN;
		// The singleton is dropped before the cache is emptied, so the next helper instance reads
		// this empty list and not a list left by an earlier test.
		freshProcess();
		ACache.get(BaseApp.mApp).put("discover", new ArrayList<DiscoverModel>());
	}

	@Test
	public void theServersGridItsCellsAndTheMoreList() throws Exception {
		MainActivity main = M.main();
		MerchantServerInternet service = serviceTab(main);
		GridView grid = (GridView) service.findViewById(R.id.gridview);
		// The grid fills only after the config request is answered on the looper, so the test
		// waits for the count instead of asserting at once.
		Host.idleUntil(() -> grid.getAdapter().getCount() == 8);
		assertEquals("发现", M.title(service));
		assertEquals("违章查询", Host.text(cell(grid, 0), R.id.action_name_tv));
		assertEquals("高速路况", Host.text(cell(grid, 6), R.id.action_name_tv));
		assertEquals("更多", Host.text(cell(grid, 7), R.id.action_name_tv));
		// On this first load from an empty cached list no entry is marked new, so the tab's red
		// dot stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.service_new_tv).getVisibility());

		// The existing rows are counted first, so the check targets only the row this tap adds,
		// whatever earlier tests left in the table.
		int records = Host.backend().store.table("discover_records").size();
		tap(grid, 1);
		M.expect(MerchantMoreList.class);
		List<JsonObject> all = Host.backend().store.table("discover_records");
		// The record is written asynchronously; `all` is the backend's own list, so its size grows
		// in place while the looper is driven.
		Host.idleUntil(() -> all.size() == records + 1);
		// The new row carries appId "2", which belongs to the second cell (index 1).
		assertEquals("2", all.get(records).get("appId").getAsString());
		tap(grid, 2);
		M.expect(MerchantWash.class);
		// violations in 济南 need a signed-in user with a car
		tap(grid, 0);
		// setUp signed out, so the violation cell leads to Login instead of the query screen.
		M.expect(Login.class);
		// The title bar's right button opens the scan screen.
		service.findViewById(R.id.nav_right_btn).performClick();
		M.expect(MipcaActivityCapture.class);

		tap(grid, 7);
		// M.open builds the more screen from the intent that M.expect returned.
		DiscoverMoreInternet more = M.open(DiscoverMoreInternet.class, M.expect(DiscoverMoreInternet.class));
		ListView lv = M.list(more);
		assertEquals("更多", M.title(more));
		assertEquals(2, Host.rows(lv));
		assertEquals("失物招领", Host.text(Host.row(lv, 0), R.id.title_tv));
		assertEquals("同城顺风车", Host.text(Host.row(lv, 1), R.id.left_tag_tv));
		// The second row, the one with the left tag checked above, also requires a signed-in user.
		M.tap(lv, 1);
		M.expect(Login.class);
	}

	@Test
	public void recommendationsOfTheServiceTabOpenTheMerchantDetail() throws Exception {
		MerchantServerInternet service = serviceTab(M.main());
		ListView lv = M.list(service);
		// The recommendations load after the tab opens, so the test waits for the rows.
		Host.idleUntil(() -> Host.rows(lv) == 4);
		assertEquals("来源：特约商户", Host.text(Host.row(lv, 1), R.id.left_tag_tv));
		// a tap on the header above the rows opens nothing
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		M.tap(lv, 1);
		// The detail screen receives the tapped row's business id as a string extra.
		assertEquals("1", M.expect(MerchantDetailsActivity.class).getStringExtra("businessId"));
	}

	@Test
	public void recommendationsComeAPageAtATime() throws Exception {
		List<JsonObject> recommends = Host.backend().store.table("recommends");
		int seeded = recommends.size();
		// Ten extra rows share targetId 1 and type "4"; only their numbered titles tell them
		// apart, so the last one can be found.
		for (int i = 1; i <= 10; i++) {
			JsonObject r = new JsonObject();
			r.addProperty("targetId", 1);
			r.addProperty("type", "4");
			r.addProperty("title", "推荐商户" + i);
			Host.backend().store.insert("recommends", r);
		}
		try {
			ListView lv = M.list(serviceTab(M.main()));
			// With seeded plus ten rows on the server, twelve rows show before scrolling, so
			// "推荐商户10" can appear only after the second page loads.
			Host.idleUntil(() -> Host.rows(lv) == 12);
			// scrolled to the end, the second page follows the first
			M.scrollToEnd(lv);
			Host.idleUntil(() -> Host.rows(lv) == seeded + 10);
			assertEquals("推荐商户10", Host.text(Host.row(lv, seeded + 9), R.id.title_tv));
		} finally {
			// The table list is shared by all tests, so only the rows after `seeded` are removed.
			recommends.subList(seeded, recommends.size()).clear();
		}
	}

	@Test
	public void anEntryTheServerAddsShowsTheRedDotUntilTapped() throws Exception {
		// the app ran once and keeps the grid it was given
		M.main();
		// The first run keeps nine entries: seven cells in the grid plus the two rows the more
		// list shows.
		Host.idleUntil(() -> DiscoverHelper.getInstace().getData().size() == 9);
		List<JsonObject> config = Host.backend().store.table("discover_configs");
		JsonObject added = new JsonObject();
		added.addProperty("id", 10);
		added.addProperty("url", "accident");
		added.addProperty("type", 2);
		added.addProperty("icon", "");
		added.addProperty("name", "事故车");
		added.addProperty("describe", "事故车受损检测");
		// The new entry is inserted at index 2, so it becomes the third cell and pushes the later
		// entries down.
		config.add(2, added);
		try {
			// started again: the kept grid, then the server's one with the new entry
			freshProcess();
			// The activity is built here, not through M.main, so the controller is kept for the
			// pause and resume below.
			ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = started.get();
			Host.idleUntil(() -> DiscoverHelper.getInstace().getData().size() == 10);
			DiscoverModel entry = DiscoverHelper.getInstace().getData().get(2);
			assertEquals("new", entry.newTag);
			// The entry already carries "new" while the dot is still hidden; the dot is only
			// refreshed on resume.
			assertEquals(View.GONE, main.findViewById(R.id.service_new_tv).getVisibility());
			started.pause().resume();
			assertEquals(View.VISIBLE, main.findViewById(R.id.service_new_tv).getVisibility());

			MerchantServerInternet service = serviceTab(main);
			GridView grid = (GridView) service.findViewById(R.id.gridview);
			Host.idleUntil(() -> grid.getAdapter().getCount() == 8);
			assertEquals("事故车", Host.text(cell(grid, 2), R.id.action_name_tv));
			// Earlier recorded starts are dropped, so M.expect sees only the start this tap
			// causes.
			Host.clearStarted();
			tap(grid, 2);
			M.expect(AccidentHome.class);
			assertEquals(View.GONE, main.findViewById(R.id.service_new_tv).getVisibility());
			// Tapping clears the tag both in memory and in the cached list checked below, so a
			// later start would not show the dot again.
			assertNull(entry.newTag);
			List<DiscoverModel> kept = (List<DiscoverModel>) ACache.get(BaseApp.mApp).getAsObject("discover");
			assertEquals("accident", kept.get(2).url);
			assertNull(kept.get(2).newTag);
		} finally {
			// Removing the added config restores the server's grid for other tests.
			config.remove(added);
		}
	}

	/** The discover list lives in a singleton: a new one is what a new process of the app has. */
	private static void freshProcess() {
		// Setting the static field to null makes the next getInstace() build a new instance.
		ReflectionHelpers.setStaticField(DiscoverHelper.class, "discoverModelHelper", null);
	}

	private static MerchantServerInternet serviceTab(MainActivity main) {
		// Clicking the tab's radio button starts the tab's activity inside MainActivity's local
		// activity manager.
		main.findViewById(R.id.service_tab_rb).performClick();
		Host.idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MerchantServerInternet);
		// Starts recorded while switching tabs are dropped, so later M.expect calls see only the
		// test's own taps.
		Host.clearStarted();
		return (MerchantServerInternet) main.getLocalActivityManager().getCurrentActivity();
	}

	private static View cell(GridView grid, int i) {
		// A fresh cell is built through the adapter with no recycled view, so no layout pass is
		// needed.
		return grid.getAdapter().getView(i, null, grid);
	}

	private static void tap(GridView grid, int i) {
		// The built cell is passed as the clicked view, with the same index as both position and
		// id.
		grid.performItemClick(cell(grid, i), i, i);
	}
}
