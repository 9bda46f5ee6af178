package com.seldanix.service_client;

import android.content.Context;
import android.text.Editable;
import android.util.Log;

import org.chromium.content.browser.RemoteGuestureReceiver;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV end of the phone's keyboard: while a text field takes remote input, the text the phone
 * types edits that field, and the phone's action key ends the input. It reaches the phone through
 * the gesture pin: it asks the phone's keyboard to open with {"type":"IME_START","text":...} and to
 * close with {"type":"IME_STOP"}.
 */
public class ImeReceiverPin {
    private static final String TAG = "ImeReceiverPin";
    private static ImeReceiverPin sInstance = null;

    public interface JavaImeCallback {
        public void onAction(int action_code);
    }

    private Context mContext;
    private RemoteGuestureReceiver mRemoteGuestureReceiver = null;
    private Editable mEditable = null;
    private JavaImeCallback mJavaImeCallback = null;

    private ImeReceiverPin(Context ctx) {
        mContext = ctx;
    }

    public static synchronized ImeReceiverPin getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new ImeReceiverPin(ctx);
        }
        return sInstance;
    }

    public void setRemoteGuestureReceiver(RemoteGuestureReceiver receiver) {
        mRemoteGuestureReceiver = receiver;
    }

    /**
     * Returns true when a phone is connected and takes the input of the given text.
     */
    public boolean startRemoteJavaIme(Editable editable, JavaImeCallback callback) {
        if (mRemoteGuestureReceiver == null || !mRemoteGuestureReceiver.isConnected()) {
            return false;
        }
        mEditable = editable;
        mJavaImeCallback = callback;
        try {
            JSONObject start = new JSONObject();
            start.put("type", "IME_START");
            start.put("text", editable.toString());
            mRemoteGuestureReceiver.sendMessageToSender(start.toString());
        } catch (JSONException e) {
            Log.e(TAG, "startRemoteJavaIme(): JSON error");
            return false;
        }
        return true;
    }

    public void stopRemoteIme() {
        if (mEditable != null && mRemoteGuestureReceiver != null) {
            mRemoteGuestureReceiver.sendMessageToSender("{\"type\":\"IME_STOP\"}");
        }
        mEditable = null;
        mJavaImeCallback = null;
    }

    /** Text typed on the phone: replaces to_del characters at start with text. */
    public void onImeText(String text, int start, int to_del) {
        if (mEditable == null) {
            return;
        }
        int from = Math.min(Math.max(start, 0), mEditable.length());
        mEditable.replace(from, Math.min(from + to_del, mEditable.length()), text);
    }

    public void onImeAction(int action_code) {
        JavaImeCallback callback = mJavaImeCallback;
        if (callback != null) {
            callback.onAction(action_code);
        }
    }
}
