package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for the AMap map SDK's Marker: a marker that is on a map. It keeps the options it was
 * added with; changes redraw the map, remove() takes it off the map.
 */
public final class Marker {

	private final String id;
	private final List<Object> overlays;
	private final Runnable redraw;
	private LatLng position;
	private BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private final String title;
	private boolean infoWindowShown;

	/** Made by AMap.addMarker: the marker joins the map's overlay list. */
	public Marker(String id, MarkerOptions options, List<Object> overlays, Runnable redraw) {
		this.id = id;
		this.overlays = overlays;
		this.redraw = redraw;
		this.position = options.getPosition();
		this.icon = options.getIcon();
		this.anchorU = options.getAnchorU();
		this.anchorV = options.getAnchorV();
		this.title = options.getTitle();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		redraw.run();
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		redraw.run();
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public String getTitle() {
		return title;
	}

	/** Shows the title bubble above the marker. */
	public void showInfoWindow() {
		infoWindowShown = true;
		redraw.run();
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		redraw.run();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** True while the marker is on the map. */
	public boolean isVisible() {
		return overlays.contains(this);
	}

	public void remove() {
		overlays.remove(this);
		infoWindowShown = false;
		redraw.run();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Marker && ((Marker) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
