/*
 * Gson-mapped link from a brand name to its SeriesDetail list; the fields have no modifier, so
 * only classes in this package can access them directly.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandSeriesRef implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	String brand;

	@Expose
	ArrayList<SeriesDetail> series;

	@Override
	public String toString() {
		return "BrandSeriesRef [brand=" + brand + ", series=" + series + "]";
	}

}
