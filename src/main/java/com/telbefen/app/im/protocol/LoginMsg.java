/*
 * Login request packet with command 0x13. It writes user id, terminal type byte, version short and
 * source code int, then the auth code and terminal number as length-prefixed LV strings. Version
 * and source code come from fixed getters. toString shows the version and sourceCode fields, which
 * stay 0, not the values encode writes.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;
import com.fm1031.app.util.Log;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 登录请求包
 * 
 */
public class LoginMsg extends BasePkg {

	private int userId; // 客户端用户的用户ID
	private byte ter_id; // 终端类型 0：PC 1：IOS 2：Android
	private short version; // 客户端版本号
	private int sourceCode; // 来源标识
	private LV authCode; // 认证码 客户端存放的登录密码，第一次登录时本字节为空
	private LV ter_no; // 终端号码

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

	/**
	 * Always 0x0100 (256), whatever the version field holds.
	 */
	public short getVersion() {
		return 0x0100;
	}

	public int getSourceCode() {
		return 370100;
	}

	/**
	 * Both LVs must be set, or this throws. For example, an 8-byte auth code and an 11-byte
	 * terminal number give 8 + 20 + 2 + 11 = 41, which only sizes the buffer.
	 */
	@Override
	public short getSize(Charset charset) {
		int len = getAuthCode().getLen(charset) + 20 + 2 + getTerNo().getLen(charset);

		return (short) len;
	}

	@Override
	public byte getCmd() {
		return 0x13;
	}

	@Override
	public String toString() {
		return "LoginMsg [userId=" + userId + ", ter_id=" + ter_id
				+ ", version=" + version + ", sourceCode=" + sourceCode
				+ ", authCode=" + authCode + ", ter_no=" + ter_no + "]";
	}

	@Override
	public byte[] encode() {
		Log.e("", "\n开始编码 登录请求" + toString());
		byte[] byteData = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buff = IoBuffer.allocate(size).setAutoExpand(true);
		try {
			buff.putInt(getUserId());
			buff.put(getTerId());
			buff.putShort(getVersion());
			buff.putInt(getSourceCode());
			// Each LV goes in as its own 2-byte length and then its bytes, using getData's UTF-8
			// default. An empty auth code writes just a zero length.
			buff.put(getAuthCode().getData());
			buff.put(getTerNo().getData());
			// There is no shrink here; flip alone limits the copy to the bytes written.
			buff.flip();
			byteData = new byte[buff.limit()];
			buff.get(byteData);
			Log.e("", "\n编码 登录请求 完毕");
		} catch (CharacterCodingException e) {
			e.printStackTrace();
			Log.e("", "\n编码 登录异常");
			byteData = null;
		}
		return byteData;
	}

	@Override
	public void decode(IoBuffer in) {

	}

}
