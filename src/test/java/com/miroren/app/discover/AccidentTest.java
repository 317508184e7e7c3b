/*
 * Drives the accident-reporting screens under Robolectric against the local backend, whose address
 * is written into the app's key-value store before each test. Some tests walk the screens as a
 * user would (clicks, dialogs, camera results) and then check both the screens started and the
 * records the backend holds. Others file cases straight over HTTP with fileCase and check how the
 * history list and detail show them. takeAndSendPhotos feeds four JPEGs through the camera and
 * editor screens, and caseOf reads one case by its serial under the store's lock.
 */
package com.miroren.app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.v3.discover.accident.AccidentCamera;
import com.fm1031.app.v3.discover.accident.AccidentDetail;
import com.fm1031.app.v3.discover.accident.AccidentHome;
import com.fm1031.app.v3.discover.accident.AccidentInfoSuccess;
import com.fm1031.app.v3.discover.accident.AccidentInfoUpload;
import com.fm1031.app.v3.discover.accident.AccidentResultList;
import com.fm1031.app.v3.discover.accident.AccidentServer;
import com.fm1031.app.v3.discover.accident.AuditModel;
import com.fm1031.app.v3.discover.accident.AuditPlace;
import com.fm1031.app.web.AdWebDetail;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.telbefen.app.image.ImageEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.List;

/**
 * Accident quick handling against the police's accident server (the stand-in's Accident.ashx,
 * reached through the KV setting accident_server_base): the hub, four photos, the place and
 * parties, the success page, the history by phone number with the audit detail, and the
 * service places map.
 */
@RunWith(RobolectricTestRunner.class)
public class AccidentTest {

