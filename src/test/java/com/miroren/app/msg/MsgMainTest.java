/*
 * Drives the messages tab inside MainActivity under Robolectric, resetting the socket and the
 * local message database before each test. A PeerPhone signed in as a friend sends chats in one of
 * two ways. With the socket stopped, they only show up when the tab loads its list. With it
 * running, they arrive live. Assertions find rows in the ListView's adapter through row and
 * position, and every check on the list waits through MsgHost.waitFor because the list does not
 * fill at once.
 */
package com.miroren.app.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.msg.MsgMainActivity;
import com.fm1031.app.msg.SearchFriendActivity;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.UserUtil;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.telbefen.app.im.sdk.ui.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;

/**
 * The messages tab (MsgMainActivity under MainActivity): the conversation list kept in the local
 * database and refreshed from the stand-in, its unread marks and the tab's red dot, opening and
 * deleting a conversation, the car-friend search entry, and a chat arriving live on the socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class MsgMainTest {

	@Before
	public void setUp() throws Exception {
		// A socket left running by an earlier test is stopped first, so nothing can be delivered
		// into the database reset below; tearDown stops it again.
		MsgHost.stopSocket();
		// Lets MainActivity start child screens such as MsgMainActivity, which openTab checks is
		// hosted by the main screen.
		Host.allowChildScreens();
		MsgHost.resetLocalDb();
	}

	@After
	public void tearDown() {
		MsgHost.stopSocket();
		// System properties last across tests in one JVM, so the export-flag check switched on by
		// the live-chat test is cleared here.
		System.clearProperty("robolectric.validateReceiverExportFlags");
	}

	@Test
	public void listsWhatArrivedOfflineOpensAndDeletesAConversation() throws Exception {
		JsonObject friend = MsgHost.user("tab_friend", "pw654321", "head_tab");
		MobileUser me = Host.signIn("tab_me", "pw123456");
		// The socket is stopped after signing in so the two chats below are not delivered live and
		// reach the list only when the tab loads.
		MsgHost.stopSocket();
		// Try-with-resources closes the friend's session once both chats are sent.
		try (PeerPhone phone = PeerPhone.signIn(MsgHost.id(friend), "pw654321")) {
			phone.send(me.id, "今晚一起吃饭");
			phone.send(me.id, "七点老地方");
		}

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MsgMainActivity tab = openTab(main);
		ListView list = tab.findViewById(R.id.telbefen_lv);
		MsgHost.waitFor(() -> row(list, "tab_friend") != null);
		SystemMsg chat = row(list, "tab_friend");
		assertEquals(MsgMainActivity.MSG_TYPE_CHAT, chat.getType());
		assertEquals(MsgHost.id(friend), chat.getId());
		assertEquals("七点老地方", chat.getContent());
		// The tag counts unread chats in the conversation: two were sent, so 2, while the content
		// is the later of the two.
		assertEquals(2, chat.getTag());
		// The fixed rows are listed alongside the chat rows.
		assertNotNull(row(list, "系统通知"));
		assertNotNull(row(list, "电台公告"));
		assertNotNull(row(list, "精彩推荐"));
		MsgHost.waitFor(() -> main.findViewById(R.id.msg_new_tv).getVisibility() == View.VISIBLE);
		TextView count = tab.findViewById(R.id.msg_search_count);
		// The header counts every row in the backend users table, so with three users it reads
		// 搜索3位车友.
		MsgHost.waitFor(() -> count.getText().toString().equals(
				"搜索" + Host.backend().store.table("users").size() + "位车友"));

		// a conversation row opens the chat with that user and loses its unread mark
		int position = position(list, chat);
		list.performItemClick(null, position, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(String.valueOf(MsgHost.id(friend)), open.getStringExtra("cur_target_id"));
		// Clearing the unread mark is not immediate, so the test waits for the row's tag to drop
		// from 2 to 0.
		MsgHost.waitFor(() -> row(list, "tab_friend").getTag() == 0);

		// long press: 删除 takes the conversation off the list and off the server's list
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, row(list, "tab_friend")), 0);
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 of the long-press menu is the delete entry.
		shadowOf(menu).clickOnItem(0);
		MsgHost.waitFor(() -> row(list, "tab_friend") == null);
		// The conversation must also be gone from the server's side, not only from the list.
		MsgHost.waitFor(() -> MsgHost.chats(me.id, MsgHost.id(friend)).isEmpty());

		// the header opens the car-friend search
		((View) count.getParent()).performClick();
		// The click lands on the count's parent, the header row.
		assertEquals(SearchFriendActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChatArrivingOnTheSocketJoinsTheListAsUnread() throws Exception {
		JsonObject friend = MsgHost.user("live_friend", "pw654321", null);
		MobileUser me = Host.signIn("live_me", "pw123456");
		// The socket is started again after signing in so chats can arrive live, and
		// MsgHost.online marks this user as connected.
		MsgHost.restartSocket();
		MsgHost.online(me.id);
		// as on Android 14: the tab's receivers must say whether other apps may reach them
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MsgMainActivity tab = openTab(main);
		ListView list = tab.findViewById(R.id.telbefen_lv);
		// A fixed row appearing means the first load has finished, so the friend's absence below
		// is not just an unfinished load.
		MsgHost.waitFor(() -> row(list, "系统通知") != null);
		assertNull(row(list, "live_friend"));

		// Mark of outstanding requests taken before the chat is sent; awaitReplies on it lets the
		// row's icon and text be checked only once those replies are in.
		java.util.Set<Object> mark = Host.pendingRequests();
		try (PeerPhone phone = PeerPhone.signIn(MsgHost.id(friend), "pw654321")) {
			phone.send(me.id, "前面有事故，注意绕行");
			MsgHost.waitFor(() -> row(list, "live_friend") != null);
		}
		Host.awaitReplies(mark);
		SystemMsg chat = row(list, "live_friend");
		assertEquals("前面有事故，注意绕行", chat.getContent());
		// One chat was sent, so one unread.
		assertEquals(1, chat.getTag());
		// The friend was created with no head image, so the row falls back to the default one.
		assertEquals("head_default", chat.getIcon());

		// signed out in the settings (from the 我 tab) and in again: the next chat still joins the list
		main.findViewById(R.id.myself_tab_rb).performClick();
		// The cached user is cleared and the same user signs in again, while the same list view
		// goes on receiving.
		UserUtil.newClearUserCache();
		Host.signIn("live_me", "pw123456");
		try (PeerPhone phone = PeerPhone.signIn(MsgHost.id(friend), "pw654321")) {
			phone.send(me.id, "到了吗");
			// The row already exists from the first chat, so the wait also needs its content to
			// change to the new chat.
			MsgHost.waitFor(() -> row(list, "live_friend") != null && "到了吗".equals(row(list, "live_friend").getContent()));
		}
	}

	// Clicks the tab's radio button, waits until the LocalActivityManager's current screen is
	// MsgMainActivity, and checks that it runs under main.
	private static MsgMainActivity openTab(MainActivity main) {
		main.findViewById(R.id.msg_tab_rb).performClick();
		MsgHost.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof MsgMainActivity);
		MsgMainActivity tab = (MsgMainActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tab.getParent() == main);
		return tab;
	}

	/** The list row with that title, or null. */
	static SystemMsg row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not SystemMsg are skipped, and the first row with a matching title
			// wins.
			if (item instanceof SystemMsg && title.equals(((SystemMsg) item).getTitle())) {
				return (SystemMsg) item;
			}
		}
		return null;
	}

	// Matches by identity, so the item must be the very object the adapter returns, as row gives;
	// a missing item fails the test with an AssertionError.
	static int position(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == item) {
				return i;
			}
		}
		throw new AssertionError("not in the list");
	}
}
