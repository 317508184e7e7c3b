package com.miroren.app.msg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.backend.ChatServer;
import com.telbefen.app.im.base.IMEntrance;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.telbefen.app.im.socket.NewSocketManage;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the message tests: accounts on the stand-in, the app's chat socket started
 * afresh as the app starts it, and a wait that also lets the screens' delayed steps run.
 */
final class MsgHost {

	private MsgHost() {
	}

	/** An account on the stand-in (not signed in), with a head picture key when one is given. */
	static JsonObject user(String name, String password, String avatar) {
		JsonObject user = Host.backend().addUser(name, password);
		if (avatar != null) {
			user.addProperty("avatar", avatar);
		}
		return user;
	}

	/** The chats the stand-in keeps between two users that the first has not deleted. */
	static java.util.List<JsonObject> chats(int me, int other) {
		java.util.List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
		// Holds the store's lock while the table is walked, so the table does not change mid-loop.
		synchronized (Host.backend().store) {
			for (JsonObject chat : Host.backend().store.table("chats")) {
				int from = chat.get("userId").getAsInt();
				int to = chat.get("chatUserId").getAsInt();
				// A row deleted only by the other user still counts for me.
				boolean deleted = chat.has("deletedBy") && chat.getAsJsonArray("deletedBy").contains(new com.google.gson.JsonPrimitive(me));
				// Messages in both directions belong to the conversation.
				if (((from == me && to == other) || (from == other && to == me)) && !deleted) {
					rows.add(chat);
				}
			}
		}
		return rows;
	}

	static int id(JsonObject user) {
		return user.get("id").getAsInt();
	}

	/**
	 * The chat socket as the app starts it (BaseApp -> IMEntrance.init): a socket manager left
	 * running by an earlier test (another Application) is first closed with the app's own close
	 * message (what 11).
	 */
	static void restartSocket() {
		stopSocket();
		IMEntrance.init(BaseApp.mApp);
	}

	/** Closes the app's socket manager with the app's own close message (what 11), if it runs. */
	static void stopSocket() {
		if (NewSocketManage.IsRunning()) {
			NewSocketManage manager = NewSocketManage.getInstance();
			// just started: its thread makes the handler a moment later
			long start = System.currentTimeMillis() + 5000;
			while (ReflectionHelpers.getField(manager, "socketHanlder") == null && System.currentTimeMillis() < start) {
				sleep(20);
			}
			android.os.Handler handler = ReflectionHelpers.getField(manager, "socketHanlder");
			// A dead thread can never handle message 11, so IsRunning would stay true. The manager
			// is taken down here instead.
			if (handler != null && !handler.getLooper().getThread().isAlive()) {
				// its thread died (an uncaught exception): nothing can be posted to it any more
				((java.util.Timer) ReflectionHelpers.getField(manager, "socketTimer")).cancel();
				org.apache.mina.core.session.IoSession session = manager.getIoSession();
				if (session != null) {
					session.closeNow();
				}
				ReflectionHelpers.setStaticField(NewSocketManage.class, "sm", null);
				return;
			}
			// Waits up to 10 s for the manager to stop, then returns without an error even if it
			// still runs.
			NewSocketManage.sendEmptyMessage(11);
			long end = System.currentTimeMillis() + 10000;
			while (NewSocketManage.IsRunning() && System.currentTimeMillis() < end) {
				sleep(20);
			}
		}
	}

	/**
	 * Forgets the database helper ORMLite keeps for the whole process (the screens never release
	 * it), so that this test's user gets his own message database.
	 */
	static void resetLocalDb() {
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
		// With helper null and the count at 0, the next getHelper builds a new helper for the
		// current user.
		ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
	}

	/** Waits until the app's socket is signed in on the chat server as this user. */
	static void online(int userId) {
		waitFor(() -> ChatServer.get().online(userId));
	}

	/** Drives the main looper (fake clock included, so delayed posts run) until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// The limit is 20 s of real time. Each round moves the main looper's clock 100 ms, then
		// sleeps 20 ms so the socket threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	/** Lets the app work for a while (replies and delayed steps) when nothing is to be waited for. */
	static void settle(long ms) {
		// ms is real time. settle(500) runs up to 25 rounds and can move the main clock ahead by
		// up to 2.5 s.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
	}

	/** The first view under root that is a TextView showing exactly this text, or null. */
	static TextView withText(View root, String text) {
		// Depth-first, parent before children; the first match in that order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of that type under root, or null. */
	static <T extends View> T first(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The rows of the chat screen's list, oldest first. */
	static java.util.List<UIMessage> messages(ConversationActivity chat) {
		android.widget.ListView list = chat.findViewById(com.miroren.app.R.id.list);
		java.util.List<UIMessage> rows = new java.util.ArrayList<UIMessage>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Other items the adapter holds are skipped, so index 0 is the oldest message.
			if (list.getAdapter().getItem(i) instanceof UIMessage) {
				rows.add((UIMessage) list.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
