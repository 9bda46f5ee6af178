/*
 * Runs on the remote-control side. SendCommand passes page strings to the receiver over the "RJsn"
 * pin unchanged. Incoming messages are escaped and handed to
 * iframe_game_.contentWindow.dispatchMessageFromTV in the ContentView set by SetContentView.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSenderPin;

/**
 * This dispatches the JSON messages from the TV side to the page
 */
public class RemoteJsonSender extends CastLinkerSenderPin {
    private static final String TAG = "RemoteJsonSender";
    private static final String mSocketPairId = "RJsn";
    private Context mContext;
    private int mConnectToken = 1;

    private ContentView mContentView = null;

    public RemoteJsonSender(Context ctx) {
        super(ctx, mSocketPairId);
        mContext = ctx;
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
    }

    @Override
    protected void onMessage(String hotMsg) {
        Log.i(TAG, "onMessage msg=" + hotMsg);
        parseAndDispatchCommand(hotMsg);
    }

    @JavascriptInterface
    public void SendCommand(String cmd) {
        sendMessageToReceiver(cmd);
    }

    public void SetContentView(ContentView content_view) {
        mContentView = content_view;
    }

    private void parseAndDispatchCommand(final String hotMsg) {
        // Until SetContentView has been called with a view, incoming messages are dropped
        // silently.
        if (mContentView != null) {
            final StringBuilder js_call = new StringBuilder();
            String cmd_exp = hotMsg;
            // Backslashes are doubled before quotes and line breaks are escaped, so the
            // backslashes added for quotes are not doubled; a line break becomes the two
            // characters \n.
            int escape_pos = hotMsg.indexOf("\\");
            if (escape_pos >= 0) {
                cmd_exp = hotMsg.replaceAll("\\\\", "@56#");
                cmd_exp = cmd_exp.replaceAll("@56#", "\\\\\\\\");
            }
            if (cmd_exp.indexOf("'") >= 0) {
                cmd_exp = cmd_exp.replaceAll("'", "\\\\'");
            }
            cmd_exp = cmd_exp.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
            js_call.append("iframe_game_.contentWindow.dispatchMessageFromTV('");
            js_call.append(cmd_exp);
            js_call.append("')");
            mContentView.evaluateJavaScript(js_call.toString());
        }
    }
}
