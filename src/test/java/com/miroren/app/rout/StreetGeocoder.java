package com.miroren.app.rout;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder for the road tests (the host's part): it knows the street addresses a test
 * puts on its map and answers every reverse lookup with them, as a device geocoder answers with
 * the addresses around a point. The AMap search stand-in picks the roads near the point from them.
 */
@Implements(Geocoder.class)
public class StreetGeocoder {

	private static final List<Address> streets = new ArrayList<Address>();

	/** A numbered house on a street at the given point. */
	static void street(String road, String number, double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("山东省");
		a.setLocality("济南市");
		a.setSubLocality("历下区");
		a.setThoroughfare(road);
		a.setSubThoroughfare(number);
		a.setFeatureName(number);
		a.setLatitude(lat);
		a.setLongitude(lon);
		a.setAddressLine(0, "山东省济南市历下区" + road + number);
		synchronized (streets) {
			streets.add(a);
		}
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		synchronized (streets) {
			return new ArrayList<Address>(streets.subList(0, Math.min(maxResults, streets.size())));
		}
	}

	@Resetter
	public static void reset() {
		synchronized (streets) {
			streets.clear();
		}
	}
}
