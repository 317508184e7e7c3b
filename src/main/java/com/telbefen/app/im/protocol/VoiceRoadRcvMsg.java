/*
 * Holds a voice message pushed by the server: the sender's user id, a voice length byte and a sex
 * byte, then name, avatar and voice id strings, each preceded by a 2-byte length. decode reads
 * these in that order from the packet body, and getSize adds the same widths back up.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 接受到语音吐槽
 */
public class VoiceRoadRcvMsg extends BasePkg {
	public static final String TAG = VoiceRoadRcvMsg.class.getSimpleName();
	@Override
	public short getSize(Charset charset) {
		// 13 is the 7-byte header plus 4 for userId and 1 each for voiceLen and sex; each string
		// adds its length plus 2. With getLen 6, 20 and 32 the size is 8 + 13 + 22 + 34 = 77. All
		// three strings must be set first, or this fails on null.
		int size = getUserName().getLen(charset) + 2 + 13
				+ (getAvatar().getLen(charset) + 2)
				+ (getVoiceId().getLen(charset) + 2);
		return (short) size;
	}

	@Override
	public byte getCmd() {
		return 18;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException {

		userId = buf.getInt();
		// Read as a signed byte, so values above 127 come back negative.
		voiceLen = buf.get();
		sex = buf.get();
		// Each string length is a signed short, and exactly that many bytes are decoded with
		// IM_CHARSET before the next length is read.
		short uNamelength = buf.getShort();
		userName = new LV(buf.getString(uNamelength,
				ProtocolConstant.IM_CHARSET.newDecoder()));
		short avatarlength = buf.getShort();
		avatar = new LV(buf.getString(avatarlength,
				ProtocolConstant.IM_CHARSET.newDecoder()));
		short voiceIdlength = buf.getShort();
		voiceId = new LV(buf.getString(voiceIdlength,
				ProtocolConstant.IM_CHARSET.newDecoder()));
		

	}

	public VoiceRoadRcvMsg(int seq) {
		this.seq = seq;
	}

	public VoiceRoadRcvMsg() {

	}

	private int userId;
	private byte voiceLen;
	private byte sex;
	private LV userName;
	private LV avatar;
	private LV voiceId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public byte getVoiceLen() {
		return voiceLen;
	}

	public void setVoiceLen(byte voiceLen) {
		this.voiceLen = voiceLen;
	}

	public LV getUserName() {
		return userName;
	}

	public void setUserName(LV userName) {
		this.userName = userName;
	}

	public LV getAvatar() {
		return avatar;
	}

	public void setAvatar(LV avatar) {
		this.avatar = avatar;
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
		return "VoiceRoadRcvMsg [userId=" + userId + ", voiceLen=" + voiceLen
				+ ", sex=" + sex + ", userName=" + userName + ", avatar="
				+ avatar + ", voiceId=" + voiceId + "]";
	}

}
