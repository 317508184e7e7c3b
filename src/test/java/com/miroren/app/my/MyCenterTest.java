/*
 * Drives MyCenter as the tab hosted in MainActivity, opened through My.openCentre, for a guest and
 * for a signed-in user, and also tests the scan screen on its own. A guest gets the login prompt
 * and is sent to Login from personal entries, while settings stay open. For the signed-in user, a
 * release row and a new shake win are stored and the hint info is requested until RedHint's update
 * and my-goods flags are on. The centre's two tags and the main screen's badge must then be
 * visible. assertOpens clicks a view and checks the class of the next started intent.
 */
package com.miroren.app.my;

import static com.miroren.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fm1031.app.activity.CardPackageMain;
import com.fm1031.app.member.Login;
import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.v3.my.GoodsList;
import com.fm1031.app.v3.my.LoveCar;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.fm1031.app.v3.my.MyCenter;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.v3.setting.Setting;
import com.fm1031.app.web.ScanResultWeb;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal centre (the myself tab): the user's card, its entries, and the red dots the
 * server's counts light.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class MyCenterTest {

	@Before
	public void setUp() {
		Host.backend();
		Host.resetHints();
	}

	@Test
	public void guestIsSentToLoginForPersonalEntries() throws Exception {
		// Signed out before the centre is built, so the name view shows the login prompt instead
		// of a user name.
		Host.signOut();
		MyCenter my = My.openCentre();
		assertEquals("点击登录", text(my, R.id.user_name));

		// A personal entry clicked by a guest starts Login and shows a sign-in toast.
		my.findViewById(R.id.mcv_vipgoods_rl).performClick();
		assertEquals(Login.class.getName(), Host.next().getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		my.findViewById(R.id.mcv_illegal_tv).performClick();
		assertEquals(Login.class.getName(), Host.next().getComponent().getClassName());
		// settings are open to guests
		my.findViewById(R.id.mcv_setting_rl).performClick();
		assertEquals(Setting.class.getName(), Host.next().getComponent().getClassName());
	}

	@Test
	public void signedInCentreShowsTheUserTheEntriesAndTheDots() throws Exception {
		// The inserted release row lets the hint info report an update; the finally block empties
		// app_releases so later tests see no release.
		JsonObject release = new JsonObject();
		release.addProperty("versionCode", 2);
		release.addProperty("url", "http://www.app.example:81/f/app/miroren-2.apk");
		Host.backend().store.insert("app_releases", release);
		try {
			MobileUser user = My.signInWithCar("centre10", "secret1");
			JsonObject win = new JsonObject();
			win.addProperty("userId", user.id);
			win.addProperty("prizeId", 1);
			win.addProperty("name", "洗车券");
			Host.backend().store.insert("shake_wins", win);
			com.fm1031.app.util.RedHintHelper.getRedHintInfo(true);
			// The test waits for both flags before opening the centre, whose tags and the parent's
			// badge are then checked.
			Host.idleUntil(() -> RedHint.getInstance().isUpdateShow && RedHint.getInstance().isMyGoodShow);

			MyCenter my = My.openCentre();
			assertEquals("centre10", text(my, R.id.user_name));
			assertEquals(View.VISIBLE, my.findViewById(R.id.mcv_setting_tag_tv).getVisibility());
			assertEquals(View.VISIBLE, my.findViewById(R.id.mcv_vipgoods_tag_tv).getVisibility());
			// getParent is the MainActivity hosting this tab, and the badge view belongs to its
			// layout, not to MyCenter's.
			assertEquals(View.VISIBLE, ((MainActivity) my.getParent()).findViewById(R.id.myself_new_tv).getVisibility());

			// Each assertOpens takes one intent with Host.next, so the clicks must stay in step
			// with the intents they read.
			assertOpens(my, R.id.user_name, LoveCar.class);
			assertOpens(my, R.id.info_change_btn, MyPersonInfo.class);
			assertOpens(my, R.id.mcv_vipcard_ll, CardPackageMain.class);
			assertOpens(my, R.id.mcv_vipgoods_rl, GoodsList.class);
			assertOpens(my, R.id.mcv_illegal_tv, MyIllegalInfo.class);
			assertOpens(my, R.id.nav_right_btn, MipcaActivityCapture.class);

			// Share starts a chooser whose wrapped send intent's text must carry the share host
			// and the user's uid.
			my.findViewById(R.id.mcv_share_tv).performClick();
			Intent chooser = Host.next();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://share.example"));
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("uid=" + user.id));
		} finally {
			Host.backend().store.table("app_releases").clear();
		}
	}

	@Test
	public void scannedAddressOpensInTheResultPage() {
		// The scan screen is built alone, without sign-in or MainActivity.
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		EditText typed = (EditText) scan.findViewById(R.id.mc_result_et);
		// An empty submit shows a toast asking for the code's content.
		scan.findViewById(R.id.mc_submit_btn).performClick();
		assertEquals("请输入二维码内容", ShadowToast.getTextOfLatestToast());
		typed.setText("http://www.app.example:81/v32/StartAd/Page?id=1");
		scan.findViewById(R.id.mc_submit_btn).performClick();
		// The typed text is passed unchanged as cur_url to ScanResultWeb.
		Intent page = Host.next();
		assertEquals(ScanResultWeb.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.app.example:81/v32/StartAd/Page?id=1", page.getStringExtra("cur_url"));
	}

	// Clicks the view by id and asserts that the next started intent targets the given screen
	// class.
	private static void assertOpens(MyCenter my, int id, Class<?> screen) {
		my.findViewById(id).performClick();
		assertEquals(screen.getName(), Host.next().getComponent().getClassName());
	}
}
