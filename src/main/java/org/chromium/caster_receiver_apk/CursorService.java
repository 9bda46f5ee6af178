package org.chromium.caster_receiver_apk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.WindowManager;

/**
 * Draws the remote pointer: an OverlayView over the whole screen, which the service puts up when
 * it is created and takes down when it ends. MousePointerView reaches it through the activity's
 * global handlers.
 */
public class CursorService extends Service {
    OverlayView mOverlayView;

    @Override
    public void onCreate() {
        super.onCreate();
        mOverlayView = new OverlayView(this);
        mOverlayView.setWillNotDraw(false);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(mOverlayView, params);
        ContentShellActivity.getSingletonGlobalHandlers().mCursorService = this;
    }

    @Override
    public void onDestroy() {
        ContentShellActivity.getSingletonGlobalHandlers().mCursorService = null;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(mOverlayView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public int getCursorWidth() {
        return mOverlayView.getCursorWidth();
    }

    public int getCursorHeight() {
        return mOverlayView.getCursorHeight();
    }

    /** Moves the cursor's top left corner to x, y and redraws it. */
    public void Update(int x, int y, boolean unused) {
        mOverlayView.Update(x, y);
        mOverlayView.postInvalidate();
    }

    public void ShowCursor(boolean show) {
        mOverlayView.ShowCursor(show);
        mOverlayView.postInvalidate();
    }
}
