/*
 * Appends a map of query parameters to a URL, after first adding the current user's uid when the
 * map lacks one. A null URL comes back as null. A null or empty map returns the URL with only its
 * trailing slash removed.
 */
package com.telbefen.app.http;

import android.net.Uri;

import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.UserUtil;

import java.util.HashMap;
import java.util.Set;

public class UrlProduce {
	public static final String TAG = "UrlProduce";

	public static String getUrl(String url, HashMap<String, String> map) {
		if (null != url) {
			if (url.length()>0&&url.endsWith("/")) {
				url=url.substring(0, url.length()-1);
			}
			StringBuilder strB = new StringBuilder(url);
			if (map != null&&map.size()>0) {
				// This changes the caller's map, which then holds uid.
				if (!map.containsKey("uid")) {
					UserUtil.initUser();
					map.put("uid", MobileUser.getInstance().id + "");
				}

				Set<String> mapKS= map.keySet();
				
				if (!strB.toString().contains("?")) {
					strB.append("/?");
				} else if (!strB.toString().endsWith("?") && !strB.toString().endsWith("&")) {
					strB.append("&");
				}
				for (String key : mapKS) {
						strB.append(key);
						strB.append("=");
						// Values are URL encoded, and the order follows HashMap iteration.
						strB.append(Uri.encode(map.get(key)));
						strB.append("&");
				}
				// Drops the final "&" left by the loop.
				url = strB.substring(0, strB.length() - 1);
			}
		} 

		return url;
	}

}
