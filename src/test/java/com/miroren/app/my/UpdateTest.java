/*
 * Covers the two download paths that run through DownLoadService and the platform DownloadManager:
 * an app update, offered once a newer release sits in the backend's app_releases table, and the
 * skin package started from settings. Each path goes from a click to a started-service intent. The
 * test then runs the service by hand, writes the file into the download folder and sends the
 * completion broadcast, and the path ends in an intent whose data is the downloaded file. The
 * flags update_isUpLoading and isUpLoadingSkin must be set while a download runs, which turns a
 * repeat tap into a toast, and must be cleared on completion.
 */
package com.miroren.app.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.fm1031.app.BaseApp;
import com.fm1031.app.download.DownLoadService;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.v3.setting.Setting;
import com.fm1031.app.v3.setting.Update;
import com.google.gson.JsonObject;
import com.miroren.app.Host;
import com.miroren.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Update check and the APK download through the platform DownloadManager (the host's), and the
 * skin download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The release URL put in the backend. It must come back both as the service intent's url extra
	 * and as the URI of the DownloadManager request.
	 */
	private static final String APK = "http://www.app.example:81/f/app/miroren-7.apk";

	@Before
	public void setUp() {
		Host.backend();
		Host.resetHints();
	}

	@After
	public void tearDown() {
		// The release row is removed after each test, so a later test's first update check again
		// finds no newer version.
		Host.backend().store.table("app_releases").clear();
	}

	@Test
	public void updateIsOfferedDownloadedAndInstalled() throws Exception {
		Update none = Robolectric.buildActivity(Update.class).setup().get();
		assertEquals(View.GONE, none.findViewById(R.id.update_new_tv).getVisibility());
		none.findViewById(R.id.ud_check_update_btn).performClick();
		// With no release stored, the check only answers with the up-to-date toast.
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		JsonObject release = new JsonObject();
		release.addProperty("versionCode", 7);
		release.addProperty("url", APK);
		Host.backend().store.insert("app_releases", release);
		// Forcing a hint refresh lets the app learn of the new release. The wait below holds until
		// RedHint's isUpdateShow flag is set, and only then is a fresh Update screen expected to
		// show the new-version label.
		RedHintHelper.getRedHintInfo(true);
		Host.idleUntil(() -> RedHint.getInstance().isUpdateShow);

		Update update = Robolectric.buildActivity(Update.class).setup().get();
		assertEquals(View.VISIBLE, update.findViewById(R.id.update_new_tv).getVisibility());
		update.findViewById(R.id.ud_check_update_btn).performClick();
		// The confirm dialog appears asynchronously after the check, so the test waits for it to
		// be showing before pressing its positive button.
		Host.idleUntil(() -> Host.dialog() != null && Host.dialog().isShowing());
		Host.press(AlertDialog.BUTTON_POSITIVE);
		// The busy flag is already set once the download is confirmed, before the service has run.
		assertTrue(BaseApp.mApp.kv.getBoolean("update_isUpLoading", false));
		Intent service = startedDownload();
		assertEquals(APK, service.getStringExtra("url"));

		// a second tap while it downloads only says so
		update.findViewById(R.id.ud_check_update_btn).performClick();
		assertEquals("新版本正在下载，请稍候", ShadowToast.getTextOfLatestToast());

		DownloadManager.Request request = download(service);
		assertEquals("正在下载车友台新版本", Shadow.<ShadowDownloadManager.ShadowRequest>extract(request).getTitle());
		complete(request, "miroren-7.apk");
		Intent install = Host.next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getDataString().endsWith("/Download/miroren-7.apk"));
		// Reading with a default of true means the assertion passes only if the flag was actually
		// written as false, not merely left absent.
		assertFalse(BaseApp.mApp.kv.getBoolean("update_isUpLoading", true));
	}

	@Test
	public void skinIsDownloadedOnce() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.set_reset_skin_tv).performClick();
		Host.press(AlertDialog.BUTTON_POSITIVE);
		Intent service = startedDownload();
		assertEquals("http://203.0.113.19/f/app/skin.apk", service.getStringExtra("url"));
		setting.findViewById(R.id.set_reset_skin_tv).performClick();
		assertEquals("皮肤包正在下载，请稍候", ShadowToast.getTextOfLatestToast());

		DownloadManager.Request request = download(service);
		assertEquals("正在下载皮肤包", Shadow.<ShadowDownloadManager.ShadowRequest>extract(request).getTitle());
		complete(request, "skin.apk");
		assertTrue(Host.next().getDataString().endsWith("/Download/skin.apk"));
		// As with the update flag, the default of true makes this pass only when isUpLoadingSkin
		// was written as false.
		assertFalse(BaseApp.mApp.kv.getBoolean("isUpLoadingSkin", true));
	}

	/**
	 * Drains the application's started-service queue, skipping other services, and returns the
	 * first DownLoadService intent. If the queue runs out first, the loop ends on null and the
	 * assertion fails. Skipped intents are consumed, so a later call sees only later starts.
	 */
	private static Intent startedDownload() {
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !DownLoadService.class.getName().equals(service.getComponent().getClassName())) {
		}
		assertNotNull(service);
		return service;
	}

	/** Runs the service on the intent and returns the request it gave the DownloadManager. */
	private static DownloadManager.Request download(Intent service) {
		// Robolectric records started services without running them, so the service is built with
		// the intent and driven through create and then startCommand, the order the platform uses.
		Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
		ShadowDownloadManager dm = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.DOWNLOAD_SERVICE));
		// The request may be enqueued asynchronously, so the test waits until the shadow manager
		// holds at least one.
		Host.idleUntil(() -> dm.getRequestCount() > 0);
		// The id the service saved under KEY_NAME_DOWNLOAD_ID picks out the service's own request
		// among those the manager holds.
		long id = BaseApp.mApp.kv.getLong(DownLoadService.KEY_NAME_DOWNLOAD_ID, 0);
		DownloadManager.Request request = dm.getRequest(id);
		assertEquals(service.getStringExtra("url"), Shadow.<ShadowDownloadManager.ShadowRequest>extract(request).getUri().toString());
		return request;
	}

	/** What the device's download manager does at the end: the file is there and it says so. */
	private static void complete(DownloadManager.Request request, String fileName) throws Exception {
		// The file is written where the download lands, in DOWNLOAD_FOLDER_NAME under external
		// storage, with a few bytes so that it exists and is not empty.
		File dir = new File(Environment.getExternalStorageDirectory(), DownLoadService.DOWNLOAD_FOLDER_NAME);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			out.write(new byte[] {'P', 'K', 3, 4});
		}
		ShadowDownloadManager.ShadowRequest shadow = Shadow.extract(request);
		// The status is set before the broadcast goes out, so any status query made while the
		// broadcast is handled already sees success.
		shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The broadcast carries the id the service saved, the same one its request was enqueued
		// under.
		done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, BaseApp.mApp.kv.getLong(DownLoadService.KEY_NAME_DOWNLOAD_ID, 0));
		RuntimeEnvironment.getApplication().sendBroadcast(done);
		// Waiting until both flags read false covers either download, because a flag that was
		// never set reads false through the default.
		Host.idleUntil(() -> !BaseApp.mApp.kv.getBoolean("update_isUpLoading", false)
				&& !BaseApp.mApp.kv.getBoolean("isUpLoadingSkin", false));
	}
}
