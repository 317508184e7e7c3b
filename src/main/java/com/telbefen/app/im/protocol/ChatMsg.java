/*
 * Chat message packet with command 0x03. On the wire it is one encrypt byte, then peer, message
 * time and message id as ints, then the content as a short byte length followed by the string. The
 * IoBuffer constructor and decode read in exactly the order encode writes, so all three must
 * change together. getMsgType reads the content as JSON to choose the message category.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.fm1031.app.util.GsonUtil;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class ChatMsg extends BasePkg {
	private byte	encrypt ;	//加密类型 1: MD5无加密 2:3des
	private int peer;
	private int	msgId;//消息ID：同一用户，同一消息ID唯一。该消息ID为客户端随机生成的数值
	private int	msgTime;	//发送消息时间：消息到达本业务服务器的时间
	private LV msgContent;
	private boolean isSyn ;


	/**
	 * Reads the fields in wire order and then stores seq. The content is read as exactly len bytes
	 * decoded as UTF-8.
	 */
	public ChatMsg(IoBuffer in, int seq) throws CharacterCodingException {
		encrypt = in.get();
		peer = in.getInt();
		msgTime = in.getInt();
		msgId = in.getInt();
		short len = in.getShort();
		String content = in.getString(len, Charset.forName("utf-8").newDecoder());
		msgContent = new LV(content);
		setSeq(seq);
	}

	public ChatMsg(int seq){
		this.seq = seq;
	}
	
	public ChatMsg(){
		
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
	
	/**
	 * Adds the content's byte length, 2 for its length prefix and 20 fixed bytes. For example, a
	 * 10-byte string gives 32. The fixed part encode writes is 13 bytes, so this figure only sizes
	 * the buffer. msgContent must be set, or this throws.
	 */
	public short getSize(Charset charset){
		int size =  getMsg().getLen(charset) ;
		size = size + 2 + 20 ;
		return (short)size;
	}


	@Override
	public byte getCmd() {
		return 0x03;
	}

	@Override
	public String toString() {
		return "MsgBody [encrypt=" + encrypt + ", peer=" + peer + ", msgTime="
				+ msgTime + ", msgId=" + msgId + ", msgContent=" + msgContent
				+ ", seq=" + seq + "]";
	}

	@Override
	public byte[] encode()  {
		byte[] byteData  = null;
		// The length prefix is counted with IM_CHARSET, the same charset putString encodes with,
		// so the prefix matches the bytes that follow.
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buff = IoBuffer.allocate(size).setAutoExpand(true);
		
		try {
			buff.put(getEncrypt());
			buff.putInt(getPeer());
			buff.putInt(getMsgTime());
			buff.putInt(getMsgId());
			
			buff.putShort(getMsg().getLen(ProtocolConstant.IM_CHARSET));
			buff.putString(getMsg().getMsgStr(), ProtocolConstant.IM_CHARSET.newEncoder());
			
			// flip sets the limit to the written length, so byteData holds exactly the encoded
			// bytes. Any exception gives null instead of a partial array.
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
     * ic 2 maps to image and 3 to voice. Any other value, a missing ic (0) or a null parse result
     * gives text. For example, {"ic":3} gives message_category_voice.
     */
    public String getMsgType(){
        BaseMsgEntit bme = (BaseMsgEntit)GsonUtil.json2Object(msgContent.getMsgStr(), BaseMsgEntit.class);
        if (bme!=null&&bme.ic>0){
            if (bme.ic==2)return "message_category_image";
            if (bme.ic==3)return "message_category_voice";
            return "message_category_text";
        }return "message_category_text";
    }
	public boolean isSyn() {
		return isSyn;
	}

	public void setSyn(boolean isSyn) {
		this.isSyn = isSyn;
	}

	/**
	 * Uses the same field order as the IoBuffer constructor but leaves seq as it was.
	 */
	@Override
	public void decode(IoBuffer in) throws CharacterCodingException {
		encrypt = in.get();
		peer = in.getInt();
		msgTime = in.getInt();
		msgId = in.getInt();
		short len = in.getShort();
		String content = in.getString(len, Charset.forName("utf-8").newDecoder());
		msgContent = new LV(content);
	}
}
