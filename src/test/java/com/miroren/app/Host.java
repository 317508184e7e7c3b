package com.miroren.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miroren.backend.Backend;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: the backend stand-in, the main looper driven until a reply is
 * delivered, and what a TabActivity needs to run its child screens.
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

	/** Lets a TabActivity start its children with getParent() set (GUIDE: TabActivity under Robolectric). */
	public static void allowChildScreens() throws Exception {
		Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = java.lang.reflect.Proxy.newProxyInstance(ff.getClassLoader(), new Class<?>[] {ff}, (p, m, a) -> false);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
		ReflectionHelpers.setField(android.app.ActivityThread.currentActivityThread(), "mSystemContext",
				((android.content.ContextWrapper) org.robolectric.RuntimeEnvironment.getApplication()).getBaseContext());
	}
}
