/*
 * Reports soft keyboard hiding by watching global layouts of the root view. Each layout compares
 * the root height with the visible window frame. A gap over 100 px marks the keyboard as shown.
 * The next layout with a smaller gap notifies listeners on the main thread and records the hide
 * time. Show events are never reported.
 */
package org.chromium.caster_receiver_apk;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class NativeImeVisibleSensor {
    private static final String TAG = "NativeImeVisibleSensor";
    private List<ImeChangeListener> mListeners = new ArrayList<ImeChangeListener>();
    // Whether if we found the height of the soft key board larger than (delta),
    //  which normally means the soft key board is shown.
    private boolean mFoundImeShown = false;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private long mSoftKeyHideTime;
    private View mActivityRootView;

    public interface ImeChangeListener {
        public abstract void onImeHide();
    }

    public NativeImeVisibleSensor(View view_in_shell) {
        addImeShowHideListener(view_in_shell);
    }

    public void addListener(ImeChangeListener listener) {
        mListeners.add(listener);
    }

    public long getHidingTimeStamp() {
        return mSoftKeyHideTime;
    }

    private void addImeShowHideListener(View view_in_shell) {
        mActivityRootView = view_in_shell.getRootView();
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                checkIMEViewVisible();
            }
        });
    }

    private void checkIMEViewVisible() {
        Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);

        // Example: root height 1080 and visible frame 0..600 give 480, which counts as shown; a
        // later frame of 0..1080 gives 0, which fires a hide.
        int heightDiff = mActivityRootView.getRootView().getHeight() - (r.bottom - r.top);

        if (heightDiff > 100) {
            mFoundImeShown = true;
        } else if (mFoundImeShown) {
            // Listeners run later on the main looper, after the flag has been reset and the
            // timestamp stored.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).onImeHide();
                    }
                }
            });
            mFoundImeShown = false;
            mSoftKeyHideTime = System.currentTimeMillis();
        }
    }
}
