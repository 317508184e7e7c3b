package com.miroren.app.msg;

import com.miroren.backend.ChatServer;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.ChatMsg;
import com.telbefen.app.im.protocol.ChatMsgRcvSp;
import com.telbefen.app.im.protocol.ChatMsgSendSp;
import com.telbefen.app.im.protocol.LV;
import com.telbefen.app.im.protocol.LoginMsg;
import com.telbefen.app.im.protocol.LoginSp;
import com.telbefen.app.im.protocol.MessageCodecFactory;
import com.telbefen.app.im.protocol.MessageDecoder;
import com.telbefen.app.im.protocol.MessageEncoder;
import com.telbefen.app.im.util.MD5;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another user's phone for the chat tests: a second connection to the chat server stand-in
 * speaking the app's own protocol classes and codec, as the app's socket layer does.
 */
final class PeerPhone implements AutoCloseable {

	final int userId;
	private final NioSocketConnector connector = new NioSocketConnector();
	/**
	 * Filled on the connector's I/O thread and drained by next() on the test thread.
	 */
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	private IoSession session;
	/**
	 * Sequence numbers start at 5000 and go up by one for every packet this phone writes, receipts
	 * included.
	 */
	private int seq = 5000;

	private PeerPhone(int userId) {
		this.userId = userId;
	}

	/** Connects to the host /v32/Chat/Host names and signs in; returns the login reply's code. */
	static PeerPhone signIn(int userId, String password) throws Exception {
		PeerPhone phone = new PeerPhone(userId);
		phone.connect();
		LoginMsg login = new LoginMsg();
		login.setSeq(phone.seq++);
		login.setUserId(userId);
		login.setTerId((byte) 1);
		// The password is sent as its MD5 string, never in plain text.
		login.setAuthCode(new LV(MD5.getMD5Str(password)));
		// The terminal number differs per user, so two phones never share one.
		login.setTerNo(new LV("peer-" + userId));
		phone.session.write(login);
		LoginSp reply = phone.next(LoginSp.class);
		if (reply.getRet() != 0) {
			// Closed before throwing so the connector's threads do not outlive the test.
			phone.close();
			throw new AssertionError("peer sign-in refused: " + reply.getRet());
		}
		return phone;
	}

	private void connect() {
		// The codec must be in the chain before connecting, or the first packet would go out
		// unencoded.
		connector.getFilterChain().addLast("codec",
				new ProtocolCodecFilter(new MessageCodecFactory(new MessageEncoder(), new MessageDecoder())));
		connector.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession s, Object message) {
				if (message instanceof ChatMsg) {
					// a phone confirms each chat it receives, as NewSocketManage does
					ChatMsgRcvSp receipt = new ChatMsgRcvSp();
					// The receipt echoes the chat's msgId and carries this phone's own user id as
					// peer.
					receipt.setMsgId(((ChatMsg) message).getMsgId());
					receipt.setPeer(userId);
					receipt.setSeq(seq++);
					s.write(receipt);
				}
				// Every packet is queued, chats included, even after a receipt has been sent.
				received.add(message);
			}
		});
		ConnectFuture future = connector.connect(new InetSocketAddress(ChatServer.HOST, ChatServer.PORT));
		// Waits at most 10 s for the connection.
		future.awaitUninterruptibly(10000);
		session = future.getSession();
	}

	/** Sends a chat and waits for the server's acknowledgement. */
	ChatMsgSendSp send(int to, String content) throws Exception {
		ChatMsg msg = new ChatMsg();
		msg.setSeq(seq++);
		msg.setPeer(to);
		// Seconds since the epoch, truncated to int: 1700000000123 ms becomes 1700000000.
		msg.setMsgTime((int) (System.currentTimeMillis() / 1000));
		msg.setMsg(new LV(content));
		session.write(msg);
		ChatMsgSendSp ack = next(ChatMsgSendSp.class);
		// The ack is matched to the chat by its sequence number.
		if (ack.getSeq() != msg.getSeq()) {
			throw new AssertionError("ack for another message");
		}
		return ack;
	}

	/** Sends any packet of the app's protocol. */
	void write(BasePkg pkg) {
		pkg.setSeq(seq++);
		session.write(pkg);
	}

	/** The next packet of that kind (others before it are dropped), within 10 s. */
	<T> T next(Class<T> type) throws InterruptedException {
		// Polls in 200 ms steps until a 10 s deadline; packets of other types are dropped, and an
		// empty poll just loops.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Object message = received.poll(200, TimeUnit.MILLISECONDS);
			if (type.isInstance(message)) {
				return type.cast(message);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " arrived");
	}

	@Override
	public void close() {
		// Null when the connection never came up.
		if (session != null) {
			session.closeNow().awaitUninterruptibly(5000);
		}
		// Releases the connector's threads even when no session exists.
		connector.dispose();
	}
}
