package com.miroren.app.life;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder for these tests: every Geocoder (also the one the AMap search stand-in makes
 * for itself) knows the addresses a test puts here.
 */
@Implements(Geocoder.class)
public class Places {

	static List<Address> near = new ArrayList<Address>();

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(near.subList(0, Math.min(maxResults, near.size())));
	}

	@Resetter
	public static void reset() {
		near = new ArrayList<Address>();
	}
}
