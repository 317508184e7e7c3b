/*
 * Single shared holder for the chosen brand/series name and code in the used-car search; clear
 * sets both back to null.
 */
package com.fm1031.app.v3.discover.usedcar;

import java.io.Serializable;

public class CarSearchSelect implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once at class load; getInstance always returns this object, so every screen sees the
	 * same selection.
	 */
	private static CarSearchSelect usedSearchCar = new CarSearchSelect();
	public String Brand_Series; // 品牌
	public String Brand_Series_code; // 品牌code

	private CarSearchSelect() {
	}

	public static CarSearchSelect getInstance() {
		return usedSearchCar;
	}

	@Override
	public String toString() {
		return "CarSearchSelect [Brand_Series=" + Brand_Series
				+ ", Brand_Series_code=" + Brand_Series_code + "]";
	}

	public void clear() {
		Brand_Series = null;
		Brand_Series_code = null;
	}

}
