/*
 * Runs a private chat between the signed-in app user and a second account connected through
 * PeerPhone, with the app's socket against the chat server. Each test stops the socket and forgets
 * ORMLite's helper first, so every user gets a new local message database, and tearDown stops the
 * socket again. MsgHost.waitFor drives the main looper while the socket threads deliver, and
 * MsgHost.messages reads the chat list's UIMessage rows oldest first. The tests cover finding a
 * user by search and chatting both ways, paging older history by pulling the list, and refusing
 * blank text or a zero target.
 */
package com.miroren.app.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.model.MobileUser;
import com.fm1031.app.msg.SearchFriendActivity;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.protocol.ChatMsg;
import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.telbefen.app.im.view.ConversationMessageBar;
import com.telbefen.app.im.view.PullDownRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Private chat (ConversationActivity) over the app's chat socket against the chat server
 * stand-in, with another user's phone on the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	@Before
	public void setUp() {
		MsgHost.stopSocket();
		MsgHost.resetLocalDb();
	}

	@After
	public void tearDown() {
		MsgHost.stopSocket();
	}

	@Test
	public void chatWithAUserFoundBySearchBothWays() throws Exception {
		MobileUser me = Host.signIn("conv_me", "pw123456");
		JsonObject friend = MsgHost.user("conv_friend", "pw654321", null);
		MsgHost.restartSocket();
		MsgHost.online(me.id);
		try (PeerPhone phone = PeerPhone.signIn(MsgHost.id(friend), "pw654321")) {
			// The friend writes before any chat screen exists, so the message must come from
			// stored history when the chat opens.
			phone.send(me.id, "你好，在路上吗");

			SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
			((EditText) search.findViewById(R.id.search_et)).setText("conv_fri");
			ListView found = search.findViewById(R.id.telbefen_lv);
			// The wait needs rows beyond the list's headers and footers, since those alone also
			// give a non-zero count.
			MsgHost.waitFor(() -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
			// Position getHeaderViewsCount() is the first result row.
			found.performItemClick(null, found.getHeaderViewsCount(), 0);
			Intent open = shadowOf(search).getNextStartedActivity();
			assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(String.valueOf(MsgHost.id(friend)), open.getStringExtra("cur_target_id"));

			ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
			TextView title = chat.findViewById(R.id.nav_title_tv);
			// The wait covers both the title, which loads the friend's name, and the earlier
			// message loaded into the list.
			MsgHost.waitFor(() -> "conv_friend".equals(title.getText().toString()) && MsgHost.messages(chat).size() == 1);
			assertEquals("你好，在路上吗", MsgHost.messages(chat).get(0).getCopyContentStr());
			assertEquals(RongIMClient.MessageDirection.RECEIVE, MsgHost.messages(chat).get(0).getMessageDirection());

			ConversationMessageBar bar = chat.findViewById(R.id.conversation_message_bar);
			MsgHost.first(bar, EditText.class).setText("在，经十路有点堵");
			((Button) MsgHost.withText(bar, "发送")).performClick();
			// The sent row is added as soon as the button is clicked, so index 1 can be read
			// without waiting.
			UIMessage sent = MsgHost.messages(chat).get(1);
			assertEquals(RongIMClient.MessageDirection.SEND, sent.getMessageDirection());
			MsgHost.waitFor(() -> sent.getSentStatus() == RongIMClient.SentStatus.SENT);
			// The id is assigned by the server's acknowledgement, so it is positive only once
			// SENT.
			assertTrue(sent.getMessageId() > 0);
			ChatMsg arrived = phone.next(ChatMsg.class);
			assertEquals("在，经十路有点堵", arrived.getMsg().getMsgStr());
			assertEquals(me.id, arrived.getPeer());
			// The peer receives the same message id the app holds.
			assertEquals(sent.getMessageId(), arrived.getMsgId());

			phone.send(me.id, "那我绕行旅游路");
			// A reply while the chat is open reaches the list over the socket as the third row.
			MsgHost.waitFor(() -> MsgHost.messages(chat).size() == 3);
			assertEquals("那我绕行旅游路", MsgHost.messages(chat).get(2).getCopyContentStr());
			assertEquals(String.valueOf(MsgHost.id(friend)), MsgHost.messages(chat).get(2).getSenderUserId());
		}
	}

	@Test
	public void olderHistoryOnPullAndTheMessagesAreMarkedRead() throws Exception {
		MobileUser me = Host.signIn("hist_me", "pw123456");
		JsonObject friend = MsgHost.user("hist_friend", "pw654321", "head_hist");
		// With the app's socket stopped, the 23 messages are only stored on the server, and
		// closing the phone ends the peer side.
		MsgHost.stopSocket();
		try (PeerPhone phone = PeerPhone.signIn(MsgHost.id(friend), "pw654321")) {
			for (int i = 1; i <= 23; i++) {
				phone.send(me.id, "第" + i + "条");
			}
		}
		ConversationActivity chat = open(MsgHost.id(friend));
		// The first page holds the 20 newest messages: 23 - 20 = 3 older ones stay behind, so the
		// list starts at 第4条.
		MsgHost.waitFor(() -> MsgHost.messages(chat).size() == 20);
		assertEquals("第4条", MsgHost.messages(chat).get(0).getCopyContentStr());
		assertEquals("第23条", MsgHost.messages(chat).get(19).getCopyContentStr());
		// Opening the chat marks every stored message between the two users as read on the server.
		MsgHost.waitFor(() -> MsgHost.chats(me.id, MsgHost.id(friend)).stream()
				.allMatch(row -> row.get("read").getAsInt() == 1));

		// pulling the list down past the top loads the older page
		PullDownRefreshListView list = chat.findViewById(R.id.list);
		// Settling lets the list lay out before it is scrolled to its top, which the pull needs.
		MsgHost.settle(500);
		list.setSelection(0);
		MsgHost.settle(300);
		pull(list);
		// The older page adds the remaining three messages, giving 23 rows.
		MsgHost.waitFor(() -> MsgHost.messages(chat).size() == 23);
		assertEquals("第1条", MsgHost.messages(chat).get(0).getCopyContentStr());
		assertEquals("第4条", MsgHost.messages(chat).get(3).getCopyContentStr());
	}

	@Test
	public void blankTextIsNotSentAndNoUserClosesTheScreen() throws Exception {
		Host.signIn("blank_me", "pw123456");
		JsonObject friend = MsgHost.user("blank_friend", "pw654321", "head_blank");
		ConversationActivity chat = open(MsgHost.id(friend));
		ConversationMessageBar bar = chat.findViewById(R.id.conversation_message_bar);
		// Whitespace-only text counts as blank.
		MsgHost.first(bar, EditText.class).setText("   ");
		Button send = (Button) MsgHost.withText(bar, "发送");
		assertEquals(android.view.View.GONE, send.getVisibility());
		// The hidden button is clicked anyway, to show that a click still sends nothing.
		send.performClick();
		MsgHost.settle(500);
		assertTrue(MsgHost.messages(chat).isEmpty());

		Intent nobody = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
		// A target id of "0" names no user, and the screen finishes during setup.
		nobody.putExtra("cur_target_id", "0");
		assertTrue(Robolectric.buildActivity(ConversationActivity.class, nobody).setup().get().isFinishing());
	}

	private static ConversationActivity open(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
		// The target id goes in as a string extra, as the search screen passes it.
		intent.putExtra("cur_target_id", String.valueOf(userId));
		return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
	}

	/** A finger drags the list down from its top and lets go. */
	private static void pull(PullDownRefreshListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		// The finger goes down near the list's top, at y 10.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Eight moves from y 60 to 410 in steps of 50, with event times t + y, drag the finger 400
		// pixels down.
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// Lifting the finger at y 410 ends the pull and triggers the older page.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
	}

}
