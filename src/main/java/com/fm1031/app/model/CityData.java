/*
 * Gson-mapped city data: a list of province names and a list of TreeMaps, each holding key-sorted
 * city entries.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.TreeMap;

public class CityData {
	@Expose
	public List<String> provice;
	
	@Expose
	public List<TreeMap<Object,String>> city;

	@Override
	public String toString() {
		return "CityData [provice=" + provice.toString() + ", city=" + city.toString() + "]";
	}
}
