package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

/**
 * Stand-in for the AMap map SDK's OfflineMapProvince: a province with the cities whose offline
 * maps can be downloaded.
 */
public class OfflineMapProvince {

	private final String provinceName;
	private final String pinyin;
	private final ArrayList<OfflineMapCity> cityList;

	OfflineMapProvince(String provinceName, String pinyin, ArrayList<OfflineMapCity> cityList) {
		this.provinceName = provinceName;
		this.pinyin = pinyin;
		this.cityList = cityList;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getPinyin() {
		return pinyin;
	}

	public ArrayList<OfflineMapCity> getCityList() {
		return cityList;
	}
}
