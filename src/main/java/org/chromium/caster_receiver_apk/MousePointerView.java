/*
 * Turns remote pointer callbacks into an on-screen cursor and into taps and drags on the activity.
 * moveTo changes the icon centre into a top-left position and posts at most one pending draw to a
 * private handler thread, spaced by LIMITED_FPS. That draw pushes the latest position to the
 * CursorService held in the activity's global handlers. Visibility needs the pointer to be
 * showing, no scroll hint and no fullscreen video; it is recomputed on every flag change and sent
 * on the same thread, so it stays in order with draws. Clicks and drags hand the icon centre back
 * to the activity.
 */
package org.chromium.caster_receiver_apk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.ui.gfx.DeviceDisplayInfo;

public class MousePointerView implements RemoteGuestureReceiver.Pointer {
    /**
     * Frame cap for cursor draws: 1000L / 30 gives a minimum gap of 33 ms between two Update
     * calls.
     */
    static final int LIMITED_FPS = 30;
    private static final String TAG = "MousePointerView";

    /**
     * Half of the cursor icon size, read once from the cursor service; it converts between the
     * icon centre that callers use and the top-left that is drawn.
     */
    int mIconHalfHeight;
    int mIconHalfWidth;
    boolean mIconSizeInited = false;

    /**
     * Top-left of the cursor icon. Volatile because moveTo writes it on the caller's thread and
     * mDrawMouse reads it on the cursor control thread. It starts at the screen centre.
     */
    volatile int mCursorTop, mCursorLeft;
    int lastX, lastY;
    /**
     * These three flags together decide cursor visibility in onShowingFlagsChange.
     */
    boolean mMouseShowing = false;
    boolean mScrollHintShowing = false;
    boolean mInFullscreenVideo = false;
    int mScreenWidth = 0;
    int mScreenHeight = 0;

    /**
     * Every Update and ShowCursor call on the cursor service runs on this thread, so they happen
     * in the order they were posted.
     */
    private Handler mCursorControlThreadHandler = null;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the constructor must
     * run on a thread that has one.
     */
    private Handler mMainThreadHandler = new Handler();
    private HandlerThread mCursorControlThread = null;
    // true if pending draw task has been posted to the thread handler, but has not
    // yet started to draw. This flag aims to limit Mouse display FPS.
    private volatile boolean mHasPendingDrawTask = false;
    // The time we are now drawing or last time we drew Mouse icon.
    private long mLastDrawingTime = 0;

    private ContentShellActivity mActivity;

    // Track the service connection states
    private ServiceConnectionImpl mServiceConnectionImpl = new ServiceConnectionImpl();
    private boolean mConnectedService = false;

