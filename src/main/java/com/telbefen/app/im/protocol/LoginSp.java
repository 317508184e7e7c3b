/*
 * Login response packet with command 0x02, parsed from server bytes. The IoBuffer constructor and
 * decode each read only the one-byte result, so version and cipher are never filled from the
 * buffer. encode yields null.
 */
package com.telbefen.app.im.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 登录返回包
 * 
 */
public class LoginSp extends BasePkg {

	private byte ret; // 返回码 0 成功 非0 错误
	private short version; // 服务器版本
	private LV cipher; // 安全加密

	public static final String TAG = "LoginResponse";

	public LoginSp(IoBuffer in, int seq) throws CharacterCodingException {
		ret = in.get();
		this.seq = seq;
	}

	public LoginSp(int seq) {
		this.seq = seq;
	}


    /**
     * Returns the version field under the peer name, and setPeer writes that same field.
     */
    public int getPeer() {
		return version;
	}

	public void setPeer(short peer) {
		this.version = peer;
	}

    public byte getRet() {
		return ret;
	}

	public void setRet(byte ret) {
		this.ret = ret;
	}

	public LV getCipher() {
		return cipher;
	}

	@Override
	public short getSize(Charset charset) {
		// A fixed figure of 12 bytes, though only one byte is read.
		int len = 4 + 1 + 7;
		return (short) len;
	}

	@Override
	public byte getCmd() {
		return 0x02;
	}

	@Override
	public String toString() {
		return "LoginResponse [ret=" + ret + ", version=" + version
				+ ", cipher=" + cipher + "]";
	}

	@Override
	public byte[] encode() {

		return null;
	}

	@Override
	public void decode(IoBuffer in) {
		ret = in.get();
	}

}
