/*
 * Follows one car photo from the camera through ImageEdit onto the profile. The test opens
 * MyPersonInfo from the personal centre, answers the camera intent by writing a JPEG where it
 * asked, and passes each activity result back by hand with receiveResult. It then checks that the
 * account row gains carPic and Brand_logo_name. Finally it reopens the profile to see the picture
 * listed by its media URL.
 */
package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.fm1031.app.member.MyPersonInfo;
import com.fm1031.app.model.MobileUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.HostShadows;
import com.miroren.app.R;
import com.telbefen.app.image.ImageEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A picture of one's car on the profile (MyPersonInfo): taken with the camera, turned in ImageEdit,
 * uploaded to the media server and kept with the profile by the stand-in (User/UploadCarPic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Act.class, HostShadows.Group.class, HostShadows.Tab.class, HostShadows.Host.class, HostShadows.Spec.class})
public class CarPictureTest {

	@Before
	public void setUp() {
		Host.backend();
		Screens.reset();
		// the phone has its SD card, where photos go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void addAPictureOfTheCar() throws Exception {
		// The account row is waited on with has("carPic"), so it is the row the backend updates.
		JsonObject account = Host.backend().addUser("carpic4demo", "secret88");
		Host.signIn("carpic4demo", "secret88");
		ActivityController<com.fm1031.app.ui.MainActivity> main = Screens.mainOnMyself();
		tap(Screens.myCenter(main), R.id.info_change_btn);
		ActivityController<MyPersonInfo> profile = open(MyPersonInfo.class, started(MyPersonInfo.class));
		MyPersonInfo info = profile.get();
		Host.idleUntil(() -> "carpic4demo".equals(text(info, R.id.username_Content)));
		GridView grid = info.findViewById(R.id.lcv_img_gv);
		// Before any picture, the grid holds only the add tile.
		assertEquals(1, grid.getAdapter().getCount());

		// the add tile, then "相机拍摄"
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.nli_thum_iv).performClick();
		// Item 0 of the source chooser is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT names the file the camera must write. takePhoto fills it before RESULT_OK
		// arrives with no data intent.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		takePhoto(new File(output.getPath()));
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// After the camera result, the profile starts ImageEdit for a result.
		ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(ImageEdit.class.getName(), edit.intent.getComponent().getClassName());
		ImageEdit editor = open(ImageEdit.class, edit.intent).get();
		// The editor's progress view goes GONE once the photo has loaded. Only then are the turn
		// (icv_right_iv) and save (nav_right_btn) tapped.
		Host.idleUntil(() -> editor.findViewById(R.id.icv_progress).getVisibility() == View.GONE);
		tap(editor, R.id.icv_right_iv);
		tap(editor, R.id.nav_right_btn);
		Host.idleUntil(editor::isFinishing);
		// Robolectric does not route the editor's result, so it is handed to the profile here.
		shadowOf(info).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		// The upload and save run asynchronously, so the test waits on the account row.
		Host.idleUntil(() -> account.has("carPic"));
		JsonArray pics = account.getAsJsonArray("carPic");
		assertEquals(1, pics.size());
		String key = pics.get(0).getAsJsonObject().get("pic_url").getAsString();
		// with no avatar the car picture is the head image
		assertEquals(key, account.get("Brand_logo_name").getAsString());
		// The signed-in MobileUser picks up the same key as the account row.
		Host.idleUntil(() -> key.equals(MobileUser.getInstance().Brand_logo_name));
		// The picture plus the add tile makes two items.
		assertEquals(2, grid.getAdapter().getCount());

		// Destroying and reopening shows what the backend kept: item 0 is the media URL built from
		// the key.
		profile.pause().stop().destroy();
		tap(Screens.myCenter(main), R.id.info_change_btn);
		MyPersonInfo again = open(MyPersonInfo.class, started(MyPersonInfo.class)).get();
		GridView shown = again.findViewById(R.id.lcv_img_gv);
		Host.idleUntil(() -> shown.getAdapter().getCount() == 2);
		assertEquals("http://media.app.example/get.php?id=" + key, shown.getAdapter().getItem(0));
	}

	/** What the camera writes: a JPEG photo at the path it was given. */
	private static void takePhoto(File file) throws Exception {
		// The output folder is created first, then a 640 by 480 solid-colour JPEG is written with
		// ImageIO.
		file.getParentFile().mkdirs();
		BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		g.setColor(new java.awt.Color(40, 90, 160));
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		ImageIO.write(photo, "jpg", file);
	}
}
