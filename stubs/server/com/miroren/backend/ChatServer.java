package com.miroren.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the app's chat (IM) server: a MINA server on backendIp:5222 speaking the app's
 * binary protocol (frame = short size incl. the 7-byte header, byte cmd, int seq, body; strings
 * as short byte length + UTF-8). It signs connections in (password checked against the user
 * store), acknowledges each chat with the sender's sequence number, stores it for the chat
 * history and hands it to the other user's connections; it keeps each connection's position
 * (cmd 8), tells drivers near each other about one another (cmd 16 / 22), answers near-user
 * counts (cmd 20) and forwards road voice to the drivers nearby (cmd 17 -> 18).
 * /v32/Chat/Host names this server ({@link #HOST}, mapped here by stubs/hosts).
 */
public class ChatServer {

	public static final int PORT = 5222;
	/** The host name /v32/Chat/Host answers with; stubs/hosts maps it to this machine. */
	public static final String HOST = "chat.app.example";
	/** Drivers within this distance are "near" (same road). */
	public static final double NEAR_METERS = 5000;

	static final byte LOGIN_OK = 0;
	static final byte LOGIN_BAD_PASSWORD = 1;
	static final byte SEND_OK = 0;
	static final byte SEND_NOT_SIGNED_IN = 1;
	static final byte SEND_NO_SUCH_USER = 2;
	static final byte SEND_BLOCKED = 3;

	private static final String USER = "userId";
	private static final String LON = "lon";
	private static final String LAT = "lat";
	private static final String SEEN = "seen";

	private static ChatServer sInstance;

	private final Store store;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final AtomicInteger seq = new AtomicInteger(1);

	/** One frame of the protocol. */
	public static final class Frame {
		public final int cmd;
		public final int seq;
		public final byte[] body;

		public Frame(int cmd, int seq, byte[] body) {
			this.cmd = cmd;
			this.seq = seq;
			this.body = body;
		}
	}

	private ChatServer(Store store) {
		this.store = store;
	}

	/** Starts the chat server once per JVM beside the backend, sharing its store. */
	public static synchronized ChatServer start(Store store) {
		if (sInstance == null) {
			ChatServer server = new ChatServer(store);
			try {
				server.listen();
			} catch (IOException e) {
				throw new IllegalStateException("chat server stand-in cannot listen", e);
			}
			sInstance = server;
		}
		return sInstance;
	}

	/** Closes the port and every connection (Backend hands the ports to another class loader). */
	public static synchronized void stop() {
		if (sInstance != null) {
			sInstance.acceptor.unbind();
			sInstance.acceptor.dispose(true);
			sInstance = null;
		}
	}

	/** The running chat server (started by Backend.start()). */
	public static ChatServer get() {
		return sInstance;
	}

	private void listen() throws IOException {
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new Codec()));
		acceptor.setHandler(new Handler());
		acceptor.bind(new InetSocketAddress(System.getProperty("backend.ip", "127.0.0.1"), PORT));
	}

	// ---- what tests and other routes may ask or push ----

	/** True when a connection is signed in as this user. */
	public boolean online(int userId) {
		return !sessionsOf(userId).isEmpty();
	}

	/** Sends a frame to every connection of the user; returns how many got it. */
	public int push(int userId, int cmd, byte[] body) {
		List<IoSession> sessions = sessionsOf(userId);
		for (IoSession session : sessions) {
			session.write(new Frame(cmd, seq.getAndIncrement(), body));
		}
		return sessions.size();
	}

	/** Closes every connection of the user (the app reconnects and signs in again by itself). */
	public void close(int userId) {
		for (IoSession session : sessionsOf(userId)) {
			session.closeNow();
		}
	}

	/** Road information (cmd 9) to the drivers near a point (degrees); returns how many got it. */
	public int pushRoadInfo(double lat, double lon, int status, String text) {
		Body body = new Body().b(status).lv(text);
		int count = 0;
		for (IoSession session : located()) {
			if (meters((int) (lat * 1e6), (int) (lon * 1e6), latOf(session), lonOf(session)) <= NEAR_METERS) {
				session.write(new Frame(9, seq.getAndIncrement(), body.bytes()));
				count++;
			}
		}
		return count;
	}

	// ---- the protocol ----

	private class Handler extends IoHandlerAdapter {
		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			Frame frame = (Frame) message;
			IoBuffer in = IoBuffer.wrap(frame.body);
			switch (frame.cmd) {
			case 0x13:
				login(session, frame, in);
				break;
			case 3:
				chat(session, frame, in);
				break;
			case 5:
				receipt(session, in);
				break;
			case 8:
				location(session, in);
				break;
			case 20:
				nearCount(session, frame, in);
				break;
			case 17:
				roadVoice(session, in);
				break;
			default:
				// 1 = heartbeat: nothing to answer
				break;
			}
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			session.closeNow();
		}
	}

	private void login(IoSession session, Frame frame, IoBuffer in) throws Exception {
		int userId = in.getInt();
		in.get(); // terminal type
		in.getShort(); // client version
		in.getInt(); // source code
		String authCode = lv(in);
		lv(in); // terminal number (the phone's push id)
		byte ret = LOGIN_BAD_PASSWORD;
		synchronized (store) {
			JsonObject user = store.find("users", userId);
			if (user != null && authCode.equalsIgnoreCase(Store.text(user, "password"))) {
				ret = LOGIN_OK;
			}
		}
		if (ret == LOGIN_OK) {
			session.setAttribute(USER, userId);
		} else {
			session.removeAttribute(USER);
		}
		session.removeAttribute(SEEN);
		// ret, server version, empty cipher
		session.write(new Frame(2, frame.seq, new Body().b(ret).s(0x0100).lv("").bytes()));
	}

	private void chat(IoSession session, Frame frame, IoBuffer in) throws Exception {
		in.get(); // encrypt
		int peer = in.getInt();
		int msgTime = in.getInt();
		in.getInt(); // client msgId
		String content = lv(in);
		Integer from = userOf(session);
		if (from == null) {
			session.write(new Frame(4, frame.seq, new Body().i(0).i(peer).b(SEND_NOT_SIGNED_IN).bytes()));
			return;
		}
		int msgId;
		byte refused = SEND_OK;
		synchronized (store) {
			if (store.find("users", peer) == null) {
				refused = SEND_NO_SUCH_USER;
			} else if (blocked(peer, from)) {
				refused = SEND_BLOCKED;
			}
			if (refused != SEND_OK) {
				msgId = 0;
			} else {
				JsonObject row = new JsonObject();
				row.addProperty("userId", from);
				row.addProperty("chatUserId", peer);
				row.addProperty("content", content);
				row.addProperty("createtime", msgTime > 0 ? msgTime : (int) (System.currentTimeMillis() / 1000));
				row.addProperty("read", 0);
				row.addProperty("delivered", 0);
				msgId = store.insert("chats", row).get("id").getAsInt();
				msgTime = row.get("createtime").getAsInt();
			}
		}
		if (refused != SEND_OK) {
			session.write(new Frame(4, frame.seq, new Body().i(0).i(peer).b(refused).bytes()));
			return;
		}
		session.write(new Frame(4, frame.seq, new Body().i(msgId).i(peer).b(SEND_OK).bytes()));
		byte[] toPeer = new Body().b(0).i(from).i(msgTime).i(msgId).lv(content).bytes();
		for (IoSession other : sessionsOf(peer)) {
			other.write(new Frame(3, seq.getAndIncrement(), toPeer));
		}
		byte[] toSelf = new Body().b(0).i(peer).i(msgTime).i(msgId).lv(content).bytes();
		for (IoSession mine : sessionsOf(from)) {
			if (mine != session) {
				mine.write(new Frame(6, seq.getAndIncrement(), toSelf));
			}
		}
	}

	private void receipt(IoSession session, IoBuffer in) {
		int msgId = in.getInt();
		Integer me = userOf(session);
		synchronized (store) {
			JsonObject row = store.find("chats", msgId);
			if (row != null && me != null && row.get("chatUserId").getAsInt() == me) {
				row.addProperty("delivered", 1);
			}
		}
	}

	private void location(IoSession session, IoBuffer in) {
		in.getInt(); // user id as the app sends it
		int devNo = in.getInt();
		int lon = in.getInt();
		int lat = in.getInt();
		short speed = in.getShort();
		short dir = in.getShort();
		in.getInt(); // altitude
		in.getShort(); // accuracy
		in.get(); // satellites
		int time = in.getInt();
		Integer me = userOf(session);
		if (me == null) {
			return;
		}
		session.setAttribute(LON, lon);
		session.setAttribute(LAT, lat);
		synchronized (store) {
			List<JsonObject> rows = store.where("locations", "userId", String.valueOf(me));
			JsonObject row = rows.isEmpty() ? new JsonObject() : rows.get(0);
			row.addProperty("userId", me);
			row.addProperty("devNo", devNo);
			row.addProperty("lon", lon);
			row.addProperty("lat", lat);
			row.addProperty("speed", speed);
			row.addProperty("dir", dir);
			row.addProperty("time", time);
			if (rows.isEmpty()) {
				store.insert("locations", row);
			}
		}
		meet(session, me);
	}

	/** Tells the newcomer about the drivers near it (22) and them about the newcomer (16). */
	private void meet(IoSession session, int me) {
		Set<Integer> mySeen = seen(session);
		for (IoSession other : located()) {
			Integer them = userOf(other);
			if (other == session || them == null || them == me) {
				continue;
			}
			boolean near = meters(latOf(session), lonOf(session), latOf(other), lonOf(other)) <= NEAR_METERS;
			Set<Integer> theirSeen = seen(other);
			if (!near) {
				mySeen.remove(them);
				theirSeen.remove(me);
				continue;
			}
			if (mySeen.add(them)) {
				session.write(new Frame(22, seq.getAndIncrement(), enter(other, them)));
			}
			if (theirSeen.add(me)) {
				other.write(new Frame(16, seq.getAndIncrement(), enter(session, me)));
			}
		}
	}

	private byte[] enter(IoSession session, int userId) {
		JsonObject user;
		synchronized (store) {
			user = store.find("users", userId);
		}
		return new Body().i(userId).i(lonOf(session)).i(latOf(session)).b(sex(user))
				.lv(Store.text(user, "userName")).lv(Store.text(user, "avatar")).bytes();
	}

	private void nearCount(IoSession session, Frame frame, IoBuffer in) {
		in.getInt(); // device
		int lon = in.getInt();
		int lat = in.getInt();
		Integer me = userOf(session);
		Set<Integer> near = new HashSet<Integer>();
		for (IoSession other : located()) {
			Integer them = userOf(other);
			if (them != null && !them.equals(me)
					&& meters(lat, lon, latOf(other), lonOf(other)) <= NEAR_METERS) {
				near.add(them);
			}
		}
		session.write(new Frame(20, frame.seq, new Body().b(Math.min(near.size(), 127)).bytes()));
	}

	private void roadVoice(IoSession session, IoBuffer in) throws Exception {
		int devNo = in.getInt();
		byte rcver = in.get();
		byte voiceLen = in.get();
		String voiceId = lv(in);
		Integer me = userOf(session);
		if (me == null) {
			return;
		}
		JsonObject user;
		synchronized (store) {
			JsonObject row = new JsonObject();
			row.addProperty("userId", me);
			row.addProperty("devNo", devNo);
			row.addProperty("rcver", rcver);
			row.addProperty("voiceLen", voiceLen);
			row.addProperty("voiceId", voiceId);
			row.addProperty("createtime", (int) (System.currentTimeMillis() / 1000));
			store.insert("roadVoices", row);
			user = store.find("users", me);
		}
		// 1 = to the radio host (kept for the studio), 0 = to the drivers on the same road
		if (rcver != 0 || session.getAttribute(LAT) == null) {
			return;
		}
		byte[] body = new Body().i(me).b(voiceLen).b(sex(user)).lv(Store.text(user, "userName"))
				.lv(Store.text(user, "avatar")).lv(voiceId).bytes();
		for (IoSession other : located()) {
			Integer them = userOf(other);
			if (them != null && them != me.intValue()
					&& meters(latOf(session), lonOf(session), latOf(other), lonOf(other)) <= NEAR_METERS) {
				other.write(new Frame(18, seq.getAndIncrement(), body));
			}
		}
	}

	// ---- helpers ----

	/** True when the user has put the other on his black list (BlackList/Add). */
	private boolean blocked(int userId, int other) {
		for (JsonObject row : store.where("blacklist", "userId", String.valueOf(userId))) {
			if (ChatRoutes.num(row, "blackId") == other) {
				return true;
			}
		}
		return false;
	}

	private static byte sex(JsonObject user) {
		return (byte) ("1".equals(Store.text(user, "sex")) ? 1 : 0);
	}

	private static Integer userOf(IoSession session) {
		return (Integer) session.getAttribute(USER);
	}

	private static int lonOf(IoSession session) {
		return (Integer) session.getAttribute(LON);
	}

	private static int latOf(IoSession session) {
		return (Integer) session.getAttribute(LAT);
	}

	@SuppressWarnings("unchecked")
	private static synchronized Set<Integer> seen(IoSession session) {
		Set<Integer> seen = (Set<Integer>) session.getAttribute(SEEN);
		if (seen == null) {
			seen = new HashSet<Integer>();
			session.setAttribute(SEEN, seen);
		}
		return seen;
	}

	private List<IoSession> sessionsOf(int userId) {
		List<IoSession> sessions = new ArrayList<IoSession>();
		for (IoSession session : acceptor.getManagedSessions().values()) {
			Integer user = userOf(session);
			if (user != null && user == userId && session.isConnected()) {
				sessions.add(session);
			}
		}
		return sessions;
	}

	private List<IoSession> located() {
		List<IoSession> sessions = new ArrayList<IoSession>();
		for (IoSession session : acceptor.getManagedSessions().values()) {
			if (userOf(session) != null && session.getAttribute(LAT) != null && session.isConnected()) {
				sessions.add(session);
			}
		}
		return sessions;
	}

	/** Great-circle distance in metres between two points given in degrees*1e6, as on the wire. */
	static double meters(int lat1e6, int lon1e6, int lat2e6, int lon2e6) {
		double lat1 = lat1e6 / 1e6;
		double lat2 = lat2e6 / 1e6;
		double lon1 = lon1e6 / 1e6;
		double lon2 = lon2e6 / 1e6;
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String lv(IoBuffer in) throws ProtocolDecoderException {
		int len = in.getShort() & 0xffff;
		if (len > in.remaining()) {
			throw new ProtocolDecoderException("string runs past the frame");
		}
		byte[] bytes = new byte[len];
		in.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Builds a frame body, big-endian as the app reads it. */
	public static final class Body {
		private final IoBuffer buf = IoBuffer.allocate(64).setAutoExpand(true);

		public Body b(int v) {
			buf.put((byte) v);
			return this;
		}

		public Body s(int v) {
			buf.putShort((short) v);
			return this;
		}

		public Body i(int v) {
			buf.putInt(v);
			return this;
		}

		public Body lv(String text) {
			byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
			buf.putShort((short) bytes.length);
			buf.put(bytes);
			return this;
		}

		public byte[] bytes() {
			IoBuffer copy = buf.duplicate();
			copy.flip();
			byte[] out = new byte[copy.remaining()];
			copy.get(out);
			return out;
		}
	}

	/** The server's own codec of the app's frames. */
	private static class Codec implements ProtocolCodecFactory {
		private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
			@Override
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
				Frame frame = (Frame) message;
				IoBuffer buf = IoBuffer.allocate(7 + frame.body.length);
				buf.putShort((short) (7 + frame.body.length));
				buf.put((byte) frame.cmd);
				buf.putInt(frame.seq);
				buf.put(frame.body);
				buf.flip();
				out.write(buf);
			}
		};

		private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
			@Override
			protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
				if (in.remaining() < 2) {
					return false;
				}
				int size = in.getShort(in.position()) & 0xffff;
				if (size < 7) {
					throw new ProtocolDecoderException("frame shorter than its header: " + size);
				}
				if (in.remaining() < size) {
					return false;
				}
				in.getShort();
				int cmd = in.get() & 0xff;
				int frameSeq = in.getInt();
				byte[] body = new byte[size - 7];
				in.get(body);
				out.write(new Frame(cmd, frameSeq, body));
				return true;
			}
		};

		@Override
		public ProtocolEncoder getEncoder(IoSession session) {
			return encoder;
		}

		@Override
		public ProtocolDecoder getDecoder(IoSession session) {
			return decoder;
		}
	}
}
