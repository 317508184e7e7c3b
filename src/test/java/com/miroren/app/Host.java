package com.miroren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.rout.MyLocationService;
import com.fm1031.app.util.RedHint;
import com.miroren.backend.Backend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: the backend stand-in, the main looper driven until a reply is
 * delivered, what a TabActivity needs to run its child screens, the phone's position, and the
 * small steps every area's tests take (the screens started, texts, dialogs, toasts, list rows).
 */
public final class Host {

	private Host() {
	}

	public static Backend backend() {
		return Backend.start();
	}

	/** Runs the main looper until the condition holds (replies arrive from worker threads). */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The requests sent whose replies have not yet been handed over on the main looper. */
	public static java.util.Set<Object> pendingRequests() {
		java.util.Set<?> pending = org.robolectric.util.ReflectionHelpers.getField(com.zm.telbefen.AHttp.getRequestQueue(), "mCurrentRequests");
		synchronized (pending) {
			return new java.util.HashSet<Object>(pending);
		}
	}

	/** Runs the main looper until every request sent since the mark (pendingRequests) has had its reply. */
	public static void awaitReplies(java.util.Set<Object> mark) {
		idleUntil(() -> mark.containsAll(pendingRequests()));
	}

	/**
	 * Signs in as the app does at start with a saved account (UserUtil.autoLogin), after creating
	 * the account on the backend stand-in when it has none.
	 */
	public static com.fm1031.app.model.MobileUser signIn(String name, String password) {
		com.miroren.backend.Backend b = backend();
		signOut();
		b.addUser(name, password);
		com.fm1031.app.BaseApp.mApp.kv.put("userName", name);
		com.fm1031.app.BaseApp.mApp.kv.put("password", password);
		com.fm1031.app.BaseApp.mApp.kv.commit();
		com.fm1031.app.util.UserUtil.autoLogin(com.fm1031.app.BaseApp.mApp);
		idleUntil(() -> com.fm1031.app.model.MobileUser.getInstance().id != 0
				&& !com.fm1031.app.BaseApp.mApp.getToken().isEmpty());
		return com.fm1031.app.model.MobileUser.getInstance();
	}

	/** No one signed in (the user singleton outlives each test). */
	public static void signOut() {
		com.fm1031.app.util.UserUtil.clearUserCache();
	}

	/**
	 * Completes BaseApp's bindService of the location service as the system would: creates
	 * MyLocationService and hands its binder to the app's pending connection.
	 */
	public static com.fm1031.app.rout.MyLocationService bindLocationService() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.content.Intent intent = new android.content.Intent(app, com.fm1031.app.rout.MyLocationService.class);
		com.fm1031.app.rout.MyLocationService service =
				org.robolectric.Robolectric.buildService(com.fm1031.app.rout.MyLocationService.class, intent).create().get();
		android.os.IBinder binder = service.onBind(intent);
		for (android.content.ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(intent.getComponent(), binder);
		}
		return service;
	}

	/** Lets a TabActivity start its children with getParent() set under Robolectric. */
	public static void allowChildScreens() throws Exception {
		Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = java.lang.reflect.Proxy.newProxyInstance(ff.getClassLoader(), new Class<?>[] {ff}, (p, m, a) -> false);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
		ReflectionHelpers.setField(android.app.ActivityThread.currentActivityThread(), "mSystemContext",
				((android.content.ContextWrapper) org.robolectric.RuntimeEnvironment.getApplication()).getBaseContext());
	}

	/**
	 * The phone's position as the host gives it: location permission, the network provider on,
	 * BaseApp's location service bound, one request answered by a fix at (lat, lon) (kv lat/lon
	 * follow). Returns what the service told the app's handler.
	 */
	public static int locate(double lat, double lon) {
		BaseApp app = BaseApp.mApp;
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		bindLocationService();
		final int[] reported = {0};
		app.requestLocation(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reported[0] = msg.what;
			}
		}, MyLocationService.REQUEST_LOCATION);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		idleUntil(() -> reported[0] != 0);
		return reported[0];
	}

	/** The next screen started by any activity (the host records them all), or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Forgets the screens started so far. */
	public static void clearStarted() {
		while (next() != null) {
		}
	}

	/** The next started screen, waiting for it when a reply opens it. */
	public static Intent awaitNext() {
		Intent[] found = new Intent[1];
		idleUntil(() -> (found[0] = next()) != null);
		return found[0];
	}

	/** The screen just started, checked to be of the expected class. */
	public static Intent started(Class<? extends Activity> screen) {
		Intent intent = next();
		assertNotNull("no screen started, expected " + screen.getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest alert dialog shown. */
	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog (its click is delivered through the main looper). */
	public static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper with its clock moved on by this long. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Row i (from 0, after the headers) as the list's adapter binds it. */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Rows of the list, headers and footers not counted. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The badge flags outlive a test. */
	public static void resetHints() {
		RedHint hint = RedHint.getInstance();
		hint.message = 0;
		hint.isMyGoodShow = false;
		hint.isUpdateShow = false;
		hint.isShakeGoodsShow = false;
		hint.isActivityShow = false;
		hint.isNoticeShow = false;
		hint.isBusinessShow = false;
	}
}
