/*
 * Drives the city free-ride screens under Robolectric the way a user would. Each test signs a user
 * in and seeds rows in the backend table "free_car_posts" through ride(). It then opens
 * CityFreeCarMain and checks both the views and the stored rows. page() and list() reach the
 * pager's fragments by the "android:switcher" tag a fragment pager gives each page, so they rely
 * on R.id.pager and on the page order 0 owners, 1 passengers, 2 map. findMap() and tap() let the
 * map test hit a marker by its screen position.
 */
package com.miroren.app.life;

import com.miroren.app.Places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.discover.cityfreecar.CarOwnerFragment;
import com.fm1031.app.v3.discover.cityfreecar.CityFreeCarMain;
import com.fm1031.app.v3.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.v3.discover.cityfreecar.PassengerFragment;
import com.fm1031.app.v3.discover.cityfreecar.PubInfo;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

/**
 * City free car (都市顺风车): the terms, publishing a ride, the owner and passenger lists, and the
 * map of riders nearby, through the app's screens and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class, Places.class})
public class FreeCarTest {

	@Test
	public void claimTheTermsThenPublishARideThatTheOwnersListShows() throws Exception {
		Host.signIn("life_car_owner", "123456");
		// With this flag true, the 顺风车 entry opens the terms screen (ClaimActivity) first;
		// confirming the terms below turns the flag to false, while the passenger test stores
		// false so the list opens directly.
		BaseApp.mApp.kv.put("is_free_car_claimed", true);
		BaseApp.mApp.kv.commit();
		// The device fix and the geocoder entry share one point, so PubInfo can resolve a street
		// for it: district 历下区 plus road 经十路 is stored below as 历下区经十路附近.
		Host.locate(36.6512, 117.1201);
		Places.add("历下区", "经十路", null, null, 36.6512, 117.1201);

		Life.tapMore(Life.discoverTab(), "顺风车");
		ClaimActivity claim = Life.open(ClaimActivity.class);
		WebView terms = (WebView) claim.findViewById(R.id.telbefen_webview);
		// The terms are shown as a web page, so the check is on the last URL the shadow web view
		// was asked to load.
		assertEquals("http://www.app.example:81/t/down/fm103/sfcmzsm.html", shadowOf(terms).getLastLoadedUrl());
		claim.findViewById(R.id.btn_sure).performClick();
		assertFalse(BaseApp.mApp.kv.getBoolean("is_free_car_claimed", true));
		CityFreeCarMain main = Life.open(CityFreeCarMain.class);

		main.findViewById(R.id.nav_right_btn).performClick();
		PubInfo pub = Life.open(PubInfo.class);
		// curAddress is private and is set only once the address lookup answers; the test reads it
		// by reflection and waits for a non-null value, so the post is published with a resolved
		// street.
		Field place = PubInfo.class.getDeclaredField("curAddress");
		place.setAccessible(true);
		Life.await(() -> {
			try {
				return place.get(pub) != null;
			} catch (IllegalAccessException e) {
				// Rethrown unchecked so the reflective read can sit inside the waiting lambda.
				throw new AssertionError(e);
			}
		});
		// Publishing with an empty message is refused with the content-empty toast.
		pub.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("内容不能为空", Host.toast());

		pub.findViewById(R.id.aliv_type_rl).performClick();
		// Item 0 of the type dialog is 车主 (car owner); an owner post also needs a plate, which is
		// why the next publish is refused with the plate-empty toast until aliv_brand_et is
		// filled.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("车主", Host.text(pub, R.id.aliv_type_tv));
		((EditText) pub.findViewById(R.id.aliv_msg_et)).setText("明早八点从历下区出发去高新区，可带三人");
		((EditText) pub.findViewById(R.id.aliv_phone_et)).setText("13800000001");
		pub.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("车牌号不能为空", Host.toast());
		((EditText) pub.findViewById(R.id.aliv_brand_et)).setText("鲁A12345");
		pub.findViewById(R.id.nav_right_btn).performClick();
		Life.awaitToast("发布成功");

		// The newest post is the last row; type 1 marks an owner post, as in ride(), where only
		// type 1 gets a plate.
		JsonObject ride = Life.rows("free_car_posts").get(Life.rows("free_car_posts").size() - 1);
		assertEquals(1, ride.get("type").getAsInt());
		assertEquals("鲁A12345", ride.get("carNo").getAsString());
		assertEquals("历下区经十路附近", ride.get("street").getAsString());
		// Compared to within 1e-3, not exactly.
		assertEquals(36.6512, ride.get("latitude").getAsDouble(), 1e-3);
		// After a publish the app starts CityFreeCarMain again with pub_type_index 0, the owners
		// page; the test opens that intent itself.
		Intent again = Host.next();
		assertEquals(0, again.getIntExtra("pub_type_index", -1));
		CityFreeCarMain reopened = Life.open(CityFreeCarMain.class, again);
		CarOwnerFragment owners = (CarOwnerFragment) page(reopened, 0);
		Life.await(() -> owners.mData.size() > 0);
		View row = Host.row(list(owners), 0);
		assertEquals("鲁A12345", Host.text(row, R.id.ffiv_uname_tv));
		// In this row the name view holds the plate and the time view holds the poster's name, so
		// the ids are checked by what they hold.
		assertEquals("life_car_owner", Host.text(row, R.id.ffiv_time_tv));
		assertTrue(Host.text(row, R.id.ffiv_address_tv).endsWith(" 历下区经十路附近"));
		assertEquals("明早八点从历下区出发去高新区，可带三人", Host.text(row, R.id.ffiv_content_tv));
		// The phone button starts a dial intent for the number typed at publish time.
		row.findViewById(R.id.ffiv_tel_btn).performClick();
		Intent dial = Host.next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		// The delete link shows because the signed-in user is the poster of this ride.
		assertEquals(View.VISIBLE, row.findViewById(R.id.new_del_tv).getVisibility());
	}

	@Test
	public void passengerListPagesSearchesAndDeletesOnlyOnesOwnRide() throws Exception {
		MobileUser me = Host.signIn("life_passenger", "123456");
		// Sixteen passenger rides by user 999, then one by the signed-in user, give 17 type-2
		// rows, more than the first page of 15.
		for (int i = 1; i <= 16; i++) {
			ride(999, "别人" + i, 2, "第" + i + "位乘客明天上午去火车站", "", "");
		}
		ride(me.id, "life_passenger", 2, "我想搭车去机场，下午两点出发", "", "");
		BaseApp.mApp.kv.put("is_free_car_claimed", false);
		BaseApp.mApp.kv.commit();
		CityFreeCarMain main = Life.open(CityFreeCarMain.class, new Intent(BaseApp.mApp, CityFreeCarMain.class));
		// Counted after seeding, so any passenger rows already in the table are included; the
		// second page then brings the list to min(30, total), for example 17 when only this test's
		// rows exist.
		long total = Life.rows("free_car_posts").stream().filter(r -> r.get("type").getAsInt() == 2).count();
		PassengerFragment riders = (PassengerFragment) page(main, 1);
		// The list is newest first: the user's own ride, posted last, is row 0, and only that row
		// shows the delete link.
		Life.await(() -> riders.mData.size() == 15);
		ListView list = list(riders);
		assertEquals("我想搭车去机场，下午两点出发", Host.text(Host.row(list, 0), R.id.ffiv_content_tv));
		assertEquals(View.VISIBLE, Host.row(list, 0).findViewById(R.id.new_freecar_del_tv).getVisibility());
		assertEquals(View.GONE, Host.row(list, 1).findViewById(R.id.new_freecar_del_tv).getVisibility());
		// Scrolling near the end makes the fragment load the next page.
		list.setSelection(list.getCount() - 2);
		Life.await(() -> riders.mData.size() == Math.min(30, total));
		// Newest first, index k holds rider 17 - k for k from 1 to 16, so index 15 is 第2位.
		assertEquals("第2位乘客明天上午去火车站", riders.mData.get(15).content);

		EditText search = (EditText) riders.getView().findViewById(R.id.fgm_search_et);
		search.setText("机场");
		riders.getView().findViewById(R.id.fgm_search_btn).performClick();
		// Only the user's own ride mentions 机场; the other riders go to 火车站, so the search leaves
		// one row.
		Life.await(() -> riders.mData.size() == 1);
		assertEquals(me.id, riders.mData.get(0).userId);

		Host.row(list, 0).findViewById(R.id.new_freecar_del_tv).performClick();
		Life.confirm();
		Life.awaitToast("删除成功");
		assertTrue(riders.mData.isEmpty());
		// No row of this user is left in the table, so the delete reached the server, not just the
		// list.
		for (JsonObject left : Life.rows("free_car_posts")) {
			assertTrue(left.get("userId").getAsInt() != me.id);
		}

		// a ride the server no longer has (deleted on another phone) is not reported as deleted
		ride(me.id, "life_passenger", 2, "我想搭车去机场，晚上八点出发", "", "");
		// Searching again with the same text reloads the list, which now holds the new ride.
		riders.getView().findViewById(R.id.fgm_search_btn).performClick();
		Life.await(() -> riders.mData.size() == 1);
		// The row is removed from the store under its lock while the list still shows it, so the
		// delete request meets a ride that no longer exists and must end in the failure toast.
		synchronized (Host.backend().store) {
			Host.backend().store.delete("free_car_posts", riders.mData.get(0).id);
		}
		Host.row(list, 0).findViewById(R.id.new_freecar_del_tv).performClick();
		Life.confirm();
		Life.awaitToast("删除失败");
	}

	@Test
	public void theMapShowsRidersNearbyAndATapOpensTheirPost() throws Exception {
		Host.signIn("life_map_user", "123456");
		// The fix sits close to the owner's post (about 0.001 degrees away) and far from the
		// passenger's post.
		Host.locate(36.6600, 117.0500);
		ride(997, "附近车主", 1, "附近车主顺路去西客站", "36.6610", "117.0510");
		ride(998, "远处乘客", 2, "远处乘客去章丘", "36.7200", "117.5300");
		// pub_type_index set to CityFreeCarMain.MAP opens the activity on the map page, page 2.
		CityFreeCarMain main = Life.open(CityFreeCarMain.class,
				new Intent(BaseApp.mApp, CityFreeCarMain.class).putExtra("pub_type_index", CityFreeCarMain.MAP));
		Fragment map = page(main, 2);
		assertNotNull(map);
		MapView mapView = findMap(map.getView());
		// The projection below needs a map object and a laid-out view, so the test waits for both.
		Life.await(() -> mapView.getMap() != null && mapView.getWidth() > 0);
		// The location button moves the map to the fix; settle gives the markers time to be drawn.
		map.getView().findViewById(R.id.mqc_location_btn).performClick();
		Life.settle(1500);
		// The nearby owner's post is the second-last row, because the far passenger's post was
		// added after it.
		int questionId = Life.rows("free_car_posts").get(Life.rows("free_car_posts").size() - 2).get("questionId").getAsInt();
		// The post's coordinates are turned into screen pixels, and the tap is placed 5 pixels
		// above that point.
		android.graphics.Point at = mapView.getMap().getProjection().toScreenLocation(new LatLng(36.6610, 117.0510));
		tap(mapView, at.x, at.y - 5);
		Intent detail = Host.next();
		assertNotNull(detail);
		assertEquals(NewAnswerDetail.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the post as a Question whose id is the row's questionId.
		assertEquals(questionId, ((com.fm1031.app.model.Question) detail.getSerializableExtra("question")).id);
	}

	/** A ride another user (or this one) has posted, with the place it was posted from. */
	static void ride(int userId, String name, int type, String content, String lat, String lon) {
		// Life.post creates the row; only type 1 (owner) gets a plate, and the coordinates stay
		// strings, empty when a ride has no place.
		JsonObject row = Life.post("free_car_posts", userId, name, type, content);
		row.addProperty("carNo", type == 1 ? "鲁A00001" : "");
		row.addProperty("latitude", lat);
		row.addProperty("longitude", lon);
	}

	static Fragment page(FragmentActivity screen, int position) {
		// Waits until the pager has created the page, then looks it up again by the same tag,
		// "android:switcher:" + pager id + ":" + position.
		Life.await(() -> screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position) != null);
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(Fragment fragment) {
		// Both list fragments keep their rows in a ListView with the id telbefen_lv.
		return (ListView) fragment.getView().findViewById(R.id.telbefen_lv);
	}

	// Depth-first search of the view tree: returns the view itself if it is a MapView, else the
	// first MapView found among its children, else null.
	static MapView findMap(View v) {
		if (v instanceof MapView) {
			return (MapView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				MapView found = findMap(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// A down and an up event at one point, 50 ms apart, make a tap; idling 100 ms afterwards lets
	// the click handlers run before the caller checks the result.
	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Host.idleFor(100);
	}
}
