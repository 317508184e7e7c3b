package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The car a violation push is about: plate number and plate colour, the two values the
 * violation list (Weizhang/AndroidLists) is asked with. Passed as the "car_data" extra.
 */
public class IllegalCarData implements Serializable {

	/**
	 * Fixed because PushDataModel holds this object and is itself serialized as the "push_data"
	 * extra.
	 */
	private static final long serialVersionUID = 1L;

	/** 车牌号 */
	@Expose
	public String carNo;

	/** 车牌颜色 */
	@Expose
	public String carColor;

	@Override
	public String toString() {
		return "IllegalCarData [carNo=" + carNo + ", carColor=" + carColor + "]";
	}
}
