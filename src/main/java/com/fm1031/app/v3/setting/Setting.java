/*
 * Settings menu screen: one click handler compares the clicked view with each stored view and
 * opens the matching sub-screen, asks for confirmation, or starts an action. Some entries first
 * pass a login check. Each onResume measures cache size on a new background thread and passes the
 * result back through a message to handler, which writes it on the main thread. It also refreshes
 * the update red dot from the RedHint singleton. Logging out resets RedHint counters and shows the
 * loading dialog; after 2000 ms it clears the user and closes the conversation screen and this
 * screen.
 */
package com.fm1031.app.v3.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.im.sdk.ui.ConversationActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.download.DownLoadService;
import com.fm1031.app.member.Login;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * <pre>
 * 设置
 * </pre>
 */
public class Setting extends MyActivity implements View.OnClickListener {
	public static final String TAG = "Setting";

	/** 设置通知按钮 */
	private TextView setNotificationBtn;
	/** 隐私设置 */
	private TextView setPrivateBtn;
	/** 清理缓存按钮 */
	private RelativeLayout cleanCacheBtn;

	/** 缓存文本 */
	private TextView cleanCacheTag;

	/** 缓存大小 */
	private TextView cacheSizeTv;

	/** 重设密码按钮 */
	private TextView resetPwdBtn;

	/** 换肤 **/
	private TextView resetSkin;

	/** 检测更新按钮 */
	private RelativeLayout updateBtn;

	/** 当前最新版本 */
	private TextView updateTv;

	/** 检查更新红点 */
	private TextView updateBtnTagTv;

	private TextView offlineMapTv;

	/** 关于按钮 */
	private TextView aboutBtn;

	/** 退出按钮 */
	private Button exitBtn;

	/**
	 * Created in initData; exitCurrentUser needs it to already exist.
	 */
	private LoadingDialog mProgressDialog;

	private MobileUser user = MobileUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();// 图片插件
	private ThreadPoolExecutor myThreadPool = MyThreadPool.createThreadPool();

	/**
	 * Reassigned in each onResume before markUpdateRedHint reads it.
	 */
	private RedHint redHint;

	private boolean isVisibile = true;

	// 缓存文件大小
	private String fileSize = "0.0M";

	/**
	 * Message code sent once the background thread has stored a new fileSize; until then the label
	 * keeps the "0.0M" default.
	 */
	private final int GET_CACHE_SUCCESS = 1;

