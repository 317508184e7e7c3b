/*
 * Receipt acknowledgement packet with command 0x05. On the wire it is msgId and peer as ints, then
 * a one-byte result. It is filled either from an IoBuffer by the constructor or through setters
 * before encode.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 消息接收确认包
 * 
 */
public class ChatMsgRcvSp extends BasePkg {

	private byte ret;	//确认结果 0 成功 非0：不同的错误值
	private int peer;	//用户ID 发送时的用户ID
	private int	msgId;//消息ID：同一用户，同一消息ID唯一。该消息ID为客户端随机生成的数值


	public ChatMsgRcvSp(IoBuffer in, int seq) throws CharacterCodingException {
		msgId = in.getInt();
		peer = in.getInt();
		ret = in.get();
		setSeq(seq);
	}
	
	public ChatMsgRcvSp(){
		
	}

    /**
     * Returns the constant 0x03 whatever ret holds. So setRet does not change the result byte that
     * encode writes.
     */
    public byte getRet() {
		return 0x03;
	}

	public void setRet(byte ret) {
		this.ret = ret;
	}

	public int getPeer() {
		return peer;
	}

	public void setPeer(int peer) {
		this.peer = peer;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	/**
	 * A fixed figure of 16 bytes that only sizes the buffer; encode writes 9 bytes (4 + 4 + 1).
	 */
	public short getSize(Charset charset){
		int size = 4 + 4 + 1 + 4 + 3;
		return (short)size;
	}
	
	@Override
	public byte getCmd() {
		return 0x05;
	}


	@Override
	public String toString() {
		return "MsgRcvSp [ret=" + ret + ", peer=" + peer + ", msgId=" + msgId
				+ "]";
	}

	@Override
	public byte[] encode() {
		byte[] byteData  = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buff = IoBuffer.allocate(size).setAutoExpand(true);
		
		// The write order msgId, peer, result matches the order the IoBuffer constructor reads.
		try {
			buff.putInt(getMsgId());
			buff.putInt(getPeer());
			buff.put(getRet());
			buff.shrink();
			buff.flip();
			byteData = new byte[buff.limit()];
			buff.get(byteData);
		}catch (Exception e){
            e.printStackTrace();
            byteData = null;
        }
		
		return byteData;
	}

	/**
	 * Reads nothing; in this class only the IoBuffer constructor parses incoming bytes.
	 */
	@Override
	public void decode(IoBuffer in) {
		
	}
}
