/*
 * Walks the photo picker as a chain of screens started for results: the post opens the album list,
 * which opens one album, which may open a full-screen browser. Each result is handed back by hand,
 * in reverse order, with giveResult. Before each test the gallery holds three Camera photos and
 * one WeiXin photo. Each photo is taken later than the one before, and the gallery lists newest
 * first, so the Camera grid shows c.jpg, b.jpg, a.jpg.
 */
package com.miroren.app.faq;

import static com.miroren.app.Host.text;
import static com.miroren.app.faq.FaqHost.giveResult;
import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.row;
import static com.miroren.app.faq.FaqHost.startedForResult;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fm1031.app.faq.PubPhoto;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.model.ImageInfo;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.telbefen.app.image.MyDevicePhotoActivity;
import com.telbefen.app.image.MyDevicePicActivity;
import com.telbefen.app.image.MyDevicePicBrowser;
import com.telbefen.app.image.MyPicRemoveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking photos for a post from the phone's gallery (MyDevicePhotoActivity -> MyDevicePicActivity
 * -> MyDevicePicBrowser), the limit of the post, and reviewing the chosen ones (MyPicRemoveActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickPhotosTest {

	@Before
	public void gallery() throws Exception {
		Host.signIn("faq_picker", "secret6");
		FaqHost.newGallery();
		FaqHost.takePhoto("Camera", "a.jpg", 320, 240, FaqHost.red());
		FaqHost.takePhoto("Camera", "b.jpg", 320, 240, FaqHost.red());
		FaqHost.takePhoto("Camera", "c.jpg", 320, 240, FaqHost.red());
		FaqHost.takePhoto("WeiXin", "d.jpg", 320, 240, FaqHost.red());
	}

	/** The post's "add" slot -> 手机相册 -> the album of that name; returns the album screen. */
	private MyDevicePicActivity openAlbum(Activity post, String name, ShadowActivity.IntentForResult[] requests) {
		GridView pics = post.findViewById(R.id.aqv_pics_gv);
		// The last cell of the post's picture grid is the add slot.
		row(pics, pics.getAdapter().getCount() - 1).findViewById(R.id.image).performClick();
		// The second item of the source dialog chooses the phone album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		requests[0] = startedForResult(post);
		MyDevicePhotoActivity albums = open(MyDevicePhotoActivity.class, requests[0].intent);
		GridView albumGrid = albums.findViewById(R.id.grid);
		// Two albums exist, Camera and WeiXin; the loop below finds the row of the one asked for
		// by its cover name.
		Host.idleUntil(() -> albumGrid.getAdapter().getCount() == 2);
		int albumRow = 0;
		while (!name.equals(((com.fm1031.app.model.CoverInfo) albumGrid.getAdapter().getItem(albumRow)).getName())) {
			albumRow++;
		}
		FaqHost.tapRow(albumGrid, albumRow);
		requests[1] = startedForResult(albums);
		requests[2] = null;
		MyDevicePicActivity album = open(MyDevicePicActivity.class, requests[1].intent);
		Host.idleUntil(() -> album.<GridView>findViewById(R.id.grid).getAdapter().getCount() > 0);
		albumsOf = albums;
		return album;
	}

	/**
	 * The album list of the latest trip, kept so a test can pass the album's result through it
	 * back to the post.
	 */
	private MyDevicePhotoActivity albumsOf;

	@Test
	public void browserSelectsAcrossPagesAndSends() throws Exception {
		PubQuestion pub = open(PubQuestion.class, new Intent(RuntimeEnvironment.getApplication(), PubQuestion.class));
		ShadowActivity.IntentForResult[] requests = new ShadowActivity.IntentForResult[3];
		MyDevicePicActivity album = openAlbum(pub, "Camera", requests);
		GridView grid = album.findViewById(R.id.grid);
		assertEquals("Camera", ((TextView) album.findViewById(R.id.nav_title_tv)).getText().toString());
		// Row 0 is c.jpg, the newest of the three.
		assertEquals(3, grid.getAdapter().getCount());

		// Tapping a photo's cover opens the browser on it, here the first of three.
		row(grid, 0).findViewById(R.id.cover_v).performClick();
		ShadowActivity.IntentForResult toBrowser = startedForResult(album);
		MyDevicePicBrowser browser = open(MyDevicePicBrowser.class, toBrowser.intent);
		assertEquals("1/3", text(browser, R.id.nav_index));
		// cover_ib marks the current photo, c.jpg; then the pager jumps to page 2, a.jpg.
		browser.findViewById(R.id.cover_ib).performClick();
		browser.<android.support.v4.view.ViewPager>findViewById(R.id.view_pager).setCurrentItem(2);
		FaqHost.idle();
		assertEquals("3/3", text(browser, R.id.nav_index));
		// the page swiped to is the one a tap reaches: the bars hide
		android.support.v4.view.ViewPager pager = browser.findViewById(R.id.view_pager);
		View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.photo_iv);
		View bar = browser.findViewById(R.id.nav_container_rl);
		// Each poll taps the page again until the bars are hidden, so the check does not depend on
		// when a tap first reaches the page.
		Host.idleUntil(() -> {
			page.performClick();
			return bar.getVisibility() == View.GONE;
		});
		browser.findViewById(R.id.cover_ib).performClick();
		// Marking a.jpg makes two chosen out of a limit of nine.
		assertEquals("发送(2/9)", text(browser, R.id.nav_right_btn));

		// back to the album: its counter follows the browser's choice; the browser's send returns it
		browser.findViewById(R.id.nav_left_btn).performClick();
		// Leaving by the back button still returns the choice, so the album's counter shows 2/9 as
		// well.
		giveResult(album, toBrowser, browser);
		assertEquals("发送(2/9)", text(album, R.id.nav_right_btn));
		row(grid, 1).findViewById(R.id.cover_v).performClick();
		toBrowser = startedForResult(album);
		browser = open(MyDevicePicBrowser.class, toBrowser.intent);
		// Sending from a browser opened on b.jpg, which is not chosen, returns the same two; the
		// results then climb back through the album list to the post.
		browser.findViewById(R.id.nav_right_btn).performClick();
		giveResult(album, toBrowser, browser);
		giveResult(albumsOf, requests[1], album);
		giveResult(pub, requests[0], albumsOf);

		GridView pics = pub.findViewById(R.id.aqv_pics_gv);
		// Two photos in the order chosen, c.jpg then a.jpg, plus the add slot, which carries id 0.
		assertEquals(3, pics.getAdapter().getCount());
		assertEquals("c.jpg", name(pics, 0));
		assertEquals("a.jpg", name(pics, 1));
		assertEquals(0, ((ImageInfo) pics.getAdapter().getItem(2)).getId());
	}

	@Test
	public void snapshotTakesOnePhotoOnly() throws Exception {
		PubPhoto pub = open(PubPhoto.class, new Intent(RuntimeEnvironment.getApplication(), PubPhoto.class));
		ShadowActivity.IntentForResult[] requests = new ShadowActivity.IntentForResult[3];
		MyDevicePicActivity album = openAlbum(pub, "Camera", requests);
		GridView grid = album.findViewById(R.id.grid);
		// PubPhoto allows one photo: the second pick is refused with a toast, and the counter
		// stays at 1/1.
		row(grid, 0).findViewById(R.id.cover_ib).performClick();
		row(grid, 1).findViewById(R.id.cover_ib).performClick();
		assertEquals("最多只能选择1张照片", ShadowToast.getTextOfLatestToast());
		assertEquals("发送(1/1)", text(album, R.id.nav_right_btn));
	}

	@Test
	public void reviewRemovesAChosenPhoto() throws Exception {
		PubQuestion pub = open(PubQuestion.class, new Intent(RuntimeEnvironment.getApplication(), PubQuestion.class));
		ShadowActivity.IntentForResult[] requests = new ShadowActivity.IntentForResult[3];
		// d.jpg from WeiXin is chosen first and sent; a second trip to Camera adds c.jpg, giving
		// two photos plus the add slot.
		MyDevicePicActivity album = openAlbum(pub, "WeiXin", requests);
		assertEquals("WeiXin", ((TextView) album.findViewById(R.id.nav_title_tv)).getText().toString());
		row(album.findViewById(R.id.grid), 0).findViewById(R.id.cover_ib).performClick();
		album.findViewById(R.id.nav_right_btn).performClick();
		giveResult(albumsOf, requests[1], album);
		giveResult(pub, requests[0], albumsOf);
		album = openAlbum(pub, "Camera", requests);
		row(album.findViewById(R.id.grid), 0).findViewById(R.id.cover_ib).performClick();
		album.findViewById(R.id.nav_right_btn).performClick();
		giveResult(albumsOf, requests[1], album);
		giveResult(pub, requests[0], albumsOf);
		GridView pics = pub.findViewById(R.id.aqv_pics_gv);
		assertEquals(3, pics.getAdapter().getCount());

		// Tapping the first photo, d.jpg, opens the review at 1/2; its right button removes the
		// photo shown, leaving 1/1.
		row(pics, 0).findViewById(R.id.image).performClick();
		ShadowActivity.IntentForResult toReview = startedForResult(pub);
		MyPicRemoveActivity review = open(MyPicRemoveActivity.class, toReview.intent);
		assertEquals("1/2", text(review, R.id.nav_index));
		review.findViewById(R.id.nav_right_btn).performClick();
		FaqHost.idle();
		assertEquals("1/1", text(review, R.id.nav_index));
		review.findViewById(R.id.nav_left_btn).performClick();
		// Once the result is back, the grid holds c.jpg and the add slot.
		giveResult(pub, toReview, review);
		assertEquals(2, pics.getAdapter().getCount());
		assertEquals("c.jpg", name(pics, 0));
	}

	private static String name(GridView pics, int i) {
		// A pick's name is the last part of its data path.
		return new java.io.File(((ImageInfo) pics.getAdapter().getItem(i)).getData()).getName();
	}
}
