/*
 * Runs on the remote-control side and forwards gesture JSON and IME edits to the receiver over the
 * pin named by the "R_G_" pair id. Page script calls SendGuesture and SendImeEvent through the
 * JavaScript interface, and both end in sendMessageToReceiver. On connect it first sends a
 * RESET_TO_PAGE_CONTROL gesture. Messages and disconnects coming back are handed to the registered
 * EventListener, if there is one.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSenderPin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScriptInterface on the sender side (Remote control side) that sends
 * guesture and IME events to the receiver side.
 */
public class RemoteGuestureSender extends CastLinkerSenderPin {
    private static final String TAG = "RemoteGuestureSender";
    private static final String mSocketPairId = "R_G_";
    private Context mContext;

    private EventListener mEventListener = null;

    public RemoteGuestureSender(Context ctx) {
        super(ctx, mSocketPairId);
        mContext = ctx;
    }

    public interface EventListener {
        public void onEvent(String msg);
        public void onServerDisconnected();
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
        // Sent on every connect so the receiver starts in page control whatever state an earlier
        // session left it in.
        SendGuesture("{\"type\":\"RESET_TO_PAGE_CONTROL\"}");
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
        if (mEventListener != null) {
            mEventListener.onServerDisconnected();
        }
    }

    @Override
    protected void onMessage(String hotMsg) {
        if (mEventListener != null) {
            mEventListener.onEvent(hotMsg);
        }

    }

    @JavascriptInterface
    public void SendGuesture(final String guesture_json) {
        sendMessageToReceiver(guesture_json);
    }

    @JavascriptInterface
    public void SendImeEvent(final String changed_ime_text, final int start_idx, final int to_del_cnt) {
        try {
            JSONObject ime_event = new JSONObject();
            ime_event.put("type", "IME_TEXT_EVENT");
            // The text is URL-encoded as UTF-8 so quotes, spaces and non-ASCII characters travel
            // as plain escapes; per URLEncoder a space becomes "+".
            ime_event.put("ime_text", URLEncoder.encode(changed_ime_text, "UTF-8"));
            ime_event.put("start", start_idx);
            ime_event.put("to_del", to_del_cnt);
            sendMessageToReceiver(ime_event.toString());
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "SendImeEvent(): JSON error URLDecoder.encode");
        } catch (JSONException e) {
            Log.e(TAG, "SendImeEvent(): JSON error ");
        }
    }

    public void RegisterEventListener(EventListener listener){
        // Only one listener is kept: a later call replaces the earlier one, and passing null stops
        // delivery of both events and disconnect notices.
        mEventListener = listener;
    }


}
