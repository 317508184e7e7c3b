/*
 * Gson-mapped car-circle friend, holding the user id, avatar, name, sex, signature, distance,
 * series, time and status. Distance and time stay as text, so the view shows whatever the server
 * formatted. It implements Serializable with a fixed serialVersionUID of 1L.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 车圈好友
 */
public class CarFriendModel implements Serializable {
	public static final long serialVersionUID = 1L;
	
	@Expose
	public int userId;
	@Expose
	public String avatar;
	@Expose
	public String Brand_logo_name;
	@Expose
	public String userName;
	@Expose
	public int sex;
	@Expose
	public String signature;
	@Expose
	public String distance;
	@Expose
	public String series;	
	@Expose
	public String time;	
	@Expose
	public String status;
	
	/**
	 * Lists every field in one line for logging.
	 */
	@Override
	public String toString() {
		return "CarFriendModel [userId=" + userId + ", avatar=" + avatar
				+ ", Brand_logo_name=" + Brand_logo_name + ", userName="
				+ userName + ", sex=" + sex + ", signature=" + signature
				+ ", distance=" + distance + ", series=" + series + ", time="
				+ time + ", status=" + status + "]";
	}
	
	
}
