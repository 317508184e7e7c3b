package com.fm1031.app.rout;

import com.telbefen.app.im.protocol.LV;
import com.telbefen.app.im.protocol.UserEnterRcvMsg;

import java.io.Serializable;

/**
 * A car friend met on the road during voice navigation, built from the socket's "user entered
 * this road section" message: who he is, where he was (micro-degrees, as sent), when he was last
 * seen (upLocTime) and first met (meetTime), both in Unix seconds, and the road name found for
 * that place (meetAddress). Two entries are the same friend when their userId matches, so a
 * newer message replaces his map marker instead of adding one.
 */
public class SameRoutFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	public int userId;
	/** Latitude times 1e6. */
	public int lat;
	/** Longitude times 1e6. */
	public int lon;
	/** 1 = male. */
	public int sex;
	public String userName;
	/** Head image key. */
	public String avatar;
	/** Road where he was met, filled by the friend list's reverse geocoding. */
	public String meetAddress;
	/** Time of his latest position, in seconds. */
	public int upLocTime;
	/** Time he was first met, in seconds. */
	public int meetTime;
	/** True when he came with the list synced at login rather than as a live arrival. */
	public boolean isSyn;

	public SameRoutFriend() {
	}

	/**
	 * A null message leaves every field at zero, null or false. meetAddress, upLocTime and
	 * meetTime are never set here.
	 */
	public SameRoutFriend(UserEnterRcvMsg msg) {
		if (msg == null) {
			return;
		}
		userId = msg.getUserId();
		lat = msg.getLat();
		lon = msg.getLon();
		sex = msg.getSex();
		userName = text(msg.getUserName());
		avatar = text(msg.getAvatar());
		isSyn = msg.isSyn();
	}

	/**
	 * A missing field gives null, not an empty string.
	 */
	private static String text(LV lv) {
		return lv == null ? null : lv.getMsgStr();
	}

	/**
	 * Only userId is hashed, so position or name changes do not move an entry in a hash set. For
	 * example, userId 7 gives 38.
	 */
	@Override
	public int hashCode() {
		return 31 + userId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return userId == ((SameRoutFriend) obj).userId;
	}

	@Override
	public String toString() {
		return "SameRoutFriend [userId=" + userId + ", lat=" + lat + ", lon=" + lon + ", sex="
				+ sex + ", userName=" + userName + ", avatar=" + avatar + ", meetAddress="
				+ meetAddress + ", upLocTime=" + upLocTime + ", meetTime=" + meetTime
				+ ", isSyn=" + isSyn + "]";
	}
}
