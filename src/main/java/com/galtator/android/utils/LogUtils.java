package com.galtator.android.utils;

import android.util.Log;

import com.galtator.android.CommonConstant;

/**
 * Logging for the ad SDK: debug lines only while CommonConstant.debug is set.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        if (CommonConstant.debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
