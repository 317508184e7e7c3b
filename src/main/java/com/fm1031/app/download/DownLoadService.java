/*
 * Downloads a file from a URL with the system DownloadManager, then opens the finished file in the
 * package installer. onCreate registers a receiver for download-complete broadcasts, and onDestroy
 * unregisters it. Each start command takes a "url" extra and queues a download on a worker thread.
 * The download id is saved in the app's key-value store. When the matching download succeeds, the
 * receiver clears three progress flags, starts an install intent for the file and stops the
 * service.
 */
package com.fm1031.app.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.fm1031.app.BaseApp;
import com.fm1031.app.util.DownloadManagerPro;
import com.fm1031.app.util.FileUtil;
import com.miroren.app.R;

import java.io.File;

public class DownLoadService extends Service {
	public static final String DOWNLOAD_FOLDER_NAME = "Download";
	public static final String KEY_NAME_DOWNLOAD_ID = "downloadId";
	private DownloadManager downloadManager;
	private DownloadManagerPro downloadManagerPro;

	/**
	 * The id of the download that this service waits on. The receiver compares it with each
	 * completion broadcast.
	 */
	private long downloadId = 0;
	String fileName;
	String url;
	private CompleteReceiver completeReceiver;
	File file = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManagerPro = new DownloadManagerPro(downloadManager);
		// Reads back the saved id, so a download queued before the service was recreated is still
		// recognised when it finishes.
		downloadId = BaseApp.mApp.kv.getLong(KEY_NAME_DOWNLOAD_ID, 0);
		completeReceiver = new CompleteReceiver();
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent keeps the URL from the previous start, so the service can queue that
		// download again.
		if (intent != null) {
			url = intent.getStringExtra("url");
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (url != null) {
					downLoadNewApk();
				}
			}
		}).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 在onDestroy()中将广播者移除掉
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public void downLoadNewApk() {
		fileName = FileUtil.getFileName(url);
		// Removes any file already at the same path, because the completion handler opens exactly
		// Download/fileName.
		File oldFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + DOWNLOAD_FOLDER_NAME
				+ File.separator + fileName);
		if (oldFile.exists()) {
			oldFile.delete();
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(DOWNLOAD_FOLDER_NAME,
				 fileName);
		// Picks the notification text by flag: the skin flag wins over the update flag, and the
		// default text covers neither.
		if(BaseApp.mApp.kv.getBoolean("isUpLoadingSkin",false)){
			request.setTitle(getString(R.string.settin_down_skin_notification_tag));
			request.setDescription(getString(R.string.settin_down_skin_notification_tag));
		}
		else if(BaseApp.mApp.kv.getBoolean("update_isUpLoading",false)){
			request.setTitle(getString(R.string.roat_down_newApk_notification_tag));
			request.setDescription(getString(R.string.roat_down_newApk_notification_tag));
		}else{
			request.setTitle(getString(R.string.roat_down_fm_notification_tag));
			request.setDescription(getString(R.string.roat_down_fm_notification_tag));
		}
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);
		 MimeTypeMap mimeTypeMap=MimeTypeMap.getSingleton();
		 String
		 mimeString=mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		 request.setMimeType(mimeString);
		// enqueue returns the new id. Committing it right away lets a recreated service pick it up
		// in onCreate.
		downloadId = downloadManager.enqueue(request);
		BaseApp.mApp.kv.put(KEY_NAME_DOWNLOAD_ID, downloadId);
		BaseApp.mApp.kv.commit();
	}

	class CompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownLoadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// Broadcasts for other downloads are ignored. A broadcast with no id extra gives -1,
			// which never matches.
			if (completeDownLoadId == downloadId) {
				if (downloadManagerPro.getStatusById(downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
					BaseApp.mApp.kv.put("isUpLoading",false);
					BaseApp.mApp.kv.commit();
					BaseApp.mApp.kv.put("update_isUpLoading",false);
					BaseApp.mApp.kv.commit();
					BaseApp.mApp.kv.put("isUpLoadingSkin",false);
					BaseApp.mApp.kv.commit();
					String apkFilePath = new StringBuilder(Environment
							.getExternalStorageDirectory().getAbsolutePath())
							.append(File.separator).append(DOWNLOAD_FOLDER_NAME)
							.append(File.separator).append(fileName).toString();
					Intent i = new Intent(Intent.ACTION_VIEW);
					File apkFile = new File(apkFilePath);
					// The installer is launched only for a non-empty file. Otherwise the service
					// keeps running and the flags stay cleared.
					if (apkFile != null && apkFile.length() > 0
							&& apkFile.exists() && apkFile.isFile()) {
						i.setDataAndType(Uri.parse("file://" + apkFilePath),
								"application/vnd.android.package-archive");
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						stopSelf();
					}
				}
			}
		}
	}
}
