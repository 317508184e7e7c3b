package com.amap.api.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK's LocationManagerProxy. It locates through the platform
 * android.location.LocationManager: a request registers with the platform providers that exist
 * ("gps" asks GPS; "lbs", AMap's network locating, asks the network provider and, with
 * setGpsEnable(true), GPS too), hands the freshest known position at once and then every platform
 * fix to the AMapLocationListener as an AMapLocation, on the main thread. A minimum time below 0
 * asks for one fix only. When no provider can be used and no position is known, the listener gets
 * one AMapLocation whose error code is not 0. removeUpdates and destroy unregister.
 */
public class LocationManagerProxy {

	private static final String LBS = "lbs";

	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Registration> registrations = new HashMap<AMapLocationListener, Registration>();
	private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<GpsStatus.Listener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Whether "lbs" requests also use GPS. */
	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/** "lbs" is enabled when the network provider (or, with GPS allowed, GPS) is. */
	public boolean isProviderEnabled(String provider) {
		if (LBS.equals(provider)) {
			return platformEnabled(LocationManager.NETWORK_PROVIDER)
					|| (gpsEnable && platformEnabled(LocationManager.GPS_PROVIDER));
		}
		return platformEnabled(provider);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final Registration reg = new Registration(listener, minTime < 0);
		registrations.put(listener, reg);
		Location freshest = null;
		for (String p : platformProviders(provider)) {
			try {
				locationManager.requestLocationUpdates(p, Math.max(0, minTime), minDistance, reg,
						Looper.getMainLooper());
				reg.providers.add(p);
			} catch (RuntimeException e) {
				// Not allowed or not available: this provider is left out.
			}
			Location last = lastKnown(p);
			if (last != null && (freshest == null || last.getTime() > freshest.getTime())) {
				freshest = last;
			}
		}
		final Location known = freshest;
		final boolean failed = reg.providers.isEmpty() && known == null;
		final String name = provider;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (registrations.get(listener) != reg) {
					return;
				}
				if (known != null) {
					reg.onLocationChanged(known);
				} else if (failed) {
					registrations.remove(listener);
					listener.onLocationChanged(new AMapLocation(name,
							new AMapException(AMapLocation.ERROR_NO_LOCATION, "no location provider")));
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		Registration reg = registrations.remove(listener);
		if (reg != null) {
			reg.unregister();
		}
	}

	/** Unregisters every listener of this proxy. */
	public void destroy() {
		for (Registration reg : new ArrayList<Registration>(registrations.values())) {
			reg.unregister();
		}
		registrations.clear();
		for (GpsStatus.Listener l : new ArrayList<GpsStatus.Listener>(gpsStatusListeners)) {
			removeGpsStatusListener(l);
		}
	}

	/** Passes GPS status news to the listener where the platform still offers them. */
	public boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.add(listener);
		try {
			return locationManager.addGpsStatusListener(listener);
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
		try {
			locationManager.removeGpsStatusListener(listener);
		} catch (RuntimeException e) {
			// The platform never took it.
		}
	}

	// ---- inside ----

	private List<String> platformProviders(String provider) {
		List<String> wanted = new ArrayList<String>();
		if (LBS.equals(provider)) {
			// "lbs" uses the platform network provider; AMap's SDK locates through its own network
			// service.
			wanted.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				wanted.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			wanted.add(provider);
		}
		List<String> existing = locationManager.getAllProviders();
		List<String> result = new ArrayList<String>();
		for (String p : wanted) {
			if (existing != null && existing.contains(p)) {
				result.add(p);
			}
		}
		return result;
	}

	private boolean platformEnabled(String provider) {
		try {
			return locationManager.isProviderEnabled(provider);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private Location lastKnown(String provider) {
		try {
			return locationManager.getLastKnownLocation(provider);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** One listener's registration with the platform providers. */
	private final class Registration implements LocationListener {
		final AMapLocationListener listener;
		final boolean once;
		final List<String> providers = new ArrayList<String>();

		Registration(AMapLocationListener listener, boolean once) {
			this.listener = listener;
			this.once = once;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (registrations.get(listener) != this) {
				return;
			}
			if (once) {
				registrations.remove(listener);
				unregister();
			}
			listener.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}

		void unregister() {
			try {
				locationManager.removeUpdates(this);
			} catch (RuntimeException e) {
				// Nothing was registered.
			}
		}
	}
}