	/**
	 * Created as the activity is built, so it runs on the main thread's looper and handleMessage
	 * may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows whatever string the reader thread last stored in fileSize.
			case GET_CACHE_SUCCESS:
				cacheSizeTv.setText(fileSize);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		setNotificationBtn = (TextView) findViewById(R.id.set_notification_ll);
		setPrivateBtn = (TextView) findViewById(R.id.set_privacy_ll);
		cleanCacheBtn = (RelativeLayout) findViewById(R.id.set_clear_cache_rl);
		cleanCacheTag = (TextView) findViewById(R.id.set_cache_tag_tv);
		cacheSizeTv = (TextView) findViewById(R.id.set_cache_size_tv);
		resetPwdBtn = (TextView) findViewById(R.id.set_reset_pwd_tv);
		resetSkin = (TextView) findViewById(R.id.set_reset_skin_tv);
		updateBtn = (RelativeLayout) findViewById(R.id.set_udpate_rl);
		offlineMapTv = (TextView) findViewById(R.id.set_offline_map_tv);
		updateTv = (TextView) findViewById(R.id.set_udpate_tv);
		updateBtnTagTv = (TextView) findViewById(R.id.set_udpate_tag_rl);// 检查更新红点
		aboutBtn = (TextView) findViewById(R.id.set_about_tv);
		exitBtn = (Button) findViewById(R.id.set_exit_btn);

		setNotificationBtn.setOnClickListener(this);
		setPrivateBtn.setOnClickListener(this);
		cleanCacheBtn.setOnClickListener(this);
		resetPwdBtn.setOnClickListener(this);
		resetSkin.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		offlineMapTv.setOnClickListener(this);

		aboutBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		// Label and colour follow the login state when initUi runs; onClick checks login again
		// before acting.
		if (UserUtil.isUserLogin()) {
			// 登陆
			exitBtn.setBackgroundResource(R.drawable.red_btn_selector);
			exitBtn.setText("退出");
		} else {
			exitBtn.setBackgroundResource(R.drawable.green_btn_selector);
			exitBtn.setText("登录");
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by object identity against the views found in initUi.
		if (v == setNotificationBtn) {
			Intent intent = new Intent(this, SetNotification.class);
			startActivity(intent);
		} else if (v == setPrivateBtn) {
			// Privacy and password screens open only when their UserUtil login check returns true.
			if (UserUtil.isUserLogin(this, false)) {
				Intent intent = new Intent(this, SetPrivate.class);
				startActivity(intent);
			}
		} else if (v == cleanCacheBtn) {
			cleanCache();
		} else if (v == resetPwdBtn) {
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, SetResetPwd.class);
				startActivity(intent);
			}
		} else if (v == aboutBtn) {
			Intent intent = new Intent(this, About.class);
			startActivity(intent);
		} else if (v == updateBtn) {
			Intent intent = new Intent(this, Update.class);
			startActivity(intent);
		} else if (v == resetSkin) {
			getSkin();
		} else if (v == exitBtn) {
			// Logged in: confirm logout first. Not logged in: open Login and close this screen.
			if (UserUtil.isUserLogin()) {
				exitDialog();// 退出dialog提醒
			} else {
				Intent intent = new Intent();
				intent.setClass(this, Login.class);
				startActivity(intent);
				// 用户没登陆之前直接销毁当前页面
				BaseApp.exitActivity("Setting");
			}
		} else if (v == offlineMapTv) {
			Intent intent = new Intent(this, OfflineMapSetting.class);
			startActivity(intent);
		}
	}

	/**
	 * 退出dialog提示
	 */
	private void exitDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确定要退出?")
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitCurrentUser();
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		// Called after show so back presses cannot dismiss the dialog; only its buttons can.
		dialog.setCancelable(false);
	}

	/** 退出用户，延迟2s再销毁当前页面 */
	private void exitCurrentUser() {
		mProgressDialog.setLoadText("正在注销");
		mProgressDialog.show();
		// This local shadows the field; resetting isMyGoodShow and message clears those red-dot
		// counters before the user is removed.
		RedHint redHint = RedHint.getInstance();
		redHint.isMyGoodShow = false;
		redHint.message = 0;
		// A new Handler on the main thread delays teardown by 2000 ms, so the "正在注销" dialog stays
		// up that long before user.clean and the cache clear run.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				user.clean();
				UserUtil.newClearUserCache();
				// 关闭会话页面
				BaseApp.exitActivity(ConversationActivity.TAG);
				BaseApp.exitActivity("Setting");
			}
		}, 2000);
	}

	protected void onResume() {
		super.onResume();
		isVisibile = true;
		redHint = RedHint.getInstance();
		MobclickAgent.onResume(this);
		// 读取缓存文件大小
		new Thread(new Runnable() {

			@Override
			public void run() {
				// FileUtil.getCacheNum runs off the main thread; the message then lets handler
				// copy the result into the label. Each resume starts one more thread.
				fileSize = FileUtil.getCacheNum();
				handler.sendEmptyMessage(GET_CACHE_SUCCESS);
			}
		}).start();

		// Must follow the redHint assignment above, since markUpdateRedHint reads it.
		markUpdateRedHint();// 新版提示
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}

	/** 新版提示 */
	private void markUpdateRedHint() {
		// GONE rather than INVISIBLE, so the hidden dot takes no layout space.
		if (redHint.isUpdateShow) {
			updateBtnTagTv.setVisibility(View.VISIBLE);
		} else {
			updateBtnTagTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("设置");
		navRightBtn.setVisibility(View.GONE);
		mProgressDialog = new LoadingDialog(this);
	}

	/**
	 * 换肤功能
	 **/
	private void getSkin() {
		// "isUpLoadingSkin" is set true when a skin download starts; while it is true the screen
		// only toasts and returns.
		if (BaseApp.mApp.kv.getBoolean("isUpLoadingSkin", false)) {
			ToastFactory.toast(this, R.string.setting_down_skin_tag, "info");
			return;
		}
		// Requires API level 11 or newer; older devices only get a toast.
		if (Build.VERSION.SDK_INT > 10) {
			showSkinDialog();
		} else {
			ToastFactory.toast(this, "手机版本太低，暂不支持该功能", "info");
		}
	}

	/**
	 * 下载皮肤包提示
	 */
	private void showSkinDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.setting_change_skin_dialog_message);
		builder.setTitle("提示");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.i(TAG, "onClick" + which);
				// 下载皮肤包
				BaseApp.mApp.kv.put("isUpLoadingSkin", true);
				BaseApp.mApp.kv.commit();
				Intent intent = new Intent(Setting.this, DownLoadService.class);
				// DownLoadService reads the download address from the "url" extra.
				intent.putExtra("url", "http://203.0.113.19/f/app/skin.apk");
				startService(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(false).create().show();
	}

	/* 分享 */
	public static void showShareMore(Activity context, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享：" + title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		context.startActivity(Intent.createChooser(intent, "分享方式"));
	}

	/**
	 * 清除缓存提示框
	 */
	private void cleanCache() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(R.string.setting_clear_cache_dialog_message)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Deletes the files, then sets the label to "0.00M" without measuring
						// again; the next onResume measures the real size.
						FileUtil.deleteCacheFile();
						cacheSizeTv.setText("0.00M");
						dialog.dismiss();
						ToastFactory.toast(Setting.this, R.string.setting_clear_cache_success, "success", false);
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		dialog.setCancelable(false);
	}
}
