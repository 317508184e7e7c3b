/*
 * Gson-mapped car repair record with the car type, the repair text and a picture URL, plus plain
 * getters and setters; with no @SerializedName, Gson matches the capitalised field names exactly
 * as written in the JSON.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * 维修信息
 */
public class CarFixModel {
	@Expose
	public String CarType; //车型
	@Expose
	public String CarFixInfo;//维修信息
	@Expose
	public String pic_url;
	
	public String getCarType() {
		return CarType;
	}
	public void setCarType(String carType) {
		CarType = carType;
	}
	public String getCarFixInfo() {
		return CarFixInfo;
	}
	public void setCarFixInfo(String carFixInfo) {
		CarFixInfo = carFixInfo;
	}
	public String getPic_url() {
		return pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}
	
	
	
	
}
