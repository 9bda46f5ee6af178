package org.chromium.content.browser;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Keeps the system dialog that is open over the page, so that touches made for the page can be
 * handed to it while it is showing.
 */
public class DialogTouchEventProxy {
    private static DialogTouchEventProxy sInstance = new DialogTouchEventProxy();
    private Dialog mActiveDialog = null;

    public static DialogTouchEventProxy getInstance() {
        return sInstance;
    }

    public void setActiveDialog(final Dialog dialog,
            final DialogInterface.OnDismissListener dismiss_listener, Object unused) {
        mActiveDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
                if (mActiveDialog == dismissed) {
                    mActiveDialog = null;
                }
                if (dismiss_listener != null) {
                    dismiss_listener.onDismiss(dismissed);
                }
            }
        });
    }

    public Dialog getActiveDialog() {
        return mActiveDialog;
    }
}
