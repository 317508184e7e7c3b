/*
 * Sends pictures and voice clips from ConversationActivity to a second account and checks what
 * reaches that account's PeerPhone connection. Each test starts with the socket stopped and
 * ORMLite's helper forgotten, and tearDown stops the socket again so no socket thread outlives the
 * test. The picture test follows the gallery pick through the ImageEdit screen by replaying
 * activity results with ShadowActivity. The voice tests press the talk button with real touch
 * events and, between down and up, write an AMR file into the recorder's target file. served()
 * fetches an uploaded key back over HTTP to check its content type.
 */
package com.miroren.app.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fm1031.app.model.MobileUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miroren.app.Host;
import com.miroren.app.R;
import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.entiy.UIMessage;
import com.telbefen.app.im.model.ImageMessage;
import com.telbefen.app.im.model.VoiceMessage;
import com.telbefen.app.im.protocol.ChatMsg;
import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.telbefen.app.im.view.ConversationMessageBar;
import com.telbefen.app.im.view.CoverFrameLayout;
import com.telbefen.app.im.view.IVoiceHandler;
import com.telbefen.app.image.ImageEdit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * Pictures and voice clips in a private chat: picked (or recorded), uploaded to the media
 * stand-in (https://media.example, as IMHttpHelper sends them) and sent over the chat socket.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

	@Before
	public void setUp() {
		MsgHost.stopSocket();
		MsgHost.resetLocalDb();
	}

	@After
	public void tearDown() {
		MsgHost.stopSocket();
	}

	@Test
	public void aPictureFromTheGalleryReachesTheOtherPhone() throws Exception {
		// Signing in comes before the socket restart, so the socket signs in as this user;
		// online() then waits until the chat server sees it.
		MobileUser me = Host.signIn("pic_me", "pw123456");
		JsonObject friend = MsgHost.user("pic_friend", "pw654321", "head_pic");
		MsgHost.restartSocket();
		MsgHost.online(me.id);
		// try-with-resources closes the peer connection even when an assertion fails.
		try (PeerPhone phone = PeerPhone.signIn(MsgHost.id(friend), "pw654321")) {
			ConversationActivity chat = open(MsgHost.id(friend));
			ConversationMessageBar bar = chat.findViewById(R.id.conversation_message_bar);
			((Button) MsgHost.withText(bar, "+")).performClick();
			((Button) MsgHost.withText(bar, "图片")).performClick();
			// The tap starts a chooser for a result, and the gallery intent is wrapped in its
			// EXTRA_INTENT.
			ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
			Intent gallery = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

			// picking something that is no picture is refused
			File text = file("notes.txt", "不是图片".getBytes("UTF-8"));
			// The pick is answered with a text file's URI, as if the gallery had returned it.
			shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
			MsgHost.waitFor(() -> "请选择图片文件！".equals(ShadowToast.getTextOfLatestToast()));

			// A real 64 by 48 JPEG, so decoding it in the chat and in the editor succeeds.
			File photo = photo("road.jpg");
			shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			// The chat starts the editor only after handling the pick, which may finish on a later
			// looper turn.
			MsgHost.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult edit = shadowOf(chat).getNextStartedActivityForResult();
			assertEquals(ImageEdit.class.getName(), edit.intent.getComponent().getClassName());
			ImageEdit editor = Robolectric.buildActivity(ImageEdit.class, edit.intent).setup().get();
			// The editor is confirmed only once its image view is visible, meaning the picture has
			// loaded.
			MsgHost.waitFor(() -> editor.findViewById(R.id.icv_img_iv).getVisibility() == View.VISIBLE);
			editor.findViewById(R.id.nav_right_btn).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
			// The editor's result intent is passed back to the chat as the answer to the edit
			// request.
			shadowOf(chat).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

			MsgHost.waitFor(() -> !MsgHost.messages(chat).isEmpty());
			UIMessage sent = MsgHost.messages(chat).get(0);
			assertTrue(sent.getContent() instanceof ImageMessage);
			// SENT is reached only after the upload and the socket's acknowledgement, so this
			// waits for both.
			MsgHost.waitFor(() -> sent.getSentStatus() == RongIMClient.SentStatus.SENT);
			// next() blocks until the peer connection receives a ChatMsg.
			ChatMsg arrived = phone.next(ChatMsg.class);
			JsonObject content = JsonParser.parseString(arrived.getMsg().getMsgStr()).getAsJsonObject();
			// The content JSON's ic field is 2 for this picture message, against 3 in the voice
			// test.
			assertEquals(2, content.get("ic").getAsInt());
			// The key the upload returned is served as a JPEG, so the stored file is the picture.
			assertEquals("image/jpeg", served(content.get("key").getAsString()));
			// the picture's size, as the upload's answer gives it
			assertTrue(content.get("w").getAsFloat() > 0 && content.get("h").getAsFloat() > 0);
		}
	}

	@Test
	public void aTooShortVoiceClipIsRefused() throws Exception {
		Host.signIn("voice_me", "pw123456");
		JsonObject friend = MsgHost.user("voice_friend", "pw654321", "head_voice");
		// The socket is not restarted here because the clip must never be sent.
		ConversationActivity chat = open(MsgHost.id(friend));
		ConversationMessageBar bar = chat.findViewById(R.id.conversation_message_bar);
		((Button) MsgHost.withText(bar, "语音")).performClick();
		// Settling lets the bar switch to voice input before the talk button is looked up.
		MsgHost.settle(300);

		// a tap on the talk button: the clip is under two seconds
		hold(chat, bar, 1, 0);
		MsgHost.waitFor(() -> "录音时间太短".equals(ShadowToast.getTextOfLatestToast()));
		// A refused clip adds no row to the list.
		assertTrue(MsgHost.messages(chat).isEmpty());
	}

	@Test
	public void aVoiceClipReachesTheOtherPhoneAndPlays() throws Exception {
		// Any source reports a 3000 ms duration with no preparation delay, so playback can start
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		MobileUser me = Host.signIn("voice_talker", "pw123456");
		JsonObject friend = MsgHost.user("voice_hearer", "pw654321", "head_hearer");
		MsgHost.restartSocket();
		MsgHost.online(me.id);
		try (PeerPhone phone = PeerPhone.signIn(MsgHost.id(friend), "pw654321")) {
			ConversationActivity chat = open(MsgHost.id(friend));
			ConversationMessageBar bar = chat.findViewById(R.id.conversation_message_bar);
			((Button) MsgHost.withText(bar, "语音")).performClick();
			MsgHost.settle(300);

			// three seconds of talk: 150 frames of 20 ms
			hold(chat, bar, 3, 150);
			MsgHost.waitFor(() -> !MsgHost.messages(chat).isEmpty());
			UIMessage sent = MsgHost.messages(chat).get(0);
			assertTrue(sent.getContent() instanceof VoiceMessage);
			MsgHost.waitFor(() -> sent.getSentStatus() == RongIMClient.SentStatus.SENT);
			ChatMsg arrived = phone.next(ChatMsg.class);
			JsonObject content = JsonParser.parseString(arrived.getMsg().getMsgStr()).getAsJsonObject();
			assertEquals(3, content.get("ic").getAsInt());
			int seconds = content.get("len").getAsInt();
			// The fake clock advanced three seconds between down and up, so the reported length is
			// at least 3.
			assertTrue(seconds >= 3);
			String key = content.get("key").getAsString();
			assertEquals("audio/amr", served(key));

			// the bubble shows the clip's length; a tap plays it from the media host
			View row = rowWith(chat, R.id.voice_right_length_tv);
			// The bubble shows the length in seconds followed by a double quote.
			assertEquals(seconds + "\"", ((TextView) row.findViewById(R.id.voice_right_length_tv)).getText().toString());
			row.findViewById(R.id.conversation_message_right_tv).performClick();
			// The private handler field is read to see which URI playback started from.
			IVoiceHandler voice = ReflectionHelpers.getField(chat, "mVoiceHandler");
			MsgHost.waitFor(() -> voice.getCurrentPlayUri() != null);
			// Playback uses the media host's get.php with the uploaded key.
			assertEquals("http://media.example/get.php?id=" + key, voice.getCurrentPlayUri().toString());
		}
	}

	/** Holds the talk button for some seconds while the recorder writes that many AMR frames. */
	private static void hold(ConversationActivity chat, ConversationMessageBar bar, int seconds, int frames) throws Exception {
		// Only the button's text identifies it, since the bar is searched by label.
		View talk = MsgHost.withText(bar, "按住 说话");
		CoverFrameLayout cover = chat.findViewById(R.id.rong_cover_layout);
		int[] at = new int[2];
		int[] frame = new int[2];
		talk.getLocationInWindow(at);
		cover.getLocationInWindow(frame);
		// The events go to the cover layout, so the button's center is converted from window to
		// cover coordinates; with the button at (100, 900), the cover at (0, 80) and a 200 by 40
		// button, x is 200 and y is 840.
		float x = at[0] - frame[0] + talk.getWidth() / 2f;
		float y = at[1] - frame[1] + talk.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The recorder's file field is read after ACTION_DOWN, because recording starts on that
		// event.
		Object handler = ReflectionHelpers.getField(chat, "mVoiceHandler");
		File clip = ReflectionHelpers.getField(handler, "recFile");
		// The buffer holds the six-byte "#!AMR\n" header plus 32 bytes per frame; for 150 frames
		// that is 6 + 4800 = 4806 bytes.
		byte[] amr = new byte[6 + frames * 32];
		System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, amr, 0, 6);
		for (int i = 0; i < frames; i++) {
			// Only the first byte of each 32-byte frame is set; the rest stays zero.
			amr[6 + i * 32] = 0x3C;
		}
		// The parent directory is created, so the write succeeds even if the directory does not
		// exist yet.
		clip.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write(amr);
		}
		// Advancing the main looper's clock by the held seconds is what makes the recording last
		// that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		long up = SystemClock.uptimeMillis();
		// The up event keeps the down time t, so both events form one gesture.
		cover.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The laid-out row of the chat list holding a view with that id. */
	private static View rowWith(ConversationActivity chat, int id) {
		// Only laid-out children are searched, so the row must be on screen; if none matches, the
		// AssertionError fails the test.
		ListView list = chat.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(id) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no such row");
	}

	private static ConversationActivity open(int userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class);
		// The target id goes in as a string extra, as the search screen passes it.
		intent.putExtra("cur_target_id", String.valueOf(userId));
		return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
	}

	private static File photo(String name) throws Exception {
		// A solid-color bitmap compressed at quality 90 gives a small valid JPEG under DCIM.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static File file(String name, byte[] bytes) throws Exception {
		// The raw bytes go under Download, with no check that they form a picture.
		File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		return file;
	}

	/** The content type the media stand-in serves for a key (get.php), as the other phone would load it. */
	private static String served(String key) throws Exception {
		HttpURLConnection get = (HttpURLConnection) new URL("http://media.example/get.php?id=" + key).openConnection();
		try (InputStream in = get.getInputStream()) {
			// The whole body is read before the content type is returned; getInputStream throws on
			// an error status, so a missing key fails the test.
			in.readAllBytes();
			return get.getContentType();
		}
	}
}
