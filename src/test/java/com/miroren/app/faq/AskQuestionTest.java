/*
 * Robolectric tests of asking a question from the faq tab, run with native graphics and with
 * HostShadows replacing the tab-host classes. In the first test, data passes from a fake gallery
 * photo through the album list and album screens, back to the question form as results, and then
 * to the backend and the media server. The test then reads the stored question row, fetches the
 * uploaded image by its key, and checks that the tab's reloaded feed shows the question first. The
 * second test shows that an empty text disables the send button and that a forced tap stores
 * nothing.
 */
package com.miroren.app.faq;

import static com.miroren.app.faq.FaqHost.giveResult;
import static com.miroren.app.faq.FaqHost.idle;
import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.row;
import static com.miroren.app.faq.FaqHost.started;
import static com.miroren.app.faq.FaqHost.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.model.ImageInfo;
import com.fm1031.app.model.Question;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.telbefen.app.image.MyDevicePhotoActivity;
import com.telbefen.app.image.MyDevicePicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Asking a question from the faq tab: text and a photo picked from the phone's gallery, uploaded
 * to the media server, posted, and shown back at the top of the feed; an empty question is
 * refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class,
		HostShadows.Spec.class })
public class AskQuestionTest {

	@Test
	public void questionWithAPhotoComesBackInTheFeed() throws Exception {
		Host.signIn("faq_asker", "secret1");
		// The gallery is emptied and holds a single 640x480 photo in a Camera album, so both
		// picker grids below expect exactly one cell.
		FaqHost.newGallery();
		FaqHost.takePhoto("Camera", "road.jpg", 640, 480, FaqHost.red());
		FaqHome home = FaqHost.openFaqTab();

		home.findViewById(R.id.nav_right_btn).performClick();
		// The ask button's launch is only recorded; the test checks its target, then opens the
		// question form itself.
		Intent ask = started();
		assertEquals(PubQuestion.class.getName(), ask.getComponent().getClassName());
		PubQuestion pub = open(PubQuestion.class, ask);

		// the grid's only cell is the "add" slot: gallery -> album -> tick the photo -> send
		GridView pics = pub.findViewById(R.id.aqv_pics_gv);
		// At first the grid holds only the "add" cell; its tap opens a chooser, whose item 1 leads
		// to the phone gallery.
		row(pics, 0).findViewById(R.id.image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The album list is started for a result, so its answer must be handed back with
		// giveResult.
		ShadowActivity.IntentForResult toAlbums = startedForResult(pub);
		MyDevicePhotoActivity albums = open(MyDevicePhotoActivity.class, toAlbums.intent);
		GridView albumGrid = albums.findViewById(R.id.grid);
		Host.idleUntil(() -> albumGrid.getAdapter().getCount() == 1);
		assertEquals("1张", ((TextView) row(albumGrid, 0).findViewById(R.id.covercount_tv)).getText().toString());
		FaqHost.tapRow(albumGrid, 0);
		ShadowActivity.IntentForResult toPics = startedForResult(albums);
		MyDevicePicActivity album = open(MyDevicePicActivity.class, toPics.intent);
		GridView picGrid = album.findViewById(R.id.grid);
		Host.idleUntil(() -> picGrid.getAdapter().getCount() == 1);
		row(picGrid, 0).findViewById(R.id.cover_ib).performClick();
		TextView send = album.findViewById(R.id.nav_right_btn);
		// Ticking the photo updates the send button's count of chosen photos out of a limit of
		// nine.
		assertEquals("发送(1/9)", send.getText().toString());
		send.performClick();
		// Results are handed back innermost first: album to album list, then album list to the
		// form, matching the order in which the screens close.
		giveResult(albums, toPics, album);
		giveResult(pub, toAlbums, albums);
		// The grid now holds the chosen photo first, followed by the "add" cell.
		assertEquals(2, pics.getAdapter().getCount());
		assertTrue(((ImageInfo) pics.getAdapter().getItem(0)).getData().endsWith("road.jpg"));

		((EditText) pub.findViewById(R.id.aqv_msg_et)).setText("经十路东段堵车了，大家绕行");
		TextView post = pub.findViewById(R.id.nav_right_btn);
		assertTrue(post.isEnabled());
		post.performClick();
		Host.idleUntil(() -> ShadowToast.showedToast("发布成功"));
		assertTrue(pub.isFinishing());

		List<JsonObject> stored = Host.backend().store.table("questions");
		JsonObject question = stored.get(stored.size() - 1);
		// The newest question row keeps the photo's media key; the image fetched by that key must
		// keep the photo's 640x480 size.
		String key = question.getAsJsonArray("pic").get(0).getAsJsonObject().get("pic_url").getAsString();
		android.graphics.Bitmap uploaded = FaqHost.media(key);
		assertEquals(640, uploaded.getWidth());
		assertEquals(480, uploaded.getHeight());

		// back on the tab the emptied feed cache is loaded again, newest first
		FaqHost.backToTabs();
		ListView feed = home.findViewById(R.id.telbefen_lv);
		// FaqHome.questions is static and is refilled when the tab loads, so the test waits until
		// it is non-empty.
		Host.idleUntil(() -> FaqHome.questions.size() > 0);
		Question first = FaqHome.questions.get(0);
		assertEquals("经十路东段堵车了，大家绕行", first.content);
		assertEquals("faq_asker", first.userName);
		assertEquals(key, first.pic.get(0).pic_url);
		// The first question row comes after the list's header views; its image grid shows the one
		// uploaded photo.
		GridView shown = row(feed, feed.getHeaderViewsCount()).findViewById(R.id.qli_imgs_gv);
		assertEquals(android.view.View.VISIBLE, shown.getVisibility());
		assertEquals(1, shown.getAdapter().getCount());
	}

	@Test
	public void emptyQuestionIsRefused() throws Exception {
		Host.signIn("faq_asker", "secret1");
		// The question count is taken first, so the end of the test can show that nothing was
		// stored.
		int before = Host.backend().store.table("questions").size();
		PubQuestion pub = open(PubQuestion.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PubQuestion.class));
		((EditText) pub.findViewById(R.id.aqv_msg_et)).setText("路况");
		((EditText) pub.findViewById(R.id.aqv_msg_et)).setText("");
		// the send button goes off with the text; tapped anyway, the form refuses it
		assertFalse(pub.findViewById(R.id.nav_right_btn).isEnabled());
		pub.findViewById(R.id.nav_right_btn).performClick();
		idle();
		// Even with the button disabled, performClick still runs the form's check, which answers
		// with the qdh_content_null toast.
		assertEquals(pub.getString(R.string.qdh_content_null), ShadowToast.getTextOfLatestToast());
		assertEquals(before, Host.backend().store.table("questions").size());
	}
}
