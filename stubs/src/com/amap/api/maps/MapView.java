/*
 * Paints overlays, camera state and the my-location dot straight onto a canvas from the AMap's
 * data, and turns touches into the AMap's tap, long-press and pan calls, with no map data behind
 * it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK's MapView. It draws no map tiles: a plain light-green ground with
 * a faint grid that moves with the camera, the circles and markers of its AMap, the title bubble
 * of a marker whose info window is shown and the my-location dot. A tap on a marker or the map,
 * a long press and a drag (when scroll gestures are on) go to the AMap's listeners. The owner
 * forwards its lifecycle (onCreate, onResume, onPause, onDestroy, onSaveInstanceState).
 */
public class MapView extends FrameLayout {

	private static final String STATE_LAT = "amap.camera.lat";
	private static final String STATE_LON = "amap.camera.lon";
	private static final String STATE_ZOOM = "amap.camera.zoom";
	private static final String STATE_TILT = "amap.camera.tilt";
	private static final String STATE_BEARING = "amap.camera.bearing";

	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestures;
	private final float density;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		density = getResources().getDisplayMetrics().density;
		map = new AMap(this);
		// Only taps, long presses and one-finger drags are recognised here; the SDK's MapView also
		// zooms on double tap and pinch and rotates with two fingers, which this stub never does.
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.onMapLongPressed(map.getProjection().fromScreenLocation(
						new Point((int) e.getX(), (int) e.getY())));
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!map.getUiSettings().isScrollGesturesEnabled()) {
					return false;
				}
				dragging = true;
				map.panBy(dx, dy);
				return true;
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera saved by onSaveInstanceState, if the bundle has one. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
			map.restoreCamera(new CameraPosition(
					new LatLng(savedInstanceState.getDouble(STATE_LAT), savedInstanceState.getDouble(STATE_LON)),
					savedInstanceState.getFloat(STATE_ZOOM), savedInstanceState.getFloat(STATE_TILT),
					savedInstanceState.getFloat(STATE_BEARING)));
		}
	}

	public void onResume() {
		invalidate();
	}

	/** The stand-in draws only when asked and loads nothing in the background: nothing to stop. */
	public void onPause() {
	}

	/** Stops the my-location layer and any camera animation. */
	public void onDestroy() {
		map.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			return;
		}
		CameraPosition cam = map.getCameraPosition();
		outState.putDouble(STATE_LAT, cam.target.latitude);
		outState.putDouble(STATE_LON, cam.target.longitude);
		outState.putFloat(STATE_ZOOM, cam.zoom);
		outState.putFloat(STATE_TILT, cam.tilt);
		outState.putFloat(STATE_BEARING, cam.bearing);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		map.dispatchTouch(event);
		boolean handled = gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
			dragging = false;
			map.onPanFinished();
		}
		return handled || super.onTouchEvent(event);
	}

	private void onTap(float x, float y) {
		List<Object> overlays = new ArrayList<Object>(map.getOverlays());
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Object o = overlays.get(i);
			if (o instanceof Marker && ((Marker) o).getPosition() != null
					&& markerRect((Marker) o).contains(x, y)) {
				map.onMarkerTapped((Marker) o);
				return;
			}
		}
		map.onMapTapped(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
	}

	/** Screen rectangle of a marker's image, placed by its anchor. */
	private RectF markerRect(Marker marker) {
		Point p = map.getProjection().toScreenLocation(marker.getPosition());
		Bitmap bmp = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
		float w = bmp != null ? bmp.getWidth() : 20 * density;
		float h = bmp != null ? bmp.getHeight() : 20 * density;
		float left = p.x - marker.getAnchorU() * w;
		float top = p.y - marker.getAnchorV() * h;
		return new RectF(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(0xDD, 0xEE, 0xD0));
		drawGrid(canvas);
		// With traffic on, this stub only writes a small text label at the bottom left, where the
		// SDK colours the roads with live traffic.
		if (map.isTrafficEnabled()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0x33, 0x66, 0x33));
			paint.setTextSize(12 * density);
			canvas.drawText("路况", 8 * density, getHeight() - 8 * density, paint);
		}
		List<Object> overlays = new ArrayList<Object>(map.getOverlays());
		for (Object o : overlays) {
			if (o instanceof Circle) {
				drawCircle(canvas, (Circle) o);
			}
		}
		for (Object o : overlays) {
			if (o instanceof Marker) {
				drawMarker(canvas, (Marker) o);
			}
		}
		drawMyLocation(canvas);
		if (map.getUiSettings().isCompassEnabled()) {
			drawCompass(canvas);
		}
	}

	/** Grid lines every 64 dp of the map, so a moved camera shows. */
	private void drawGrid(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(Color.rgb(0xC8, 0xDD, 0xBA));
		Point origin = map.getProjection().toScreenLocation(new LatLng(0, 0));
		float step = 64 * density;
		float x0 = ((origin.x % step) + step) % step;
		float y0 = ((origin.y % step) + step) % step;
		for (float x = x0; x < getWidth(); x += step) {
			canvas.drawLine(x, 0, x, getHeight(), paint);
		}
		for (float y = y0; y < getHeight(); y += step) {
			canvas.drawLine(0, y, getWidth(), y, paint);
		}
	}

	private float metresToPixels(double metres, double latitude) {
		double metresPerPixel = Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * 6378137.0
				/ map.worldSize(map.getCameraPosition().zoom);
		return (float) (metres / metresPerPixel);
	}

	private void drawCircle(Canvas canvas, Circle circle) {
		if (circle.getCenter() == null) {
			return;
		}
		Point c = map.getProjection().toScreenLocation(circle.getCenter());
		float r = metresToPixels(circle.getRadius(), circle.getCenter().latitude);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(circle.getFillColor());
		canvas.drawCircle(c.x, c.y, r, paint);
		if (circle.getStrokeWidth() > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(circle.getStrokeWidth());
			paint.setColor(circle.getStrokeColor());
			canvas.drawCircle(c.x, c.y, r, paint);
		}
	}

	private void drawMarker(Canvas canvas, Marker marker) {
		if (marker.getPosition() == null) {
			return;
		}
		RectF rect = markerRect(marker);
		Bitmap bmp = marker.getIcon() != null ? marker.getIcon().getBitmap(getContext()) : null;
		if (bmp != null) {
			canvas.drawBitmap(bmp, rect.left, rect.top, null);
		} else {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(0xE0, 0x40, 0x30));
			canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, paint);
		}
		if (marker.isInfoWindowShown() && marker.getTitle() != null) {
			paint.setTextSize(14 * density);
			float tw = paint.measureText(marker.getTitle());
			float pad = 6 * density;
			RectF bubble = new RectF(rect.centerX() - tw / 2 - pad, rect.top - 14 * density - 3 * pad,
					rect.centerX() + tw / 2 + pad, rect.top - pad);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(bubble, pad, pad, paint);
			paint.setColor(Color.rgb(0x33, 0x33, 0x33));
			canvas.drawText(marker.getTitle(), bubble.left + pad, bubble.bottom - pad - 2 * density, paint);
		}
	}

	private void drawMyLocation(Canvas canvas) {
		Location loc = map.getMyLocation();
		if (loc == null) {
			return;
		}
		Point p = map.getProjection().toScreenLocation(new LatLng(loc.getLatitude(), loc.getLongitude()));
		if (loc.hasAccuracy()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(50, 0x30, 0x80, 0xE0));
			canvas.drawCircle(p.x, p.y, metresToPixels(loc.getAccuracy(), loc.getLatitude()), paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(p.x, p.y, 8 * density, paint);
		paint.setColor(Color.rgb(0x30, 0x80, 0xE0));
		canvas.drawCircle(p.x, p.y, 6 * density, paint);
	}

	private void drawCompass(Canvas canvas) {
		float cx = 24 * density;
		float cy = 24 * density;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, 16 * density, paint);
		canvas.save();
		canvas.rotate(-map.getCameraPosition().bearing, cx, cy);
		paint.setColor(Color.rgb(0xD0, 0x30, 0x30));
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("N", cx, cy + 5 * density, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.restore();
	}
}
