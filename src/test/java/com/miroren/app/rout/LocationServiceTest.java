package com.miroren.app.rout;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fm1031.app.BaseApp;
import com.fm1031.app.rout.MyLocationService;
import com.fm1031.app.util.LocationUtil;
import com.miroren.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The location service (MyLocationService, bound by BaseApp): each fix is kept in KV and handed to
 * the screen that asked, with the code of its request once, then as a plain update.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	@Test
	public void aRequestIsAnsweredOnceWithItsCodeThenFixesComeAsUpdates() {
		Road.phoneWithLocation();
		final List<Integer> heard = new ArrayList<Integer>();
		// The answers arrive on the main thread. Each message's what value is recorded in order.
		BaseApp.mApp.requestLocation(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what);
			}
		}, MyLocationService.REQUEST_ADDROAD);

		// The first fix answers the request, carrying the REQUEST_ADDROAD code.
		Road.locate(Road.LAT + 1.6, Road.LON);
		assertEquals(List.of(MyLocationService.REQUEST_ADDROAD), heard);
		// The fix is kept in KV as a float, so the check uses the float value within 1e-4.
		assertEquals((float) (Road.LAT + 1.6), BaseApp.mApp.kv.getFloat("lat", 0), 1e-4);

		// a minute later, 100 m on (the service asks for a fix a minute or 50 m)
		Host.idleFor(61000);
		// 0.0009° of latitude is about 100 m, enough on its own for a new fix after the minute.
		Road.locate(Road.LAT + 1.6009, Road.LON);
		// The second fix comes as DEFAULT_LOCATION, and the request code is not sent again.
		assertEquals(List.of(MyLocationService.REQUEST_ADDROAD, MyLocationService.DEFAULT_LOCATION), heard);
		// LocationUtil reads back the same kept fix.
		assertEquals((float) (Road.LAT + 1.6009), LocationUtil.getLatitude(BaseApp.mApp), 1e-4);
		assertEquals((float) (Road.LAT + 1.6009), BaseApp.mApp.kv.getFloat("lat", 0), 1e-4);
	}
}
