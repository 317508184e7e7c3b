/*
 * Builds a fresh parameter map for each request. It always holds a fixed source value, and adds
 * the token and short device number only when the current user id is non-zero; initUser runs
 * before the id is read.
 */
package com.telbefen.app.http;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.UserUtil;

import java.util.HashMap;

public class AHttpParams {

	public static HashMap<String, String> getInstance() {
		UserUtil.initUser();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("source", "370100");
		if(MobileUser.getInstance().id != 0) {
			 params.put("token", BaseApp.mApp.getToken()+"");
	 		 params.put("shortToken", BaseApp.mApp.getShortDevNum()+"");
		}
		return params;
	}
}
