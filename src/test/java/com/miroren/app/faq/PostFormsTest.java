/*
 * Drives three posting flows end to end under Robolectric, with the Places shadow supplying nearby
 * places and a test backend, reached through Host.backend(), keeping what gets posted. Each test
 * signs in its own user and moves between screens the way the app does: it captures the intent a
 * screen started for result, opens that activity with FaqHost.open, and hands the activity's
 * result back with giveResult. It then checks the visible UI and the newest row in a backend
 * table, read through last. The first test also reads the public feed. The other two write
 * generated JPEG files where a camera or gallery picture would come from, then check the width of
 * the uploaded media.
 */
package com.miroren.app.faq;

import com.miroren.app.Places;

import static com.miroren.app.faq.FaqHost.giveResult;
import static com.miroren.app.faq.FaqHost.idle;
import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.faq.CompereList;
import com.fm1031.app.faq.FaqPubTheme;
import com.fm1031.app.faq.PubPhoto;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.faq.SelectMyAdrress;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.fm1031.app.v3.discover.DiscoverDiscloseActivity;
import com.fm1031.app.v3.discover.StreetmateActivity;
import com.telbefen.app.image.ImageEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The posting forms besides a plain question: a question addressed to a host (CompereList) with
 * the place picked nearby (SelectMyAdrress), a street snapshot from the camera (PubPhoto, from
 * StreetmateActivity) and a "disclose" topic with a turned picture (FaqPubTheme + ImageEdit, from
 * DiscoverDiscloseActivity), each shown back where it was posted from.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { Places.class })
public class PostFormsTest {

	// Position passed to Host.locate. Places are added at small offsets from it so their distances
	// differ: 0.0003 degrees of latitude is about 33 m, and 0.0009 degrees of longitude at this
	// latitude is about 80 m, so the first place added is the nearest.
	private static final double LAT = 36.6683, LON = 117.0204;

	@Test
	public void questionToAHostAtAPickedPlaceIsPrivate() throws Exception {
		Host.signIn("faq_listener", "secret7");
		// The nearest entry, about 33 m north of the located position, is the one the form's place
		// label is expected to be built from.
		Places.add("历下区", "泉城路", null, "泉城广场", LAT + 0.0003, LON);
		Places.add("历下区", "泺源大街", null, "银座商城", LAT, LON + 0.0009);
		Host.locate(LAT, LON);
		PubQuestion pub = open(PubQuestion.class, new Intent(RuntimeEnvironment.getApplication(), PubQuestion.class));
		TextView place = pub.findViewById(R.id.aq_my_address_tv);
		// The label is filled only after the location lookup runs, so the test idles until the
		// text gets its suffix; asserting straight after open could run before the lookup
		// finishes.
		Host.idleUntil(() -> place.getText().toString().endsWith("附近"));
		// The expected label joins the district and street of the nearest place, then adds the
		// suffix.
		assertEquals("历下区泉城路附近", place.getText().toString());

		place.performClick();
		// The captured entry keeps the request code, and giveResult later uses it to route the
		// picker's answer back to pub.
		ShadowActivity.IntentForResult toPlaces = startedForResult(pub);
		assertEquals(SelectMyAdrress.class.getName(), toPlaces.intent.getComponent().getClassName());
		SelectMyAdrress places = open(SelectMyAdrress.class, toPlaces.intent);
		ListView list = places.findViewById(R.id.telbefen_lv);
		// The adapter also counts header and footer rows, so the places have loaded only once the
		// count exceeds those two together.
		Host.idleUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// places first, then the streets, each with its distance
		assertEquals("泉城广场", rowText(list, 1));
		assertEquals("银座商城", rowText(list, 2));
		assertEquals("泉城路", rowText(list, 3));
		// Tapping position 2 picks the second place. After giveResult the label shows that place's
		// name instead of the derived district-and-street text.
		FaqHost.tapRow(list, 2);
		giveResult(pub, toPlaces, places);
		assertEquals("银座商城", place.getText().toString());

		pub.findViewById(R.id.aq_say_to_tv).performClick();
		ShadowActivity.IntentForResult toHosts = startedForResult(pub);
		CompereList hosts = open(CompereList.class, toHosts.intent);
		ExpandableListView groups = hosts.findViewById(R.id.clv_list_lv);
		Host.idleUntil(() -> groups.getExpandableListAdapter() != null);
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		assertEquals(4, groups.getExpandableListAdapter().getChildrenCount(1));
		assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(2));
		// Flat positions depend on which groups are expanded, so child 2 of group 1 is converted
		// from a packed position rather than counted by hand.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
		FaqHost.row(groups, flat);
		// getChildAt indexes only the views on screen, so the first visible position is subtracted
		// to turn the adapter position into a child index.
		groups.performItemClick(groups.getChildAt(flat - groups.getFirstVisiblePosition()), flat, 0);
		giveResult(pub, toHosts, hosts);
		assertEquals("大鹏", ((TextView) pub.findViewById(R.id.aq_say_to_tv)).getText().toString());

