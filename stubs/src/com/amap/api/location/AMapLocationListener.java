package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap location SDK's AMapLocationListener: a platform LocationListener that
 * also gets every fix as an AMapLocation. LocationManagerProxy hands fixes only to
 * onLocationChanged(AMapLocation) and passes the platform's provider and status news on.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
