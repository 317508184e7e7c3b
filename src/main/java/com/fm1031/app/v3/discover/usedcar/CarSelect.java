/*
 * Single shared holder for the chosen car-type name and code; clear sets both to null.
 */
package com.fm1031.app.v3.discover.usedcar;

import java.io.Serializable;

public class CarSelect implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once at class load and returned by every getInstance call.
	 */
	private static CarSelect usedCar = new CarSelect();
	public String Brand_Series_type; // 车型
	public String Brand_Series_type_code; // 车型code

	private CarSelect() {
	}

	public static CarSelect getInstance() {
		return usedCar;
	}

	@Override
	public String toString() {
		return "CarSelect [Brand_Series_type=" + Brand_Series_type
				+ ", Brand_Series_type_code=" + Brand_Series_type_code + "]";
	}

	public void clear() {
		Brand_Series_type = null;
		Brand_Series_type_code = null;
	}

}
