package com.seldanix.service_client;

import android.content.Context;
import android.text.Editable;

/**
 * The TV end of the phone's keyboard: while a text field takes remote input, the text the phone
 * types edits that field, and the phone's action key ends the input.
 */
public class ImeReceiverPin {
    private static final String TAG = "ImeReceiverPin";
    private static ImeReceiverPin sInstance = null;

    public interface JavaImeCallback {
        public void onAction(int action_code);
    }

    private Context mContext;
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

    /**
     * Returns true when a phone takes the input of the given text.
     */
    public boolean startRemoteJavaIme(Editable editable, JavaImeCallback callback) {
        return false;
    }

    public void stopRemoteIme() {
        mEditable = null;
        mJavaImeCallback = null;
    }
}
