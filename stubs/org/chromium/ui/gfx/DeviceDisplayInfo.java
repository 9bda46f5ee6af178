package org.chromium.ui.gfx;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for Chromium's DeviceDisplayInfo: the display's size in pixels and its density, read
 * from the context's display metrics.
 */
public class DeviceDisplayInfo {
    private final DisplayMetrics mMetrics;

    private DeviceDisplayInfo(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    public static DeviceDisplayInfo create(Context context) {
        return new DeviceDisplayInfo(context);
    }

    public int getWidthPixels() {
        return mMetrics.widthPixels;
    }

    public int getHeightPixels() {
        return mMetrics.heightPixels;
    }

    public double getDIPScale() {
        return mMetrics.density;
    }
}
