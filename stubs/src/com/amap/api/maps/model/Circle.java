package com.amap.api.maps.model;

import java.util.List;

/**
 * Stand-in for the AMap map SDK's Circle: a circle that is on a map. It keeps its options;
 * changes redraw the map, remove() takes it off the map.
 */
public final class Circle {

	private final String id;
	private final List<Object> overlays;
	private final Runnable redraw;
	private LatLng center;
	private double radius;
	private final int strokeColor;
	private final int fillColor;
	private final float strokeWidth;

	/** Made by AMap.addCircle: the circle joins the map's overlay list. */
	public Circle(String id, CircleOptions options, List<Object> overlays, Runnable redraw) {
		this.id = id;
		this.overlays = overlays;
		this.redraw = redraw;
		this.center = options.getCenter();
		this.radius = options.getRadius();
		this.strokeColor = options.getStrokeColor();
		this.fillColor = options.getFillColor();
		this.strokeWidth = options.getStrokeWidth();
	}

	public String getId() {
		return id;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
		redraw.run();
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
		redraw.run();
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	/** True while the circle is on the map. */
	public boolean isVisible() {
		return overlays.contains(this);
	}

	public void remove() {
		overlays.remove(this);
		redraw.run();
	}
}
