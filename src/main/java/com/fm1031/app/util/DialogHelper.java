package com.fm1031.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.fm1031.app.download.DownLoadService;

/**
 * The FM live radio entry: the live stream is played by the station's own radio app. getFm
 * opens that app, or offers to download it (DownLoadService, whose plain download is the FM
 * client); showWifiDialog warns first when the phone is not on Wi-Fi.
 */
public class DialogHelper {

	/** Package of the station's radio app. */
	public static final String FM_APP_PACKAGE = "com.fm1031.fm";

	/** Where the radio app is downloaded from. */
	public static final String FM_APK_URL = "http://www.app.example/f/app/fm.apk";

	/** Not on Wi-Fi: asks before the live radio uses mobile data; "继续" goes on to getFm. */
	public static void showWifiDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("当前不是WiFi网络，收听直播会消耗手机流量，是否继续？")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getFm(context);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/** Opens the radio app for the live stream, or offers to download it. */
	public static void getFm(final Context context) {
		// Null when the radio app is not installed or has no launcher screen, which leads to the
		// download offer below.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(FM_APP_PACKAGE);
		if (launch != null) {
			// context may not be an Activity, and starting an activity from a non-activity context
			// needs a new task.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("收听直播需要安装电台客户端，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The download runs in the service, so it carries on after the dialog and
						// the screen close.
						Intent service = new Intent(context, DownLoadService.class);
						service.putExtra("url", FM_APK_URL);
						context.startService(service);
						com.fm1031.app.widget.ToastFactory.toast(context, "开始下载电台客户端", "info");
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
