/*
 * Checks, through ActivityManager.getRunningTasks(1), whether the top activity of the frontmost
 * task has a class name containing a fixed package string.
 */
package com.telbefen.app.im.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.fm1031.app.util.Log;

public class CommonUtil {

	public final static String TAG = "CommonUtil";
	
	/**
	 * 是否在 这个应用内部，用于 判断 是否需要 推送消息 通知；
	 * @param paramContext
	 * @return
	 */
	public static boolean isInIm(Context paramContext)
	  {
		 try {
			// Only an Activity context is examined. Any other Context, and any exception raised
			// inside the block, yields false.
			if(paramContext instanceof Activity){
				 ActivityManager localActivityManager = (ActivityManager)paramContext.getSystemService(Context.ACTIVITY_SERVICE);
			      ComponentName localComponentName = localActivityManager.getRunningTasks(1).size()>0?
			    		  ((ActivityManager.RunningTaskInfo)localActivityManager.getRunningTasks(1).get(0)).topActivity:null;
			      Log.e(TAG, "-----componentName----"+localComponentName.toString());
			      if ((localComponentName != null) && (localComponentName.getClassName().contains("com.miroren.app")))
			        return true;
			      return false;
			 }
		} catch (Exception e) {
		}
	    return false;
	}
	
	 
}
