/*
 * Appends one JSON object per call, as a single line, to a private app file that is opened in
 * append mode each time.
 */
package org.chromium.userlog;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records what the user does: each message is packed as one line of JSON and appended to an app
 * file.
 */
public class UserLog {
    private static final String TAG = "UserLog";
    public static final String LOG_FILE_NAME = "user_log.json";
    public static final String USER_ACTION_USER_INPUT = "user_input";

    private Context mContext;

    public UserLog(Context ctx) {
        mContext = ctx;
    }

    /**
     * The line holds the action, the value widened to double, the three strings, the immediate
     * flag and the wall-clock time in milliseconds; a null string drops its key because
     * JSONObject.put removes a name mapped to null, and a NaN or infinite value makes put throw,
     * so that message is logged as a JSON error and nothing is written.
     */
    public void packUserLogMessage(String action, float value, String str1, String str2,
            String str3, boolean immediate) {
        try {
            JSONObject message = new JSONObject();
            message.put("action", action);
            message.put("value", (double) value);
            message.put("str1", str1);
            message.put("str2", str2);
            message.put("str3", str3);
            message.put("immediate", immediate);
            message.put("time", System.currentTimeMillis());
            FileOutputStream fos = mContext.openFileOutput(LOG_FILE_NAME, Context.MODE_APPEND);
            fos.write((message.toString() + "\n").getBytes("UTF-8"));
            fos.close();
        } catch (JSONException e) {
            Log.e(TAG, "packUserLogMessage(): JSON error");
        } catch (IOException e) {
            Log.e(TAG, "packUserLogMessage(): IO error");
        }
    }
}
