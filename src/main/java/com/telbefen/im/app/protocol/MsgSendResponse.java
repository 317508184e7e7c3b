/*
 * Receipt for a message, which the decoder builds from a 9-byte body of message id, peer and
 * result byte. The same class carries both send receipts and receive receipts, and isReceive marks
 * the receive ones.
 */
package com.telbefen.im.app.protocol;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 消息发送回执响应
 * 
 */
public class MsgSendResponse extends AbstrMessage {

	public static final String TAG = "MsgSendResponse";

	private int msgId;
	private int peer;
	/**
	 * True only when decoded from a C2S_MESSAGE_RCVRSP packet; false for C2S_MESSAGE_SENDRSP.
	 */
	private boolean isReceive;

	public boolean isReceive() {
		return isReceive;
	}

	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}

	private byte ret;

	public MsgSendResponse(IoBuffer buf, int seq) {
		this.msgId = buf.getInt();
		this.peer = buf.getInt();
		this.ret = buf.get();
		this.setSeq(seq);
	}

	public MsgSendResponse() {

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

	@Override
	public short getSize(Charset charset) {
		// 7 header + 4 (msgId) + 4 (peer) + 1 (ret) = 16.
		return ProtocolConstant.PKG_HEAD_LENGTH + 4 + 4 + 1;
	}

	@Override
	public byte getCmd() {
		return ProtocolConstant.C2S_MESSAGE_SENDRSP;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		return "MsgSendResponse [msgId=" + msgId + ", peer=" + peer + ", ret=" + ret + "]";
	}
}
