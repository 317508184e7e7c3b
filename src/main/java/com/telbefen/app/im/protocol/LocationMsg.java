/*
 * Location upload packet with command 0x08. encode writes user and device ids, coordinates, speed,
 * heading, altitude, GPS error code, satellite count and time as fixed-width fields in IoBuffer's
 * default big-endian order. decode reads nothing, so this packet is only built through setters and
 * encoded.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 位置信息上传
 * 
 * 
 */
public class LocationMsg extends BasePkg {
	private int userId;	//用户ID
	private int devNo;	//用户设备号
	/**
	 * Degrees are scaled to an int; for example, 116.397128 degrees is stored as 116397128.
	 */
	private int	lon;	//经度 单位为度*1E6
	private int	lat;	//纬度 单位为度*1E6
	private short	speed;	//车速：单位kh/h
	private short	dir;	//方向： 0-359，正北为0，顺时针
	private int	altitude;	//海拔
	private short	error;	//GPS定位错误码
	private byte	sat;	//有效卫星数
	private int	time;	//发送消息时间
	
	/**
	 * A fixed 38 that only sizes the buffer. encode writes 4 * 4 + 2 + 2 + 4 + 2 + 1 + 4 = 31
	 * bytes, and flip limits the copy to those.
	 */
	@Override
	public short getSize(Charset charset) {
		int size = 38;
		return (short)size;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getDevNo() {
		return devNo;
	}

	public void setDevNo(int devNo) {
		this.devNo = devNo;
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

	public short getSpeed() {
		return speed;
	}

	public void setSpeed(short speed) {
		this.speed = speed;
	}

	public short getDir() {
		return dir;
	}

	public void setDir(short dir) {
		this.dir = dir;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public byte getSat() {
		return sat;
	}

	public void setSat(byte sat) {
		this.sat = sat;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	@Override
	public byte getCmd() {
		return 0x08;
	}

	public short getError() {
		return error;
	}

	public void setError(short error) {
		this.error = error;
	}
	
	@Override
	public byte[] encode() {
		byte[] byteData  = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buff = IoBuffer.allocate(size).setAutoExpand(true);
		// This order and these widths are the wire layout. Moving a field or changing a put from
		// short to int shifts every field after it for the reader.
		try{
			buff.putInt(getUserId());
			buff.putInt(getDevNo());
			buff.putInt(getLon());
			buff.putInt(getLat());
			buff.putShort(getSpeed());
			buff.putShort(getDir());
			buff.putInt(getAltitude());
			buff.putShort(getError());
			buff.put(getSat());
			buff.putInt(getTime());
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

	@Override
	public void decode(IoBuffer in) throws CharacterCodingException {
		
	}


	@Override
	public String toString() {
		return "LocationMsgBody [userId=" + userId + ", devNo=" + devNo
				+ ", lon=" + lon + ", lat=" + lat + ", speed=" + speed
				+ ", dir=" + dir + ", altitude=" + altitude + ", error="
				+ error + ", sat=" + sat + ", time=" + time + "]";
	}

}
