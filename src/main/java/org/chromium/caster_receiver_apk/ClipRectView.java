package org.chromium.caster_receiver_apk;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import org.chromium.content.browser.RemoteGuestureReceiver;

/**
 * 矩形选区视图，响应矩形选区回调
 */
public class ClipRectView extends LinearLayout implements RemoteGuestureReceiver.ClipRect {
	private static final String TAG = "ClipRectView";
	// 成员变量：标识矩形选区是否正在显示
	boolean mIsOn = false;
	/** 构造矩形选区视图
	 * @param context 上下文
	 */
    public ClipRectView(Context context) {
		super(context);
        // ARGB colour: alpha 0x80 (128/255, about half transparent) over RGB 00ffff, which is
        // cyan.
        setBackgroundColor(0x8000ffff);
	}

    @Override
	public void hiding() {
    	// The flag skips redundant visibility changes when the view is already hidden or shown.
    	if(mIsOn) {
    		mIsOn = false;
    		setVisibility(INVISIBLE); 
    	}
 	}

    /**
     * 显示并移动矩形选区到指定位置
     * @param x  左边
     * @param y  上边
     * @param r  右边
     * @param b  下边
     */
    @Override
	public void moveTo(int x, int y, int r, int b) {
    	if(!mIsOn) {
    		setVisibility(VISIBLE);
    		mIsOn = true;
    	}
    	Log.i(TAG, " move to x=" + x + " y=" + y + " r=" + r + " b=" + b);
    	// Sets bounds directly as left, top, right, bottom without measuring. For example, (10,
    	// 20, 110, 70) gives a 100 x 50 rectangle.
    	layout(x, y, r, b);
	}

}
