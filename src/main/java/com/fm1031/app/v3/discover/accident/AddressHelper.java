/*
 * Turns a place index code into its display name by matching it against two parallel string-array
 * resources.
 */
package com.fm1031.app.v3.discover.accident;

import android.content.Context;

import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

public class AddressHelper {

	public static String getRealAddress(Context ctx, String curIndex) {
		String realAddress = null;
		if (!StringUtil.empty(curIndex)) {
			String[] indexs = ctx.getResources().getStringArray(R.array.actiud_place_index);
			String[] places = ctx.getResources().getStringArray(R.array.actiud_place);
			int length = indexs.length;
			for (int i = 0; i < length; i++) {
				// The scan runs over the whole index array, so the last match wins. An empty code,
				// or a code with no match, gives null.
				if (curIndex.equals(indexs[i])) {
					realAddress = places[i];
				}
			}
		}
		return realAddress;
	}
}
