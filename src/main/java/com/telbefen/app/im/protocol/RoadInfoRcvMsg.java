/*
 * Holds a road-condition message from the server: a status byte followed by a string preceded by
 * its 2-byte length.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 路况信息的接受
 */
public class RoadInfoRcvMsg extends BasePkg {
	public static final String TAG = RoadInfoRcvMsg.class.getSimpleName();
	@Override
	public short getSize(Charset charset) {
		// 8 covers the 7-byte header and the status byte, and 2 covers the length field before the
		// string; if getLen returns 10 the size is 20. roadInfoContent must be set first, by
		// decode or the setter, or this call fails on null.
		int size = getRoadInfoContent().getLen(charset) + 2 + 8;
		return (short) size;
	}

	@Override
	public byte getCmd() {
		return 9;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException {

		status = buf.get();
		// The length is a signed short, and exactly that many bytes are then read and decoded with
		// IM_CHARSET.
		short length = buf.getShort();
		roadInfoContent = new LV(buf.getString(length,
				ProtocolConstant.IM_CHARSET.newDecoder()));

	}

	public RoadInfoRcvMsg(int seq) {
		this.seq = seq;
	}

	public RoadInfoRcvMsg() {

	}

	private byte status;
	private LV roadInfoContent;

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public LV getRoadInfoContent() {
		return roadInfoContent;
	}

	public void setRoadInfoContent(LV roadInfoContent) {
		this.roadInfoContent = roadInfoContent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "RoadInfoRcvMsg [status=" + status + ", roadInfoContent="
				+ roadInfoContent + "]";
	}

}
