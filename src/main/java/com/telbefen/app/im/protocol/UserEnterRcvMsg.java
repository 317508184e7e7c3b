/*
 * Holds a user record pushed by the server: user id, longitude and latitude as 4-byte integers, a
 * sex byte, then name and avatar strings, each preceded by a 2-byte length. The decoder fills it
 * from a packet body and marks it as synced when it arrives under the sync command. Equality and
 * hashing use only userId, so records for the same user compare equal whatever their position or
 * name.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;
import com.fm1031.app.util.Log;

import java.io.Serializable;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 接受到用户进入的定义类
 */
public class UserEnterRcvMsg extends BasePkg implements Serializable {
	public static final String TAG = UserEnterRcvMsg.class.getSimpleName();
	@Override
	public short getSize(Charset charset) {
		// 20 is the 7-byte header plus 4 + 4 + 4 + 1 for userId, lon, lat and sex; each string
		// adds its own length plus 2. With getLen 6 for the name and 20 for the avatar the size is
		// 50. Both fields must be set first, or this fails on null.
		int size = getUserName().getLen(charset) + 2 + 20
				+ (getAvatar().getLen(charset) + 2);
		return (short) size;
	}

	@Override
	public byte getCmd() {
		return 16;
	}

	@Override
	public byte[] encode() {
		return null;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException {

		// Fields are read in wire order; moving any read shifts every later field.
		userId = buf.getInt();
		lon = buf.getInt();
		lat = buf.getInt();
		sex = buf.get();
		// Each length is read as a signed short, and exactly that many bytes are decoded with
		// IM_CHARSET.
		short uNamelength = buf.getShort();
		userName = new LV(buf.getString(uNamelength,
				ProtocolConstant.IM_CHARSET.newDecoder()));
		short avatarlength = buf.getShort();
		avatar = new LV(buf.getString(avatarlength,
				ProtocolConstant.IM_CHARSET.newDecoder()));
		
		Log.e(TAG,"-----------UserEnterRcvEnter");
	}

	public UserEnterRcvMsg(int seq) {
		this.seq = seq;
	}

	public byte getSex() {
		return sex;
	}

	public void setSex(byte sex) {
		this.sex = sex;
	}

	public UserEnterRcvMsg() {

	}

	private int userId;
	private int lon;
	private int lat;
	private byte sex;
	private LV userName;
	private LV avatar;
	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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
	 * Set by the decoder for records from the sync command; it stays false for those from the
	 * user-enter command.
	 */
	private boolean isSyn;

	public boolean isSyn() {
		return isSyn;
	}

	public void setSyn(boolean isSyn) {
		this.isSyn = isSyn;
	}

	public boolean getIsSyn() {
		return isSyn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UserEnterRcvMsg [userId=" + userId + ", lon=" + lon + ", lat="
				+ lat + ", sex=" + sex + ", userName=" + userName + ", avatar="
				+ avatar + ", isSyn=" + isSyn + "]";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Seeded with 31 * 1, so userId 5 hashes to 36; this matches equals, which compares only
		// userId.
		result = prime * result + userId;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserEnterRcvMsg other = (UserEnterRcvMsg) obj;
		if (userId != other.userId)
			return false;
		return true;
	}

}
