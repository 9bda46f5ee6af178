/*
 * Writes middleware messages to Android's log at info level.
 */
package com.quadarix.middleware.log;

import android.util.Log;

/**
 * The middleware's log.
 */
public class MLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
