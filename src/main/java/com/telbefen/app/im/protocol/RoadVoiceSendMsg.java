/*
 * Builds the outgoing voice message: device number, receiver byte, voice length byte, then a voice
 * id string preceded by its 2-byte length. getSize and encode both take the string length from
 * voiceId, so voiceId must be set before either is called.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 发送语音
 */
public class RoadVoiceSendMsg extends BasePkg {
	@Override
	public short getSize(Charset charset) {
		// 13 is the 7-byte header plus 4 for devNo and 1 each for rcver and voicelen, and 2 covers
		// the length field; if getLen returns 32 the size is 47.
		int size = getVoiceId().getLen(charset) + 2 + 13;
		return (short) size;
	}

	@Override
	public byte getCmd() {
		return 17;
	}

	@Override
	public byte[] encode() {

		byte[] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		// Only the body is written into this buffer; flip sets the limit to the bytes actually
		// put, 8 plus the string, so bs is the body alone and the encoder adds the header.
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try {
			buf.putInt(getDevNo());
			buf.put(getRcver());
			buf.put(getVoicelen());
			// The prefix is taken from getLen with IM_CHARSET, the same charset putString encodes
			// with on the next line.
			buf.putShort(getVoiceId().getLen(ProtocolConstant.IM_CHARSET));
			buf.putString(getVoiceId().getMsgStr(),
					ProtocolConstant.IM_CHARSET.newEncoder());
			buf.shrink();
			buf.flip();
			bs = new byte[buf.limit()];
			buf.get(bs);
			return bs;
		} catch (Exception e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException {

	}

	public RoadVoiceSendMsg(int seq) {
		this.seq = seq;
	}

	public RoadVoiceSendMsg() {

	}

	private int devNo;
	private byte rcver;
	private byte voicelen;
	private LV voiceId;

	public int getDevNo() {
		return devNo;
	}

	public void setDevNo(int devNo) {
		this.devNo = devNo;
	}

	public byte getVoicelen() {
		return voicelen;
	}

	public byte getRcver() {
		return rcver;
	}

	public void setRcver(byte rcver) {
		this.rcver = rcver;
	}

	public void setVoicelen(byte voicelen) {
		this.voicelen = voicelen;
	}

	public LV getVoiceId() {
		return voiceId;
	}

	public void setVoiceId(LV voiceId) {
		this.voiceId = voiceId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RoadVoiceSendMsg [userId=" + devNo + ", voicelen=" + voicelen
				+ ", voiceId=" + voiceId + "]";
	}

}