    /**
     * Only logs; the cursor service object is fetched from the activity's global handlers, not
     * from the binder.
     */
    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected()'ed to " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected()'ed to " + name);
        }
    };

    public MousePointerView(Context ctx, ContentShellActivity activity) {
        DeviceDisplayInfo device_display_info = DeviceDisplayInfo.create(ctx);
        mScreenWidth = device_display_info.getWidthPixels();
        mScreenHeight = device_display_info.getHeightPixels();
        mCursorTop = mScreenHeight / 2;
        mCursorLeft = mScreenWidth / 2;
        mActivity = activity;

        // Start the cursor control thread.
        mCursorControlThread = new HandlerThread("cursor_control_thread");
        mCursorControlThread.start();
        mCursorControlThreadHandler = new Handler(mCursorControlThread.getLooper());
        turnCursorServiceOn();
    }

    @Override
    public void showing() {
        mMouseShowing = true;
        onShowingFlagsChange();
    }

    @Override
    public void hiding() {
        mMouseShowing = false;
        onShowingFlagsChange();
    }

    @Override
    public void moveTo(int x, int y) {
        // Until the shared cursor service exists, moves are dropped and the position is left
        // unchanged.
        CursorService cursor_service = cursorService();
        if (cursor_service == null) return;
        // The icon size is read lazily on the first move that finds the service. If width or
        // height is zero the move is ignored, and the read is tried again on the next call.
        if (!mIconSizeInited) {
            mIconHalfWidth = cursor_service.getCursorWidth() / 2;
            mIconHalfHeight = cursor_service.getCursorHeight() / 2;
            if (mIconHalfWidth == 0 || mIconHalfHeight == 0) {
                Log.w(TAG, "moveTo(): ICON size is zero...");
                return;
            }
            mIconSizeInited = true;
        }
        // The old top is kept so the vertical delta can drive the gradient effect below.
        final int old_top = mCursorTop;
        mCursorLeft = x - mIconHalfWidth;
        mCursorTop = y - mIconHalfHeight;
        final int new_top = mCursorTop;
        // Only one draw is queued at a time; later moves just overwrite the coordinates, which the
        // queued task reads when it runs. Example: the last draw was 10 ms ago, so the delay is 33
        // - 10 = 23 ms; if it was 40 ms ago, the delay is 0.
        if (!mHasPendingDrawTask) {
            mHasPendingDrawTask = true;
            long next_draw_time = 0;
            long gap_time = System.currentTimeMillis() - mLastDrawingTime;
            if (gap_time < (1000L / LIMITED_FPS)) {
                next_draw_time = (1000L / LIMITED_FPS) - gap_time;
            }
            mCursorControlThreadHandler.postDelayed(mDrawMouse, next_draw_time);
        }

        // Only vertical movement triggers the effect. The delta is positive when the cursor moves
        // down, for example 300 to 340 gives +40.
        if (old_top != new_top) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.handleGradientBlueEffect(new_top - old_top);
                }
            });
        }
    }

    private Runnable mDrawMouse = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before drawing, so a moveTo that arrives during Update queues a
            // new draw instead of being lost.
            mHasPendingDrawTask = false;
            if (cursorService() != null) {
                cursorService().Update(mCursorLeft, mCursorTop, false);
            }
            mLastDrawingTime = System.currentTimeMillis();
        }
    };

    @Override
    public int getPointerX() {
        // Returns the icon centre. Before the icon size is known the halves are 0, so this returns
        // the top-left.
        return mCursorLeft + mIconHalfWidth;
    }

    @Override
    public int getPointerY() {
        return mCursorTop + mIconHalfHeight;
    }

    @Override
    public void onClick() {
        mActivity.startTouchPointAnimation(getPointerX(), getPointerY());
        mActivity.tapOnPosition(getPointerX(), getPointerY());
    }

    public void onScrollHintShow() {
        mScrollHintShowing = true;
        onShowingFlagsChange();
    }

    public void onScrollHintHide() {
        mScrollHintShowing = false;
        onShowingFlagsChange();
    }

    public void onEnterFullScreenVideo() {
        mInFullscreenVideo = true;
        onShowingFlagsChange();
    }

    public void onExitFullScreenVideo() {
        mInFullscreenVideo = false;
        onShowingFlagsChange();
    }

    public boolean isShowing() {
        return mMouseShowing;
    }

    @Override
    public void clickOnPosition(double v_percent, double h_percent) {
        // v_percent scales the shell width to x and h_percent scales the height to y. Example:
        // h_percent 0.5 with shell height 1000 and top 80 gives y = 580.
        final int y = (int) (h_percent * mActivity.getActiveShell().getHeight()) + mActivity
                .getActiveShell().getTop();
        final int x = (int) (v_percent * mActivity.getActiveShell().getWidth()) + mActivity
                .getActiveShell().getLeft();
        mActivity.tapOnPosition(x, y);
    }

    public void turnCursorServiceOn() {
        // A second call does nothing until turnCursorServiceOff resets the flag.
        if (mConnectedService) {
            Log.i(TAG, "Already connected to service");
            // If you want to start the service again, unbind it first and then it really
            // restarts.
            return;
        }

        Intent intent = createCursorServiceIntent();
        // Try to start service... and then bind to it.
        mActivity.startService(intent);
        if (!mActivity.bindService(intent, mServiceConnectionImpl, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Failed to bind to service");
        }
        mConnectedService = true;
    }

    public void turnCursorServiceOff() {
        if (!mConnectedService) {
            Log.i(TAG, "No connected to any service");
            return;
        }
        Log.i(TAG, "turnCursorServiceOff(): Stop Mouse service");

        Intent intent = createCursorServiceIntent();
        // Unbind from the service, then stop it.
        mActivity.unbindService(mServiceConnectionImpl);
        mActivity.stopService(intent);
        mConnectedService = false;
    }

    @Override
    public void onDragStart() {
        mActivity.dragOnPosition(getPointerX(), getPointerY(), true);
    }

    @Override
    public void onDragEnd() {
        mActivity.dragOnPosition(getPointerX(), getPointerY(), false);
    }

    @Override
    public void onDrag() {
        mActivity.dragMove(getPointerX(), getPointerY());
    }

    private void onShowingFlagsChange() {
        // Example: showing true and scroll hint false while in fullscreen video gives false, so
        // the cursor is hidden.
        final boolean is_visible = mMouseShowing && !mScrollHintShowing && !mInFullscreenVideo;
        mCursorControlThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cursorService() != null) {
                    cursorService().ShowCursor(is_visible);
                }
            }
        });
    }

    /**
     * Looked up on every call, and checked for null by callers, because the shared instance may
     * not be set yet.
     */
    private CursorService cursorService() {
        return ContentShellActivity.getSingletonGlobalHandlers().mCursorService;
    }

    /**
     * Explicit intent for CursorService inside this app's own package.
     */
    private Intent createCursorServiceIntent() {
        Intent intent = new Intent();
        intent.setClassName(mActivity, CursorService.class.getName());
        intent.setPackage(mActivity.getPackageName());
        return intent;
    }
}
