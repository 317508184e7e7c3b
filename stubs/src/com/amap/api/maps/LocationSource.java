package com.amap.api.maps;

import android.location.Location;

/**
 * Stand-in for the AMap map SDK's LocationSource: the app's supplier of positions for the map's
 * my-location layer. The map activates it when the layer is switched on and deactivates it when
 * the layer goes off or the map is destroyed.
 */
public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** The map's side: the source hands each new position to it. */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
