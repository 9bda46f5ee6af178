/*
 * Keeps a private copy of the bundled SDK core library together with a JSON record describing it,
 * stored in shared preferences. The constructor copies the asset and writes a first record
 * whenever either the file or the record is missing; that record is built from the bundled version
 * code and the copied file's MD5. After that, overrideLibInfo replaces the record and getLibPath
 * names the file for the class loader.
 */
package com.seldanix.service_client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.seldanix.process_utils.MathProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK core library this app loads: its file, copied from the app's assets on first use, and its
 * info (VersionCode, VersionName, LibFileMD5), which is replaced when a newer library is copied in.
 */
public class LocalDexLibInfo {
    private static final String TAG = "LocalDexLibInfo";
    public static final String LIB_ASSET = "seldanix_sdk_core.dex";
    private static final String INFO_KEY = "lib_info";

    private final File mLibFile;
    private final SharedPreferences mPrefs;

    /** bundled_version_code: the version code of the library in the app's assets. */
    public LocalDexLibInfo(Context ctx, int bundled_version_code) {
        mLibFile = new File(ctx.getDir("dex", Context.MODE_PRIVATE), "seldanix_sdk_core_client.dex");
        mPrefs = ctx.getSharedPreferences("local_dex_lib_info", Context.MODE_PRIVATE);
        // If either half is missing, both are reset: cleared preferences with the library file
        // still present still cause a fresh asset copy and a rewritten record.
        if (!mLibFile.exists() || !mPrefs.contains(INFO_KEY)) {
            copyFromAssets(ctx);
            try {
                JSONObject info = new JSONObject();
                info.put("VersionCode", String.valueOf(bundled_version_code));
                // VersionName holds the same number as VersionCode; for example, a bundled code of
                // 12 stores "12" in both.
                info.put("VersionName", String.valueOf(bundled_version_code));
                info.put("LibFileMD5", MathProxy.getFileMd5(mLibFile.getPath()));
                overrideLibInfo(info.toString());
            } catch (JSONException e) {
                Log.e(TAG, "LocalDexLibInfo(): JSON error");
            }
        }
    }

    public String getLibInfoJson() {
        // Returns "{}" when no record has been stored.
        return mPrefs.getString(INFO_KEY, "{}");
    }

    public void overrideLibInfo(String json) {
        // commit() writes to disk before returning, so the record is in place by the time the
        // constructor finishes.
        mPrefs.edit().putString(INFO_KEY, json).commit();
    }

    public String getLibPath() {
        return mLibFile.getPath();
    }

    private void copyFromAssets(Context ctx) {
        try {
            InputStream input = ctx.getAssets().open(LIB_ASSET);
            FileOutputStream output = new FileOutputStream(mLibFile);
            // Copies in 4096-byte chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[4096];
            int size;
            while ((size = input.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            output.close();
            input.close();
        } catch (IOException e) {
            Log.e(TAG, "copyFromAssets(): " + e);
        }
    }
}
