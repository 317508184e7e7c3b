/*
 * Relays a user-update broadcast to the Handler given at construction, as a message tagged
 * UPDATE_USER_INFO_CODE.
 */
package com.fm1031.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fm1031.app.model.User;

public class UpdateUserBroadcast extends BroadcastReceiver {
	public static final String ACTION_NAME = "com.fm1031.app.broadcast.UpdateUserBroadcast";
	/**
	 * Shift binds tighter than |: 3 << 16 is 196608, so the code is 196609.
	 */
	public static final int UPDATE_USER_INFO_CODE = 3 << 16 | 1;
	private Handler mHandler;

	public UpdateUserBroadcast(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		User user = (User) intent.getSerializableExtra("user");
		Message msg = new Message();
		msg.what = UPDATE_USER_INFO_CODE;
		// A missing user or id 0 still sends the message, with obj left null.
		if (user != null && user.id != 0) {
			msg.obj = user;
		}
		mHandler.sendMessage(msg);
	}

}
