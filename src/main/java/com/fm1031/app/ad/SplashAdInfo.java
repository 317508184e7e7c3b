/*
 * Gson model of one splash ad, parsed from the ad service reply and saved back as JSON by AdHelper
 * once dayNum has been set.
 */
package com.fm1031.app.ad;

import com.fm1031.app.model.ImageInfoModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SplashAdInfo {

	public @Expose String url;		//指定跳转地址

	public @Expose ArrayList<ImageInfoModel> pic;	//指定广告图片

	public @Expose int dayNum;		//指定广告开启日期，为本月第几天

	@Override
	public String toString() {
		return "SplashAdInfo [url=" + url + ", pic=" + pic + ", dayNum="
				+ dayNum + "]";
	}

	
}
