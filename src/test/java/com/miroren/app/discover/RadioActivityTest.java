/*
 * Tests the radio activity list, detail and album screens under Robolectric against the local
 * backend. Each test signs in, publishes activities by inserting them straight into the backend
 * store with organiserPublishes, then drives the screens and checks both what they show and the
 * enrolment records the backend keeps. The activity's phase field, changed in the store between
 * screens, decides what the detail's button offers. typePhone fills and confirms the phone dialog
 * that sign-up opens, and enrollOf reads one user's enrolment under the store's lock.
 */
package com.miroren.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.model.ActivityModel;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.v3.discover.activity.ActivityWeb;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/**
 * Radio activities: the list opens an open activity's detail or a past one's album; on the detail
 * a user signs up (a wrong phone number is asked again), cancels, and once the organiser has closed
 * sign-up confirms; the album page signs up through its JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

	@Test
	public void listOpensTheDetailOrTheAlbum() {
		Host.signIn("disc_act_list", "secret1");
		JsonObject open = organiserPublishes("车友篮球赛", "enroll", 10);
		JsonObject over = organiserPublishes("去年的车友烧烤", "over", 10);
		RadioActivityList list = Kit.open(RadioActivityList.class, new Intent(RuntimeEnvironment.getApplication(), RadioActivityList.class));
		ListView lv = list.findViewById(R.id.telbefen_lv);
		// rowOf returns -1 until the list holds the row, so the wait ends once the past activity
		// has loaded.
		Host.idleUntil(() -> rowOf(lv, over) >= 0);
		assertEquals("电台活动", ((TextView) list.findViewById(R.id.nav_title_tv)).getText().toString());

		Host.clearStarted();
		// rowOf counts the header, matching the position performItemClick takes.
		lv.performItemClick(null, rowOf(lv, open), 0);
		Intent detail = Host.started(RadioActivityDetail.class);
		assertEquals(open.get("id").getAsInt(), detail.getIntExtra("id", 0));
		// An enroll-phase activity opens its detail with actStatus 1.
		assertEquals(1, detail.getIntExtra("actStatus", 0));

		lv.performItemClick(null, rowOf(lv, over), 0);
		Intent album = Host.started(ActivityWeb.class);
		assertEquals("活动剪影", album.getStringExtra("title"));
		assertEquals(ActivityWeb.ACTIVITY_DETAILS, album.getIntExtra("todo", 0));
		// The album URL starts with the album path and carries the activity id as a query
		// parameter.
		assertTrue(album.getStringExtra("cur_url").startsWith("http://api.radio.example:81/v32/Activity/Album/?"));
		assertTrue(album.getStringExtra("cur_url").contains("id=" + over.get("id").getAsInt()));
	}

	@Test
	public void signUpCancelAndConfirm() {
		MobileUser me = Host.signIn("disc_act_sign", "secret1");
		JsonObject a = organiserPublishes("春游踏青", "enroll", 5);
		RadioActivityDetail detail = openDetail(a);
		Button sign = detail.findViewById(R.id.sign_btn);
		assertEquals("春游踏青", ((TextView) detail.findViewById(R.id.act_title_tv)).getText().toString());
		// The quota is shown from the number field given at publishing, here 5.
		assertEquals("名额5", ((TextView) detail.findViewById(R.id.act_number_tv)).getText().toString());

		// a wrong number is refused and asked again
		sign.performClick();
		// typePhone asserts that a dialog is showing, so the second call also proves the dialog
		// came back after the wrong number.
		typePhone("12345");
		assertEquals("手机号有误，请重新填写", ShadowToast.getTextOfLatestToast());
		typePhone("13800000001");
		Host.idleUntil(() -> "取消报名".equals(sign.getText().toString()));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// The enrolment is found by activity and user id and keeps the number typed.
		JsonObject enrolled = enrollOf(a, me.id);
		assertEquals("13800000001", enrolled.get("mobile").getAsString());

		// With the user enrolled the same button cancels, after a confirm dialog.
		sign.performClick();
		assertEquals("要取消报名吗？", shadowOf(Host.dialog()).getMessage().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Host.idleUntil(() -> "立即报名".equals(sign.getText().toString()));
		assertEquals(null, enrollOf(a, me.id));

		// signed up again; the organiser closes sign-up and asks the chosen ones to confirm
		sign.performClick();
		typePhone("13800000001");
		Host.idleUntil(() -> enrollOf(a, me.id) != null);
		// The phase is changed in the store and a fresh detail reads it; the screen already open
		// is not used again.
		a.addProperty("phase", "confirm");
		RadioActivityDetail again = openDetail(a);
		Button confirm = again.findViewById(R.id.sign_btn);
		assertEquals("确定参加", confirm.getText().toString());
		// The count shows the one enrolment made above.
		assertEquals("1", ((TextView) again.findViewById(R.id.count_tv)).getText().toString());
		confirm.performClick();
		assertEquals("确定参加报名吗？", shadowOf(Host.dialog()).getMessage().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Host.idleUntil(() -> "已确定".equals(confirm.getText().toString()));
		assertTrue(enrollOf(a, me.id).get("confirmed").getAsBoolean());
	}

	/** Two pictures take turns every three seconds while the detail is open, and stop once it is closed. */
	@Test
	public void picturesTurnOnlyWhileTheDetailIsOpen() throws Exception {
		Host.signIn("disc_act_pics", "secret1");
		JsonObject a = organiserPublishes("车友摄影展", "enroll", 10);
		JsonArray pics = new JsonArray();
		pics.add("activity_1");
		pics.add("activity_2");
		a.add("pic", pics);
		// Kit.start hands back the controller so the screen's lifecycle can be driven step by
		// step.
		org.robolectric.android.controller.ActivityController<RadioActivityDetail> screen = Kit.start(RadioActivityDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), RadioActivityDetail.class).putExtra("id", a.get("id").getAsInt()));
		android.support.v4.view.ViewPager ads = screen.get().findViewById(R.id.adv_vp);
		Host.idleUntil(() -> ads.getCurrentItem() == 1);
		// Destroys the screen once the pictures have turned to page 1; the test then waits for the
		// pager to be back at page 0.
		screen.pause().stop().destroy();
		Host.idleUntil(() -> ads.getCurrentItem() == 0);
		// Runs the main looper for four seconds of wall time, longer than one three-second turn,
		// and the pager must still be at page 0.
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(0, ads.getCurrentItem());
	}

	/** Sign-ups beyond the quota are not chosen: sign-up shows closed and the button is off. */
	@Test
	public void thoseBeyondTheQuotaSeeSignUpClosed() {
		// Published with a quota of one, before anyone signs in, for the two users below to share.
		JsonObject a = organiserPublishes("名额一位的试驾", "enroll", 1);
		Host.signIn("disc_act_first", "secret1");
		Button first = openDetail(a).findViewById(R.id.sign_btn);
		first.performClick();
		typePhone("13800000002");
		Host.idleUntil(() -> "取消报名".equals(first.getText().toString()));

		Host.signIn("disc_act_second", "secret1");
		Button second = openDetail(a).findViewById(R.id.sign_btn);
		second.performClick();
		typePhone("13800000003");
		Host.idleUntil(() -> "取消报名".equals(second.getText().toString()));

		a.addProperty("phase", "confirm");
		// Still signed in as the second user, who signed up after the one place was taken.
		Button late = openDetail(a).findViewById(R.id.sign_btn);
		assertEquals("报名截止", late.getText().toString());
		assertFalse(late.isEnabled());
	}

	@Test
	public void albumPageSignsUpThroughItsBridge() throws Exception {
		MobileUser me = Host.signIn("disc_act_album", "secret1");
		JsonObject next = organiserPublishes("下一期自驾游", "enroll", 10);
		JsonObject over = organiserPublishes("往期自驾游", "over", 10);
		// Takes the album intent from a click on the past activity's row, so the URL is the one
		// the list builds.
		Intent intent = albumIntentOf(over);
		ActivityWeb web = Kit.open(ActivityWeb.class, intent);
		assertEquals("活动剪影", ((TextView) web.findViewById(R.id.nav_title_tv)).getText().toString());
		ShadowWebView page = shadowOf((android.webkit.WebView) web.findViewById(R.id.telbefen_webview));
		assertEquals(intent.getStringExtra("cur_url"), page.getLastLoadedUrl());

		// the page (as the stand-in serves it) calls demo.clickOnAndroid(id, uid) from its button
		String html = Web.get(page.getLastLoadedUrl());
		int[] args = Web.intArgs(html, "clickOnAndroid");
		assertEquals(next.get("id").getAsInt(), args[0]);
		// Calls the method on the interface registered as demo directly, as the page's button
		// would.
		Web.callBridge(page.getJavascriptInterface("demo"), "clickOnAndroid", args[0], args[1]);
		// Moves the looper on 10 ms so the phone dialog the bridge call posts is showing before
		// typePhone checks for it.
		Host.idleFor(10);
		typePhone("13900000009");
		// After the enrolment succeeds the app loads javascript:android_click() into the page.
		Host.idleUntil(() -> "javascript:android_click()".equals(page.getLastLoadedUrl()));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(enrollOf(next, me.id));

		// a second time the server refuses and its message shows
		Web.callBridge(page.getJavascriptInterface("demo"), "clickOnAndroid", args[0], args[1]);
		Host.idleFor(10);
		typePhone("13900000009");
		Host.idleUntil(() -> "你已经报过名了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Eight a page: a full page leaves the footer idle, the next page is loaded at the end of the list. */
	@Test
	public void listPagesByEight() {
		Host.signIn("disc_act_pages", "secret1");
		// Nine activities against a page of eight, so one is left for the second page.
		for (int i = 0; i < 9; i++) {
			organiserPublishes("分页活动" + i, "enroll", 3);
		}
		RadioActivityList list = Kit.open(RadioActivityList.class, new Intent(RuntimeEnvironment.getApplication(), RadioActivityList.class));
		ListView lv = list.findViewById(R.id.telbefen_lv);
		Host.idleUntil(() -> dataRows(lv) == 8);
		// Position 1, the first data row after the header, holds the last published activity (8),
		// so the list runs newest first.
		assertEquals("分页活动8", ((ActivityModel) lv.getAdapter().getItem(1)).title);
		Kit.scrollToEnd(lv);
		Host.idleUntil(() -> dataRows(lv) > 8);
		// Position 9 is the ninth data row, the first activity published, which only the second
		// page brings.
		assertEquals("分页活动0", ((ActivityModel) lv.getAdapter().getItem(9)).title);
	}

	// -------------------------------------------------------------------- steps

	/** The organiser publishes an activity on the server (the app only reads them). */
	static JsonObject organiserPublishes(String title, String phase, int quota) {
		JsonObject a = new JsonObject();
		a.addProperty("title", title);
		a.addProperty("date", "2026-06-01 09:00");
		// The quota is stored as a string under number.
		a.addProperty("number", String.valueOf(quota));
		a.addProperty("address", "泉城广场");
		a.addProperty("phase", phase);
		a.add("pic", new JsonArray());
		a.addProperty("content", title + "，欢迎车友参加。");
		a.addProperty("questionId", 0);
		a.addProperty("hits", 0);
		// Inserts hold the store's lock since the backend's threads use the same store; the object
		// returned carries the id the tests read.
		synchronized (Host.backend().store) {
			return Host.backend().store.insert("radio_activities", a);
		}
	}

	private static RadioActivityDetail openDetail(JsonObject a) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RadioActivityDetail.class);
		it.putExtra("id", a.get("id").getAsInt());
		RadioActivityDetail detail = Kit.open(RadioActivityDetail.class, it);
		// The title appears only once the detail's reply has been handled, so the screen is
		// returned fully loaded.
		Host.idleUntil(() -> a.get("title").getAsString().equals(((TextView) detail.findViewById(R.id.act_title_tv)).getText().toString()));
		return detail;
	}

	/** Types the number into the open phone dialog and presses 确定. */
	static void typePhone(String phone) {
		AlertDialog dialog = Host.dialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.apdv_phone_et)).setText(phone);
		Host.press(AlertDialog.BUTTON_POSITIVE);
	}

	private static JsonObject enrollOf(JsonObject a, int userId) {
		synchronized (Host.backend().store) {
			// Enrolments are matched on activityId as a string, then on userId; null means the
			// user holds no enrolment.
			for (JsonObject e : Host.backend().store.where("activity_enrolls", "activityId", a.get("id").getAsString())) {
				if (e.get("userId").getAsInt() == userId) {
					return e;
				}
			}
		}
		return null;
	}

	/** The intent the list gives for a past activity's row. */
	private static Intent albumIntentOf(JsonObject over) {
		RadioActivityList list = Kit.open(RadioActivityList.class, new Intent(RuntimeEnvironment.getApplication(), RadioActivityList.class));
		ListView lv = list.findViewById(R.id.telbefen_lv);
		Host.idleUntil(() -> rowOf(lv, over) >= 0);
		Host.clearStarted();
		lv.performItemClick(null, rowOf(lv, over), 0);
		return Host.started(ActivityWeb.class);
	}

	/** List position (header included) of the activity, or -1. */
	private static int rowOf(ListView lv, JsonObject a) {
		ListAdapter adapter = lv.getAdapter();
		// Walks every adapter position, the header included; items that are not an ActivityModel
		// are skipped.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ActivityModel && ((ActivityModel) item).id == a.get("id").getAsInt()) {
				return i;
			}
		}
		return -1;
	}

	private static int dataRows(ListView lv) {
		// Counts only the data rows, leaving out headers and footers.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static List<JsonObject> table(String name) {
		return Host.backend().store.table(name);
	}
}
