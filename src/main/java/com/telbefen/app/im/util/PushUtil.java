/*
 * Queries ActivityManager.getRunningAppProcesses to tell whether a process with a given name is
 * running, and whether the app's own process is in the foreground.
 */
package com.telbefen.app.im.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class PushUtil {



    /**
     * App是否正在运行
     * @param context
     * @param processName 包名
     */
    public static boolean processesIsAlive(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo ra : pids) {
            // The names must match exactly, so a process named name:remote does not count as name.
            if (processName.equals(ra.processName)) {
                return true;
            }
        }
        return false;
    }
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : lists) {
            // Only the process named exactly as the package decides the result. Its importance
            // must equal IMPORTANCE_FOREGROUND, so a VISIBLE or PERCEPTIBLE process gives false.
            if (appProcess.processName.equals(context.getPackageName())) {
                /*
                BACKGROUND=400, EMPTY=500, FOREGROUND=100
                GONE=1000, PERCEPTIBLE=130, SERVICE=300, VISIBLE=200
                 */
                return appProcess.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ;
            }
        }
        // The result is also false when the app's own process is not in the list.
        return false;
    }
}
