/*
 * Builds image loader display options where the caller picks the loading and empty-URI placeholder
 * and whether images are also cached on disk.
 */
package com.fm1031.app.util;

import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayHelp {

	public static DisplayImageOptions getLogoDisplay(int drawableId, boolean isSaveLocal) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showStubImage(drawableId);
		builder.showStubImage(drawableId);
		builder.showImageForEmptyUri(drawableId);
		// The failure image is fixed to default_car whatever drawableId is passed; memory caching
		// is always on.
		builder.showImageOnFail(R.drawable.default_car);
		builder.cacheInMemory();
		if (isSaveLocal) {
			builder.cacheOnDisc();
		}
		return builder.build();
	}

}
