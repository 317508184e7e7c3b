package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK's AMap: the map controller behind a MapView. It keeps the camera,
 * the markers and circles on the map, the my-location layer fed by a LocationSource, and the
 * listeners; MapView draws what it holds and passes taps, long presses and drags to it. Camera
 * changes reach the camera-change listener (and an animation's callback) on the main thread,
 * after the call that made them.
 */
public class AMap {

	/** My-location type: move the camera to the first position, then leave it. */
	public static final int LOCATION_TYPE_LOCATE = 1;
	/** My-location type 2: the camera follows every new position. */
	private static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	/** My-location type 3: follows every new position and turns the map to its bearing. */
	private static final int LOCATION_TYPE_MAP_ROTATE = 3;

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 20f;

	/** Called on a tap on a marker; return true when the tap is handled. */
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	/** onCameraChange while the camera moves, onCameraChangeFinish when it has stopped. */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	/** Gets every touch event that reaches the map. */
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	/** End of a camera animation: onFinish when it arrived, onCancel when another move replaced it. */
	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	/** Custom views for a marker's info window. */
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	/** Markers and circles in the order they were added (later ones are drawn on top). */
	private final List<Object> overlays = new ArrayList<Object>();
	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			mapView.invalidate();
		}
	};
	private int nextId;

	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
	private Runnable pendingAnimation;
	private CancelableCallback pendingCallback;

	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapTouchListener mapTouchListener;

	private boolean trafficEnabled;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private boolean sourceActive;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private Location myLocation;
	private boolean locatedOnce;
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			onMyLocation(location);
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return projection;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
		redraw.run();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		mapTouchListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("Marker" + (++nextId), options, overlays, redraw);
		overlays.add(marker);
		redraw.run();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle("Circle" + (++nextId), options, overlays, redraw);
		overlays.add(circle);
		redraw.run();
		return circle;
	}

	/** Removes every marker and circle (the my-location layer stays). */
	public void clear() {
		overlays.clear();
		redraw.run();
	}

	/** Sets the camera at once; the camera-change listener hears of it afterwards. */
	public void moveCamera(CameraUpdate update) {
		cancelPendingAnimation();
		setCamera(update.applyTo(camera));
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyCameraChanged();
			}
		});
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, 250, null);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		animateCamera(update, 250, callback);
	}

	/**
	 * Moves the camera as the next step of the main thread; then the camera-change listener and
	 * the callback's onFinish run. A move made before that cancels it (callback.onCancel).
	 */
	public void animateCamera(final CameraUpdate update, long durationMs, final CancelableCallback callback) {
		cancelPendingAnimation();
		pendingCallback = callback;
		pendingAnimation = new Runnable() {
			@Override
			public void run() {
				pendingAnimation = null;
				pendingCallback = null;
				setCamera(update.applyTo(camera));
				notifyCameraChanged();
				if (callback != null) {
					callback.onFinish();
				}
			}
		};
		// durationMs is ignored here: the camera jumps in one step, where the SDK animates it over
		// that many milliseconds.
		handler.post(pendingAnimation);
	}

	/** Sets where the my-location layer gets its positions from. */
	public void setLocationSource(LocationSource source) {
		if (sourceActive && locationSource != null) {
			locationSource.deactivate();
			sourceActive = false;
		}
		locationSource = source;
		updateLocationSource();
	}

	/** Switches the my-location layer; on, it activates the location source. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateLocationSource();
		redraw.run();
	}

	/** LOCATION_TYPE_LOCATE (1), follow (2) or follow and turn (3). */
	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	// ---- used by MapView ----

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	double worldSize(float zoom) {
		return 256.0 * Math.pow(2, zoom) * mapView.getResources().getDisplayMetrics().density;
	}

	int viewWidth() {
		return mapView.getWidth();
	}

	int viewHeight() {
		return mapView.getHeight();
	}

	List<Object> getOverlays() {
		return overlays;
	}

	boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	Location getMyLocation() {
		return myLocationEnabled ? myLocation : null;
	}

	void restoreCamera(CameraPosition position) {
		setCamera(position);
	}

	void dispatchTouch(MotionEvent event) {
		if (mapTouchListener != null) {
			mapTouchListener.onTouch(event);
		}
	}

	/** A tap on a marker: the listener first; unhandled, a marker with a title shows it. */
	void onMarkerTapped(Marker marker) {
		if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
			return;
		}
		if (marker.getTitle() != null) {
			marker.showInfoWindow();
		}
	}

	void onMapTapped(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	void onMapLongPressed(LatLng point) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(point);
		}
	}

	/** A drag by (dx, dy) pixels moves the target the other way. */
	void panBy(float dx, float dy) {
		cancelPendingAnimation();
		android.graphics.Point center = new android.graphics.Point(
				(int) Math.round(viewWidth() / 2.0 + dx), (int) Math.round(viewHeight() / 2.0 + dy));
		LatLng target = projection.fromScreenLocation(center);
		setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	void onPanFinished() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	void onDestroy() {
		cancelPendingAnimation();
		if (sourceActive && locationSource != null) {
			locationSource.deactivate();
		}
		sourceActive = false;
	}

	// ---- inside ----

	private void setCamera(CameraPosition position) {
		if (position.target == null) {
			position = new CameraPosition(camera.target, position.zoom, position.tilt, position.bearing);
		}
		camera = position;
		redraw.run();
	}

	private void notifyCameraChanged() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	private void cancelPendingAnimation() {
		if (pendingAnimation != null) {
			handler.removeCallbacks(pendingAnimation);
			pendingAnimation = null;
			CancelableCallback callback = pendingCallback;
			pendingCallback = null;
			if (callback != null) {
				callback.onCancel();
			}
		}
	}

	private void updateLocationSource() {
		if (myLocationEnabled && locationSource != null && !sourceActive) {
			sourceActive = true;
			locationSource.activate(myLocationListener);
		} else if (!myLocationEnabled && sourceActive && locationSource != null) {
			sourceActive = false;
			locationSource.deactivate();
		}
	}

	private void onMyLocation(Location location) {
		if (location == null || !sourceActive) {
			return;
		}
		myLocation = location;
		LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
		if (myLocationType == LOCATION_TYPE_MAP_ROTATE) {
			moveCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(here, camera.zoom, camera.tilt, location.getBearing())));
		} else if (myLocationType == LOCATION_TYPE_MAP_FOLLOW || !locatedOnce) {
			moveCamera(CameraUpdateFactory.newCameraPosition(
					new CameraPosition(here, camera.zoom, camera.tilt, camera.bearing)));
		} else {
			redraw.run();
		}
		locatedOnce = true;
	}
}
