package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AMap map SDK's SupportMapFragment: a support-library Fragment whose view is a
 * MapView; it forwards its lifecycle to the MapView.
 */
public class SupportMapFragment extends Fragment {

	private MapView mapView;
	private Bundle savedState;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** The fragment's map, made at once (from the application when not yet attached), as the SDK does. */
	public AMap getMap() {
		if (mapView == null) {
			mapView = new MapView(getActivity() != null ? getActivity() : application());
			mapView.onCreate(savedState);
		}
		return mapView.getMap();
	}

	private static android.content.Context application() {
		try {
			return (android.content.Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null) {
			mapView = new MapView(inflater.getContext());
			mapView.onCreate(savedInstanceState != null ? savedInstanceState : savedState);
		}
		return mapView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroyView() {
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroyView();
	}
}
