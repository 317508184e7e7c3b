/*
 * Drives the home tab, FmHomeActivity, the first tab of MainActivity, while signed out: how each
 * recommendation row is labelled and where a tap on it leads, the layout with no recommendations,
 * which shortcuts need a signed-in user, and the "+" popup menu. home() builds MainActivity
 * through M.main and takes its current child activity. Each tap is checked with M.expect, which
 * takes the next started Intent in order, so every tap is followed by its expectation before the
 * next tap. Roads registered with Places near a fix set by M.knownAt give the crossing name that
 * the road report starts with.
 */
package com.miroren.app.merchant;

import com.miroren.app.Places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.activity.FmHomeActivity;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.rout.AddRoad;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.v3.discover.DiscoverMore;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.fm1031.app.v3.my.MyCenter;
import com.fm1031.app.web.RecommendDetailWeb;
import com.fm1031.app.widget.LinearListView;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The home tab (first tab of MainActivity): the recommendations and where each kind leads, the
 * shortcuts and the map, and the "+" menu (road report at the crossing found here, question, scan).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class, Places.class})
public class HomeTabTest {

	@Before
	public void setUp() {
		Host.backend();
		// Signed out, so the shake, violation and avatar taps below must lead to Login.
		Host.signOut();
		Host.resetHints();
		// the app's city (济南) decides the violation and VIP-shop entries; other tests may change it
		BaseApp.city = AppConfig.CityName.JI_NAN;
	}

	@Test
	public void recommendationsShowTheirKindAndLeadWhereTheirTypeSays() throws Exception {
		FmHomeActivity home = home();
		LinearListView list = (LinearListView) home.findViewById(R.id.fhv_suggest_apps_lv);
		// Four rows once the reply arrives, one of each kind in this order: goods, partner shop,
		// radio activity and web recommendation.
		Host.idleUntil(() -> list.getChildCount() == 4);
		View goods = list.getChildAt(0);
		assertEquals("精致洗车一次", Host.text(goods, R.id.title_tv));
		assertEquals("车友价:", Host.text(goods, R.id.left_tag_tv));
		assertEquals("￥25.00", Host.text(goods, R.id.arg1_tv));
		assertEquals("￥50.00", Host.text(goods, R.id.arg2_tv));
		assertEquals("来源：特约商户", Host.text(list.getChildAt(1), R.id.left_tag_tv));
		// Only goods rows show prices; the other kinds show just their source and hide the price
		// field.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.arg1_tv).getVisibility());
		assertEquals("来源：电台活动", Host.text(list.getChildAt(2), R.id.left_tag_tv));
		assertEquals("来源：精彩推荐", Host.text(list.getChildAt(3), R.id.left_tag_tv));

		list.getChildAt(0).performClick();
		assertEquals("1", M.expect(ProductDetailsActivity.class).getStringExtra("suggestId"));
		list.getChildAt(1).performClick();
		assertEquals(1, M.expect(ShopDetail.class).getIntExtra("id", 0));
		list.getChildAt(2).performClick();
		assertEquals(2, M.expect(RadioActivityDetail.class).getIntExtra("id", 0));
		list.getChildAt(3).performClick();
		Intent web = M.expect(RecommendDetailWeb.class);
		assertEquals("http://api.carservice.example:81/v32/Freeway/condition", web.getStringExtra("cur_url"));
		assertEquals("高速路况早知道", web.getStringExtra("title"));
		ShareModel share = (ShareModel) web.getSerializableExtra("shareModel");
		// The share link is the recommendation's share URL carrying id=4, and the share text is
		// the title with the link appended.
		assertTrue(share.url, share.url.startsWith("http://api.carservice.example:81/v32/Freeway/conditionShare"));
		assertTrue(share.url, share.url.contains("id=4"));
		assertEquals("高速路况早知道" + share.url, share.shareStr);
	}

