/*
 * Login packet sent by the client. MyMessageEncoder writes the 7-byte header from getSize, getCmd
 * and the sequence number. It then appends the bytes from decode, which writes user id, terminal
 * id, version and the two LV fields in that order.
 */
package com.telbefen.im.app.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 登录请求
 * 
 */
public class LoginRequest extends AbstrMessage {
	private int userId;
	private byte ter_id;
	private short version;
	private LV authCode;
	private LV ter_no;
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public byte getTerId() {
		return ter_id;
	}

	public void setTerId(byte ter_id) {
		this.ter_id = ter_id;
	}

	

	
	public LV getAuthCode() {
		return authCode;
	}

	public void setAuthCode(LV authCode) {
		this.authCode = authCode;
	}

	public LV getTerNo() {
		return ter_no;
	}

	public void setTerNo(LV ter_no) {
		this.ter_no = ter_no;
	}
	public short getVersion() {
		return 0x0100;
	}
	@Override
	public short getSize(Charset charset) {
		// The total includes the header: 7 + 4 (user id) + 1 (terminal id) + 2 (version) + two
		// 2-byte length prefixes + both LV lengths. For example, lengths 6 and 8 give 32.
		return (short) (ProtocolConstant.PKG_HEAD_LENGTH + 4 + 1 + 2 + ProtocolConstant.LV_LEN_LENGTH + ProtocolConstant.LV_LEN_LENGTH
				+ getAuthCode().getLen(charset) + getTerNo().getLen(charset));
	}

	
	@Override
	public byte getCmd() {

		return ProtocolConstant.C2S_LOGIN;
	}

	@Override
	public String toString() {
		// The auth code is masked because the encoder logs this string.
		return "LoginRequest [userId=" + userId + ", ter_id=" + ter_id + ", version=" + getVersion() + ", authCode=***, ter_no=" + ter_no + "]";
	}
	public byte[] decode(Charset charset) {
		byte[] toRe = null;
		int size = getSize(charset);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try {
			buf.putInt(this.getUserId());
			buf.put(this.getTerId());
			buf.putShort(this.getVersion());
			buf.put(this.getAuthCode().getData());
			buf.put(this.getTerNo().getData());
			buf.flip();
			toRe = new byte[buf.limit()];
			buf.get(toRe);
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
		return toRe;
	}

}
