package com.miroren.app.my;

import com.fm1031.app.model.MobileUser;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.v3.my.MyCenter;
import com.google.gson.JsonObject;
import com.miroren.app.Host;

import org.robolectric.Robolectric;

/**
 * Shared set-up of the personal-centre tests: accounts with a car and the personal centre as the
 * app shows it.
 */
final class My {

	static final String CAR = "鲁A12345";

	private My() {
	}

	/** Signs in an account whose default car is {@link #CAR} (as BindFirstCar leaves it on the server). */
	static MobileUser signInWithCar(String name, String password) {
		JsonObject row = Host.backend().addUser(name, password);
		// carNo, carNo1 and default1 "1" together make CAR the car in the first slot and the
		// default.
		row.addProperty("carNo", CAR);
		row.addProperty("carColor", "蓝");
		row.addProperty("carNo1", CAR);
		row.addProperty("default1", "1");
		return Host.signIn(name, password);
	}

	/** MainActivity with its myself tab shown (openDragLayout), returning the personal centre. */
	static MyCenter openCentre() throws Exception {
		// Must precede building MainActivity so its tab screens can start.
		Host.allowChildScreens();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Shows the myself tab, which starts MyCenter as a child screen.
		main.openDragLayout();
		Host.idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MyCenter);
		// Drops what building MainActivity started, so Host.next() in a test returns only screens
		// its own clicks open.
		Host.clearStarted();
		return (MyCenter) main.getLocalActivityManager().getCurrentActivity();
	}
}
