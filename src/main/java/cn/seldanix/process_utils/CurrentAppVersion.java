package cn.seldanix.process_utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The running app's version name from the package manager.
 */
public class CurrentAppVersion {
    private static final String TAG = "CurrentAppVersion";

    /** The version name as the link reports it: its leading digits and dots, e.g. "1.2.3" of "1.2.3-beta". */
    public static String getVerName(Context ctx) {
        String name = getRealVerName(ctx);
        int end = 0;
        while (end < name.length() && (Character.isDigit(name.charAt(end)) || name.charAt(end) == '.')) {
            end++;
        }
        return end == 0 ? "0.0.0.0" : name.substring(0, end);
    }

    /** The version name as the package gives it. */
    public static String getRealVerName(Context ctx) {
        try {
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "0.0.0.0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getRealVerName(): " + e);
            return "0.0.0.0";
        }
    }
}
