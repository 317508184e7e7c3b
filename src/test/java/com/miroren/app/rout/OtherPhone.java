package com.miroren.app.rout;

import com.miroren.backend.ChatServer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another driver's phone on the chat socket, as his app speaks to the chat server: it signs in,
 * tells where it is, and sends road voice; it keeps the commands it receives.
 */
final class OtherPhone implements Closeable {

	private final Socket socket;
	private final DataOutputStream out;
	private final int userId;
	private int seq = 1;
	/** Commands received, in order. */
	final List<Integer> received = new CopyOnWriteArrayList<Integer>();

	OtherPhone(int userId, String password) throws Exception {
		this.userId = userId;
		// The server address may be set with the system property backend.ip; the default is the
		// local machine.
		socket = new Socket(System.getProperty("backend.ip", "127.0.0.1"), ChatServer.PORT);
		out = new DataOutputStream(socket.getOutputStream());
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					// A frame's size counts its own 7-byte header (2 size, 1 command, 4 sequence),
					// so the body is size - 7 bytes.
					int size = in.readUnsignedShort();
					int cmd = in.readUnsignedByte();
					in.readInt();
					in.readFully(new byte[size - 7]);
					// Only the command is kept; sequence and body are read and dropped.
					received.add(cmd);
				}
			} catch (IOException e) {
				// closed
			}
		}, "OtherPhone");
		// A daemon thread, so a phone left open does not keep the test JVM alive; closing the
		// socket ends its loop.
		reader.setDaemon(true);
		reader.start();
		send(0x13, new ChatServer.Body().i(userId).b(1).s(0x0100).i(370100).lv(md5(password)).lv("other-" + userId));
		// Waits up to 5 s for command 2 after sign-in; on timeout it returns without an error.
		long end = System.currentTimeMillis() + 5000;
		while (!received.contains(2) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** His position (what his app uploads on a fix). */
	void at(double lat, double lon) throws IOException {
		// Coordinates go as millionths of a degree, truncated: 117.0201 becomes 117020100. The
		// time is in seconds.
		send(8, new ChatServer.Body().i(userId).i(10000 + userId).i((int) (lon * 1e6)).i((int) (lat * 1e6))
				.s(0).s(0).i(0).s(10).b(1).i((int) (System.currentTimeMillis() / 1000)));
	}

	/** A road voice clip (its key on the audio server) for the drivers on his road. */
	void roadVoice(String key, int seconds) throws IOException {
		send(17, new ChatServer.Body().i(10000 + userId).b(0).b(seconds).lv(key));
	}

	/**
	 * Synchronized, so the sequence number and a frame's bytes never interleave between threads.
	 */
	private synchronized void send(int cmd, ChatServer.Body body) throws IOException {
		byte[] bytes = body.bytes();
		// Example: a 10-byte body is sent with size 17.
		out.writeShort(7 + bytes.length);
		out.writeByte(cmd);
		// Numbers start at 1 and rise by one per frame sent from this phone.
		out.writeInt(seq++);
		out.write(bytes);
		out.flush();
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// Lowercase hex, two digits per byte: 32 characters in all.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
