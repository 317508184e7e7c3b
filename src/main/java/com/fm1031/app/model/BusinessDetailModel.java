/*
 * Gson-mapped business detail: id, name, address, phone, coordinates as text, hit count, a picture
 * list, type code, and a free-form extra map.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class BusinessDetailModel {

	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String address;
	@Expose
	public String telephone;
	@Expose
	public String longitude;
	@Expose
	public String latitude;
	@Expose
	public String hits;
	@Expose
	public ArrayList<ImageInfoModel> pic;
	/**
	 * The JSON key type_code fills typeCode.
	 */
	@SerializedName("type_code")
	@Expose
	public String typeCode;
	/**
	 * A plain string-to-string map, so it keeps whatever keys the server sends.
	 */
	@Expose
	public Map<String, String> extra;
	
	
	
	
	
}
