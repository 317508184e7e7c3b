package com.miroren.app.faq;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.ui.MainActivity;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the faq tests share: the faq tab under MainActivity, screens started the way the app starts
 * them, results handed back to their callers, and the phone's photo gallery: JPEG files the test
 * writes under external storage, listed by a MediaStore provider ("media" authority) as the
 * system's would list them (albums by bucket, newest first).
 */
final class FaqHost {

	private FaqHost() {
	}

	/** MainActivity with its faq tab selected; the tab's screen is FaqHome. */
	static FaqHome openFaqTab() throws Exception {
		Host.backend();
		Host.allowChildScreens();
		FaqHome.questions = new ArrayList<com.fm1031.app.model.Question>();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.faq_tab_rb).performClick();
		idle();
		return (FaqHome) main.get().getLocalActivityManager().getCurrentActivity();
	}

	private static ActivityController<MainActivity> main;

	/** The car friends screen as the user opens it: the messages tab's right button. */
	static Intent carFriendsFromTheMessagesTab() throws Exception {
		Host.backend();
		Host.allowChildScreens();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.msg_tab_rb).performClick();
		idle();
		main.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.nav_right_btn).performClick();
		idle();
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent next = app.getNextStartedActivity();
		while (next != null && !com.fm1031.app.faq.CarFriend.class.getName().equals(
				next.getComponent() == null ? null : next.getComponent().getClassName())) {
			next = app.getNextStartedActivity();
		}
		assertNotNull("the messages tab opened no car friends screen", next);
		return next;
	}

	/** The user comes back to the tabs from a screen opened over them (the tabs pause and resume). */
	static void backToTabs() {
		main.pause().resume();
		idle();
	}

	/** The user goes to another app and comes back to the tabs (they stop and start again). */
	static void leaveAndComeBack() {
		main.pause().stop().restart().resume();
	}

	/** The tabs are closed; what was sent since the mark and is still on its way reaches them afterwards. */
	static void closeTabs(java.util.Set<Object> mark) {
		main.pause().stop().destroy();
		Host.awaitReplies(mark);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the app started (from any activity). */
	static Intent started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return next;
	}

	/** The next screen this activity started for a result. */
	static ShadowActivity.IntentForResult startedForResult(Activity from) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no screen started for a result", next);
		return next;
	}

	/** Builds the started screen from its intent as the system hands it over (parcelled). */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, parcelled(intent)).setup();
		idle();
		return controller.get();
	}

	/** Hands the child's result back to the activity that started it for that result. */
	static void giveResult(Activity caller, ShadowActivity.IntentForResult request, Activity child) {
		ShadowActivity result = shadowOf(child);
		Intent data = result.getResultIntent() == null ? null : parcelled(result.getResultIntent());
		shadowOf(caller).receiveResult(request.intent, result.getResultCode(), data);
		idle();
	}

	/**
	 * The intent as it arrives in another activity on a phone: written to a parcel and read back
	 * (extras are copies; a List extra comes back as an ArrayList).
	 */
	static Intent parcelled(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(FaqHost.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/** A laid-out row of a list or grid (the row the user taps). */
	static View row(AbsListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("no row " + position, v);
		return v;
	}

	/** The user scrolls the list to its last row (a list asks for its next page there). */
	static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
	}

	static void tapRow(AbsListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(row(list, position), position, adapter.getItemId(position));
		idle();
	}

	// ------------------------------------------------------------------ the gallery

	/** One photo of the gallery. */
	static final class Photo {
		final long id;
		final String bucketId;
		final String bucketName;
		final File file;
		final long taken;

		Photo(long id, String bucketId, String bucketName, File file, long taken) {
			this.id = id;
			this.bucketId = bucketId;
			this.bucketName = bucketName;
			this.file = file;
			this.taken = taken;
		}
	}

	static final List<Photo> GALLERY = new ArrayList<Photo>();

	/** A mounted SD card with an empty gallery, listed through the "media" provider from now on. */
	static void newGallery() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GALLERY.clear();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** Writes a w x h JPEG of one colour into the album and lists it in the gallery. */
	static File takePhoto(String album, String name, int w, int h, int color) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album);
		dir.mkdirs();
		File file = new File(dir, name);
		writeJpeg(file, w, h, color);
		GALLERY.add(new Photo(GALLERY.size() + 1, String.valueOf(album.hashCode()), album, file,
				System.currentTimeMillis() + GALLERY.size()));
		return file;
	}

	static void writeJpeg(File file, int w, int h, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static int red() {
		return Color.rgb(200, 30, 30);
	}

	/**
	 * The phone's media provider for images: the columns asked for, rows newest first; a selection
	 * with one argument keeps the photos of that bucket (the album screens ask "_id in (select _id
	 * from images where bucket_id=?)"); a single-item URI gives that photo.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(columns);
			List<Photo> photos = new ArrayList<Photo>(GALLERY);
			photos.sort((a, b) -> Long.compare(b.taken, a.taken));
			String one = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
			for (Photo p : photos) {
				if (args != null && args.length == 1 && !args[0].equals(p.bucketId)) {
					continue;
				}
				if (one != null && !one.equals(String.valueOf(p.id))) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					row[i] = value(p, columns[i]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		private static Object value(Photo p, String column) {
			switch (column) {
			case MediaStore.Images.Media._ID:
				return p.id;
			case MediaStore.Images.Media.BUCKET_ID:
				return p.bucketId;
			case MediaStore.Images.Media.BUCKET_DISPLAY_NAME:
				return p.bucketName;
			case MediaStore.Images.Media.DATA:
				return p.file.getAbsolutePath();
			case MediaStore.Images.Media.ORIENTATION:
				return 0;
			case MediaStore.Images.Media.DATE_TAKEN:
				return p.taken;
			case MediaStore.Images.Media.DISPLAY_NAME:
				return p.file.getName();
			default:
				return null;
			}
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			File file = new File(values.getAsString(MediaStore.Images.Media.DATA));
			GALLERY.add(new Photo(GALLERY.size() + 1, "saved", "saved", file, System.currentTimeMillis()));
			return Uri.withAppendedPath(uri, String.valueOf(GALLERY.size()));
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** A picture the media server keeps, fetched as the app's image loader fetches it. */
	static Bitmap media(String key) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://media.app.example/get.php?id=" + key).openConnection();
		try (java.io.InputStream in = c.getInputStream()) {
			return android.graphics.BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * Another car friend's phone: signs in to the stand-in over HTTP as the app does and calls it
	 * with that session (the token the server hands out, AES-encrypted with MD5(password)).
	 */
	static final class Phone {
		final int id;
		private final String token;

		Phone(String name, String password) throws Exception {
			Host.backend().addUser(name, password);
			com.google.gson.JsonObject user = FaqHost.call(null, "User/login", "userName", name, "password", password)
					.getAsJsonObject("data");
			this.id = user.get("id").getAsInt();
			byte[] key = java.util.Arrays.copyOf(md5(password).getBytes("UTF-8"), 16);
			javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
			aes.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
			this.token = new String(aes.doFinal(java.util.Base64.getDecoder().decode(user.get("token").getAsString())), "UTF-8");
		}

		/** POSTs the form to /v32/path as this user; the reply envelope. */
		com.google.gson.JsonObject call(String path, String... pairs) {
			return FaqHost.call(token, path, pairs);
		}

		/** Uploads a picture to the media server (upload.php, field "media"); its key. */
		String upload(File file) throws IOException {
			String boundary = "----faq" + System.nanoTime();
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
					"http://media.app.example/upload.php").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			java.io.OutputStream out = c.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(java.nio.file.Files.readAllBytes(file.toPath()));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			try (java.io.InputStream in = c.getInputStream()) {
				return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject()
						.getAsJsonObject("data").get("pic_url").getAsString();
			}
		}

		/** The data of a 200 reply (fails the test on any other state). */
		String ok(String path, String... pairs) {
			com.google.gson.JsonObject reply = call(path, pairs);
			org.junit.Assert.assertEquals(reply.toString(), 200, reply.get("state").getAsInt());
			com.google.gson.JsonElement data = reply.get("data");
			return data.isJsonNull() ? null : data.isJsonPrimitive() ? data.getAsString() : data.toString();
		}
	}

	static com.google.gson.JsonObject call(String token, String path, String... pairs) {
		try {
			return post(token, path, pairs);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private static com.google.gson.JsonObject post(String token, String path, String... pairs) throws IOException {
		StringBuilder form = new StringBuilder("source=370100");
		if (token != null) {
			form.append("&token=").append(token);
		}
		for (int i = 0; i < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(java.net.URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://api.app.example:81/v32/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
		}
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

}
