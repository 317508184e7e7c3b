/*
 * Chat message packet used in both directions. MyMessageDecoder builds it from an incoming body
 * with the IoBuffer constructor, and MyMessageEncoder appends toByte after writing the 7-byte
 * header. The body holds an encrypt flag, the peer id, the message time and the message id, then a
 * 2-byte length and the content string. getMsgType reads the content as JSON to classify the
 * message.
 */
package com.telbefen.im.app.protocol;

import com.telbefen.app.im.model.BaseMsgEntit;
import com.fm1031.app.util.GsonUtil;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 普遍消息内容结构体
 * 
 */
public class MsgBody extends AbstrMessage {
	private byte encrypt;
	private int peer;
	private int msgTime;
	private int msgId;
	private LV msgContent;
	/**
	 * Set by MyMessageDecoder for C2S_MESSAGE_SYNC packets, to tell synced messages from newly
	 * received ones.
	 */
	private boolean isSyn;
	
	public MsgBody(){
		
	}
	public MsgBody(IoBuffer buf, int seq) throws CharacterCodingException {
		this.encrypt = buf.get();
		this.peer = buf.getInt();
		this.msgTime = buf.getInt();
		this.msgId = buf.getInt();
		short m_length = buf.getShort();
		// m_length is a byte count. The content is always decoded as UTF-8, whatever charset the
		// codec was built with.
		this.msgContent = new LV(buf.getString(m_length, Charset.forName("utf-8").newDecoder()));
		this.setSeq(seq);
	}

	public byte getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(byte encrypt) {
		this.encrypt = encrypt;
	}

	public int getPeer() {
		return peer;
	}

	public void setPeer(int peer) {
		this.peer = peer;
	}

	
	public LV getMsg() {
		return msgContent;
	}

	public void setMsg(LV msg) {
		this.msgContent = msg;
	}

	public int getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(int msgTime) {
		this.msgTime = msgTime;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public LV getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(LV msgContent) {
		this.msgContent = msgContent;
	}

	public short getSize(Charset charset) {
		// 7 header + 1 + 4 + 4 + 4 + 2-byte length + content. For example, 10 content bytes give
		// 32.
		return (short) (ProtocolConstant.PKG_HEAD_LENGTH + 1 + 4 + 4 + 4 + ProtocolConstant.LV_LEN_LENGTH + getMsg().getLen(charset));
	}

	public byte getCmd() {
		return ProtocolConstant.C2S_MESSAGE;
	}

	@Override
	public String toString() {
		return "MsgBody [encrypt=" + encrypt + ", peer=" + peer + ", msgTime=" + msgTime + ", msgId=" + msgId + ", msgContent=" + msgContent + ", seq=" + seq
				+ "]";
	}
	

	public byte[] toByte(Charset charset) {
		int size = getSize(charset);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		byte[] toRe=null;
		try {
			buf.put(getEncrypt());
			buf.putInt(getPeer());
			buf.putInt(getMsgTime());
			buf.putInt(getMsgId());
			buf.putShort(getMsg().getLen(charset));
			buf.putString(getMsg().getMsgStr(),charset.newEncoder());
			// Shrink and flip leave exactly the written bytes between 0 and limit, so toRe holds
			// the body only.
			buf.shrink();
			buf.flip();
			toRe=new byte[buf.limit()];
			buf.get(toRe);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return toRe;
	}
	
	public String getMsgType()
	{
		BaseMsgEntit bme=(BaseMsgEntit) GsonUtil.json2Object(msgContent.getMsgStr(), BaseMsgEntit.class);
		// ic 2 (IMG_MSG) maps to image and ic 3 (VOICE_MSG) maps to voice. A null parse, an ic of
		// 0 or below, or any other value counts as text.
		if(bme!=null && bme.ic>0)
		{
			if(bme.ic == ProtocolConstant.IMG_MSG){
				return "message_category_image";
			} else if(bme.ic == ProtocolConstant.VOICE_MSG) {
				return "message_category_voice";
			} else
				return "message_category_text";
		}
		else
		return "message_category_text";
	}

	public boolean isSyn() {
		return isSyn;
	}
	public void setSyn(boolean isSyn) {
		this.isSyn = isSyn;
	}

}
