package com.miroren.app.rout;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.fm1031.app.BaseApp;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.rout.RoutNavigation;
import com.fm1031.app.ui.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.miroren.backend.ChatServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * What the road tests share: the phone's location (permission, providers, fixes), the location
 * service bound as the system binds it, other drivers' reports sent to the stand-in as their
 * phones send them, taps and drags on the map, and the screen a reply started.
 */
final class Road {

	/** 经十路 at 历山路, Jinan: where the tests drive. */
	static final double LAT = 36.6512;
	static final double LON = 117.0201;

	private Road() {
	}

	/** Location allowed and on (network and GPS), the app's location service bound. */
	static void phoneWithLocation() {
		Host.backend();
		// Permissions and providers are set before the location service is bound.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = locations();
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Host.bindLocationService();
	}

	static LocationManager locations() {
		return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
	}

	/** A position fix from the given provider at the given time (ms), moving at speed m/s (<0: none). */
	static Location fix(String provider, double lat, double lon, long time, float speed) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(20);
		fix.setTime(time);
		// Stamped with the current elapsed time, so the fix reads as fresh.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// A negative speed leaves the fix without a speed, as a network fix has none.
		if (speed >= 0) {
			fix.setSpeed(speed);
		}
		return fix;
	}

	/** The network provider finds the phone at the point now; returns the fix's time. */
	static long locate(double lat, double lon) {
		long now = System.currentTimeMillis();
		shadowOf(locations()).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, lat, lon, now, -1));
		// Idles the main looper so listeners have the fix before this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return now;
	}

	/** A GPS fix of a moving car. */
	static void drive(double lat, double lon, long time, float speed) {
		shadowOf(locations()).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lon, time, speed));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The chat socket for this user only: connections of accounts signed in by earlier tests are
	 * closed, so the app's socket signs in again as the user signed in now.
	 */
	static void socketFor(int userId) {
		for (JsonObject user : Host.backend().store.table("users")) {
			int id = user.get("id").getAsInt();
			// Every other account still online is dropped, so only the current user's socket stays
			// signed in.
			if (id != userId && ChatServer.get().online(id)) {
				ChatServer.get().close(id);
			}
		}
		Host.idleUntil(() -> ChatServer.get().online(userId));
	}

	/**
	 * A report sent by another driver's phone (his session token; "" for none) as the app posts
	 * it; returns the stand-in's answer.
	 */
	static JsonObject report(String token, double lat, double lon, int type, String content) throws Exception {
		// Map.of rejects null values, so a missing token must be passed as "".
		return post("http://api.roadinfo.example:81/v32/RoadCondition/add", Map.of("token", token,
				"longitude", String.valueOf(lon), "latitude", String.valueOf(lat), "type", String.valueOf(type),
				"content", content, "direction", "", "street", ""));
	}

	/** A clip uploaded to the audio server as a phone uploads it; returns its key. */
	static String uploadClip(byte[] clip) throws Exception {
		String boundary = "----road5clip";
		HttpURLConnection conn = (HttpURLConnection) new URL("http://audio.app.example/upload.php").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			// One multipart part, field "media", named as an AMR file; the boundary is repeated
			// with "--" at the end.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"road.amr\"\r\n"
					+ "Content-Type: audio/amr\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(clip);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
					.get("data").getAsString();
		}
	}

	/** The session token of the account signed in now (as the app keeps it). */
	static String token() {
		return BaseApp.mApp.getToken();
	}

	static JsonObject post(String url, Map<String, String> form) throws Exception {
		// Every form starts with source=370100. Values are URL-encoded; keys are sent as they are.
		StringBuilder body = new StringBuilder("source=370100");
		for (Map.Entry<String, String> e : form.entrySet()) {
			body.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A non-2xx answer makes getInputStream throw instead of returning JSON.
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(bytes);
		}
		return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
	}

	/** A finger tap on the map where the point is drawn. */
	static void tapMap(MapView map, double lat, double lon) {
		Point p = map.getMap().getProjection().toScreenLocation(new LatLng(lat, lon));
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		// Down and up share the down time t, 50 ms apart at the same spot, so they read as a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag across the map by (dx, dy) pixels, in steps. */
	static void drag(MapView map, int dx, int dy) {
		float x = map.getWidth() / 2f;
		float y = map.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 10 ms apart, each a tenth of the way: dx = 100 passes x+10, x+20 … x+100, and
		// the up comes at 120 ms.
		for (int i = 1; i <= 10; i++) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f,
					y + dy * i / 10f, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivity with its rout tab shown, as the tab bar shows it. */
	static ActivityController<MainActivity> routTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.rout_tab_rb).performClick();
		Host.idleFor(100);
		// Screens started while the tab opened are dropped, so later checks see only what the test
		// starts.
		Host.clearStarted();
		return main;
	}

	static Rout rout(ActivityController<MainActivity> main) {
		return (Rout) main.get().getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Voice navigation opened from the road tab as a driver who has ticked "don't show the guide
	 * again" opens it; the phone's speech engine is ready.
	 */
	static RoutNavigation navigation(ActivityController<MainActivity> main) {
		// Committed before the tap, so no guide dialog opens in front of the navigation.
		BaseApp.mApp.kv.put("nodialog", true);
		BaseApp.mApp.kv.commit();
		rout(main).findViewById(R.id.voice_nav_btn).performClick();
		Intent intent = Host.started(RoutNavigation.class);
		// The main screen is paused, as it is when the navigation covers it.
		main.pause();
		return navigation(intent);
	}

	/** The device's speech engine is ready and speaks every text it is given (the host's part). */
	static void speechReady() {
		// Takes the engine created last, so this must run after the navigation has made its own.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/** The navigation screen being driven, closed at the end of a test as the driver leaves it. */
	static ActivityController<RoutNavigation> navigation;

	static RoutNavigation navigation(Intent intent) {
		// Only one screen is held: opening a second overwrites the first without closing it.
		navigation = Robolectric.buildActivity(RoutNavigation.class, intent).setup();
		speechReady();
		return navigation.get();
	}

	/** Ends the navigation screen of the test, if one was opened. */
	static void leaveNavigation() {
		if (navigation != null) {
			navigation.pause().stop().destroy();
			navigation = null;
		}
	}

	/** Waits until a screen of the class is started; returns its intent. */
	static Intent awaitStarted(Class<? extends Activity> screen) {
		// An array, so the lambda can set the result.
		final Intent[] found = {null};
		Host.idleUntil(() -> {
			// Drains every started intent on each pass; a later match replaces an earlier one, and
			// other screens' intents are discarded.
			for (Intent i = Host.next(); i != null; i = Host.next()) {
				if (screen.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
