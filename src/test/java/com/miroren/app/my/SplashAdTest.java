/*
 * Starts the splash screen twice in one run to check that an ad fetched in the background at one
 * start is shown at the next, and that a kept ad marked for another day stays hidden. Both tests
 * begin with an empty value under splash_ad_info_v3, so a first splash never has an ad to show.
 */
package com.miroren.app.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fm1031.app.BaseApp;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.ui.Splash;
import com.fm1031.app.web.AdWebDetail;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The splash ad: fetched at one start (AdHelper.loadSplashAd keeps the day's ad), shown at the
 * next start of the same day, its tap opening the ad's page over the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

	@Before
	public void setUp() {
		Host.backend();
		// Blanking the kept ad makes every test start as if no ad had ever been fetched; the first
		// test's opening GONE assertion depends on this.
		BaseApp.mApp.kv.put("splash_ad_info_v3", "");
		BaseApp.mApp.kv.commit();
	}

	@Test
	public void adFetchedAtOneStartIsShownAtTheNext() {
		Splash first = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(View.GONE, first.findViewById(R.id.splash_ad_iv).getVisibility());
		// The fetch finishes asynchronously, so the test waits for the kept ad string to become
		// non-empty before it expects the next start to show the ad.
		Host.idleUntil(() -> !BaseApp.mApp.kv.getString("splash_ad_info_v3", "").isEmpty());
		// Two seconds on the main looper let the splash's timed hand-off run, after which the main
		// screen must have been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), Host.next().getComponent().getClassName());

		Splash next = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(View.VISIBLE, next.findViewById(R.id.splash_ad_iv).getVisibility());
		next.findViewById(R.id.splash_ad_iv).performClick();
		// newest first: the ad's page over the main screen (screen size type 2's ad)
		Intent page = Host.next();
		assertEquals(AdWebDetail.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app.example:81/v32/StartAd/Page?id=2", page.getStringExtra("cur_url"));
		assertEquals(MainActivity.class.getName(), Host.next().getComponent().getClassName());
	}

	@Test
	public void adOfAnotherDayIsNotShown() {
		// The dayNum turns today's day of month d into d % 28 + 1, which can never equal d: d = 5
		// gives 6, d = 28 gives 1, d = 31 gives 4. So the kept ad is always for a day other than
		// today.
		String kept = "{\"url\":\"http://www.app.example:81/v32/StartAd/Page?id=2\",\"pic\":[{\"pic_url\":\"ad_spring_m\"}],\"dayNum\":"
				+ (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) % 28 + 1) + "}";
		BaseApp.mApp.kv.put("splash_ad_info_v3", kept);
		BaseApp.mApp.kv.commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.splash_ad_iv).getVisibility());
	}
}
