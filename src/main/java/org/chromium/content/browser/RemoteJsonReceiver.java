/*
 * Runs on the receiver side, passing each raw message from the "RJsn" pin to the page's
 * iframe_page_cast_ frame through dispatchMessageFromMobile. SendCommand sends page strings back
 * to the sender unchanged. Messages are not parsed as JSON here; they are only escaped into a
 * single-quoted JavaScript string literal.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

/**
 * This dispatches the JSON messages from the remote control to the page
 */
public class RemoteJsonReceiver extends CastLinkerReceiverPin {
    private static final String TAG = "RemoteJsonReceiver";
    private static final String mSocketPairId = "RJsn";
    private Context mContext;
    private ContentViewProxy mContentViewProxy;

    public RemoteJsonReceiver(Context ctx, ContentViewProxy content_view_proxy) {
        super(ctx, mSocketPairId);
        mContext = ctx;
        mContentViewProxy = content_view_proxy;
        if (mContentViewProxy == null) {
            Log.e(TAG, "RemoteJavascriptReceiver(): content view proxy is null");
        }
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
        sendMessageToSender(cmd);
    }

    private void parseAndDispatchCommand(final String hotMsg) {
        // Messages that arrive while the page is not usable are dropped with no reply.
        if (mContentViewProxy.isContentViewValid()) {
            final StringBuilder js_call = new StringBuilder();
            String cmd_exp = hotMsg;
            // Backslashes are doubled first, then quotes and CR/LF are escaped, so a\b'c is
            // written as a\\b\'c and the page receives a\b'c.
            int escape_pos = hotMsg.indexOf("\\");
            if (escape_pos >= 0) {
                cmd_exp = hotMsg.replaceAll("\\\\", "@56#");
                cmd_exp = cmd_exp.replaceAll("@56#", "\\\\\\\\");
            }
            if (cmd_exp.indexOf("'") >= 0) {
                cmd_exp = cmd_exp.replaceAll("'", "\\\\'");
            }
            cmd_exp = cmd_exp.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
            js_call.append("iframe_page_cast_.contentWindow.dispatchMessageFromMobile('");
            js_call.append(cmd_exp);
            js_call.append("')");
            mContentViewProxy.evaluateJavaScript(js_call.toString());
        }
    }
}
