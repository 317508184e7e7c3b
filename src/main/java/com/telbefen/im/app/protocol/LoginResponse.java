/*
 * Login reply that MyMessageDecoder builds from a body buffer already positioned after the header.
 */
package com.telbefen.im.app.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 登录响应
 * 
 */
public class LoginResponse extends AbstrMessage {
	public final static String TAG="LoginResponse";
	private byte ret;
	private short version;
	private LV cipher;

	/**
	 * Reads only the leading result byte and takes seq from the header. Version and cipher are not
	 * read from the buffer.
	 */
	public LoginResponse(IoBuffer buf, int seq) throws CharacterCodingException {
		this.ret = buf.get();
		this.setSeq(seq);
	}
	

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
		
		return 12;
	}

	@Override
	public byte getCmd() {
		return ProtocolConstant.C2S_LOGIN;
	}

	@Override
	public String toString() {
		return "LoginResponse [ret=" + ret + ", version=" + version + ", cipher=" + cipher + "]";
	}



	

}