	@Test
	public void withoutRecommendationsTheListGoesAndTheMapGrows() throws Exception {
		List<JsonObject> recommends = Host.backend().store.table("recommends");
		List<JsonObject> saved = new ArrayList<JsonObject>(recommends);
		// The recommends table is emptied in place for this test, and the finally block puts the
		// rows back so later tests still find them.
		recommends.clear();
		try {
			FmHomeActivity home = home();
			View road = home.findViewById(R.id.fhv_road_v);
			Host.idleUntil(() -> home.findViewById(R.id.fhv_suggest_v_rl).getVisibility() == View.GONE);
			// the layout's 180dp, once 1.5 times
			float density = home.getResources().getDisplayMetrics().density;
			// The road view's 180dp is first turned into whole pixels and then grown by half, with
			// the result truncated: at density 1.5 that is 270 px, then 405 px.
			assertEquals((int) ((int) (180 * density) * 1.5), road.getLayoutParams().height);
		} finally {
			recommends.addAll(saved);
		}
	}

	@Test
	public void shortcutsAndTheMapOpenTheirScreens() throws Exception {
		FmHomeActivity home = home();
		home.findViewById(R.id.fhv_act_ll).performClick();
		M.expect(RadioActivityList.class);
		home.findViewById(R.id.fhv_more_ll).performClick();
		M.expect(DiscoverMore.class);
		// shake, violations and the avatar need a signed-in user
		home.findViewById(R.id.fhv_shake_ll).performClick();
		M.expect(Login.class);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.fhv_illegal_ll).performClick();
		M.expect(Login.class);
		home.findViewById(R.id.nav_left_avatar_iv).performClick();
		M.expect(Login.class);

		View map = home.findViewById(R.id.fhv_comment_map);
		float x = map.getWidth() / 2f;
		float y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A tap on the map is sent as a down event and an up event 50 ms apart at its centre, and
		// it must start Rout.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		M.expect(Rout.class);
	}

	@Test
	public void signedInTheAvatarOpensThePersonalCentre() throws Exception {
		Host.signIn("home11", "secret1");
		MainActivity main = M.main();
		FmHomeActivity home = (FmHomeActivity) main.getLocalActivityManager().getCurrentActivity();
		home.findViewById(R.id.nav_left_avatar_iv).performClick();
		// Signed in, the avatar switches MainActivity's current child to MyCenter instead of
		// starting Login; the test waits for that switch.
		Host.idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MyCenter);
	}

	@Test
	public void plusMenuReportsTheRoadAtTheCrossingFoundHereAsksAndScans() throws Exception {
		Places.add(null, "经十路", null, null, 36.6512, 117.1201);
		Places.add(null, "历山路", null, null, 36.6515, 117.1198);
		// The fix lies between the two roads just registered, so the road report should open with
		// the crossing named "经十路和历山路路口".
		M.knownAt(36.6513, 117.1200);

		FmHomeActivity home = home();
		// The menu rows are, in order: 0 road report, 1 question, 2 scan; each call reopens the
		// popup before it taps a row.
		menu(home, 1);
		M.expect(PubQuestion.class);
		menu(home, 2);
		M.expect(MipcaActivityCapture.class);
		menu(home, 0);
		Intent report = M.expect(AddRoad.class);
		assertEquals("经十路和历山路路口", report.getStringExtra("ready_content"));
	}

	// The home tab is MainActivity's current child activity right after start-up.
	private static FmHomeActivity home() throws Exception {
		MainActivity main = M.main();
		return (FmHomeActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the "+" button and then row i of its menu. */
	private static void menu(FmHomeActivity home, int i) {
		home.findViewById(R.id.nav_right_btn).performClick();
		// The menu is the application's latest popup window, and it must be showing and hold
		// exactly three rows.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		ListView rows = (ListView) popup.getContentView();
		assertEquals(3, rows.getAdapter().getCount());
		// The row tap passes no view, with i as both its position and its id.
		rows.performItemClick(null, i, i);
	}

}
