/*
 * Checks that each web screen loads the address from its start intent, plus any query it appends,
 * shows the expected title and, when given a share model, sends the expected share text. Each test
 * builds an intent with web() or triggers a service entry, opens the screen with Kit.open, then
 * reads back the WebView's last loaded URL (loaded) and the title view (title). It then fetches
 * that URL with Web.get to check the page body. Sign-in state set through Host decides which user
 * id appears in the appended parameters. BaseApp.city is static and is reset after every test.
 */
package com.miroren.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.merchant.DiscoverActionHelper;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.AutoEstimationWeb;
import com.fm1031.app.web.BreakRulesWeb;
import com.fm1031.app.web.DiscoverWeb;
import com.fm1031.app.web.PushNoticeDetailWeb;
import com.fm1031.app.web.RecommendDetailWeb;
import com.fm1031.app.web.RoutDarenWeb;
import com.fm1031.app.web.RoutSpeakerWeb;
import com.fm1031.app.web.ScanResultWeb;
import com.fm1031.app.web.YearInspectionWeb;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web pages: each loads the URL its callers give it (with the parameters it adds), shows its
 * title and, given a share model, shares; the stand-in serves each page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * The city is a static field, and serviceEntriesOpenTheirPages switches it to SJZ. Resetting
	 * it after each test keeps that change out of whichever test runs next, because JUnit does not
	 * fix the order.
	 */
	@After
	public void backToJinan() {
		BaseApp.city = AppConfig.CityName.JI_NAN;
	}

	@Test
	public void freewayConditionsAndTheirShare() throws Exception {
		// Starts signed out, so no user session affects what the screen loads.
		Host.signOut();
		String url = "http://api.service.example:81/v32/Freeway/condition/?source=370100&uid=0";
		AdWebDetail plain = Kit.open(AdWebDetail.class, web(AdWebDetail.class).putExtra("cur_url", url).putExtra("title", "高速路况"));
		// AdWebDetail loads cur_url exactly as given: no "/?" and no extra parameters, unlike the
		// screens below.
		assertEquals(url, loaded(plain));
		assertEquals("高速路况", title(plain));
		// Without a shareModel extra the right navigation button stays hidden. The second opening
		// below makes it visible.
		assertEquals(View.GONE, plain.findViewById(R.id.nav_right_btn).getVisibility());
		assertTrue(Web.get(loaded(plain)).contains("京台高速"));

		ShareModel share = new ShareModel();
		share.dialogTitle = "分享到";
		share.url = "http://api.app.example:81/v32/Freeway/conditionShare/?id=0&uid=0";
		share.content = "高速实时路况";
		// shareSends compares the chooser's EXTRA_TEXT with this string, so for AdWebDetail the
		// shared text is shareStr as set here.
		share.shareStr = share.content + share.url;
		share.type = ShareHelper.ShareType.SHARE_URL;
		AdWebDetail shared = Kit.open(AdWebDetail.class, web(AdWebDetail.class).putExtra("cur_url", url)
				.putExtra("title", "高速路况").putExtra("shareModel", share));
		shareSends(shared, share.shareStr);
		assertTrue(Web.get(share.url).contains("高速路况"));
	}

	@Test
	public void annualInspection() throws Exception {
		// The signed-in user's id must appear as the uid parameter below.
		MobileUser me = Host.signIn("disc_web_year", "secret1");
		YearInspectionWeb year = Kit.open(YearInspectionWeb.class, web(YearInspectionWeb.class)
				.putExtra("cur_url", "http://api.app.example:81/v32/Driver/AnnualCheckDetail")
				.putExtra("cur_title", "年检缴费"));
		// YearInspectionWeb appends "/?" and its own query to cur_url, and it takes its title from
		// cur_title rather than "title".
		assertTrue(loaded(year).startsWith("http://api.app.example:81/v32/Driver/AnnualCheckDetail/?"));
		// Checked with contains because the order of the appended parameters is not fixed here.
		assertTrue(loaded(year).contains("id=0") && loaded(year).contains("uid=" + me.id));
		assertEquals("年检缴费", title(year));
		assertTrue(Web.get(loaded(year)).contains("检验合格标志"));
	}

	/** The service tab's entries (DiscoverActionHelper) that open web pages. */
	@Test
	public void serviceEntriesOpenTheirPages() throws Exception {
		MobileUser me = Host.signIn("disc_web_service", "secret1");
		// A bare activity acts as the caller that doDiscoverAction starts screens from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();

		// violations, in a city without its own lookup (a Shijiazhuang build): the page's address comes from the server
		BaseApp.city = AppConfig.CityName.SJZ;
		// Clears earlier starts so that Host.started returns the screen started by this action.
		Host.clearStarted();
		// Type 2 treats the entry's url as a keyword ("peccancy", "auto_insurance") that picks a
		// screen. Type 1, further down, treats it as the page address.
		DiscoverActionHelper.doDiscoverAction(from, entry("peccancy", 2));
		BreakRulesWeb rules = Kit.open(BreakRulesWeb.class, Host.started(BreakRulesWeb.class));
		assertEquals("违章查询", title(rules));
		// In this city the address arrives from the server after the screen opens, so the test
		// waits for the WebView to load it instead of asserting at once.
		Host.idleUntil(() -> "http://www.app-host.example:81/t/down/peccancy/query.html".equals(loaded(rules)));
		assertTrue(Web.get(loaded(rules)).contains("违章查询"));

		DiscoverActionHelper.doDiscoverAction(from, entry("auto_insurance", 2));
		AutoEstimationWeb insurance = Kit.open(AutoEstimationWeb.class, Host.started(AutoEstimationWeb.class));
		assertEquals("汽车保险估算", title(insurance));
		assertTrue(loaded(insurance).startsWith("http://api.carinfo.example:81/v32/CarSecure/index/?"));
		assertTrue(loaded(insurance).contains("userId=" + me.id));
		assertTrue(Web.get(loaded(insurance)).contains("交强险"));

		// entry() sets the name to the url, yet DiscoverWeb shows an empty title (checked below).
		DiscoverActionHelper.doDiscoverAction(from, entry("http://guide.example:81/t/down/guide/kczn.html", 1));
		DiscoverWeb page = Kit.open(DiscoverWeb.class, Host.started(DiscoverWeb.class));
		// An address without a query gets "/?" before the parameters. One that already has a query
		// gets "&" instead (see the next case).
		assertTrue(loaded(page).startsWith("http://guide.example:81/t/down/guide/kczn.html/?"));
		assertTrue(loaded(page).contains("userId=" + me.id));
		assertEquals("", title(page));
		assertTrue(Web.get(loaded(page)).contains("使用指南"));
		// an address with its own query keeps it, and the app's parameters follow it
		DiscoverActionHelper.doDiscoverAction(from, entry("http://guide.example:81/t/down/guide/kczn.html?from=app", 1));
		DiscoverWeb queried = Kit.open(DiscoverWeb.class, Host.started(DiscoverWeb.class));
		assertTrue(loaded(queried).startsWith("http://guide.example:81/t/down/guide/kczn.html?from=app&"));
		// a value with a space, an ampersand, an equals sign or Chinese text arrives whole
		java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
		params.put("note", "保养 & 洗车=1");
		// getQueryParameter decodes the value again, so getting the original string back shows
		// that the space, "&" and "=" were encoded rather than read as separators.
		String url = com.telbefen.app.http.UrlProduce.getUrl("http://guide.example:81/t/down/guide/kczn.html", params);
		assertEquals("保养 & 洗车=1", android.net.Uri.parse(url).getQueryParameter("note"));
	}

	/** A notice opened from a push: its page; leaving starts the main screen when it is not running. */
	@Test
	public void pushedNotice() throws Exception {
		Host.backend();
		// Closing every activity leaves no main screen running, which is the case in which leaving
		// the notice must start MainActivity.
		com.fm1031.app.BaseApp.mApp.getAppManager().closeAllActivity();
		// The notice id comes from the first row of the announces table, and that row's title must
		// appear in the page.
		int id = RadioActivityTest.table("announces").get(0).get("id").getAsInt();
		PushNoticeDetailWeb notice = Kit.open(PushNoticeDetailWeb.class, web(PushNoticeDetailWeb.class).putExtra("notice_id", id));
		assertTrue(loaded(notice).startsWith("http://api.carinfo.example:81/v32/Announce/detail/?"));
		assertTrue(loaded(notice).contains("id=" + id));
		// This screen's title comes from a string resource, not from an extra.
		assertEquals(notice.getString(R.string.notice_title), title(notice));
		assertTrue(Web.get(loaded(notice)).contains(RadioActivityTest.table("announces").get(0).get("title").getAsString()));
		// Clears earlier starts so that only a start caused by the back button can satisfy
		// Host.started(MainActivity).
		Host.clearStarted();
		notice.findViewById(R.id.nav_left_btn).performClick();
		Host.started(com.fm1031.app.ui.MainActivity.class);
	}

	@Test
	public void pagesOfOtherTabs() throws Exception {
		Host.signIn("disc_web_other", "secret1");
		ShareModel share = new ShareModel();
		share.url = "http://guide.example:81/t/down/guide/kczn.html/?id=3";
		share.type = ShareHelper.ShareType.SHARE_URL;
		// shareStr is left unset. RecommendDetailWeb builds the share text itself from the title
		// shown followed by share.url.
		RecommendDetailWeb recommend = Kit.open(RecommendDetailWeb.class, web(RecommendDetailWeb.class)
				.putExtra("cur_url", "http://guide.example:81/t/down/guide/kczn.html").putExtra("title", "快处指南")
				.putExtra("shareModel", share));
		assertEquals("快处指南", title(recommend));
		assertTrue(loaded(recommend).startsWith("http://guide.example:81/t/down/guide/kczn.html/?"));
		// the share text is the title shown followed by the link
		shareSends(recommend, "快处指南" + share.url);

		// No title extra is given. The user id of whoever is signed in is appended, and the share
		// model makes the share button visible.
		RoutSpeakerWeb speaker = Kit.open(RoutSpeakerWeb.class, web(RoutSpeakerWeb.class)
				.putExtra("cur_url", "http://guide.example:81/t/down/guide/kczn.html").putExtra("shareModel", share));
		assertTrue(loaded(speaker).contains("userId=" + MobileUser.getInstance().id));
		assertEquals(View.VISIBLE, speaker.findViewById(R.id.nav_right_btn).getVisibility());

		// RoutDarenWeb needs no extras: its address and title are fixed by the screen.
		RoutDarenWeb masters = Kit.open(RoutDarenWeb.class, web(RoutDarenWeb.class));
		assertEquals("路况达人榜", title(masters));
		assertTrue(loaded(masters).startsWith("http://api.carinfo.example:81/v32/RoadCondition/master/?"));
		// Fetched only so the page is requested; its content is not checked.
		Web.get(loaded(masters));

		// Like AdWebDetail, ScanResultWeb loads cur_url unchanged.
		ScanResultWeb scan = Kit.open(ScanResultWeb.class, web(ScanResultWeb.class)
				.putExtra("cur_url", "http://guide.example:81/t/down/guide/kczn.html").putExtra("cur_title", "扫描结果"));
		assertEquals("http://guide.example:81/t/down/guide/kczn.html", loaded(scan));
		assertEquals("扫描结果", title(scan));
		assertTrue(Web.get(loaded(scan)).contains("四张照片"));
	}

	// -------------------------------------------------------------------- steps

	private static Intent web(Class<?> screen) {
		// An explicit intent for the screen from the application context. Callers add the extras
		// each screen reads.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * The id is fixed at "99" and the name repeats the url. Only url and type vary between
	 * entries.
	 */
	private static DiscoverModel entry(String url, int type) {
		DiscoverModel m = new DiscoverModel();
		m.id = "99";
		m.url = url;
		m.type = type;
		m.name = url;
		return m;
	}

	private static String loaded(Activity page) {
		// Robolectric's ShadowWebView records the last URL passed to loadUrl, or null if nothing
		// was loaded yet.
		ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.telbefen_webview));
		return web.getLastLoadedUrl();
	}

	private static String title(Activity page) {
		return ((TextView) page.findViewById(R.id.nav_title_tv)).getText().toString();
	}

	/** The share button opens the system's share chooser with the text. */
	private static void shareSends(AWebActivity page, String text) {
		// The button must be visible and labelled with the ic_share string. Starts are cleared
		// first so Host.next returns the chooser this click starts, and the chooser carries the
		// send intent under EXTRA_INTENT.
		View shareBtn = page.findViewById(R.id.nav_right_btn);
		assertEquals(View.VISIBLE, shareBtn.getVisibility());
		assertEquals(page.getString(R.string.ic_share), ((TextView) shareBtn).getText().toString());
		Host.clearStarted();
		shareBtn.performClick();
		Intent chooser = Host.next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
