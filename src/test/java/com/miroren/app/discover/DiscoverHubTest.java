/*
 * Robolectric tests for the discover tab of the main frame and its "more" grid, checking that each
 * tap starts the expected screen with the expected extras. openTab builds a fresh MainActivity for
 * each call and clears the recorded launches, so each Host.started check afterwards matches only
 * what the following click started. The more grid's cells are found through
 * CityConstant.moreActions, whose order the adapter follows, and tapItem checks the name shown in
 * the cell before clicking it. BaseApp.city is static and shared, so tests that change it rely on
 * the @After reset.
 */
package com.miroren.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.model.DiscoverAction;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.v3.discover.chasers.CharserActivity;
import com.fm1031.app.v3.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.v3.discover.lucklamp.LuckyLampActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarMainActivity;
import com.fm1031.app.web.YearInspectionWeb;
import com.fm1031.app.v3.discover.Discover;
import com.fm1031.app.v3.discover.DiscoverDiscloseActivity;
import com.fm1031.app.v3.discover.DiscoverMore;
import com.fm1031.app.v3.discover.MessageBoard;
import com.fm1031.app.v3.discover.StreetmateActivity;
import com.fm1031.app.v3.discover.accident.AccidentHome;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.fm1031.app.v3.discover.illegal.often.IllegalOffenPlace;
import com.fm1031.app.web.AdWebDetail;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The discover tab: each row of the hub opens its screen, with the city's rows and the login
 * check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class DiscoverHubTest {

	// BaseApp.city is static and eachCityShowsItsRows changes it, so it is reset after every test;
	// otherwise later tests would build their rows for the wrong city.
	@After
	public void backToJinan() {
		BaseApp.city = AppConfig.CityName.JI_NAN;
	}

	/** The discover tab of the main frame, reached by its tab button. */
	private Discover openTab() throws Exception {
		// Both setup calls run before MainActivity is built, on every openTab, so each call gets a
		// freshly built frame for whatever city and user the test has set.
		Host.backend();
		Host.allowChildScreens();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.discover_tab_rb).performClick();
		// The tab click posts its work to the main looper; idling runs it, so the current child
		// activity can be read right after.
		shadowOf(Looper.getMainLooper()).idle();
		// The tab content is a child activity held by MainActivity's LocalActivityManager, not a
		// separately started activity, so it is read from there.
		Activity current = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(current instanceof Discover);
		// Launches recorded while the frame was built are cleared, so the next Host.started sees
		// only what the test's own clicks start.
		Host.clearStarted();
		return (Discover) current;
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		// The test signs out so that the rows that need a login fall through to the Login screen
		// at the end.
		Host.signOut();
		Discover discover = openTab();
		assertEquals("探索", ((TextView) discover.findViewById(R.id.nav_title_tv)).getText().toString());
		// With the default city the "more illegal" row is shown and the violation-places row
		// hidden; eachCityShowsItsRows checks the reverse for a Weifang build.
		assertEquals(View.VISIBLE, discover.findViewById(R.id.dcv_more_illegal_tv).getVisibility());
		assertEquals(View.GONE, discover.findViewById(R.id.dcv_violate_places_tv).getVisibility());

		discover.findViewById(R.id.radio_act_rl).performClick();
		Host.started(RadioActivityList.class);
		discover.findViewById(R.id.more_rl).performClick();
		Host.started(DiscoverMore.class);
		discover.findViewById(R.id.dcv_more_illegal_tv).performClick();
		Host.started(AccidentHome.class);
		discover.findViewById(R.id.dcv_accidents_tv).performClick();
		Intent freeway = Host.started(AdWebDetail.class);
		assertEquals("高速路况", freeway.getStringExtra("title"));
		// Only the prefix of the URL is compared, because a query string follows the "?".
		assertTrue(freeway.getStringExtra("cur_url").startsWith("http://api.service.example:81/v32/Freeway/condition/?"));

		discover.findViewById(R.id.dcv_radio_notice_rl).performClick();
		Host.started(com.fm1031.app.msg.NoticeList.class);
		discover.findViewById(R.id.dcv_business_rl).performClick();
		Intent shops = Host.started(com.fm1031.app.shop.ShopHome.class);
		assertEquals("特约商户", shops.getStringExtra("shopTitle"));

		// a guest is sent to sign in first
		discover.findViewById(R.id.shake_rl).performClick();
		Host.started(com.fm1031.app.member.Login.class);
		// The lost-and-found row is also guarded by the login check.
		discover.findViewById(R.id.dcv_lost_tv).performClick();
		Host.started(com.fm1031.app.member.Login.class);
	}

	@Test
	public void moreGridOpensEachFeature() throws Exception {
		Host.signOut();
		DiscoverMore more = openMore();
		GridView grid = more.findViewById(R.id.gridview);
		// One cell per entry in moreActions; tapItem relies on that, taking a cell's position as
		// the entry's index in the list.
		assertEquals(CityConstant.moreActions.size(), grid.getAdapter().getCount());
		assertEquals("更多", ((TextView) more.findViewById(R.id.nav_title_tv)).getText().toString());

		tapItem(grid, "高速路况");
		Intent freeway = Host.started(AdWebDetail.class);
		assertEquals("高速路况", freeway.getStringExtra("title"));
		assertTrue(freeway.getStringExtra("cur_url").startsWith("http://api.app.example:81/v32/Freeway/condition/?"));
		ShareModel share = (ShareModel) freeway.getSerializableExtra("shareModel");
		assertTrue(share.url.startsWith("http://api.app.example:81/v32/Freeway/conditionShare/?"));
		// No one is signed in, so the share link is built with uid=0.
		assertTrue(share.url.contains("uid=0"));

		tapItem(grid, "年检缴费");
		Intent year = Host.started(YearInspectionWeb.class);
		assertEquals("http://api.app.example:81/v32/Driver/AnnualCheckDetail", year.getStringExtra("cur_url"));
		assertEquals(more.getString(R.string.year_inspection_title), year.getStringExtra("cur_title"));

		tapItem(grid, "代驾");
		Host.started(CharserActivity.class);
		tapItem(grid, "幸运灯");
		Host.started(LuckyLampActivity.class);

		// the live radio on a mobile network asks first
		tapItem(grid, "FM收听");
		// This tap shows a confirmation dialog instead of starting a screen, so the test reads the
		// dialog's message rather than a started intent.
		assertEquals("当前不是WiFi网络，收听直播会消耗手机流量，是否继续？", shadowOf(Host.dialog()).getMessage().toString());
	}

	@Test
	public void moreGridChecksLoginAndTheCity() throws Exception {
		Host.signOut();
		DiscoverMore more = openMore();
		GridView grid = more.findViewById(R.id.gridview);
		tapItem(grid, "二手车");
		Host.started(com.fm1031.app.member.Login.class);
		// A guest who taps the used-car cell is sent to Login, and a toast is shown as well.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		// a feature this city's build has not opened
		DiscoverAction lamp = action("幸运灯");
		// The flag is set on the list's own instance, which the app reads too, so the finally
		// block must restore it or later taps and tests would see the feature as closed.
		lamp.usable = false;
		try {
			tapItem(grid, "幸运灯");
			// A null next launch means the closed feature started nothing and only showed the "not
			// yet available" dialog.
			assertEquals(null, Host.next());
			assertEquals("该地区暂未开通", shadowOf(Host.dialog()).getTitle().toString());
		} finally {
			lamp.usable = true;
		}

		Host.signIn("disc_more_user", "secret1");
		tapItem(grid, "二手车");
		Host.started(UsedCarMainActivity.class);
		// The flag is committed before the tap, so the ride-share cell sees a claimed car and goes
		// to ClaimActivity.
		BaseApp.mApp.kv.put("is_free_car_claimed", true).commit();
		tapItem(grid, "顺风车");
		Host.started(ClaimActivity.class);
	}

	private DiscoverMore openMore() throws Exception {
		Discover discover = openTab();
		discover.findViewById(R.id.more_rl).performClick();
		// Robolectric only records a started activity, so the DiscoverMore screen is built from
		// the recorded intent.
		return Kit.open(DiscoverMore.class, Host.started(DiscoverMore.class));
	}

	// A linear search that returns the first entry with that name, as the very object held in the
	// list, so indexOf in tapItem finds it and mutations reach the app; an unknown name fails the
	// test.
	private static DiscoverAction action(String name) {
		for (DiscoverAction a : CityConstant.moreActions) {
			if (name.equals(a.actionName)) {
				return a;
			}
		}
		throw new AssertionError("no action " + name);
	}

	/** A tap on the grid cell of the named feature. */
	private static void tapItem(GridView grid, String name) {
		// The list index stands in for the adapter position; the check below guards that
		// assumption.
		int position = CityConstant.moreActions.indexOf(action(name));
		View cell = grid.getAdapter().getView(position, null, grid);
		assertEquals(name, ((TextView) cell.findViewById(R.id.action_name_tv)).getText().toString());
		// The position is also passed as the item id, so a listener that reads either one gets the
		// same value.
		grid.performItemClick(cell, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * BaseApp.city is the city the app is built for (a constant, JI_NAN by default; nothing sets it
	 * at run time), so a test sets it as that city's build has it.
	 */
	@Test
	public void eachCityShowsItsRows() throws Exception {
		Host.signIn("disc_hub_city", "secret1");
		// The city is set before openTab because the rows are chosen while the frame is built; the
		// @After method restores it.
		BaseApp.city = AppConfig.CityName.WEI_FAN;
		Discover weifang = openTab();
		assertEquals(View.GONE, weifang.findViewById(R.id.dcv_more_illegal_tv).getVisibility());
		assertEquals(View.VISIBLE, weifang.findViewById(R.id.dcv_violate_places_tv).getVisibility());
		weifang.findViewById(R.id.dcv_violate_places_tv).performClick();
		Host.started(IllegalOffenPlace.class);

		BaseApp.city = AppConfig.CityName.SJZ;
		Discover sjz = openTab();
		assertEquals(View.GONE, sjz.findViewById(R.id.dcv_lost_tv).getVisibility());
		assertEquals(View.VISIBLE, sjz.findViewById(R.id.dcv_violate_places_tv).getVisibility());
		sjz.findViewById(R.id.dcv_disclose_tv).performClick();
		Host.started(DiscoverDiscloseActivity.class);

		// A Yantai build renames the notice row and hides the business row, while its capture and
		// police rows open their screens.
		BaseApp.city = AppConfig.CityName.YAN_TAI;
		Discover yantai = openTab();
		assertEquals("交管资讯", ((TextView) yantai.findViewById(R.id.dcv_radio_notice_tv)).getText().toString());
		assertEquals(View.GONE, yantai.findViewById(R.id.dcv_business_rl).getVisibility());
		yantai.findViewById(R.id.dcv_capture_tv).performClick();
		Host.started(StreetmateActivity.class);
		yantai.findViewById(R.id.dcv_police_tv).performClick();
		Host.started(MessageBoard.class);
	}
}
