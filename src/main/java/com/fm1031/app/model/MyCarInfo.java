package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * Reply of adding or changing a car number plate (Car/addCarNo, Car/changeCarNo). code is not 0
 * when the server refused the plate; carColor is the plate's colour in the vehicle register; index ("1" or "2", which of the two cars), carNo and
 * carEengine are filled in by the screen before MobileUser.updateEditCar stores them.
 */
public class MyCarInfo {

	/**
	 * Not 0 when the server refused the plate.
	 */
	@Expose
	public int code;

	/**
	 * Any value but "2" is stored as the first car by MobileUser.updateEditCar.
	 */
	@Expose
	public String index;

	@Expose
	public String carNo;

	/** Engine number; the spelling matches the JSON keys of User. */
	@Expose
	public String carEengine;

	/**
	 * Colour as the server returns it.
	 */
	@Expose
	public String carColor;

	@Override
	public String toString() {
		return "MyCarInfo [code=" + code + ", index=" + index + ", carNo=" + carNo
				+ ", carEengine=" + carEengine + ", carColor=" + carColor + "]";
	}
}
