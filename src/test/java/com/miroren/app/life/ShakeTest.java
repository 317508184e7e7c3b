/*
 * Drives the shake feature under Robolectric. Each test signs a user in through Host, registers a
 * shadow accelerometer, opens ShakeActivity and feeds it sensor readings, then checks the screens
 * against rows in the backend store (shake_wins, shake_prizes, shake_items). shakeThePhone sends
 * its readings with the sensor that phoneHasAnAccelerometer stored in the accelerometer field, so
 * each test calls that first. The clock field keeps growing across shakes, so the timestamps of
 * one test's readings only ever increase. surplusOfThePool and prize read the store, and get
 * fetches a page the way the WebView would so its content can be checked.
 */
package com.miroren.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.fm1031.app.v3.discover.shake.ShakePrizesList;
import com.fm1031.app.v3.discover.shake.ShakeResultActivity;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Shake (摇一摇): a shake of the phone (its accelerometer, through the host) asks the stand-in for a
 * draw; the result card, the prize dialog and pages, the prize list and a prize's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class ShakeTest {

	// Set by phoneHasAnAccelerometer and used to tag every reading shakeThePhone sends; it stays
	// null until that call.
	private Sensor accelerometer;
	// Sensor timestamp in nanoseconds. Each reading adds 100_000_000 (100 ms), so a shake's two
	// readings are 100 ms apart, and a second shake continues from there: 1.1e9 and 1.2e9, then
	// 1.3e9 and 1.4e9.
	private long clock = 1_000_000_000L;

	@Test
	public void aShakeWinsAPrizeAndTheNextOneShowsAnAd() throws Exception {
		// The signed-in MobileUser is kept so the win row and the prize page URL can be matched to
		// its id.
		MobileUser me = Host.signIn("life_shake_a", "123456");
		// The flag is cleared first, so the assertTrue after the draw shows that the win set it.
		RedHint.getInstance().isShakeGoodsShow = false;
		phoneHasAnAccelerometer();
		// The screen is entered from the discover tab's shake entry, and Life.open then opens the
		// ShakeActivity that this click started.
		Life.discoverTab().findViewById(R.id.shake_rl).performClick();
		ShakeActivity shake = Life.open(ShakeActivity.class);
		// The pool total is read before any draw. The count shown on screen and the drop by one
		// after a win are both checked against it.
		int left = surplusOfThePool();
		// The count view becomes visible only once the pool has loaded, so the text check waits
		// for it.
		Life.await(() -> shake.findViewById(R.id.prize_count_tv).getVisibility() == View.VISIBLE);
		assertEquals("奖池中还有" + left + "份奖品...详情", Host.text(shake, R.id.prize_count_tv));

		shakeThePhone();
		Life.await(() -> shake.findViewById(R.id.shake_result).getVisibility() == View.VISIBLE);
		assertEquals("恭喜您获得：", Host.text(shake, R.id.ipi_address_tv));
		// The newest row in shake_wins is taken as this shake's win; its index is size minus one.
		JsonObject win = Life.rows("shake_wins").get(Life.rows("shake_wins").size() - 1);
		assertEquals(me.id, win.get("userId").getAsInt());
		// A deep copy of the won prize. Its name must match both the result card and the prize
		// page.
		JsonObject prize = prize(win.get("prizeId").getAsInt());
		assertEquals(prize.get("name").getAsString(), Host.text(shake, R.id.result_tv));
		// A win removes exactly one item from the whole pool, for example 20 items left before the
		// draw and 19 after.
		assertEquals(left - 1, surplusOfThePool());
		assertTrue(RedHint.getInstance().isShakeGoodsShow);
		assertEquals("恭喜你中奖了!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Tapping the result card starts ShakeResultActivity, and Host.next hands over that intent
		// so it can be opened.
		shake.findViewById(R.id.result_rl).performClick();
		Intent detail = Host.next();
		ShakeResultActivity result = Life.open(ShakeResultActivity.class, detail);
		String url = shadowOf((WebView) result.findViewById(R.id.telbefen_webview)).getLastLoadedUrl();
		// The page URL must carry the signed-in user's id. The page is then fetched directly to
		// check that it names the prize.
		assertTrue(url, url.startsWith("http://api.shake-radio.example:81/v32/ShakeOff/Prize/?"));
		assertTrue(url, url.contains("userId=" + me.id));
		String page = get(url);
		assertTrue(page, page.contains(prize.get("name").getAsString()) && page.contains("获得该奖品"));

		Life.confirm();
		shakeThePhone();
		// The second shake gives an ad instead of a prize, and its text is the content of
		// shake_items row 1.
		Life.await(() -> "广告也精彩：".equals(Host.text(shake, R.id.ipi_address_tv)));
		assertEquals(Life.rows("shake_items").get(1).get("content").getAsString(), Host.text(shake, R.id.result_tv));

		shakeThePhone();
		// The third shake gives a recommended item. Tapping the card opens a page whose cur_url
		// extra is the url of shake_items row 2.
		Life.await(() -> "精品推荐：".equals(Host.text(shake, R.id.ipi_address_tv)));
		shake.findViewById(R.id.result_rl).performClick();
		assertEquals(Life.rows("shake_items").get(2).get("url").getAsString(), Host.next().getStringExtra("cur_url"));
	}

	@Test
	public void theSoundSwitchIsKeptAndAMutedShakeStillDraws() throws Exception {
		Host.signIn("life_shake_b", "123456");
		phoneHasAnAccelerometer();
		ShakeActivity shake = Life.open(ShakeActivity.class, new Intent(BaseApp.mApp, ShakeActivity.class));
		// Tapping the sound button switches the sound off. The stored value is read only after
		// leaving with nav_left_btn.
		shake.findViewById(R.id.sound_ib).performClick();
		shake.findViewById(R.id.nav_left_btn).performClick();
		// The default is false, so a missing key fails this check as well.
		assertTrue(BaseApp.mApp.kv.getBoolean("isSilence", false));

		// A fresh ShakeActivity starts with the stored silence setting, and a shake still brings
		// up a result.
		ShakeActivity again = Life.open(ShakeActivity.class, new Intent(BaseApp.mApp, ShakeActivity.class));
		shakeThePhone();
		Life.await(() -> again.findViewById(R.id.shake_result).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.sound_ib).performClick();
		again.findViewById(R.id.nav_left_btn).performClick();
		// With a default of true, the check passes only if false was actually written back.
		assertTrue(!BaseApp.mApp.kv.getBoolean("isSilence", true));
	}

	@Test
	public void thePrizeListLeadsToAPrizesDetails() throws Exception {
		Host.signIn("life_shake_c", "123456");
		phoneHasAnAccelerometer();
		ShakeActivity shake = Life.open(ShakeActivity.class, new Intent(BaseApp.mApp, ShakeActivity.class));
		shake.findViewById(R.id.nav_right_btn).performClick();
		// nav_right_btn on the shake screen opens the prize list.
		ShakePrizesList prizes = Life.open(ShakePrizesList.class);
		ListView list = (ListView) prizes.findViewById(R.id.telbefen_lv);
		// Life.find gives the adapter position of the row whose title_tv shows this text, and
		// Host.row gives that row's view.
		int at = Life.find(list, R.id.title_tv, "100元加油卡");
		View row = Host.row(list, at);
		// Prize id 2 is the row found above. Its surplus is read from the store rather than
		// written as a fixed number.
		JsonObject card = prize(2);
		assertEquals("共5份", Host.text(row, R.id.src_count_tv));
		assertEquals("[赞助商]顺达加油站", Host.text(row, R.id.orger_tv));
		assertEquals(card.get("surplus").getAsString(), Host.text(row, R.id.surplus_count_tv));
		assertEquals("需50个金币", Host.text(row, R.id.src_coin_tv));
		// send_rl starts a dial intent, so the next intent's data is a tel: URI.
		prizes.findViewById(R.id.send_rl).performClick();
		assertEquals("tel:0000-00000000", Host.next().getDataString());

		// Hits are read before the details open, because the details screen shows hits + 1. For
		// example, 7 stored hits show as 关注8.
		int hits = card.get("hits").getAsInt();
		// ListView positions count header views, so the position is shifted by the header count,
		// while the id argument stays the adapter position.
		list.performItemClick(row, list.getHeaderViewsCount() + at, at);
		Intent opened = Host.next();
		assertEquals(2, opened.getIntExtra("id", 0));
		ShakeCheats cheats = Life.open(ShakeCheats.class, opened);
		Life.await(() -> "100元加油卡".equals(Host.text(cheats, R.id.shake_prize_name)));
		assertEquals("剩余" + card.get("surplus").getAsString() + "份", Host.text(cheats, R.id.surplus_count_tv));
		assertEquals("共5份", Host.text(cheats, R.id.total_count_tv));
		assertEquals("需要金币50个", Host.text(cheats, R.id.gold_count_tv));
		assertEquals("关注" + (hits + 1), Host.text(cheats, R.id.sc_gold_count_tv));
		assertEquals("顺达加油站", Host.text(cheats, R.id.sponsor_name_tv));
		String list2 = shadowOf((WebView) cheats.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(list2, list2.startsWith("http://api.shakeapp.example:81/v32/ShakePrize/GetPrizeList"));
		assertTrue(get(list2).contains("获奖名单"));
		// A clock activity is registered for ACTION_SET_ALARM in the shadow package manager, so
		// something resolves the reminder intent the time_tv tap starts.
		Intent alarm = new Intent(android.provider.AlarmClock.ACTION_SET_ALARM);
		android.content.pm.ResolveInfo clock = new android.content.pm.ResolveInfo();
		clock.activityInfo = new android.content.pm.ActivityInfo();
		clock.activityInfo.packageName = "com.android.deskclock";
		clock.activityInfo.name = "com.android.deskclock.HandleApiCalls";
		shadowOf(BaseApp.mApp.getPackageManager()).addResolveInfoForIntent(alarm, clock);
		cheats.findViewById(R.id.time_tv).performClick();
		Intent set = Host.next();
		assertEquals(android.provider.AlarmClock.ACTION_SET_ALARM, set.getAction());
		assertEquals("1031摇奖:100元加油卡", set.getStringExtra(android.provider.AlarmClock.EXTRA_MESSAGE));
		// The reminder hour taken from the prize's draw time is 19.
		assertEquals(19, set.getIntExtra(android.provider.AlarmClock.EXTRA_HOUR, -1));
		assertEquals("请在此评价", Host.text(cheats, R.id.comment_content_tv));

		// An answer row is built under prize 2's questionId, so it shows up as that prize's
		// comment.
		JsonObject comment = new JsonObject();
		comment.addProperty("questionId", prize(2).get("questionId").getAsInt());
		comment.addProperty("userName", "加油达人");
		comment.addProperty("avatar", "");
		comment.addProperty("content", "上周摇中过，加油站当场兑换");
		comment.addProperty("createtime", "2026-05-02 10:00");
		// The store is locked for this insert, the same way prize() locks its reads.
		synchronized (Host.backend().store) {
			Host.backend().store.insert("answers", comment);
		}
		// Opening the details again reloads the comments, so the new answer shows: a count of 1
		// with its text and name.
		ShakeCheats again = Life.open(ShakeCheats.class, opened);
		Life.await(() -> "评价(1个)".equals(Host.text(again, R.id.comment_count_tv)));
		assertEquals("上周摇中过，加油站当场兑换", Host.text(again, R.id.comment_content_tv));
		assertEquals("加油达人", Host.text(again, R.id.comment_name_tv));
		// The comment area opens a question whose id is prize 2's questionId.
		again.findViewById(R.id.comment_v).performClick();
		assertEquals(prize(2).get("questionId").getAsInt(),
				((com.fm1031.app.model.Question) Host.next().getSerializableExtra("question")).id);
	}

	// A shadow accelerometer is added to the app's SensorManager and kept for shakeThePhone. Each
	// test calls this before opening ShakeActivity.
	private void phoneHasAnAccelerometer() {
		SensorManager sensors = (SensorManager) BaseApp.mApp.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	/** Two accelerometer readings 100 ms apart, far enough apart to be a shake; then the 1 s wait. */
	private void shakeThePhone() {
		SensorManager sensors = (SensorManager) BaseApp.mApp.getSystemService(Context.SENSOR_SERVICE);
		// The first reading is at rest, with gravity on z only.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0f, 0f, 9.8f}).setTimestamp(clock += 100_000_000L).build());
		// The second reading jumps by 25 on x and 20 on y, a change of about 32 (the square root
		// of 625 + 400) within 100 ms.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {25f, 20f, 9.8f}).setTimestamp(clock += 100_000_000L).build());
		Host.idleFor(1000);
	}

	// Sums surplus over every shake_prizes row; with no rows the result is 0.
	private static int surplusOfThePool() {
		int left = 0;
		for (JsonObject prize : Life.rows("shake_prizes")) {
			left += prize.get("surplus").getAsInt();
		}
		return left;
	}

	// Reads one prize row under the store lock and returns a Gson deep copy, so later draws
	// changing the stored row do not change what the caller holds.
	private static JsonObject prize(int id) {
		synchronized (Host.backend().store) {
			return Host.backend().store.find("shake_prizes", id).deepCopy();
		}
	}

	/** A page as the WebView would fetch it. */
	static String get(String url) throws Exception {
		// try-with-resources closes the stream. The body is read whole and decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
