/*
 * Carries one circle member as parsed from the member-list reply: id, name, sex, signature, city
 * code and logo name, each marked @Expose for Gson.
 */
package com.fm1031.app.faq.circle;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CircleFriendModel implements Serializable{
	@Expose
	public int id;
	@Expose
	public String Brand_logo_name;
	@Expose
	public String userName;
	@Expose
	public int sex;
	@Expose
	public String signature;
	@Expose
	public String cityCode;
	@Override
	public String toString() {
		return "CircleFriendModel [id=" + id + ", Brand_logo_name="
				+ Brand_logo_name + ", userName=" + userName + ", sex=" + sex
				+ ", signature=" + signature + "]";
	}
	

}
