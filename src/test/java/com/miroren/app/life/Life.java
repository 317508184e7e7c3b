package com.miroren.app.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.v3.discover.Discover;
import com.fm1031.app.v3.discover.DiscoverMore;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Steps the tests of this package share: the discover tab as the running app shows it, the screen
 * a tap started, list rows and toasts waited for, the stand-in's rows.
 */
final class Life {

	private Life() {
	}

	/** MainActivity with its discover tab chosen; the tab's Discover screen. */
	static Discover discoverTab() throws Exception {
		// Called first so the backend is in place before MainActivity's setup runs.
		Host.backend();
		// The discover tab runs as a child activity (read back through LocalActivityManager
		// below), so this must be allowed before the build.
		Host.allowChildScreens();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.discover_tab_rb).performClick();
		// The tab switch must finish before the current child activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (Discover) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Discover → 更多 → the grid item with this name, tapped; DiscoverMore is returned. */
	static DiscoverMore tapMore(Discover discover, String name) {
		discover.findViewById(R.id.more_rl).performClick();
		DiscoverMore more = open(DiscoverMore.class);
		GridView grid = (GridView) more.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh with a null convertView, only to read its label.
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) item.findViewById(R.id.action_name_tv)).getText().toString())) {
				// Position and id are both i.
				grid.performItemClick(item, i, i);
				return more;
			}
		}
		throw new AssertionError("no item " + name);
	}

	/** The screen the last tap started, asserted to be of this class, built and shown. */
	static <T extends Activity> T open(Class<T> type) {
		return open(type, Host.next());
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull("no screen was started", intent);
		// The started screen must be exactly this class, not a subclass.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Taps the positive button of the dialog on top (its handler runs on the looper). */
	static void confirm() {
		Host.press(android.content.DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits until the list shows a row whose view {@code id} has this text; that row's index. */
	static int find(ListView list, int id, String text) {
		// This is a one-slot array because the lambda cannot assign a local. -1 is never returned,
		// because await throws on timeout.
		final int[] at = {-1};
		await(() -> {
			for (int i = 0; i < Host.rows(list); i++) {
				if (text.equals(Host.text(Host.row(list, i), id))) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		return at[0];
	}

	/** Waits until a toast with this text has been shown. */
	static void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Like Host.idleUntil, but the looper's clock also moves on (20 ms a round), so that layout
	 * passes and delayed steps of the screens run while replies are awaited.
	 */
	static void await(java.util.function.BooleanSupplier condition) {
		// The limit is 10 s of wall time, whatever the looper clock shows.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			// The looper clock gains 20 ms each round. The 10 ms sleep lets other threads deliver
			// replies meanwhile.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the looper run (and its clock move) for about this long in real time. */
	static void settle(long ms) {
		// There is no condition here: it always runs the full time.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The stand-in's rows of a table (a copy, read under its lock). */
	static List<JsonObject> rows(String table) {
		synchronized (Host.backend().store) {
			// Returning a copy lets callers iterate without holding the lock.
			return new java.util.ArrayList<JsonObject>(Host.backend().store.table(table));
		}
	}

	/** A post another user (or this one) has made, as the stand-in keeps it (free car, info board, lost and found). */
	static JsonObject post(String table, int userId, String name, int type, String content) {
		JsonObject row = new JsonObject();
		row.addProperty("type", type);
		row.addProperty("userId", userId);
		row.addProperty("userName", name);
		row.addProperty("sex", 1);
		row.addProperty("avatar", "");
		// The phone number is 11 digits for ids from 0 up. For example, id 803 gives
		// "13900010803".
		row.addProperty("mobile", "139000" + (10000 + userId % 10000));
		row.addProperty("content", content);
		row.addProperty("street", "");
		row.addProperty("cityCode", "370100");
		// Status starts at 0. Tests that need another state change the returned row.
		row.addProperty("status", 0);
		row.addProperty("createtime", "2026-05-01 08:00");
		row.addProperty("questionId", 500 + userId);
		row.add("pic", new com.google.gson.JsonArray());
		row.addProperty("carNo", "");
		// The returned row is what tests read "id" from.
		synchronized (Host.backend().store) {
			return Host.backend().store.insert(table, row);
		}
	}
}
