/*
 * Send-result packet with command 0x04 for a chat message this client sent. decode fills msgId,
 * peer and a result byte, and encode yields null. It is the value handed to the listener's
 * onMsgAck.
 */
package com.telbefen.app.im.protocol;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 消息发送返回包
 * 
 */
public class ChatMsgSendSp extends BasePkg {

	private byte ret; // 返回码 0 成功 非0 错误
	private int peer; // 用户ID 一般为发送时的用户ID,同发送包
	private int msgId; // 消息ID 保证同一用户消息ID唯一，同终端消息ID唯一,范围是1-2^31-1

	public static final String TAG = "MsgSendResponse";

	public ChatMsgSendSp(int seq) {
		this.seq = seq;
	}

	public ChatMsgSendSp() {

	}

    public int getPeer() {
		return peer;
	}

	public void setPeer(int peer) {
		this.peer = peer;
	}

    public byte getRet() {
		return ret;
	}

	public void setRet(byte ret) {
		this.ret = ret;
	}

	/**
	 * A fixed figure of 16 bytes, while decode consumes 9.
	 */
	@Override
	public short getSize(Charset charset) {
		int len = 1 + 4 + 4 + 7;
		return (short) len;
	}

	@Override
	public byte getCmd() {
		return 0x04;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		return "MsgSendResponse [msgId=" + msgId + ", peer=" + peer + ", ret="
				+ ret + "]";
	}

	/**
	 * A flag carried along with the decoded fields; this class only stores and returns it.
	 */
	private boolean isReceive;

	public boolean isReceive() {
		return isReceive;
	}

	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	/**
	 * Reads msgId, peer, ret in the same layout as ChatMsgRcvSp. seq comes from the constructor,
	 * not from the buffer.
	 */
	@Override
	public void decode(IoBuffer in) {
		msgId = in.getInt();
		peer = in.getInt();
		ret = in.get();
	}

}
