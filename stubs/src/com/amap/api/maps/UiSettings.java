package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's UiSettings: the switches of the map's controls and gestures.
 * MapView reads two of them: with scroll gestures off a drag does not move the map, and the
 * compass is drawn while it is on. The stand-in map draws no zoom buttons and has no zoom or
 * rotate gestures, so those switches are only kept.
 */
public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean compassEnabled;
	private boolean scrollGesturesEnabled = true;
	private boolean zoomGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	/** Switches every gesture (scroll, zoom, rotate) at once. */
	public void setAllGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
		zoomGesturesEnabled = enabled;
		rotateGesturesEnabled = enabled;
	}

	boolean isCompassEnabled() {
		return compassEnabled;
	}

	boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}
}
