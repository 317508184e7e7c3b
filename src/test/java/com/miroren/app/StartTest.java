/*
 * Robolectric tests of startup on a 360x640dp screen with native graphics, so views can be drawn
 * into a real bitmap. The first test follows the launcher intent from Splash to MainActivity and
 * its first tab. It then prints the visible texts and writes a PNG. Other tests check what the
 * Application sets up and the phone's position, the tab bar's badges, and a restored user's hints.
 * Host drives the main looper and waits for replies from RequestQueue's worker threads.
 */
package com.miroren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.ui.Splash;
import com.fm1031.app.rout.MyLocationService;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.v3.my.MyCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The program starts as a phone starts it: the manifest's Application, its launcher, and what the
 * launcher starts, up to the tabs of MainActivity. Also the start command (README): it prints the
 * visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class StartTest {

	@Test
	public void launcherLeadsToTheTabs() throws Exception {
		// Both Host calls run before any activity is built; allowChildScreens lets the tab
		// children report MainActivity as their parent, which the later getParent check relies on.
		Host.backend();
		Host.allowChildScreens();
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApp);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
		// The launcher's component name is turned into a class, so the test starts whatever the
		// manifest marks as launcher, not a fixed class.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		// Moves the looper clock 5 s ahead, so delayed posts from Splash run and it starts
		// MainActivity and finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Runs the tab setup posted during creation; the registry name checked next is the simple
		// class name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(BaseApp.mApp.getAppManager().containsName("MainActivity"));
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertNotNull(home);
		assertEquals(main, home.getParent());
		ViewGroup recommendations = (ViewGroup) home.findViewById(R.id.fhv_suggest_apps_lv);
		// The list fills only once a reply arrives from a worker thread, so the looper is run
		// until rows exist; the extra second lets follow-up posts run before drawing.
		Host.idleUntil(() -> recommendations.getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		StringBuilder texts = new StringBuilder();
		collectTexts(main.getWindow().getDecorView(), texts);
		System.out.println("Visible texts: " + texts);
		View root = main.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, and draw paints the whole window into
		// it.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

	@Test
	public void applicationStepsRunAtStart() {
		BaseApp app = BaseApp.mApp;
		assertSame(RuntimeEnvironment.getApplication(), app);
		assertEquals(app.getPackageName(), app.themePackageName);
		assertFalse(app.isOtherTheme);
		// The counts tie the emoticon table to its id map: 104 entries, and the last key "[f_104]"
		// maps to a non-zero resource id.
		assertEquals(104, app.mEmoticons.size());
		assertNotEquals(0, (int) app.mEmoticonsId.get("[f_104]"));
		assertFalse(app.udid.isEmpty());
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(AHttp.getRequestQueue());

		// The fix is delivered through the bound location service; the float tolerance is needed
		// because kv stores lon as a float, which cannot hold 117.1201 exactly.
		assertEquals(MyLocationService.REQUEST_LOCATION, Host.locate(36.6512, 117.1201));
		assertEquals(36.6512, app.getLastLocation().getLatitude(), 1e-6);
		assertEquals(117.1201f, app.kv.getFloat("lon", 0), 1e-4);
	}

	@Test
	public void tabBarFollowsTheRedHintsAndOpensThePersonalCentre() throws Exception {
		Host.backend();
		Host.allowChildScreens();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RedHint hint = RedHint.getInstance();
		hint.message = 2;
		hint.isActivityShow = true;
		// message = 2 and isActivityShow = true must show both the faq and home badges; after both
		// are cleared, the faq badge must be GONE.
		main.initReadHint();
		assertEquals(View.VISIBLE, main.findViewById(R.id.faq_new_tv).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_new_tv).getVisibility());
		hint.message = 0;
		hint.isActivityShow = false;
		main.initReadHint();
		assertEquals(View.GONE, main.findViewById(R.id.faq_new_tv).getVisibility());
		main.showMyTag(true);
		assertEquals(View.VISIBLE, main.findViewById(R.id.msg_new_tv).getVisibility());

		main.openDragLayout();
		// idle runs whatever openDragLayout posted before the current tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.TAB_MYSELF, main.getTabHost().getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyCenter);
	}

	@Test
	public void aRestoredUserGetsHisRedHintsAtStart() {
		int id = Host.signIn("start_dots", "secret1").id;
		// Sign-in queues its own hint requests; canceling everything tagged RedHintHelper drops
		// those replies, so only the Splash-started fetch can set isMyGoodShow.
		AHttp.getRequestQueue().cancelAll("RedHintHelper");
		RedHint.getInstance().isMyGoodShow = false;
		com.google.gson.JsonObject win = new com.google.gson.JsonObject();
		win.addProperty("userId", id);
		win.addProperty("prizeId", 1);
		// Locks the store while inserting the prize row, so the backend cannot read it
		// half-written.
		synchronized (Host.backend().store) {
			Host.backend().store.insert("shake_wins", win);
		}
		Robolectric.buildActivity(Splash.class).setup();
		Host.idleUntil(() -> RedHint.getInstance().isMyGoodShow);
	}

	// Walks the view tree depth-first in child order. A view that is not VISIBLE prunes its whole
	// subtree, and only non-empty TextViews (buttons included) are appended; for example, visible
	// "A" and "B" give "[A] [B] ".
	static void collectTexts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
