/*
 * Broadcast receiver that reads a RongIMClient.MessageContent from the intent's "messageContent"
 * extra and, for text messages, reads the "targetid" extra.
 */
package com.telbefen.app.im.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbefen.app.im.base.RongIMClient;
import com.telbefen.app.im.model.TextMessage;
import com.fm1031.app.util.Log;

public class SendMessageBroadcast extends BroadcastReceiver{

	@Override
	public void onReceive(Context contex, Intent intent) {
		Log.d("aaa", "===============接收到一个SendMessageBroadcast的广播===="+intent.getParcelableExtra("messageContent"));
		RongIMClient.MessageContent mc=(RongIMClient.MessageContent)intent.getParcelableExtra("messageContent");
		if(mc instanceof TextMessage){
			TextMessage message = (TextMessage)mc;
			// Text intents must carry a "targetid" CharSequence extra, since toString is called on
			// it directly.
			intent.getCharSequenceExtra("targetid").toString();
		}
	
	}

}
