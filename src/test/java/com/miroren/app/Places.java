package com.miroren.app;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's geocoder for tests (the host's part): every Geocoder, also the one the AMap search
 * stand-in makes for each lookup, answers with the addresses a test placed, in that order, and
 * looks names up among them (Robolectric's own shadow keeps addresses per Geocoder instance).
 */
@Implements(Geocoder.class)
public class Places {

	/**
	 * This list is static and shared by every Geocoder instance. The Resetter empties it between
	 * tests.
	 */
	private static final List<Address> around = new ArrayList<Address>();

	/** Places an address in 济南市: district, street, house number and place name (each may be null). */
	public static Address add(String district, String street, String number, String name, double lat, double lon) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea("山东省");
		a.setLocality("济南市");
		a.setSubLocality(district);
		a.setThoroughfare(street);
		a.setSubThoroughfare(number);
		// With no place name, the house number serves as the feature name.
		a.setFeatureName(name != null ? name : number);
		a.setLatitude(lat);
		a.setLongitude(lon);
		// Non-null parts are joined without separators. For example, district 历下区, street 泉城路,
		// number 1号 and no name give "济南市历下区泉城路1号". The name lookup matches words against this
		// line.
		a.setAddressLine(0, "济南市" + text(district) + text(street) + text(number) + text(name));
		// Every access holds the list's lock, so adding and looking up can happen on different
		// threads.
		synchronized (around) {
			around.add(a);
		}
		return a;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	@Implementation
	protected static boolean isPresent() {
		// Reports a geocoder as present, so callers that check isPresent go on to query it.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		synchronized (around) {
			// The coordinates are ignored. The result is the first maxResults placed addresses in
			// the order they were added, copied out of the shared list.
			return new ArrayList<Address>(around.subList(0, Math.min(maxResults, around.size())));
		}
	}

	/** The name lookup: the placed addresses whose address line holds each word of the name. */
	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		synchronized (around) {
			for (Address a : around) {
				boolean all = true;
				// Every whitespace-separated word must be a substring of the address line. A blank
				// name splits to one empty word, which every line contains, so all addresses
				// match.
				for (String word : locationName.trim().split("\\s+")) {
					all &= a.getAddressLine(0).contains(word);
				}
				// Scanning continues once maxResults is reached, but nothing more is added.
				if (all && found.size() < maxResults) {
					found.add(a);
				}
			}
		}
		return found;
	}

	@Resetter
	public static void reset() {
		synchronized (around) {
			around.clear();
		}
	}
}
