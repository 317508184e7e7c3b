/*
 * Holds the nearby-user count received from the server, whose body is a single byte.
 */
package com.telbefen.app.im.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 接受到附近车的数目
 */
public class NearUserNumRcvMsg extends BasePkg {
	public static final String TAG = NearUserNumRcvMsg.class.getSimpleName();

	/**
	 * 7 header bytes plus the one count byte give 8.
	 */
	@Override
	public short getSize(Charset charset) {
		// 7 字节包头 + 1 字节用户数
		return 8;
	}

	@Override
	public byte getCmd() {
		return 22;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException {
		// The byte is signed, so a count of 200 on the wire reads back as -56.
		userCount = buf.get();
	}

	/**
	 * The sequence number comes from the packet header, which the decoder reads before the body.
	 */
	public NearUserNumRcvMsg(int seq) {
		this.seq = seq;
	}

	public NearUserNumRcvMsg() {

	}

	private byte userCount;

	public byte getUserCount() {
		return userCount;
	}

	public void setUserCount(byte userCount) {
		this.userCount = userCount;
	}

	

}
