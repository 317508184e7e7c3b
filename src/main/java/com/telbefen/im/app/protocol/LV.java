package com.telbefen.im.app.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 可变长数据结构 of the older IM protocol: a string written on the wire as a 2-byte byte length
 * followed by its UTF-8 bytes (LoginRequest's authCode/ter_no, MsgBody's content). A null string
 * counts as empty.
 */
public class LV {

	/**
	 * May be null; it is then written and counted as an empty string.
	 */
	private String msgStr;

	public LV(String msgStr) {
		this.msgStr = msgStr;
	}

	/**
	 * Byte length of the string in this charset, without the 2-byte length field (the packets'
	 * getSize adds LV_LEN_LENGTH themselves).
	 */
	public short getLen(Charset charset) {
		if (msgStr == null) {
			return 0;
		}
		// Counts bytes, not chars: "ab中" in UTF-8 gives 5.
		return (short) msgStr.getBytes(charset).length;
	}

	public String getMsgStr() {
		return msgStr;
	}

	/**
	 * The field as sent: 2-byte length, then the UTF-8 bytes.
	 */
	public byte[] getData() throws CharacterCodingException {
		// getData always encodes UTF-8, so a packet's size matches its bytes only when getLen is
		// given UTF-8 too.
		Charset charset = Charset.forName("utf-8");
		IoBuffer buff = IoBuffer.allocate(ProtocolConstant.LV_LEN_LENGTH + getLen(charset)).setAutoExpand(true);
		buff.putShort(getLen(charset));
		if (msgStr != null) {
			buff.putString(msgStr, charset.newEncoder());
		}
		// After flip the limit is the bytes written: 2 + getLen, so 7 for "ab中" and 2 for null.
		buff.flip();
		byte[] data = new byte[buff.limit()];
		buff.get(data);
		return data;
	}

	@Override
	public String toString() {
		return "LV [msgStr=" + msgStr + "]";
	}
}
