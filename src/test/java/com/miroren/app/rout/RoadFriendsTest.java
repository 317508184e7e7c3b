/*
 * Signs in a driver and two other accounts, then connects the two others to the chat server
 * through OtherPhone sockets. The driver's app keeps its own socket. Positions the others send
 * make navigation count and announce them; the test checks this through the notice shown while it
 * plays. A radio push and a clip from B test playback. A held talk button records a clip, stores
 * it as a road voice and pushes a command to B. The friend list then shows both drivers met, each
 * row opening that driver's detail.
 */
package com.miroren.app.rout;

import com.miroren.app.Places;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.rout.RoutFriendList;
import com.fm1031.app.rout.RoutNavigation;
import com.fm1031.app.rout.UpLoadLocationHelp;
import com.fm1031.app.ui.MainActivity;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.miroren.backend.ChatServer;
import com.telbefen.app.audio.AudioModel;
import com.telbefen.app.audio.MyAudioManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Voice navigation among other drivers, over the chat socket: how many are near, who drives into
 * the road section, the road news and the road voice of the others played, and the list of the
 * friends met on the road (RoutFriendList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class, Places.class})
public class RoadFriendsTest {

	@After
	public void tearDown() {
		Road.leaveNavigation();
	}

	@Before
	public void setUp() throws Exception {
		Road.phoneWithLocation();
		Host.allowChildScreens();
		Rout.roads.clear();
		// RoutNavigation.uermList is static, so drivers met in an earlier test are cleared first.
		RoutNavigation.uermList.clear();
	}

	// The notice being spoken is shown in nav_info_tv, so reading it tells which notice is
	// playing.
	private static String said(RoutNavigation nav) {
		return Host.text(nav, R.id.nav_info_tv);
	}

	/** Waits until the notice is played (shown while it plays), then lets it finish. */
	private static void hear(RoutNavigation nav, String notice) {
		Host.idleUntil(() -> notice.equals(said(nav)));
		Host.idleFor(1100);
	}

