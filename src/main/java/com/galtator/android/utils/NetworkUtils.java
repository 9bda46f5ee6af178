package com.galtator.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Network facts the ad SDK reports.
 */
public class NetworkUtils {
    /** One id for this device, made on first use and kept. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("adot", Context.MODE_PRIVATE);
        if (!prefs.contains("uuid")) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("uuid", "");
    }
}
