/*
 * Helpers for the popup services. They test whether a file exists, check whether this app's
 * package is in the foreground, and launch FirstScreenActivity only while the app is in the
 * background.
 */
package obdelor.info.sxhdvideoplayer.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.util.List;

import obdelor.info.sxhdvideoplayer.popupVideoModule.FirstScreenActivity;

public class LauncherUtils {

    /**
     * These are dp values. landscapeWidth is used for landscape videos and portraitWidth for
     * portrait ones.
     */
    public static int landscapeWidth = 260;
    public static int portraitWidth = 150;

    /**
     * The check uses the application context. NEW_TASK lets startActivity work from a non-activity
     * context such as a service. Any failure to start is swallowed.
     */
    public static void launchFirstScreenIfBackground(Context context) {
        if (isAppInBackground(context.getApplicationContext())) {
            try {
                Intent launchIntent = new Intent(context, FirstScreenActivity.class);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setAction("android.intent.action.MAIN");
                launchIntent.addCategory("android.intent.category.LAUNCHER");
                context.startActivity(launchIntent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * True if anything exists at the path, including a directory.
     */
    public static boolean fileExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * Starts as true and turns false only on a match, so an empty process list reports the app as
     * in the background.
     */
    public static boolean isAppInBackground(Context context) {
        boolean inBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the app counts as foreground if any process at foreground
            // importance lists this package name.
            for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : appProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            inBackground = false;
                        }
                    }
                }
            }
        } else {
            // Older releases: check the package of the top task
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                inBackground = false;
            }
        }
        return inBackground;
    }
}
