/*
 * Builds the request for the nearby-user count: device id, longitude and latitude as 4-byte
 * integers and a 1-byte device type, 13 body bytes behind the 7-byte header.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 获取当前附近车的数目
 */
public class NearUserNumReq extends BasePkg {

	public static final byte DEV_ANDROID = 1;

	/**
	 * Fixed, because every body field has a fixed width: 7 + 4 + 4 + 4 + 1 = 20.
	 */
	@Override
	public short getSize(Charset charset) {
		// 7 字节包头 + 13 字节消息体
		return 20;
	}

	private int devId;
	private int lon;
	private int lat;

	private byte devType;

	public int getDevId() {
		return devId;
	}

	public void setDevId(int devId) {
		this.devId = devId;
	}

	public int getLon() {
		return lon;
	}

	public void setLon(int lon) {
		this.lon = lon;
	}

	public int getLat() {
		return lat;
	}

	public void setLat(int lat) {
		this.lat = lat;
	}

	/**
	 * Always returns DEV_ANDROID whatever devType holds, so the device type sent is fixed.
	 */
	public byte getDevType() {
		return DEV_ANDROID;
	}

	@Override
	public byte getCmd() {
		return 20;
	}

	@Override
	public byte[] encode() {
		byte[] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		// The buffer starts at the 20-byte total although only the 13 body bytes are written; flip
		// sets the limit to 13, so bs holds the body alone.
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try {

			buf.putInt(getDevId());
			buf.putInt(getLon());
			buf.putInt(getLat());
			buf.put(getDevType());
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
	public void decode(IoBuffer in) throws CharacterCodingException {

	}

}
