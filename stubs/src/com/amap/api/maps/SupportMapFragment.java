package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AMap map SDK's SupportMapFragment: a support-library Fragment whose view is a
 * MapView; it forwards its lifecycle to the MapView. getMap() answers once the fragment is
 * attached to its activity.
 */
public class SupportMapFragment extends Fragment {

	private MapView mapView;
	private Bundle savedState;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/** The fragment's map; null while the fragment is not attached to an activity. */
	public AMap getMap() {
		if (mapView == null && getActivity() != null) {
			mapView = new MapView(getActivity());
			mapView.onCreate(savedState);
		}
		return mapView != null ? mapView.getMap() : null;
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
