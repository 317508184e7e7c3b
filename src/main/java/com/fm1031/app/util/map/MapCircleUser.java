/*
 * Holds one user's profile and last known position, with every field marked @Expose so Gson keeps
 * it when only annotated fields are serialized; toString labels userId, avatar and time as id,
 * logo and loginTime.
 */
package com.fm1031.app.util.map;

import com.google.gson.annotations.Expose;

public class MapCircleUser {

	@Expose
    public int userId;
	@Expose
    public String userName;
	@Expose
    public String sex;
	@Expose
    public String avatar;
	@Expose
    public String lastLongitude;
	@Expose
    public String lastLatitude;
	@Expose
    public String time;
	@Expose
	public String series;//系列名称
	
	@Override
	public String toString() {
		return "MapCircleUser [id=" + userId + ", userName=" + userName
				+ ", sex=" + sex + ", logo=" + avatar + ", lastLongitude="
				+ lastLongitude + ", lastLatitude=" + lastLatitude
				+ ", series=" + series + ", loginTime=" + time
				+ "]";
	}
}
