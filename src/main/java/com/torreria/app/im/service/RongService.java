/*
 * A started-only service, since onBind returns null, that checks the action of each start intent.
 * It matches CONNECTION only when the action is prefixed with the package name, matches
 * DISCONNECTION as the bare constant, and passes every start on to the superclass.
 */
package com.torreria.app.im.service;

import android.content.Intent;
import android.os.IBinder;

public class RongService extends WakeLockService {

	static final String ACTION_HEARTBEAT = "HEARTBEAT";
	static final String ACTION_CONNECTION = "CONNECTION";
	static final String ACTION_DISCONNECTION = "DISCONNECTION";
	static final String ACTION_CONNECTED = "CONNECTED";
	static final String ACTION_HANDLER_REMOTE = "HANDLER_REMOTE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service after killing it.
		if (intent != null && intent.getAction() != null) {

			if (intent.getAction().equals(
					getPackageName() + "." + RongService.ACTION_CONNECTION)) {
				
			} else if (intent.getAction().equals(
					RongService.ACTION_DISCONNECTION)) {
			}
			return super.onStartCommand(intent, flags, startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}


}
