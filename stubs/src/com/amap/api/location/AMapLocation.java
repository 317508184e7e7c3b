package com.amap.api.location;

import android.location.Location;

import com.amap.api.maps.AMapException;

/**
 * Stand-in for the AMap location SDK's AMapLocation: a position fix (an android.location.Location)
 * with the outcome of the locating: getAMapException().getErrorCode() is 0 for a good fix and
 * not 0 when no position could be had.
 */
public class AMapLocation extends Location {

	/** Error code of a locating that found no provider and no known position. */
	static final int ERROR_NO_LOCATION = 33;

	private final AMapException exception;

	/** A good fix, copied from a platform fix. */
	AMapLocation(Location fix) {
		super(fix);
		this.exception = new AMapException(0, "success");
	}

	/** A failed locating through the given provider. */
	AMapLocation(String provider, AMapException failure) {
		super(provider);
		this.exception = failure;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
