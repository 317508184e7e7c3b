package com.miroren.app.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.AESHelper;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Shared set-up of the home, merchant, order and shop tests: the screen a reply opened, list taps,
 * and the merchant's side of an order (which no screen of the app does).
 */
final class M {

	private M() {
	}

	/** The next started screen, which must be of this class. */
	static Intent expect(Class<?> screen) {
		Intent it = Host.awaitNext();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	/** Builds the screen the intent starts. */
	static <T extends Activity> T open(Class<T> screen, Intent it) {
		return Robolectric.buildActivity(screen, it).setup().get();
	}

	/** MainActivity as the app starts it, on its first tab (home). */
	static MainActivity main() throws Exception {
		Host.allowChildScreens();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.clearStarted();
		return main;
	}

	/** The list of an AListActivity screen. */
	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.telbefen_lv);
	}

	/** The list scrolled to its end: its scroll callback with the last rows in sight. */
	static void scrollToEnd(ListView list) {
		int count = list.getCount();
		int visible = Math.min(count, 5);
		((com.telbefen.app.view.PageListView) list).onScroll(list, count - visible, visible, count);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps row i (from 0, after the headers). */
	static void tap(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(Host.row(list, i), position, list.getAdapter().getItemId(position));
	}

	static String title(Activity screen) {
		return Host.text(screen.getWindow().getDecorView(), R.id.nav_title_tv);
	}

	/**
	 * Location allowed, the network provider on and knowing the phone at (lat, lon) (a fix the
	 * screens read as the last known one), the app's location service bound.
	 */
	static void knownAt(double lat, double lon) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		here.setAccuracy(30);
		here.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Host.bindLocationService();
	}

	/** Whether a log line holds the code a request derived from this password and key (together they give the password away). */
	static boolean codeLogged(String password, String key) {
		String code = AESHelper.getEncryptStr(password, key);
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg != null && l.msg.contains(code));
	}

	/** The user's orders on the stand-in, oldest first. */
	static List<JsonObject> orders(int userId) {
		return Host.backend().store.where("merchant_orders", "userId", String.valueOf(userId));
	}

	/** The merchant confirms the service and bills it (done in the merchant's own system, not in this app). */
	static void merchantBills(JsonObject order, String money) {
		order.addProperty("status", 2);
		order.addProperty("consumeMoney", money);
		order.addProperty("consumeTime", "2026-05-01 10:30");
		order.addProperty("consumeType", "在线支付");
	}

	/** A booking for the merchant, made through the stand-in as MerchantReservaActivity makes it. */
	static JsonObject book(int userId, int merchantId, String cardNo) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", userId);
		o.addProperty("businessId", merchantId);
		o.addProperty("mobile", "13800000000");
		o.addProperty("agreetime", "2099-01-01 09:00");
		o.addProperty("car_type", "大众朗逸");
		o.addProperty("content", "更换机油和机滤，顺便检查刹车片");
		o.addProperty("is_connect", 1);
		o.addProperty("cardNo", cardNo);
		o.addProperty("out_trade_no", "");
		o.addProperty("status", 1);
		o.addProperty("createTime", "2026-04-30 08:00");
		o.addProperty("consumeTime", "");
		o.addProperty("consumeType", "");
		o.addProperty("consumeMoney", "");
		o.addProperty("score", 0);
		return Host.backend().store.insert("merchant_orders", o);
	}
}
