/*
 * Checks the car friends screen and the friends map against the backend. carFriendsAround places
 * four other users' phones at fixed offsets north of a given point and stores that point in
 * fields. Each test then signs in its own user, sets the device location there and opens the
 * screens. The fields are read by the test bodies and by the conditions passed to Host.idleUntil,
 * so carFriendsAround must run first.
 */
package com.miroren.app.faq;

import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fm1031.app.faq.CarFriend;
import com.fm1031.app.faq.MapFriendCircle;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.CarFriendModel;
import com.google.gson.JsonElement;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Car friends around the user (CarFriend: active / mine / nearby) and on the friends map
 * (MapFriendCircle), with the user's own position cleared from the map.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class })
public class CarFriendsTest {

	/** Where the user is; each test drives in its own city, far from the other test's car friends. */
	private double lat, lon;
	/** About 500 m and 20 km north of the user. */
	private double nearLat, farLat;

	// Sessions of the other users: near and far are the expected neighbours, hidden is expected
	// never to be listed, and chatty only posts a question.
	private FaqHost.Phone near, far, hidden, chatty;

	/** Car friends reporting where they are (as their own car-friend lists do). */
	private void carFriendsAround(double lat, double lon) throws Exception {
		this.lat = lat;
		this.lon = lon;
		// The offsets are in degrees of latitude, about 111 km each: 0.0045 gives the 500m the
		// nearby tab shows and 0.18 gives 20.0km; longitude stays equal, so each distance runs
		// north-south.
		nearLat = lat + 0.0045;
		farLat = lat + 0.18;
		near = new FaqHost.Phone("faq_near", "secret15");
		far = new FaqHost.Phone("faq_far", "secret16");
		hidden = new FaqHost.Phone("faq_hidden", "secret17");
		chatty = new FaqHost.Phone("faq_chatty", "secret18");
		near.ok("Nearby/Index", "latitude", String.valueOf(nearLat), "longitude", String.valueOf(lon));
		far.ok("Nearby/Index", "latitude", String.valueOf(farLat), "longitude", String.valueOf(lon));
		// hidden reports a spot about 220 m away, closer than near, then calls User/ModifyAddress
		// with type 1; the tests expect it in no list after that.
		hidden.ok("Nearby/Index", "latitude", String.valueOf(lat + 0.002), "longitude", String.valueOf(lon));
		hidden.ok("User/ModifyAddress", "type", "1");
		chatty.ok("Questions/iPhoneAsk", "content", "刚提的新车，求推荐贴膜店");
	}

