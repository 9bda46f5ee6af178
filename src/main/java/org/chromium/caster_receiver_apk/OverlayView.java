/*
 * A ViewGroup that draws a cursor bitmap at a stored top-left pixel position while showing is
 * enabled. The constructor reads the display metrics and picks the smaller icon for screens
 * narrower than 1000 dp. Update and ShowCursor only set fields, so a redraw has to be requested
 * before the change appears in onDraw. Every touch event is consumed.
 */
package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

class OverlayView extends ViewGroup {
    private static final String TAG = "OverlayView";

    /**
     * Top-left of the cursor bitmap, in view pixels.
     */
    public int mPointX = 0;
    public int mPointY = 0;

    /**
     * Bitmap size in pixels, returned by getCursorWidth and getCursorHeight so callers can centre
     * the icon.
     */
    public int mPointW = 0;
    public int mPointH = 0;

    Bitmap mPointBitmap;
    private Paint mLoadPaint;
    boolean mShowCursor;
    private int mScreenWidth, mScreenHeight; // in pixels
    private float mDpiScale;

    public OverlayView(Context context) {
        super(context);
        InitScreenInfo();
        // The width is converted to dp. Example: 1920 px at density 2.0 is 960 dp, which picks
        // pointer_38; at density 1.0 it is 1920 dp, which picks pointer.
        if (mScreenWidth / mDpiScale < 1000) {
            // For screens narrower than 1000dp, use smaller mouse icon
            mPointBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.pointer_38);
        } else {
            mPointBitmap = BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.pointer);
        }
        mPointW = mPointBitmap.getWidth();
        mPointH = mPointBitmap.getHeight();
    }

    public void Update(int nx, int ny) {
        mPointX = nx;
        mPointY = ny;

        Log.d(TAG, "Update x=" + nx + " y=" + ny + " time=" + System.currentTimeMillis());
    }

    public void ShowCursor(boolean status) {
        mShowCursor = status;
    }

    public boolean isCursorShown() {
        return mShowCursor;
    }

    public void InitScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        // The metrics from the resources replace the freshly allocated object.
        dm = getResources().getDisplayMetrics();

        mScreenHeight = dm.heightPixels;
        mScreenWidth = dm.widthPixels;
        mDpiScale = dm.density;
        // For debug purpose.
        Log.d(TAG, "wlw:mScreenWidth/mDpiScale=" + mScreenWidth / mDpiScale);
    }

    public int getCursorWidth() {
        return mPointW;
    }

    public int getCursorHeight() {
        return mPointH;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Returning true consumes every touch that reaches the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowCursor)
            canvas.drawBitmap(mPointBitmap, mPointX, mPointY, null);
    }
}
