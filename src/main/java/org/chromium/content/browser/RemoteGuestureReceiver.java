package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;
import com.seldanix.service_client.ImeReceiverPin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV end of the phone's RemoteGuestureSender (pin "R_G_"): it turns the phone's gestures into
 * moves of the pointer and the clip rect, and hands the phone's keyboard to the remote IME. Each
 * gesture is a JSON object whose "type" is one of:
 * RESET_TO_PAGE_CONTROL (hide pointer and clip rect), MOUSE_SHOW, MOUSE_HIDE,
 * MOUSE_MOVE (dx, dy, timeMs: move the pointer by dx, dy), MOUSE_CLICK (click under the pointer),
 * CLICK_ON_POSITION (v_percent, h_percent: click at that share of the page's width and height),
 * DRAG_START, DRAG_MOVE (dx, dy), DRAG_END, CLIP_RECT (x, y, r, b), CLIP_RECT_HIDE,
 * IME_TEXT_EVENT (ime_text URL-encoded, start, to_del: text typed on the phone) and
 * IME_ACTION (action: the phone's action key).
 * It is also the client of direct mouse moves from RemoteGuestureDReceiver.
 */
public class RemoteGuestureReceiver extends CastLinkerReceiverPin
        implements RemoteGuestureDReceiver.DirectControlClient {
    private static final String TAG = "RemoteGuestureReceiver";
    private static final String mSocketPairId = "R_G_";

    public interface Pointer {
        void showing();

        void hiding();

        void moveTo(int x, int y);

        int getPointerX();

        int getPointerY();

        void onClick();

        void clickOnPosition(double v_percent, double h_percent);

        void onDragStart();

        void onDragEnd();

        void onDrag();
    }

    public interface ClipRect {
        void hiding();

        void moveTo(int x, int y, int r, int b);
    }

    private Context mContext;
    private Pointer mPointer;
    private ClipRect mClipRect;
    private volatile boolean mMouseOn = false;
    private volatile boolean mMouseTimeRefreshed = false;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public RemoteGuestureReceiver(Context ctx, Pointer pointer, ClipRect clip_rect) {
        super(ctx, mSocketPairId);
        mContext = ctx;
        mPointer = pointer;
        mClipRect = clip_rect;
        ImeReceiverPin.getInstance(ctx).setRemoteGuestureReceiver(this);
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
        resetToPageControl();
    }

    @Override
    protected void onMessage(String hotMsg) {
        try {
            JSONObject gesture = new JSONObject(hotMsg);
            String type = gesture.getString("type");
            if (type.equals("RESET_TO_PAGE_CONTROL")) {
                resetToPageControl();
            } else if (type.equals("MOUSE_SHOW")) {
                setMouseOn(true);
            } else if (type.equals("MOUSE_HIDE")) {
                setMouseOn(false);
            } else if (type.equals("MOUSE_MOVE")) {
                moveBy(gesture.getInt("dx"), gesture.getInt("dy"));
            } else if (type.equals("MOUSE_CLICK")) {
                mPointer.onClick();
            } else if (type.equals("CLICK_ON_POSITION")) {
                mPointer.clickOnPosition(gesture.getDouble("v_percent"), gesture.getDouble("h_percent"));
            } else if (type.equals("DRAG_START")) {
                mPointer.onDragStart();
            } else if (type.equals("DRAG_MOVE")) {
                moveBy(gesture.getInt("dx"), gesture.getInt("dy"));
                mPointer.onDrag();
            } else if (type.equals("DRAG_END")) {
                mPointer.onDragEnd();
            } else if (type.equals("CLIP_RECT")) {
                mClipRect.moveTo(gesture.getInt("x"), gesture.getInt("y"), gesture.getInt("r"), gesture.getInt("b"));
            } else if (type.equals("CLIP_RECT_HIDE")) {
                mClipRect.hiding();
            } else if (type.equals("IME_TEXT_EVENT")) {
                ImeReceiverPin.getInstance(mContext).onImeText(
                        URLDecoder.decode(gesture.getString("ime_text"), "UTF-8"),
                        gesture.getInt("start"), gesture.getInt("to_del"));
            } else if (type.equals("IME_ACTION")) {
                ImeReceiverPin.getInstance(mContext).onImeAction(gesture.getInt("action"));
            } else {
                Log.e(TAG, "onMessage(): unknown type=" + type);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "onMessage(): bad gesture " + hotMsg);
        }
    }

    private void resetToPageControl() {
        setMouseOn(false);
        mClipRect.hiding();
    }

    private void setMouseOn(boolean on) {
        mMouseOn = on;
        if (on) {
            mMouseTimeRefreshed = true;
            mPointer.showing();
        } else {
            mPointer.hiding();
        }
    }

    private void moveBy(int dx, int dy) {
        mPointer.moveTo(mPointer.getPointerX() + dx, mPointer.getPointerY() + dy);
    }

    // RemoteGuestureDReceiver.DirectControlClient: direct mouse moves, from the socket thread.
    @Override
    public boolean IsMouseOn() {
        return mMouseOn;
    }

    @Override
    public void OnMouseMove(final int dx, final int dy, long time_stamp) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                moveBy(dx, dy);
            }
        });
    }

    @Override
    public boolean IsMouseTimeRefreshed() {
        return mMouseTimeRefreshed;
    }

    @Override
    public void NotifyMouseTimeRefreshed() {
        mMouseTimeRefreshed = false;
    }
}
