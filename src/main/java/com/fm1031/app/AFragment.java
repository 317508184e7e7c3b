package com.fm1031.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.telbefen.app.http.NewGsonRequest;

/**
 * Base of the app's plain fragments (order and card pages): subclasses bind their views in
 * obtainView(View) from onCreateView, and do their setup in initData(), which runs once the host
 * activity is created. getDataResponse holds the fragment's current request.
 */
public class AFragment extends Fragment {

	public NewGsonRequest<?> getDataResponse;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super, so getActivity() is attached and the views bound in onCreateView
		// already exist; subclasses need no call of their own.
		initData();
	}

	/** Binds the views of the inflated root v. */
	public void obtainView(View v) {

	}

	/** Setup that needs the host activity; called from onActivityCreated. */
	public void initData() {

	}
}