	@Before
	public void pointAtTheStandIn() {
		// The backend is started first so the address written next already answers when a screen
		// sends its first request.
		Host.backend();
		// The host comes from the system property backend.ip, defaulting to the loopback address,
		// on port 81; commit makes the value visible to screens opened afterwards.
		BaseApp.mApp.kv.put(AccidentServer.KV_KEY, "http://" + System.getProperty("backend.ip", "127.0.0.1") + ":81").commit();
		// The photo step writes its capture files under external storage, so storage is reported
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void hubRowsOpenTheirScreens() {
		AccidentHome home = Kit.open(AccidentHome.class, new Intent(RuntimeEnvironment.getApplication(), AccidentHome.class));
		// Drops the screens started while opening the hub, so each Host.started below sees only
		// the click just made.
		Host.clearStarted();
		home.findViewById(R.id.amv_service_ll).performClick();
		// The service row asks first; the negative button leads on to the camera and the positive
		// one dials, so each press consumes exactly one started intent.
		assertEquals("交警提示", shadowOf(Host.dialog()).getTitle().toString());
		Host.press(AlertDialog.BUTTON_NEGATIVE);
		Host.started(AccidentCamera.class);
		home.findViewById(R.id.amv_service_ll).performClick();
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// The dial intent names no component, so it is read with Host.next instead of
		// Host.started.
		Intent dial = Host.next();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:110"), dial.getData());

		// results: the phone number is asked; an empty one is refused
		home.findViewById(R.id.amv_result_ll).performClick();
		((EditText) Host.dialog().findViewById(R.id.apdv_phone_et)).setText("");
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// An empty number is refused with a toast, and the null from Host.next shows no screen was
		// opened.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Host.next());
		home.findViewById(R.id.amv_result_ll).performClick();
		((EditText) Host.dialog().findViewById(R.id.apdv_phone_et)).setText("13700000001");
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Host.started(AccidentResultList.class);
		// The accepted number is kept under accident_phone, the same key historyAndAuditDetail
		// sets to choose whose history the list loads.
		assertEquals("13700000001", BaseApp.mApp.kv.getString("accident_phone", ""));

		home.findViewById(R.id.amv_guide_ll).performClick();
		Intent guide = Host.started(AdWebDetail.class);
		assertEquals("http://guide.example:81/t/down/guide/kczn.html", guide.getStringExtra("cur_url"));
		assertEquals("使用指南", guide.getStringExtra("title"));
		home.findViewById(R.id.amv_service_position_ll).performClick();
		Host.started(AuditPlace.class);
	}

	@Test
	public void reportPhotosThenPlaceAndParties() throws Exception {
		// The intent returned carries the serial as lsh; by then the backend already holds the
		// four photos under it.
		Intent next = takeAndSendPhotos();
		String lsh = next.getStringExtra("lsh");
		// The checks after the upload reuse this object taken from the store, so they see what the
		// upload writes into it.
		JsonObject c = caseOf(lsh);
		assertEquals(4, c.getAsJsonObject("photos").size());

		AccidentInfoUpload info = Kit.open(AccidentInfoUpload.class, next);
		info.findViewById(R.id.aiv_place_rl).performClick();
		// Picks item 6 of the place dialog; the screen shows actiud_place[6] while the backend
		// receives actiud_place_index[6], so the two arrays must stay in the same order.
		shadowOf(Host.dialog()).clickOnItem(6);
		String[] places = info.getResources().getStringArray(R.array.actiud_place);
		assertEquals(places[6], ((TextView) info.findViewById(R.id.aiv_place_tv)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.aiv_place_tag_tv).getVisibility());

		((EditText) info.findViewById(R.id.aiv_my_phone_et)).setText("13700000011");
		((EditText) info.findViewById(R.id.aiv_my_car_et)).setText("鲁A12345");
		((EditText) info.findViewById(R.id.aiv_other_phone_et)).setText("13700000012");
		info.findViewById(R.id.nav_right_btn).performClick();
		// The first press has the other party's plate empty, so it stops at a toast and nothing is
		// sent.
		assertEquals("对方车牌号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.aiv_other_car_et)).setText("鲁B54321");
		info.findViewById(R.id.nav_right_btn).performClick();
		// The second press uploads; the screen finishes only once the reply has been handled on
		// the main looper.
		Host.idleUntil(() -> info.isFinishing());
		Host.started(AccidentInfoSuccess.class);
		assertEquals("未审核", c.get("Auditstatus").getAsString());
		assertEquals(info.getResources().getStringArray(R.array.actiud_place_index)[6], c.get("Address").getAsString());
		assertEquals("鲁B54321", c.get("LPNb").getAsString());
		assertEquals("13700000011", BaseApp.mApp.kv.getString("accident_phone", ""));

		// The success screen is opened on its own so its service row can be checked apart from the
		// flow above.
		AccidentInfoSuccess done = Kit.open(AccidentInfoSuccess.class, new Intent(RuntimeEnvironment.getApplication(), AccidentInfoSuccess.class));
		done.findViewById(R.id.asv_service_ll).performClick();
		Host.started(AuditPlace.class);
	}

	@Test
	public void nextNeedsAllFourPhotos() {
		AccidentCamera camera = Kit.open(AccidentCamera.class, new Intent(RuntimeEnvironment.getApplication(), AccidentCamera.class));
		// The camera screen asks the server for a serial on opening; the button is pressed only
		// after LSH is set, so the refusal comes from the missing photos.
		Host.idleUntil(() -> camera.LSH != null);
		camera.findViewById(R.id.nav_right_btn).performClick();
		assertEquals("正前方的图片不正确", ShadowToast.getTextOfLatestToast());
	}

	/** A filed case shows in the history of either party's phone; the police's audit shows in its detail. */
	@Test
	public void historyAndAuditDetail() {
		// The first number is party A of the first case and party B of the second, so its history
		// holds both.
		JsonObject pending = fileCase("13700000021", "13700000022", "鲁A00001");
		JsonObject audited = fileCase("13700000023", "13700000021", "鲁A00002");
		// The audit fields are written straight into the stored case; the app reads them on its
		// next query.
		audited.addProperty("Auditstatus", "已审核");
		audited.addProperty("Audittime", "2026-03-02 10:00:00");
		audited.addProperty("Auditresult", "对方全责");

		BaseApp.mApp.kv.put("accident_phone", "13700000021").commit();
		AccidentResultList list = Kit.open(AccidentResultList.class, new Intent(RuntimeEnvironment.getApplication(), AccidentResultList.class));
		ListView lv = list.findViewById(R.id.telbefen_lv);
		// Positions here count the list header, so position 1 is the first case, which is the
		// audited one.
		Host.idleUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
		AuditModel first = (AuditModel) lv.getAdapter().getItem(1);
		assertEquals(audited.get("Title").getAsString(), first.Title);
		View row = lv.getAdapter().getView(1, null, lv);
		TextView state = row.findViewById(R.id.ali_state_tv);
		assertEquals("已审核", state.getText().toString());
		// An audited state takes the v3_audit_state_ok colour, a pending one pure red (255, 0, 0).
		assertEquals(list.getResources().getColor(R.color.v3_audit_state_ok), state.getCurrentTextColor());
		TextView pendingState = lv.getAdapter().getView(2, null, lv).findViewById(R.id.ali_state_tv);
		assertEquals(Color.rgb(255, 0, 0), pendingState.getCurrentTextColor());
		String[] places = list.getResources().getStringArray(R.array.actiud_place);
		// fileCase sends actiud_place_index[0], so the row shows actiud_place[0].
		assertEquals(places[0], ((TextView) row.findViewById(R.id.ali_place_tv)).getText().toString());

		Host.clearStarted();
		// Clicking the row starts the detail with the case's serial as the lsh extra.
		lv.performItemClick(row, 1, 1);
		Intent it = Host.started(AccidentDetail.class);
		assertEquals(audited.get("Title").getAsString(), it.getStringExtra("lsh"));
		AccidentDetail detail = Kit.open(AccidentDetail.class, it);
		TextView result = detail.findViewById(R.id.adi_result_tv);
		// The detail loads over the network, so the test waits for the result text before reading
		// the other fields.
		Host.idleUntil(() -> "对方全责".equals(result.getText().toString()));
		assertEquals("鲁A00002", ((TextView) detail.findViewById(R.id.adi_mcar_tv)).getText().toString());
		assertEquals("已审核", ((TextView) detail.findViewById(R.id.adi_state_tv)).getText().toString());
		// The result tag is shown for the audited case and GONE for the pending one below.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.adi_result_tag_tv).getVisibility());

		// The same intent is reused with lsh switched to the pending case.
		it.putExtra("lsh", pending.get("Title").getAsString());
		AccidentDetail waiting = Kit.open(AccidentDetail.class, it);
		Host.idleUntil(() -> "未审核".equals(((TextView) waiting.findViewById(R.id.adi_state_tv)).getText().toString()));
		assertEquals(View.GONE, waiting.findViewById(R.id.adi_result_tag_tv).getVisibility());

		// a number with no case: the server's note shows
		BaseApp.mApp.kv.put("accident_phone", "13799999999").commit();
		Kit.open(AccidentResultList.class, new Intent(RuntimeEnvironment.getApplication(), AccidentResultList.class));
		// The server's note for an unknown number reaches the user as a toast.
		Host.idleUntil(() -> "没有查到该手机号的事故记录".equals(ShadowToast.getTextOfLatestToast()));

		// more cases than a page: the next page follows the first, with no case twice
		for (int i = 0; i < 16; i++) {
			// Each copy drops its id so the store gives it a new one, and gets a title that
			// differs by the loop index.
			JsonObject more = pending.deepCopy();
			more.remove("id");
			more.addProperty("Title", "202603010" + (100 + i));
			more.addProperty("Phonea", "13700000031");
			// The store is shared with the backend's threads, so inserts hold its lock, as caseOf
			// does.
			synchronized (Host.backend().store) {
				Host.backend().store.insert("accident_cases", more);
			}
		}
		BaseApp.mApp.kv.put("accident_phone", "13700000031").commit();
		ListView many = Kit.open(AccidentResultList.class, new Intent(RuntimeEnvironment.getApplication(), AccidentResultList.class))
				.findViewById(R.id.telbefen_lv);
		// 16 cases and a first page of 15 rows: the 16th can only arrive through the next page
		// that scrolling to the end requests.
		Host.idleUntil(() -> many.getAdapter().getCount() - many.getHeaderViewsCount() - many.getFooterViewsCount() == 15);
		Kit.scrollToEnd(many);
		Host.idleUntil(() -> many.getAdapter().getCount() - many.getHeaderViewsCount() - many.getFooterViewsCount() >= 16);
		// Data row 15, the sixteenth, is the case inserted first (i = 0), so the list runs from
		// the latest inserted back.
		assertEquals("202603010100", ((AuditModel) many.getAdapter().getItem(many.getHeaderViewsCount() + 15)).Title);
	}

	/** The quick-claim service places around the user; a marker shows its place, its phone dials. */
	@Test
	public void servicePlacesAroundTheUser() {
		// Gives the app a position fix before the map screen asks for one.
		Host.locate(36.6512, 117.1201);
		AuditPlace places = Kit.open(AuditPlace.class, new Intent(RuntimeEnvironment.getApplication(), AuditPlace.class));
		Host.idleUntil(() -> !Kit.anyDialog().isShowing());
		// After the loading dialog closes, the looper clock is moved on 1.1 s so work the screen
		// posts with a delay has run before the map is tapped.
		Host.idleFor(1100);
		assertEquals("快赔服务点", ((TextView) places.findViewById(R.id.nav_title_tv)).getText().toString());
		com.amap.api.maps.MapView map = places.findViewById(R.id.mqc_comment_map);
		// Projects the first service place's coordinates to the screen; the tap lands a few pixels
		// above that point.
		android.graphics.Point p = places.aMap.getProjection().toScreenLocation(new com.amap.api.maps.model.LatLng(36.6600, 117.1300));
		Kit.tap(map, p.x, p.y - 4);
		View panel = places.findViewById(R.id.ap_pop_holder_ll);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("历下区快赔服务中心", ((TextView) panel.findViewById(R.id.ap_pop_name_ll)).getText().toString());
		assertEquals("地址：济南市历下区泉城路1号", ((TextView) panel.findViewById(R.id.ap_pop_place_ll)).getText().toString());
		Host.clearStarted();
		panel.findViewById(R.id.ap_phone_btn).performClick();
		// The panel's phone button dials the number of the place shown.
		assertEquals(Uri.parse("tel:053100000001"), Host.next().getData());

		// far from both places: a tap on the map hides the panel
		Kit.tap(map, 2, 2);
		// A tap in the map's corner, far from both places, hides the panel.
		assertEquals(View.GONE, panel.getVisibility());
		// the other place nearby
		android.graphics.Point far = places.aMap.getProjection().toScreenLocation(new com.amap.api.maps.model.LatLng(36.6450, 117.1100));
		Kit.tap(map, far.x, far.y - 4);
		assertEquals("市中区快赔服务中心", ((TextView) panel.findViewById(R.id.ap_pop_name_ll)).getText().toString());
	}

	// -------------------------------------------------------------------- steps

	/**
	 * Opens the photo step, takes the four photos (camera, then ImageEdit's save) and presses
	 * 下一步; returns the started details step.
	 */
	private Intent takeAndSendPhotos() throws Exception {
		// The camera screen gets its serial from the server on opening; the photo views are used
		// only after it arrives.
		AccidentCamera camera = Kit.open(AccidentCamera.class, new Intent(RuntimeEnvironment.getApplication(), AccidentCamera.class));
		Host.idleUntil(() -> camera.LSH != null);
		// Drops the screens started so far so that each Host.next below is the capture intent of
		// the view just clicked.
		Host.clearStarted();
		byte[] jpeg = photo();
		// One pass per view, in the order front, back, left, right; each one captures, edits and
		// hands back one photo.
		int[] views = {R.id.assv_front_iv, R.id.assv_back_iv, R.id.assv_left_iv, R.id.assv_right_iv};
		for (int v : views) {
			camera.findViewById(v).performClick();
			Intent capture = Host.next();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
			Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// Writes the JPEG to the file the capture intent names in EXTRA_OUTPUT, as a camera
			// app would, before reporting RESULT_OK.
			try (FileOutputStream file = new FileOutputStream(out.getPath())) {
				file.write(jpeg);
			}
			shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
			Intent edit = Host.started(ImageEdit.class);
			ImageEdit editor = Kit.open(ImageEdit.class, edit);
			Kit.until(() -> editor.findViewById(R.id.icv_img_iv).getVisibility() == View.VISIBLE);
			editor.findViewById(R.id.nav_right_btn).performClick();
			assertTrue(editor.isFinishing());
			// The test drives both screens itself, so the editor's result code and intent are
			// handed back to the camera screen with receiveResult.
			shadowOf(camera).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		}
		// Counts toasts first so the wait ends either on the screen finishing or on any new toast;
		// the assertion after it then tells which.
		int toasts = ShadowToast.shownToastCount();
		camera.findViewById(R.id.nav_right_btn).performClick();
		Kit.until(() -> camera.isFinishing() || ShadowToast.shownToastCount() > toasts);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		Intent next = Host.started(AccidentInfoUpload.class);
		// The details step gets the same serial the photos were sent under.
		assertEquals(camera.LSH, next.getStringExtra("lsh"));
		return next;
	}

	/** A small grey JPEG, as the camera would write it. */
	private static byte[] photo() {
		// A 64 by 48 grey bitmap, compressed as JPEG at quality 90.
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GRAY);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static JsonObject caseOf(String lsh) {
		synchronized (Host.backend().store) {
			// Exactly one case must carry the serial in Title; zero or two fail the test.
			List<JsonObject> same = Host.backend().store.where("accident_cases", "Title", lsh);
			assertEquals(1, same.size());
			return same.get(0);
		}
	}

	/** A case as the app files it (RequestLSH, four photos, UploadArea, UploadInfo), sent straight to the server. */
	private static JsonObject fileCase(String phoneA, String phoneB, String car) {
		// Every request goes to Accident.ashx, with the page name appended after Pn=.
		String base = BaseApp.mApp.kv.getString(AccidentServer.KV_KEY, "") + "/Accident.ashx?Pn=";
		// RequestLSH returns the new serial in Content.
		JsonObject lsh = Web.postJson(base + "Accident", "{\"RequestType\":\"RequestLSH\"}");
		String no = lsh.get("Content").getAsString();
		// One upload per photo code, each with a three-byte body.
		for (String bh : new String[] {"101", "102", "201", "202"}) {
			Web.postFile(base + "AccidentImage&LSH=" + no + "&BH=" + bh, new byte[] {1, 2, 3});
		}
		// UploadArea, sent with place index 0 and Mark 1, returns in Content the id that
		// UploadInfo needs.
		String id = Web.postJson(base + "Accident", "{\"RequestType\":\"UploadArea\",\"Lsh\":\"" + no + "\",\"Address\":\""
				+ BaseApp.mApp.getResources().getStringArray(R.array.actiud_place_index)[0] + "\",\"Mark\":\"1\"}").get("Content").getAsString();
		JsonObject filed = Web.postJson(base + "Accident", "{\"RequestType\":\"UploadInfo\",\"ID\":\"" + id + "\",\"Phone_A\":\"" + phoneA
				+ "\",\"Phone_B\":\"" + phoneB + "\",\"CarMine\":\"" + car + "\",\"CarOther\":\"鲁C11111\"}");
		// A Status of 100 is what the test accepts as a filed case.
		assertEquals(100, filed.get("Status").getAsInt());
		return caseOf(no);
	}
}