	@Test
	public void driversOnTheSameRoadAndTheirNewsArriveOverTheSocket() throws Exception {
		double lat = Road.LAT + 1.2;
		double lon = Road.LON;
		// B and C are created directly in the backend; their ids are what the OtherPhone sockets
		// sign in with.
		int b = Host.backend().addUser("roadmate5b", "secret88").get("id").getAsInt();
		int c = Host.backend().addUser("roadmate5c", "secret88").get("id").getAsInt();
		MobileUser me = Host.signIn("roadfriend5", "secret88");
		// Other accounts' sockets are closed, so the driver's app reconnects as this user before
		// the others report positions.
		Road.socketFor(me.id);
		// the streets where the others are met, where the map draws their GPS positions
		LatLng met = UpLoadLocationHelp.transformGPS(new LatLng(lat + 0.001, lon));
		Places.add("历下区", "经十路", "99号", null, met.latitude + 0.0003, met.longitude);
		Places.add("历下区", "历山路", "1号", null, met.latitude, met.longitude + 0.0005);

		// Each OtherPhone constructor waits up to 5 s for the sign-in reply, command 2, and
		// try-with-resources closes both sockets at the end.
		try (OtherPhone phoneB = new OtherPhone(b, "secret88"); OtherPhone phoneC = new OtherPhone(c, "secret88")) {
			// B reports before navigation opens, so he is counted as already near rather than
			// announced as driving in.
			phoneB.at(lat + 0.001, lon);
			ActivityController<MainActivity> main = Road.routTab();
			RoutNavigation nav = Road.navigation(main);
			Road.drive(lat, lon, System.currentTimeMillis(), 0);

			// one driver is already near: counted and put on the map without a word
			hear(nav, "定位成功");
			hear(nav, "附近有1位车友和你同在路上");
			assertEquals("1人", Host.text(nav, R.id.onroud_iv));

			// another drives in
			phoneC.at(lat + 0.002, lon);
			// C reports after navigation is running, so he is announced by name and the count goes
			// from 1 to 2.
			hear(nav, "车友 roadmate5c 驶入当前路段");
			assertEquals("2人", Host.text(nav, R.id.onroud_iv));

			// road news from the radio
			assertEquals(3, ChatServer.get().pushRoadInfo(lat, lon, 0, "经十路东行缓慢，请绕行"));
			hear(nav, "经十路东行缓慢，请绕行");

			// road voice from B: fetched from the audio server and played
			byte[] clip = "#!AMR\n road voice of roadmate5b".getBytes(StandardCharsets.UTF_8);
			String key = Road.uploadClip(clip);
			AudioModel voice = new AudioModel();
			voice.name = key;
			// getRealPath is where the app keeps the fetched clip. ShadowMediaPlayer needs media
			// info registered for that source, here 3000 ms to match the 3 seconds B announces,
			// before it can play it.
			DataSource source = DataSource.toDataSource(voice.getRealPath());
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(3000, 0));
			phoneB.roadVoice(key, 3);
			Host.idleUntil(() -> source.equals(shadowOf(MyAudioManage.getInstance().getMediaPlayer()).getDataSource()));
			assertTrue(MyAudioManage.getInstance().getMediaPlayer().isPlaying());
			// The downloaded file holding the uploaded bytes shows the clip came from the audio
			// server.
			assertArrayEquals(clip, Files.readAllBytes(new File(voice.getRealPath()).toPath()));

			// the driver holds the talk button, speaks a second and lets go: his voice goes to the
			// drivers on his road
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			View pad = nav.findViewById(R.id.voice_move_ll);
			int[] padAt = new int[2];
			int[] talkAt = new int[2];
			pad.getLocationInWindow(padAt);
			nav.findViewById(R.id.voice_btn).getLocationInWindow(talkAt);
			// The touch goes to the pad, so the talk button's position is turned into the pad's
			// coordinates and moved 20 px inside the button.
			float x = talkAt[0] - padAt[0] + 20;
			float y = talkAt[1] - padAt[1] + 20;
			long t = SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Running the queued tasks lets the press create the recorder before it is read.
			Host.idleFor(0);
			MediaRecorder mic = ReflectionHelpers.getField(MyAudioManage.getInstance(), "mediaRecorder");
			byte[] spoken = "#!AMR\n the driver's own voice".getBytes(StandardCharsets.UTF_8);
			// The shadow recorder records nothing, so the bytes the app will upload are written to
			// its output path by hand.
			Files.write(new File(shadowOf(mic).getOutputPath()).toPath(), spoken);
			Host.idleUntil(() -> Host.text(nav, R.id.voice_info_tv).equals("发给同路车友\n----1秒----"));
			// The count before release makes the later check look only at commands B receives
			// after the driver lets go.
			int heard = phoneB.received.size();
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, y, 0));
			Host.idleUntil(() -> !Host.backend().store.where("roadVoices", "userId", String.valueOf(me.id)).isEmpty());
			JsonObject sent = Host.backend().store.where("roadVoices", "userId", String.valueOf(me.id)).get(0);
			// The stored voice must have rcver 0, a length of at least one second and an id
			// starting with m.
			assertEquals(0, sent.get("rcver").getAsInt());
			assertTrue(sent.get("voiceLen").getAsInt() >= 1);
			assertEquals("m", sent.get("voiceId").getAsString().substring(0, 1));
			Host.idleUntil(() -> phoneB.received.subList(heard, phoneB.received.size()).contains(18));

			// the friends met on the road
			nav.findViewById(R.id.onroud_iv).performClick();
			Intent open = Host.started(RoutFriendList.class);
			assertEquals("同路车友", open.getStringExtra("title"));
			RoutFriendList friends = Robolectric.buildActivity(RoutFriendList.class, open).setup().get();
			assertEquals("同路车友", Host.text(friends, R.id.nav_title_tv));
			ListView list = (ListView) friends.findViewById(R.id.telbefen_lv);
			// The list has header views, so the adapter is unwrapped to count and build only the
			// data rows.
			BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			Host.idleUntil(() -> rows.getCount() == 2);
			Set<String> names = new HashSet<String>();
			for (int i = 0; i < 2; i++) {
				View row = rows.getView(i, null, list);
				names.add(((TextView) row.findViewById(R.id.name_tv)).getText().toString());
				assertEquals("经十路", ((TextView) row.findViewById(R.id.address_tv)).getText().toString());
				assertTrue(((TextView) row.findViewById(R.id.time_tv)).getText().toString().matches("\\d\\d:\\d\\d"));
			}
			assertEquals(Set.of("roadmate5b", "roadmate5c"), names);
			// Data rows come after the headers, so the first driver's row is at position
			// getHeaderViewsCount().
			list.performItemClick(rows.getView(0, null, list), list.getHeaderViewsCount(), 0);
			int tapped = Host.started(CarFriendDetail.class).getIntExtra("car_friend_id", 0);
			// Rows come in no fixed order, so either B or C may be the driver tapped.
			assertTrue(tapped == b || tapped == c);
		}
	}
}
