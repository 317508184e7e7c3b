/*
 * Receives a broadcast and only writes an info line to the log under its tag; it reads nothing
 * from the context or the intent and starts no further work.
 */
package com.fm1031.app.v3.discover.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fm1031.app.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
      public static final  String TAG = "AlarmReceivers";
      @Override
      public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "-----time---onReceive--------");
      }
}