	@Test
	public void tabsListActiveFollowedAndNearbyCarFriends() throws Exception {
		carFriendsAround(36.6512, 117.1201);
		Host.signIn("faq_driver", "secret19");
		// The driver adds far through its own session, so the followed page holds exactly that one
		// friend, 20.0km away.
		new FaqHost.Phone("faq_driver", "secret19").ok("Friends/Add", "friendId", String.valueOf(far.id));
		Host.locate(lat, lon);
		CarFriend friends = open(CarFriend.class, FaqHost.carFriendsFromTheMessagesTab());
		android.support.v4.view.ViewPager pager = friends.findViewById(R.id.pager);
		// Opening from the messages tab lands on page 1, not on the first tab.
		assertEquals(1, pager.getCurrentItem());

		ListView mine = list(friends, 1);
		Host.idleUntil(() -> shown(mine).size() == 1);
		assertEquals("faq_far", shown(mine).get(0).userName);
		assertEquals("20.0km", shown(mine).get(0).distance);

		ListView nearby = list(friends, 2);
		// Nearby rows come sorted by distance, near before far; the wait accepts more than two
		// rows and only the first two are checked.
		Host.idleUntil(() -> shown(nearby).size() >= 2);
		assertEquals("faq_near", shown(nearby).get(0).userName);
		assertEquals("500m", shown(nearby).get(0).distance);
		assertEquals("faq_far", shown(nearby).get(1).userName);
		for (CarFriendModel f : shown(nearby)) {
			assertFalse(f.userName.equals("faq_hidden") || f.userName.equals("faq_driver"));
		}

		ListView active = list(friends, 0);
		Host.idleUntil(() -> shown(active).size() > 0);
		assertEquals("faq_chatty", shown(active).get(0).userName);

		// The first row after the headers is near; tapping it starts CarFriendDetail with near's
		// id.
		FaqHost.tapRow(nearby, nearby.getHeaderViewsCount());
		Intent detail = started();
		assertEquals(CarFriendDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(near.id, detail.getIntExtra("car_friend_id", 0));
	}

	@Test
	public void mapShowsCarFriendsAroundAndClearsOwnPosition() throws Exception {
		carFriendsAround(36.0671, 120.3826);
		Host.signIn("faq_mapper", "secret20");
		Host.locate(lat, lon);
		// the user's own list reports where the user is
		CarFriend friends = open(CarFriend.class, new Intent(RuntimeEnvironment.getApplication(), CarFriend.class));
		// Loading the nearby list also reports the user's own position, so near's query around its
		// spot now lists faq_mapper.
		Host.idleUntil(() -> shown(list(friends, 2)).size() >= 2);
		assertTrue(names(near.call("Nearby/Index", "latitude", String.valueOf(nearLat), "longitude", String.valueOf(lon)))
				.contains("faq_mapper"));

		friends.findViewById(R.id.nav_right_btn).performClick();
		Intent toMap = started();
		assertEquals(MapFriendCircle.class.getName(), toMap.getComponent().getClassName());
		MapFriendCircle map = open(MapFriendCircle.class, toMap);
		// At first only near is marked: far is 20 km off and hidden stays off; the markers come
		// from the activity's private field.
		Host.idleUntil(() -> markers(map).size() == 1);
		Marker marker = markers(map).keySet().iterator().next();
		assertEquals(nearLat, marker.getPosition().latitude, 1e-4);
		// The marker click fills the popup with that friend's name, and tapping the popup starts
		// the detail for the same id.
		map.onMarkerClick(marker);
		FaqHost.idle();
		assertEquals(View.VISIBLE, map.findViewById(R.id.mqc_pub_container_rl).getVisibility());
		assertEquals("faq_near", ((TextView) map.findViewById(R.id.mqc_pop_name)).getText().toString());
		map.findViewById(R.id.mqc_pub_container_rl).performClick();
		assertEquals(near.id, started().getIntExtra("car_friend_id", 0));

		// a long press looks around that point too
		map.onMapLongClick(new LatLng(farLat, lon));
		// far lies at lat + 0.18, so a marker beyond lat + 0.1 stands for far's spot, placed once
		// the long press is answered.
		Host.idleUntil(() -> markers(map).keySet().stream().anyMatch(m -> m.getPosition().latitude > lat + 0.1));

		// The negative button of the confirm dialog finishes the map, after which near's query no
		// longer lists faq_mapper.
		map.findViewById(R.id.nav_right_btn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleUntil(map::isFinishing);
		assertFalse(names(near.call("Nearby/Index", "latitude", String.valueOf(nearLat), "longitude", String.valueOf(lon)))
				.contains("faq_mapper"));
	}

	/** The list of the pager's page (the tab's fragment). */
	private static ListView list(CarFriend friends, int page) {
		// A FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
		// this finds a tab's fragment by page number.
		return friends.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
				.getView().findViewById(R.id.telbefen_lv);
	}

	private static List<CarFriendModel> shown(ListView list) {
		// Rows come from the wrapped adapter so header views are not counted; a list with no
		// adapter gives an empty list.
		android.widget.ListAdapter rows = list.getAdapter() instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<CarFriendModel> out = new ArrayList<CarFriendModel>();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			out.add((CarFriendModel) rows.getItem(i));
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<Marker, Object> markers(MapFriendCircle map) {
		return (HashMap<Marker, Object>) ReflectionHelpers.getField(map, "markers");
	}

	private static List<String> names(com.google.gson.JsonObject reply) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : reply.getAsJsonArray("data")) {
			out.add(e.getAsJsonObject().get("userName").getAsString());
		}
		return out;
	}
}
