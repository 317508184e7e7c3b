/*
 * Carries one user's profile as plain public fields that Gson reads from or writes to JSON, each
 * marked with @Expose so Gson setups that honour only exposed fields still include it. Alongside
 * name, sex, city, mobile and id it holds car-brand labels, three groups of plate, colour and
 * engine strings, avatar and background strings, an AudioInfo, int flags, an error message and
 * tokens. Being Serializable, an instance can be placed whole in an Intent extra or a Bundle.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

	@Expose
	public String userName;
	
	@Expose
	public String sex;
	
	@Expose
	public int vipState;
	@Expose
	public String cityCode;
	
	@Expose
	public String cityname;
	
	@Expose
	public String gid;
	
	@Expose
	public String mobile;
	
	@Expose
	public int id;
	
	@Expose
	public String userPic;
	@Expose
	public String Manufacturer_logo_name;
	@Expose
	public String Brand_Series_type;
	@Expose
	public String Brand_Series;
	@Expose
	public String Brand_logo_name;
	@Expose
	public String signature;
	
	@Expose
	public String level;
	@Expose
	public String carNo; 
	@Expose
	public String carColor; 
	/**
	 * carNo, carColor and carEengine make the first group; the fields suffixed 1 and 2 below
	 * repeat the same three for the other two groups.
	 */
	@Expose
	public String carEengine;
	//三个车牌参数
	@Expose
	public String carNo1;
	@Expose
	public String carColor1;
	@Expose
	public String carEengine1;
	@Expose
	public String carNo2;
	@Expose
	public String carColor2;
	@Expose
	public String carEengine2;
	@Expose
	public String default1;
	@Expose
	public String avatar;
	@Expose
	public String background;
	@Expose
	public String Brand_Series_code;
	
	@Expose
	public AudioInfo audio;
	/**
	 * Gson leaves an int at 0 when its key is missing from the JSON, so 0 here also stands for an
	 * absent value.
	 */
	@Expose
	public int is_public;
	@Expose
	public int hover_type;
	
	@Expose
	public String error;
	@Expose
	public String token;
	/**
	 * The JSON key is shortToken, not the field name, both when reading and when writing.
	 */
	@Expose
	@SerializedName("shortToken")
	public String shortDevNum;

	@Override
	public String toString() {
		return "User [userName=" + userName + ", sex=" + sex + ", vipState="
				+ vipState + ", cityCode=" + cityCode + ", cityname="
				+ cityname + ", gid=" + gid + ", mobile=" + mobile + ", id="
				+ id + ", userPic=" + userPic + ", Manufacturer_logo_name="
				+ Manufacturer_logo_name + ", Brand_Series_type="
				+ Brand_Series_type + ", Brand_Series=" + Brand_Series
				+ ", Brand_logo_name=" + Brand_logo_name + ", signature="
				+ signature + ", level=" + level + ", avatar=" + avatar
				+ ", background=" + background + ", carNo=" + carNo
				+ ", carColor=" + carColor + ", carEengine=" + carEengine
				+ ", carNo1=" + carNo1 + ", carColor1=" + carColor1
				+ ", carEengine1=" + carEengine1 + ", carNo2=" + carNo2
				+ ", carColor2=" + carColor2 + ", carEengine2=" + carEengine2
				+ ", default1=" + default1 + ", audio=" + audio
				+ ", is_public=" + is_public + ", hover_type=" + hover_type
				+ ", error=" + error + ", token=" + token + ", shortDevNum="
				+ shortDevNum + "]";
	}
	
	
}
