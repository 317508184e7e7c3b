/*
 * Robolectric tests of the designated-driver, lucky-lamp, tip-off feed, traffic-police message
 * board and snapshot screens, each opened directly with an explicit intent through Kit. The tests
 * drive taps and text input, then check the toasts, dialogs, started intents and the rows written
 * to Host.backend().store. Asynchronous work is awaited with Host.idleUntil, and timed steps with
 * Host.idleFor. Activities started for a result get their results fed back by hand through
 * shadowOf(...).receiveResult. The helpers at the end find list rows and adapter items by their
 * text, and read the store's tables while holding the store's lock.
 */
package com.miroren.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.FaqPubTheme;
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.Question;
import com.fm1031.app.v3.discover.DiscoverDiscloseActivity;
import com.fm1031.app.v3.discover.MessageBoard;
import com.fm1031.app.v3.discover.StreetmateActivity;
import com.fm1031.app.v3.discover.chasers.CharserActivity;
import com.fm1031.app.v3.discover.lost.SpeakThemeModel;
import com.fm1031.app.v3.discover.lucklamp.LuckyLampActivity;
import com.fm1031.app.v3.discover.lucklamp.LuckyLampResultActivity;
import com.fm1031.app.web.AdWebDetail;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The designated driver, the lucky lamp, the tip-off feed and the traffic police message board.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverMiscTest {

	/**
	 * Resets the static city after shijiazhuangAndGuests, so it cannot leak into later tests.
	 */
	@After
	public void backToJinan() {
		BaseApp.city = AppConfig.CityName.JI_NAN;
	}

	@Test
	public void designatedDriverCallsAndLogsTheCaller() {
		// The returned user's id is what the call records in designated_drive_calls are keyed on.
		MobileUser me = Host.signIn("disc_driver_user", "secret1");
		CharserActivity driver = Kit.open(CharserActivity.class, new Intent(RuntimeEnvironment.getApplication(), CharserActivity.class));
		assertEquals("代驾", ((TextView) driver.findViewById(R.id.nav_title_tv)).getText().toString());
		// Opening the screen on its own writes a call record, asynchronously, so the test waits
		// for the first one and checks the user name stored in it.
		Host.idleUntil(() -> !callsOf(me.id).isEmpty());
		assertEquals("disc_driver_user", callsOf(me.id).get(0).get("userName").getAsString());

		// Cleared so that Host.next below returns the dial intent and no earlier launch.
		Host.clearStarted();
		TextView call = driver.findViewById(R.id.dcv_call_btn);
		call.performClick();
		assertEquals("正在呼叫", call.getText().toString());
		// The dial intent is started only after a delay, so 2000 ms of looper time passes first;
		// the button shows its calling text before that.
		Host.idleFor(2000);
		Intent dial = Host.next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
		// The call adds a second record: one for opening the screen and one for the call.
		Host.idleUntil(() -> callsOf(me.id).size() == 2);

		driver.findViewById(R.id.nav_right_btn).performClick();
		Intent prices = Host.started(AdWebDetail.class);
		assertEquals("价目表", prices.getStringExtra("title"));
		assertEquals("http://www.drivehub.example:81//t/down/daijia/djsj.html", prices.getStringExtra("cur_url"));
	}

	/** A Shijiazhuang build (BaseApp.city) calls its own number; a guest is logged as anonymous. */
	@Test
	public void shijiazhuangAndGuests() {
		Host.signOut();
		BaseApp.city = AppConfig.CityName.SJZ;
		// Guests are logged under user id 0, so the records already there are counted first and
		// the wait looks for a new one rather than any old one.
		int before = callsOf(0).size();
		CharserActivity driver = Kit.open(CharserActivity.class, new Intent(RuntimeEnvironment.getApplication(), CharserActivity.class));
		Host.idleUntil(() -> callsOf(0).size() > before);
		assertEquals("匿名用户", callsOf(0).get(callsOf(0).size() - 1).get("userName").getAsString());
		Host.clearStarted();
		driver.findViewById(R.id.dcv_call_btn).performClick();
		Host.idleFor(2000);
		// A Shijiazhuang build dials a different number and, below, opens a different price page
		// than the default city.
		assertEquals(Uri.parse("tel:4000000001"), Host.next().getData());
		driver.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("http://www.drivehub.example:81//t/down/daijia/jmb.html", Host.started(AdWebDetail.class).getStringExtra("cur_url"));
	}

	@Test
	public void luckyLampShowsAWhisper() {
		Host.backend();
		LuckyLampActivity lamp = Kit.open(LuckyLampActivity.class, new Intent(RuntimeEnvironment.getApplication(), LuckyLampActivity.class));
		assertEquals("幸运灯", ((TextView) lamp.findViewById(R.id.nav_title_tv)).getText().toString());
		Host.clearStarted();
		lamp.findViewById(R.id.dcv_whisper_btn).performClick();
		// Each check advances the looper 100 ms, then peeks without removing, so Host.started can
		// still take the launch afterwards.
		Host.idleUntil(() -> {
			Host.idleFor(100);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		Intent it = Host.started(LuckyLampResultActivity.class);
		String whisper = it.getStringExtra("result");
		// The whisper must equal one of the texts seeded in lucky_lamp_texts; passing it as the
		// assert message prints it if none matches.
		boolean seeded = false;
		for (JsonObject t : RadioActivityTest.table("lucky_lamp_texts")) {
			seeded |= t.get("text").getAsString().equals(whisper);
		}
		assertTrue(whisper, seeded);
		LuckyLampResultActivity result = Kit.open(LuckyLampResultActivity.class, it);
		assertEquals(whisper, ((TextView) result.findViewById(R.id.lamp_result_tv)).getText().toString());
		result.findViewById(R.id.lamp_result_close_btn).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void tipOffsPostedListedOpenedAndDeleted() {
		// Another user posts first, so the feed holds a row the viewer does not own, and its
		// delete button must stay hidden.
		Host.signIn("disc_tip_other", "secret1");
		postTipOff("路口早高峰有车辆加塞，希望交警多来看看");
		Host.signIn("disc_tip_me", "secret1");
		DiscoverDiscloseActivity list = Kit.open(DiscoverDiscloseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscoverDiscloseActivity.class));
		assertEquals("啄木鸟在行动", ((TextView) list.findViewById(R.id.nav_title_tv)).getText().toString());
		ListView lv = list.findViewById(R.id.telbefen_lv);
		Host.idleUntil(() -> Kit.rowsShowing(lv, R.id.ffiv_content_tv, "路口早高峰有车辆加塞，希望交警多来看看") == 1);

		// "+" opens the post screen for a result; once it is back the list loads again
		list.findViewById(R.id.nav_right_btn).performClick();
		// The "+" button starts the post screen for a result, so it is read from the for-result
		// queue with the DISCLOSE theme.
		Intent pub = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(FaqPubTheme.DISCLOSE, pub.getIntExtra("theme", 0));
		FaqPubTheme post = Kit.open(FaqPubTheme.class, pub);
		((EditText) post.findViewById(R.id.aliv_msg_et)).setText("经十路公交站台经常有私家车违停");
		post.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(post::isFinishing);
		// Robolectric does not deliver results on its own; the post's result is passed back by
		// hand, and this makes the list reload.
		shadowOf(list).receiveResult(pub, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		Host.idleUntil(() -> Kit.rowsShowing(lv, R.id.ffiv_content_tv, "经十路公交站台经常有私家车违停") == 1);

		View mine = rowShowing(lv, "经十路公交站台经常有私家车违停");
		View theirs = rowShowing(lv, "路口早高峰有车辆加塞，希望交警多来看看");
		assertEquals("disc_tip_me", ((TextView) mine.findViewById(R.id.ffiv_uname_tv)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.new_del_tv).getVisibility());
		// The delete button shows only on rows whose author is the signed-in user.
		assertEquals(View.GONE, theirs.findViewById(R.id.new_del_tv).getVisibility());

		Host.clearStarted();
		Kit.tapRow(lv, R.id.ffiv_content_tv, "路口早高峰有车辆加塞，希望交警多来看看");
		Intent answers = Host.started(NewAnswerDetail.class);
		SpeakThemeModel tapped = tipOffShowing(lv, "路口早高峰有车辆加塞，希望交警多来看看");
		// A tapped tip-off opens its discussion thread as a Question whose id is the tip-off's
		// questionId, and that question exists in the store.
		assertEquals(tapped.questionId, ((Question) answers.getSerializableExtra("question")).id);
		assertTrue(Host.backend().store.find("questions", tapped.questionId) != null);
		NewAnswerDetail thread = Kit.open(NewAnswerDetail.class, answers);
		Host.idleUntil(() -> "路口早高峰有车辆加塞，希望交警多来看看".equals(
				((TextView) thread.findViewById(R.id.qdh_content_tv)).getText().toString()));

		// The id is read before deleting, because afterwards the row is gone from the adapter.
		int id = tipOffShowing(lv, "经十路公交站台经常有私家车违停").id;
		mine.findViewById(R.id.new_del_tv).performClick();
		assertEquals("确定删除本条信息吗？", shadowOf(Host.dialog()).getMessage().toString());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// The row leaves the list at once, without waiting, while the deletion in the store is
		// awaited below.
		assertEquals(0, Kit.rowsShowing(lv, R.id.ffiv_content_tv, "经十路公交站台经常有私家车违停"));
		Host.idleUntil(() -> Host.backend().store.find("tipoffs", id) == null);
	}

	@Test
	public void policeMessageBoard() {
		MobileUser me = Host.signIn("disc_police_user", "secret1");
		MessageBoard board = Kit.open(MessageBoard.class, new Intent(RuntimeEnvironment.getApplication(), MessageBoard.class));
		assertEquals("交警留言板", ((TextView) board.findViewById(R.id.nav_title_tv)).getText().toString());
		View send = board.findViewById(R.id.nav_right_btn);
		EditText content = board.findViewById(R.id.aliv_msg_et);
		// Validation runs in a fixed order: empty content, then content under 10 characters (the
		// first text has 5), an empty name, then an invalid phone (7 digits); only the 11-digit
		// number gets through.
		send.performClick();
		assertEquals(board.getString(R.string.qdh_content_null), ShadowToast.getTextOfLatestToast());
		content.setText("红绿灯坏了");
		send.performClick();
		assertEquals("发布内容不得少于10个字", ShadowToast.getTextOfLatestToast());
		content.setText("和平路与东风街路口的红绿灯坏了两天了");
		send.performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) board.findViewById(R.id.aliv_name_et)).setText("李女士");
		((EditText) board.findViewById(R.id.aliv_tel_et)).setText("1381234");
		send.performClick();
		assertEquals("请输入正确联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) board.findViewById(R.id.aliv_tel_et)).setText("13812340000");
		send.performClick();
		Host.idleUntil(board::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The newest row in police_messages has to be this post, with the signed-in user's id, the
		// content and the phone number.
		JsonObject stored = last("police_messages");
		assertEquals(me.id, stored.get("userId").getAsInt());
		assertEquals("和平路与东风街路口的红绿灯坏了两天了", stored.get("content").getAsString());
		assertEquals("13812340000", stored.get("mobile").getAsString());
	}

	/** A snapshot: camera, square crop, the post screen; then it shows in the grid. */
	@Test
	public void snapshotTakenPostedAndListed() throws Exception {
		Host.signIn("disc_snap_user", "secret1");
		// External storage is marked as mounted before the screen starts, ahead of the camera
		// step.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// A controller is kept, not just the activity, so Kit.backTo can bring the grid back to
		// the front after the post.
		org.robolectric.android.controller.ActivityController<StreetmateActivity> shown = Kit.start(StreetmateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StreetmateActivity.class));
		StreetmateActivity grid = shown.get();
		assertEquals("随手拍", ((TextView) grid.findViewById(R.id.nav_title_tv)).getText().toString());
		assertEquals(grid.getString(R.string.ic_snapshoot), ((TextView) grid.findViewById(R.id.nav_right_btn)).getText().toString());

		grid.findViewById(R.id.nav_right_btn).performClick();
		Intent capture = shadowOf(grid).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// No camera runs, so a real JPEG is written where the capture intent asked, and then
		// RESULT_OK is delivered with no data.
		writeJpeg(((Uri) capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(grid).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(grid).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop asks for 300 pixels across; its output file must also exist before the crop
		// result comes back.
		assertEquals(300, crop.getIntExtra("outputX", 0));
		writeJpeg(((Uri) crop.getParcelableExtra("output")).getPath());
		shadowOf(grid).receiveResult(crop, Activity.RESULT_OK, null);
		Intent pub = Host.started(com.fm1031.app.faq.PubPhoto.class);
		// The post screen gets the cropped file's path, not the raw capture's.
		assertEquals(((Uri) crop.getParcelableExtra("output")).getPath(), pub.getStringExtra("picPath"));

		com.fm1031.app.faq.PubPhoto post = Kit.open(com.fm1031.app.faq.PubPhoto.class, pub);
		((EditText) post.findViewById(R.id.aqv_msg_et)).setText("经十路隧道口积水严重，请绕行");
		post.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(post::isFinishing);

		Kit.backTo(shown);
		// The pull-to-refresh wrapper holds the real GridView, and the rows are read from that
		// inner view.
		android.widget.GridView photos = (android.widget.GridView) ((com.fm1031.widget.autopage.PullToRefreshGridView)
				grid.findViewById(R.id.take_photo_gallery_lv)).getRefreshableView();
		Host.idleUntil(() -> Kit.rowsShowing(photos, R.id.content_tv, "经十路隧道口积水严重，请绕行") == 1);

		// a tap opens the snapshot's discussion thread
		Host.clearStarted();
		Kit.tapRow(photos, R.id.content_tv, "经十路隧道口积水严重，请绕行");
		Intent answers = Host.started(NewAnswerDetail.class);
		// The stored snapshot row, found by its content, links to the question that the thread
		// opens.
		JsonObject stored = Host.backend().store.where("snapshots", "content", "经十路隧道口积水严重，请绕行").get(0);
		assertEquals(stored.get("questionId").getAsInt(), ((Question) answers.getSerializableExtra("question")).id);
		NewAnswerDetail thread = Kit.open(NewAnswerDetail.class, answers);
		Host.idleUntil(() -> "经十路隧道口积水严重，请绕行".equals(
				((TextView) thread.findViewById(R.id.qdh_content_tv)).getText().toString()));
	}

	// -------------------------------------------------------------------- steps

	private static void writeJpeg(String path) throws Exception {
		// Parent folders are made first, since the capture and crop paths may point into folders
		// that do not exist yet.
		new java.io.File(path).getParentFile().mkdirs();
		// A 64x64 dark grey bitmap, saved as JPEG at quality 90, so the file can really be
		// decoded.
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
		photo.eraseColor(android.graphics.Color.DKGRAY);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Posts a tip-off through the app's post screen, as the feed's "+" opens it. */
	private static void postTipOff(String text) {
		// Builds the same intent that the feed's "+" sends, including the DISCLOSE theme.
		Intent pub = new Intent(RuntimeEnvironment.getApplication(), FaqPubTheme.class).putExtra("theme", FaqPubTheme.DISCLOSE);
		FaqPubTheme post = Kit.open(FaqPubTheme.class, pub);
		((EditText) post.findViewById(R.id.aliv_msg_et)).setText(text);
		post.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(post::isFinishing);
		// RESULT_OK here is what the feed would take as a successful post.
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
	}

	private static View rowShowing(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A new row view is built for each position instead of reading visible children, so
			// off-screen rows are found as well; the first match is returned.
			View row = lv.getAdapter().getView(i, null, lv);
			TextView tv = row == null ? null : (TextView) row.findViewById(R.id.ffiv_content_tv);
			if (tv != null && text.equals(tv.getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static SpeakThemeModel tipOffShowing(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			// Items that are not SpeakThemeModel are skipped, and the match is on the model's
			// content, not on the view.
			if (item instanceof SpeakThemeModel && text.equals(((SpeakThemeModel) item).content)) {
				return (SpeakThemeModel) item;
			}
		}
		throw new AssertionError("no tip-off " + text);
	}

	private static List<JsonObject> callsOf(int userId) {
		synchronized (Host.backend().store) {
			// Reads under the store's monitor, the same lock that last takes; the user id is
			// matched as a string.
			return Host.backend().store.where("designated_drive_calls", "userId", String.valueOf(userId));
		}
	}

	private static JsonObject last(String table) {
		synchronized (Host.backend().store) {
			List<JsonObject> rows = Host.backend().store.table(table);
			// An empty table throws IndexOutOfBoundsException, so callers must read it only after
			// a row has been written.
			return rows.get(rows.size() - 1);
		}
	}
}
