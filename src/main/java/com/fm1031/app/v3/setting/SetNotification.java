/*
 * Screen with two toggles for notification sound and vibration. initData sets each toggle from the
 * KV keys "notification_voice_on" and "notification_vibrate_on", defaulting to on when a key is
 * absent. Each change writes and commits its key, then installs a newly built default push
 * notification builder from JpushUtil.createBuilder. If a skin package other than this app is set,
 * initUi also recolours the screen from it.
 */
package com.fm1031.app.v3.setting;

import android.app.Notification;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.fm1031.app.MyActivity;
import com.fm1031.app.util.JpushUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

public class SetNotification extends MyActivity {
	public static final String TAG = "SetNotification";

	View bodyV;
	View topV;
	TextView voiceTv;
	ToggleButton voicetBtn;
	TextView shakeTv;
	ToggleButton vibrateBtn;

/**
 * Configured in initData with the launcher icon and auto-cancel.
 */
private BasicPushNotificationBuilder builder ;
private KV kv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_news_notification_v);

		
		
	}
	
	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		voiceTv = (TextView)findViewById(R.id.voice_row_tv);
		voicetBtn = (ToggleButton)findViewById(R.id.set_ntf_voice_tbtn);
		shakeTv = (TextView)findViewById(R.id.shake_row_tv);
		vibrateBtn = (ToggleButton)findViewById(R.id.set_ntf_vibrate_tbtn);

		// Only a non-empty skin package that differs from this app's own triggers recolouring.
		// Colours are looked up by resource name in that package, and otherwise the layout's
		// colours stay.
		if(!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)){
			bodyV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_nav_bg"));
			// The same text colour is shared by both row labels.
			int textColor = ReflectionUtil.color(this,skinPkgName, "v3_font_w_content");
			voiceTv.setTextColor(textColor);
			voiceTv.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_item_n"));
			shakeTv.setTextColor(textColor);
			shakeTv.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_item_n"));
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		builder = new BasicPushNotificationBuilder(this);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
		kv = new KV(this);
		navTitleTv.setText("新消息提醒");
		navRightBtn.setVisibility(View.GONE);
		// The true default means vibration and sound start enabled until the user turns one off.
		vibrateBtn.setChecked(kv.getBoolean("notification_vibrate_on",true));
		voicetBtn.setChecked(kv.getBoolean("notification_voice_on",true));
	}
	@Override
	public void initListener() {
		super.initListener();
		vibrateBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Log.d(TAG, "是否震动" + isChecked);
				kv.put("notification_vibrate_on",isChecked);
				// The commit comes before the builder is replaced, so the preference is already
				// stored when the new builder is created.
				kv.commit();
				JPushInterface.setDefaultPushNotificationBuilder(JpushUtil.createBuilder(SetNotification.this));
			}
		});
		
		voicetBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Log.d(TAG, "是否是否声音" + isChecked);
				kv.put("notification_voice_on",isChecked);
				kv.commit();
				// The same replacement as the vibrate toggle, so either toggle installs a builder
				// made from the current state.
				JPushInterface.setDefaultPushNotificationBuilder(JpushUtil.createBuilder(SetNotification.this));
			}
		});
	}
}
