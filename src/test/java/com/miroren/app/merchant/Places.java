package com.miroren.app.merchant;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's geocoder: the addresses a test gives are what every platform Geocoder finds around
 * any point (Robolectric's own shadow keeps them per Geocoder instance, and the AMap search
 * stand-in makes a new one for each search).
 */
@Implements(Geocoder.class)
public class Places {

	private static final List<Address> around = new ArrayList<Address>();

	/** The addresses found from now on, nearest first. */
	public static void set(List<Address> addresses) {
		around.clear();
		around.addAll(addresses);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return new ArrayList<Address>(around.subList(0, Math.min(maxResults, around.size())));
	}

	@Resetter
	public static void reset() {
		around.clear();
	}
}
