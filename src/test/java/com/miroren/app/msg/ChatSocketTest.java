package com.miroren.app.msg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fm1031.app.BaseApp;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.MobileUser;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.miroren.backend.ChatServer;
import com.telbefen.app.im.base.IMEntrance;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.VoiceRoadRcvMsg;
import com.telbefen.app.im.socket.NewSocketManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat socket the app opens at start (BaseApp -> IMEntrance.init): it finds the chat host,
 * signs in as the signed-in user, signs in again as the new user after Login and after the
 * server drops it, and reports a refused sign-in to the screens listening.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {

	/**
	 * Closes any socket an earlier test left running, so this test starts with none.
	 */
	@Before
	public void setUp() {
		MsgHost.stopSocket();
	}


	/**
	 * Copy-on-write because socketChange can add codes while waitFor reads the list on the test
	 * thread.
	 */
	private final List<Integer> states = new CopyOnWriteArrayList<Integer>();

	/**
	 * Only the state codes are recorded; these tests check sign-in alone, so the message callbacks
	 * stay empty.
	 */
	private final IMListenerInterface screen = new IMListenerInterface() {
		@Override
		public void socketChange(int code) {
			states.add(code);
		}

		@Override
		public void onMsgAck(ChatMsgSendSp ack) {
		}

		@Override
		public void onMsgSyn(UIMessage msg) {
		}

		@Override
		public void onMsgRecv(UIMessage msg) {
		}

		@Override
		public void onRecUserEnter(UserEnterRcvMsg msg) {
		}

		@Override
		public void onRecNearUserNum(NearUserNumRcvMsg msg) {
		}

		@Override
		public void onRecRoadInfo(RoadInfoRcvMsg msg) {
		}

		@Override
		public void onRecRoadVoiceInfo(VoiceRoadRcvMsg msg) {
		}
	};

	@After
	public void tearDown() {
		MsgHost.stopSocket();
		// Removed so this list stops collecting codes from a later test's socket.
		IMEntrance.removeListener(screen);
	}

	@Test
	public void signsInAtStartAgainWhenDroppedAndAsTheUserOfLogin() throws Exception {
		int me = Host.signIn("sock_me", "pw123456").id;
		JsonObject other = MsgHost.user("sock_other", "pw654321", null);
		// Stopped first, so the IsRunning check below proves that initIM started the manager.
		MsgHost.stopSocket();
		BaseApp.mApp.initIM();
		assertTrue(NewSocketManage.IsRunning());
		IMEntrance.addListener(screen);
		MsgHost.online(me);
		MsgHost.waitFor(() -> states.contains(4));

		// the server drops the connection: the app connects and signs in again by itself
		states.clear();
		ChatServer.get().close(me);
		// The list was cleared above, so 2 and then 4 can only come from the drop and the
		// reconnect, not from the first sign-in.
		MsgHost.waitFor(() -> states.contains(2));
		MsgHost.online(me);
		MsgHost.waitFor(() -> states.contains(4));

		// another account signs in on the Login screen: the socket signs in as that user
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.lgn_user_name_tv)).setText("sock_other");
		((EditText) login.findViewById(R.id.lgn_pwd_et)).setText("pw654321");
		login.findViewById(R.id.nav_right_btn).performClick();
		// online drives the looper while it waits, which lets the Login request finish and the
		// socket switch users.
		MsgHost.online(MsgHost.id(other));
		// The first user must be offline: the socket changed users rather than opening a second
		// connection.
		assertFalse(ChatServer.get().online(me));
	}

	@Test
	public void aRefusedSignInIsReportedAndLeavesTheUserOffline() throws Exception {
		MobileUser me = Host.signIn("sock_moved", "pw123456");
		// the password was changed on another phone: the one this phone keeps no longer signs in
		JsonObject account = Host.backend().store.find("users", me.id);
		// Kept so the finally block can restore it, because later tests use the same store.
		String kept = account.get("password").getAsString();
		account.addProperty("password", "0123456789abcdef0123456789abcdef");
		try {
			IMEntrance.addListener(screen);
			// Restarted so sign-in runs again, now against a password that differs from the kept
			// one.
			MsgHost.restartSocket();
			MsgHost.waitFor(() -> states.contains(3));
			assertFalse(ChatServer.get().online(me.id));
			// A refused sign-in must bring 3 and never the 4 that follows a successful one.
			assertFalse(states.contains(4));
		} finally {
			// Stopped before the password is put back, so the running socket cannot sign in with
			// it afterwards.
			MsgHost.stopSocket();
			account.addProperty("password", kept);
		}
	}
}
