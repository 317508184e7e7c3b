package com.miroren.app.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.fm1031.app.model.MobileUser;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.v3.my.MyCenter;
import com.google.gson.JsonObject;
import com.miroren.app.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Shared set-up of the personal-centre tests: accounts with a car, the personal centre as the app
 * shows it, started screens and dialogs.
 */
final class My {

	static final String CAR = "鲁A12345";

	private My() {
	}

	/** Signs in an account whose default car is {@link #CAR} (as BindFirstCar leaves it on the server). */
	static MobileUser signInWithCar(String name, String password) {
		JsonObject row = Host.backend().addUser(name, password);
		row.addProperty("carNo", CAR);
		row.addProperty("carColor", "蓝");
		row.addProperty("carNo1", CAR);
		row.addProperty("default1", "1");
		return Host.signIn(name, password);
	}

	/** The badge flags outlive a test. */
	static void resetHints() {
		RedHint hint = RedHint.getInstance();
		hint.message = 0;
		hint.isMyGoodShow = false;
		hint.isUpdateShow = false;
		hint.isShakeGoodsShow = false;
		hint.isActivityShow = false;
		hint.isNoticeShow = false;
		hint.isBusinessShow = false;
	}

	/** MainActivity with its myself tab shown (openDragLayout), returning the personal centre. */
	static MyCenter openCentre() throws Exception {
		Host.allowChildScreens();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.openDragLayout();
		Host.idleUntil(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MyCenter);
		clearStarted();
		return (MyCenter) main.getLocalActivityManager().getCurrentActivity();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void clearStarted() {
		while (next() != null) {
		}
	}

	/** The next started screen, waiting for it when a reply opens it. */
	static Intent awaitNext() {
		Intent[] found = new Intent[1];
		Host.idleUntil(() -> (found[0] = next()) != null);
		return found[0];
	}

	/** Taps a button of the dialog shown last (its click is delivered through the main looper). */
	static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}
}
