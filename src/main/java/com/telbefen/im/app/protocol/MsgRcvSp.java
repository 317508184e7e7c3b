package com.telbefen.im.app.protocol;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 消息接收回执 of the older IM protocol (cmd C2S_MESSAGE_RCVRSP): the client tells the server
 * that it got message msgId from peer. Body msgId 4, peer 4, ret 1, the layout MyMessageDecoder
 * reads for receipts (MsgSendResponse).
 */
public class MsgRcvSp extends AbstrMessage {

	private int msgId;
	private int peer;
	private byte ret;

	/**
	 * @param ret ProtocolConstant.C2S_MESSAGE_RCVED for a message received
	 */
	public MsgRcvSp(int msgId, int peer, byte ret) {
		this.msgId = msgId;
		this.peer = peer;
		this.ret = ret;
	}

	@Override
	public short getSize(Charset charset) {
		// Header 7 + 4 + 4 + 1 = 16.
		return ProtocolConstant.PKG_HEAD_LENGTH + 4 + 4 + 1;
	}

	@Override
	public byte getCmd() {
		return ProtocolConstant.C2S_MESSAGE_RCVRSP;
	}

	/**
	 * The body after the header, as MyMessageEncoder appends it.
	 */
	public byte[] toByte(Charset charset) {
		// 9 bytes. The header is written by the encoder, not here.
		IoBuffer buf = IoBuffer.allocate(getSize(charset) - ProtocolConstant.PKG_HEAD_LENGTH);
		// The order and widths are the wire layout: msgId and peer as big-endian ints, then the
		// one ret byte. The decoder reads receipts in the same order.
		buf.putInt(msgId);
		buf.putInt(peer);
		buf.put(ret);
		buf.flip();
		byte[] toRe = new byte[buf.limit()];
		buf.get(toRe);
		return toRe;
	}

	@Override
	public String toString() {
		return "MsgRcvSp [msgId=" + msgId + ", peer=" + peer + ", ret=" + ret + "]";
	}
}
