/*
 * Holds one process-wide car selection, created eagerly and reached only through getInstance,
 * since the constructor is private. Screens fill the brand, series and type fields in turn, and
 * toString lists them all.
 */
package com.fm1031.app.widget.carbrand;

import java.io.Serializable;

/**
 * 定义一个存放用户选择的汽车选择对象
 */
public class CarSelect implements Serializable{

	private static final long serialVersionUID = 1L;
 
	private static CarSelect carSelect = new CarSelect();
	public String Brand;
	public String Brand_code;
	public String Brand_Series;
	public String Brand_Series_image;
	public String Brand_Series_code;
	public String Brand_Series_type;
	public String Brand_Series_type_code;
	public String Car_Upkeep_args;
	/**
	 * Set once a choice is saved; a selection screen that checks it in onResume finishes.
	 */
	public boolean closeCarSelect;
	

	public static CarSelect getInstance(){
		return carSelect;
	}
	private CarSelect(){
		
	}
	@Override
	public String toString() {
		return "CarSelect [Brand=" + Brand + ", Brand_code=" + Brand_code
				+ ", Brand_Series=" + Brand_Series + ", Brand_Series_code="
				+ Brand_Series_code + ", Brand_Series_image="
				+ Brand_Series_image + ", Brand_Series_type="
				+ Brand_Series_type + ", Brand_Series_type_code="
				+ Brand_Series_type_code + ", Car_Upkeep_args="
				+ Car_Upkeep_args + ", closeCarSelect=" + closeCarSelect + "]";
	}

	
	
}
