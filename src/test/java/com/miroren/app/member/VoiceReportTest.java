package com.miroren.app.member;

import static com.miroren.app.member.Screens.open;
import static com.miroren.app.Host.started;
import static com.miroren.app.member.Screens.tap;
import static com.miroren.app.member.Screens.toastShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.fm1031.app.member.VoiceDialog;
import com.fm1031.app.rout.AddRoad;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * A road report by voice (VoiceDialog, from the road report form AddRoad): hold to record, release
 * to send; the clip goes to the media server and the report to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceReportTest {

	@Before
	public void setUp() {
		Host.backend();
		Screens.reset();
		// the phone has its SD card, where recordings go; the prompt tone plays for 300 ms
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@Test
	public void reportTheRoadByVoice() throws Exception {
		// signIn returns the user; the id is how the report is found in the store below.
		int me = Host.signIn("roadvoice4demo", "secret88").id;
		AddRoad form = open(AddRoad.class, null).get();
		tap(form, R.id.ard_voice_btn);
		VoiceDialog dialog = open(VoiceDialog.class, started(VoiceDialog.class)).get();
		View recorder = dialog.findViewById(R.id.tweet_pub_footbar_recarder);

		// released within a second: too short, nothing is sent
		Screens.press(recorder, MotionEvent.ACTION_DOWN);
		Host.idleFor(400);
		Screens.press(recorder, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tweet_pub_voice_rcd_hint_tooshort).getVisibility());
		Host.idleFor(1200);

		// held three counted seconds while the microphone fills the file the recorder was given (the
		// press itself is timed on the wall clock)
		Screens.press(recorder, MotionEvent.ACTION_DOWN);
		Host.idleFor(300);
		File clip = new File((String) ReflectionHelpers.getField(dialog, "savePath"),
				(String) ReflectionHelpers.getField(dialog, "fileName"));
		Files.write(clip.toPath(), Screens.amr(150));
		// Looper time lets the dialog count its three seconds; the sleep after it makes the
		// wall-clock press last over a second.
		Host.idleFor(3000);
		Thread.sleep(1100);
		Screens.press(recorder, MotionEvent.ACTION_UP);
		// Releasing sends the report; no confirming tap is needed.
		toastShows("语音上报成功");
		assertTrue(dialog.isFinishing());

		// The query gives the user id as text.
		List<JsonObject> roads = Host.backend().store.where("roads", "userId", String.valueOf(me));
		assertEquals(1, roads.size());
		JsonObject audio = roads.get(0).getAsJsonObject("audio");
		// Three counted seconds are stored as "3", without the quote mark the profile screen adds.
		assertEquals("3", audio.get("voiceLen").getAsString());
		assertTrue(audio.get("voiceKey").getAsString().length() > 0);
	}
}
