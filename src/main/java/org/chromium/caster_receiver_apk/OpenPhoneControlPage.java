package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import org.chromium.content.browser.JavascriptInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is an interface from javascript to Java.
 * It allows javascript commands to set control page.
 *
 */
public class OpenPhoneControlPage {
    private static final String TAG = "OpenPhoneControlPage";
    private static final String NO_CONTROL_SETTING = "{\"url\":\"about:blank\"}";
    private Context mContext;
    private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public OpenPhoneControlPage(Context ctx, SeldaNixTvBridgeClient tvBridgeClient) {
        mContext = ctx;
        mSeldaNixTvBridgeClient = tvBridgeClient;
    }

    /**
     * javascript call to set control page.
     */
    @JavascriptInterface
    public void SetControlPage(final String json) {
        Log.i(TAG, "SetControlPage, json=" + json);
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                String url;
                try {
                    JSONObject setting = new JSONObject(json);
                    url = setting.getString("url");
                } catch (JSONException e) {
                    Log.e(TAG, "SetControlPage(): JSON error");
                    return;
                }

                SeldaNixTvBridgeClient.ControlPageSetting setting =
                    new SeldaNixTvBridgeClient.ControlPageSetting(url, "0.0.0");
                mSeldaNixTvBridgeClient.changeControlPage(setting);
            }
        });
    }

    /**
     * javascript call to reset control page.
     */
    @JavascriptInterface
    public void ResetControlPage() {
        SetControlPage(NO_CONTROL_SETTING);
    }

    /**
     * javascript call to reset (remove) previously set control page.
     * NOTE: This is deprecated API.
     */
    @JavascriptInterface
    public void ResetSavedControlPage() {
        Log.e(TAG, "ResetSavedControlPage(): this is deprecated API");
    }
}