		((EditText) pub.findViewById(R.id.aqv_msg_et)).setText("大鹏老师，想点一首歌");
		pub.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> ShadowToast.showedToast("发布成功"));
		JsonObject asked = last("questions");
		// The stored row carries the chosen host and picked place, and is_public is 2 for a
		// question sent to one host, which the test name calls private.
		assertEquals(2, asked.get("is_public").getAsInt());
		assertEquals(9003, asked.get("toId").getAsInt());
		assertEquals("大鹏", asked.get("toUserName").getAsString());
		assertEquals("银座商城", asked.get("street").getAsString());
		// a private question stays out of the public feed
		JsonObject feed = FaqHost.call(null, "Questions/questionsIndex", "type", "1", "page", "1", "pagesize", "12");
		for (com.google.gson.JsonElement q : feed.getAsJsonArray("data")) {
			// Every row in the feed must have an id that differs from the new question's id.
			assertTrue(q.getAsJsonObject().get("id").getAsInt() != asked.get("id").getAsInt());
		}
	}

	@Test
	public void snapshotTakenOnTheStreetIsPostedAndListed() throws Exception {
		Host.signIn("faq_snapper", "secret8");
		FaqHost.newGallery();
		StreetmateActivity street = open(StreetmateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StreetmateActivity.class));
		// camera -> the system's crop -> the snapshot form
		street.findViewById(R.id.nav_right_btn).performClick();
		// The capture intent names the output file in EXTRA_OUTPUT. The test writes an 800x600
		// JPEG to that path, as the camera app would.
		ShadowActivity.IntentForResult camera = startedForResult(street);
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		FaqHost.writeJpeg(new File(shot.getPath()), 800, 600, FaqHost.red());
		// on a phone without a crop screen the user is told
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(street).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("图片异常", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		shadowOf(street).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();
		ShadowActivity.IntentForResult crop = startedForResult(street);
		// The crop intent carries its target file under the output extra. Writing a 300x300 image
		// there lets the later width check show that the cropped file, not the 800-wide shot, is
		// the one uploaded.
		Uri cropped = crop.intent.getParcelableExtra("output");
		FaqHost.writeJpeg(new File(cropped.getPath()), 300, 300, FaqHost.red());
		shadowOf(street).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		idle();
		Intent form = FaqHost.started();
		assertEquals(PubPhoto.class.getName(), form.getComponent().getClassName());
		PubPhoto pub = open(PubPhoto.class, form);
		EditText text = pub.findViewById(R.id.aqv_msg_et);

		text.setText("");
		// performClick calls the listener even on a disabled view, so the form's own empty-content
		// check still runs and shows its toast.
		assertFalse(pub.findViewById(R.id.nav_right_btn).isEnabled());
		pub.findViewById(R.id.nav_right_btn).performClick();
		idle();
		assertEquals(pub.getString(R.string.qdh_content_null), ShadowToast.getTextOfLatestToast());

		// past 20 characters a typed character keeps the button on
		text.setText("随手拍：泉城广场的音乐喷泉今晚八点准时开放");
		// The preceding text is already 21 characters, so the append brings it to 22, and the
		// button has to stay enabled.
		text.append("啊");
		assertTrue(pub.findViewById(R.id.nav_right_btn).isEnabled());
		// a word typed mid-text leaves the cursor behind it
		text.setText("随手拍：荷花");
		text.setSelection(4);
		// The cursor is at 4 in a 6-character text. Inserting a 4-character word there must leave
		// the selection end at 4 + 4 = 8.
		text.getText().insert(4, "大明湖的");
		assertEquals(8, text.getSelectionEnd());

		text.setText("随手拍：大明湖的荷花开了");
		assertTrue(pub.findViewById(R.id.nav_right_btn).isEnabled());
		pub.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> ShadowToast.showedToast("发布成功"));
		JsonObject snap = last("snapshots");
		// pic_url holds a media key. FaqHost.media decodes the stored image, and a width of 300
		// matches the cropped file.
		String key = snap.getAsJsonArray("pic").get(0).getAsJsonObject().get("pic_url").getAsString();
		assertEquals(300, FaqHost.media(key).getWidth());

		// the street snapshots show it first; it opens as a question to comment on
		StreetmateActivity again = open(StreetmateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StreetmateActivity.class));
		android.widget.GridView grid = ((com.fm1031.widget.autopage.PullToRefreshGridView) again
				.findViewById(R.id.take_photo_gallery_lv)).getRefreshableView();
		// The grid fills after an asynchronous load, and its first item is expected to be the
		// newest snapshot.
		Host.idleUntil(() -> grid.getAdapter().getCount() > 0);
		com.fm1031.app.model.Question first = (com.fm1031.app.model.Question) grid.getAdapter().getItem(0);
		assertEquals("随手拍：大明湖的荷花开了", first.content);
		FaqHost.tapRow(grid, 0);
		Intent toDetail = FaqHost.started();
		com.fm1031.app.faq.NewAnswerDetail detail = open(com.fm1031.app.faq.NewAnswerDetail.class, toDetail);
		Host.idleUntil(() -> "随手拍：大明湖的荷花开了".equals(((TextView) detail.findViewById(R.id.qdh_content_tv)).getText().toString()));
	}

	@Test
	public void discloseTopicWithATurnedPictureShowsInTheList() throws Exception {
		Host.signIn("faq_discloser", "secret9");
		FaqHost.newGallery();
		// Makes a 400x200 photo in the gallery. Its path is later expected back in the editor
		// intent's PATH extra.
		File photo = FaqHost.takePhoto("Camera", "jam.jpg", 400, 200, FaqHost.red());
		DiscoverDiscloseActivity board = open(DiscoverDiscloseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DiscoverDiscloseActivity.class));
		board.findViewById(R.id.nav_right_btn).performClick();
		ShadowActivity.IntentForResult toForm = startedForResult(board);
		FaqPubTheme pub = open(FaqPubTheme.class, toForm.intent);
		EditText text = pub.findViewById(R.id.aliv_msg_et);
		assertEquals(pub.getString(R.string.disclose_hint), text.getHint().toString());

		// Three characters; the form rejects content under ten characters with a toast.
		text.setText("太堵了");
		pub.findViewById(R.id.nav_right_btn).performClick();
		idle();
		assertEquals("发布内容不得少于10个字", ShadowToast.getTextOfLatestToast());

		// gallery -> the picked photo opens in the turning screen -> turned once -> saved
		pub.findViewById(R.id.pq_gallery_ib).performClick();
		// Item 1 of the source dialog leads to the gallery chooser, as the ACTION_CHOOSER check
		// shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = startedForResult(pub);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		// Content Uri for row 1 of the external images table. The PATH assertion below shows the
		// form resolves it to the photo made above.
		Uri picked = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
		shadowOf(pub).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		ShadowActivity.IntentForResult toEdit = startedForResult(pub);
		assertEquals(photo.getPath(), toEdit.intent.getStringExtra("PATH"));
		ImageEdit edit = open(ImageEdit.class, toEdit.intent);
		android.widget.ImageView shown = edit.findViewById(R.id.icv_img_iv);
		Host.idleUntil(() -> shown.getDrawable() != null);
		// One tap on this button turns the 400x200 picture into 200x400, a quarter turn, as the
		// saved file's size confirms.
		edit.findViewById(R.id.icv_right_iv).performClick();
		edit.findViewById(R.id.nav_right_btn).performClick();
		giveResult(pub, toEdit, edit);
		// The editor returns the turned file's path under the path extra.
		String turned = shadowOf(edit).getResultIntent().getStringExtra("path");
		android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(turned);
		assertEquals(200, saved.getWidth());
		assertEquals(400, saved.getHeight());

		// Thirteen characters, which clears the ten-character minimum.
		text.setText("早高峰北园高架堵得一动不动");
		pub.findViewById(R.id.nav_right_btn).performClick();
		Host.idleUntil(() -> pub.isFinishing());
		JsonObject topic = last("tipoffs");
		String key = topic.getAsJsonArray("pic").get(0).getAsJsonObject().get("pic_url").getAsString();
		// The uploaded image is 200 wide, so the turned file is posted, not the original 400-wide
		// photo.
		assertEquals(200, FaqHost.media(key).getWidth());

		// back on the board the list is loaded again with the new topic first
		giveResult(board, toForm, pub);
		ListView list = board.findViewById(R.id.telbefen_lv);
		// The first data row sits right after the headers, and it must hold the new topic's
		// content.
		Host.idleUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
				&& "早高峰北园高架堵得一动不动".equals(((com.fm1031.app.v3.discover.lost.SpeakThemeModel) list
						.getItemAtPosition(list.getHeaderViewsCount())).content));
	}

	// Returns the newest row of a backend table, in the order rows were stored; an empty table
	// makes get throw.
	private static JsonObject last(String table) {
		List<JsonObject> rows = Host.backend().store.table(table);
		return rows.get(rows.size() - 1);
	}

	private static String rowText(ListView list, int position) {
		// The title view of the row at the given adapter position, header rows included in the
		// count.
		return ((TextView) FaqHost.row(list, position).findViewById(R.id.uli_title_tv)).getText().toString();
	}
}
