/*
 * A length-prefixed string for the wire. getLen counts the string's bytes in a given charset, and
 * getData writes that count as a short followed by the bytes. getType sorts content by a leading
 * tag.
 */
package com.telbefen.app.im.protocol;

import android.annotation.SuppressLint;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 可变长数据结构
 * 
 * 
 */
public class LV {

	private String msgStr;

	private MsgType type;

	public LV(String msgStr) {
		super();
		this.msgStr = msgStr;
	}

	/**
	 * Null and empty strings both give 0. Otherwise the byte count is cast to short, so content
	 * over 32767 bytes wraps to a negative length.
	 */
	@SuppressLint("NewApi")
	public short getLen(Charset charset) {
		short len = 0;
		if (msgStr != null && !"".equals(msgStr)) {
			len = (short) msgStr.getBytes(charset).length;
		}
		return len;
	}

	@SuppressLint("NewApi")
	public String getMsgStr() {
		return msgStr;
	}

	public IoBuffer getData() throws CharacterCodingException {
		return getData(Charset.forName("utf-8"));
	}

	/**
	 * Starts at 100 bytes and grows as needed. flip leaves the buffer ready to be copied into
	 * another one. For example, "abc" writes a 2-byte length of 3 followed by its three bytes.
	 */
	public IoBuffer getData(Charset charset) throws CharacterCodingException {
		IoBuffer buff = IoBuffer.allocate(100).setAutoExpand(true);
		buff.putShort(getLen(charset));
		buff.putString(getMsgStr(), charset.newEncoder());
		buff.flip();
		return buff;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public enum MsgType {
		TEXT, IMAGE, AUDIO, LOCATION
	}

	/**
	 * Content starting with the image or audio tag takes that type. Anything else returns the type
	 * field, which nothing in this class sets. A null msgStr throws here.
	 */
	public MsgType getType() {
		if (msgStr.startsWith("<img>")) {
			return MsgType.IMAGE;
		}

		if (msgStr.startsWith("<audio>")) {
			return MsgType.AUDIO;
		}

		return type;
	}

	@Override
	public String toString() {
		return "LV [msgStr=" + msgStr + "]";
	}

}
