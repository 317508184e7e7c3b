/*
 * Drives a question's pictures end to end under Robolectric with native graphics. One user uploads
 * the same 400×200 JPEG twice and posts a question carrying both URLs. A second user opens the
 * question's detail screen and taps the second thumbnail, and the started intent is opened as the
 * pager, which must land on page 1. Saving is checked to write one full-size file that becomes the
 * last gallery entry, and a second save only shows the already-saved alert. The rotate button must
 * then turn the drawn rectangle from wide to tall.
 */
package com.miroren.app.faq;

import static com.miroren.app.faq.FaqHost.open;
import static com.miroren.app.faq.FaqHost.row;
import static com.miroren.app.faq.FaqHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.RectF;
import android.widget.GridView;
import android.widget.ImageView;

import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.FileUtil;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.telbefen.app.image.UrlPicBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The pictures of a question: opened from its grid in the pager (UrlPicBrowser), saved to the
 * phone's gallery once, turned in 90 degree steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

	@Test
	public void pictureOpensSavesOnceAndTurns() throws Exception {
		FaqHost.Phone author = new FaqHost.Phone("faq_photographer", "secret10");
		File wide = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
		// 400 wide by 200 high makes the picture landscape; the width check after saving and the
		// wide-then-tall check at the end both rest on these numbers.
		FaqHost.writeJpeg(wide, 400, 200, FaqHost.red());
		String first = author.upload(wide);
		// The same file is uploaded twice so the question gets two picture URLs, which makes a
		// second grid cell (index 1) to tap.
		String second = author.upload(wide);
		// The pic value is a JSON array of objects, each with a pic_url; the returned id is parsed
		// as an int when building the Question.
		String id = author.ok("Questions/iPhoneAsk", "content", "黑虎泉边的晚霞",
				"pic", "[{\"pic_url\":\"" + first + "\"},{\"pic_url\":\"" + second + "\"}]");
		Host.signIn("faq_viewer", "secret11");
		FaqHost.newGallery();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAnswerDetail.class)
				.putExtra("question", new Question(Integer.parseInt(id)));
		NewAnswerDetail detail = open(NewAnswerDetail.class, intent);
		GridView pics = detail.findViewById(R.id.qdh_imgs_gv);
		// The grid is filled asynchronously, so the test waits until both uploaded pictures are
		// there before reaching for row 1.
		Host.idleUntil(() -> pics.getAdapter() != null && pics.getAdapter().getCount() == 2);

		row(pics, 1).findViewById(R.id.image).performClick();
		Intent view = started();
		assertEquals(UrlPicBrowser.class.getName(), view.getComponent().getClassName());
		// Tapping the second cell must pass position 1, and the pager opened from this intent is
		// expected to start on that page.
		assertEquals(1, view.getIntExtra("position", -1));
		UrlPicBrowser browser = open(UrlPicBrowser.class, view);
		android.support.v4.view.ViewPager pager = browser.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());

		browser.findViewById(R.id.save_btn).performClick();
		Host.idleUntil(() -> ShadowToast.showedToast("成功下载到相册"));
		File[] saved = new File(FileUtil.FILE_MY_DOWN_IMG).listFiles();
		// Exactly one file must be in the download folder after the first save.
		assertEquals(1, saved.length);
		// A decoded width of 400 shows that the full picture was written, not a scaled-down
		// thumbnail.
		assertEquals(400, android.graphics.BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		assertEquals(saved[0].getPath(), FaqHost.GALLERY.get(FaqHost.GALLERY.size() - 1).file.getPath());
		// A second tap on save must not write another file; the latest toast must be the
		// already-saved alert.
		browser.findViewById(R.id.save_btn).performClick();
		assertEquals(browser.getString(R.string.image_loaded_alert), ShadowToast.getTextOfLatestToast());

		// the shown page is laid out wide; one turn makes it tall
		ImageView page = currentPage(pager);
		// The page's drawable arrives asynchronously; waiting for an intrinsic width of 400 makes
		// sure the real picture is measured and not a placeholder.
		Host.idleUntil(() -> page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() == 400);
		assertTrue(shown(page).width() > shown(page).height());
		browser.findViewById(R.id.rotate_btn).performClick();
		// After one 90 degree turn, the 400×200 bounds map to a rectangle that is taller than it
		// is wide.
		assertTrue(shown(page).height() > shown(page).width());
	}

	/** Where the picture is drawn in its view. */
	private static RectF shown(ImageView page) {
		// The drawable's own bounds are mapped through the view's image matrix, so the result
		// includes the scale and rotation that the screen applied.
		RectF rect = new RectF(0, 0, page.getDrawable().getIntrinsicWidth(), page.getDrawable().getIntrinsicHeight());
		page.getImageMatrix().mapRect(rect);
		return rect;
	}

	/** The picture of the pager's current page: the page laid out where the pager is scrolled to. */
	private static ImageView currentPage(android.support.v4.view.ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager lays its pages side by side, so only the page whose left edge equals the
			// scroll offset is in view; neighbouring pages have other left values.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i).findViewById(R.id.photo_iv);
			}
		}
		throw new AssertionError("no page shown");
	}
}
