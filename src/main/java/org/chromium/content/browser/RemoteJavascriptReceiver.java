/*
 * Runs on the receiver side, taking JavaScript commands from the sender over the "R_Js" pin and
 * evaluating them in the page through ContentViewProxy. Each command arrives as JSON with a queue
 * id "qid" and an expression "exp", and is run through StartTrackEvalRemote, EvalRemoteCommand and
 * FinishTrackEvalRemote calls. The page reports back through SendCommandReturnValue or
 * NotifyCommandFailedToRun. Each reply is JSON carrying the same qid, a retVal and a success flag
 * of 1 or 0, so the sender can match it to its pending command.
 */
package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_client.CastLinkerReceiverPin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This handle the javascript evaluation on receiver side
 */
public class RemoteJavascriptReceiver extends CastLinkerReceiverPin {
    private static final String TAG = "RemoteJavascriptReceiver";
    private static final String mSocketPairId = "R_Js";
    private Context mContext;
    private ContentViewProxy mContentViewProxy;
    private boolean mSenderConnected = false;

    public RemoteJavascriptReceiver(Context ctx, ContentViewProxy content_view_proxy) {
        super(ctx, mSocketPairId);
        mContext = ctx;
        mContentViewProxy = content_view_proxy;
        // A null proxy is only logged, not rejected.
        if (mContentViewProxy == null) {
            Log.e(TAG, "RemoteJavascriptReceiver(): content view proxy is null");
        }
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
        sendMessageToSender("SampleReceiverPin test pin when connected");
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
    }

    @Override
    protected void onMessage(String hotMsg) {
        Log.i(TAG, "onMessage msg=" + hotMsg);
        parseAndSendJavascriptCommnad(hotMsg);
    }

    /**
     * Called from page script once EvalRemoteCommand has a value; the qid must be the one received
     * so the sender can find its pending entry.
     */
    @JavascriptInterface
    public void SendCommandReturnValue(int command_queue_id, String return_value) {
        Log.i(TAG, "SendCommandReturnValue(): qid="+command_queue_id+" ret="+return_value);
        try {
            final JSONObject js_cmd = new JSONObject();
            js_cmd.put("qid", command_queue_id);
            js_cmd.put("retVal", return_value);
            js_cmd.put("success", 1);
            sendMessageToSender(js_cmd.toString());
        } catch (JSONException e) {
            Log.e(TAG, "SendCommandReturnValue(): JSON error");
        }
    }

    @JavascriptInterface
    public void NotifyCommandFailedToRun(int command_queue_id) {
        Log.i(TAG, "NotifyCommandFailedToRun(): qid="+command_queue_id);
        try {
            final JSONObject js_cmd = new JSONObject();
            js_cmd.put("qid", command_queue_id);
            js_cmd.put("retVal", "fail");
            js_cmd.put("success", 0);
            sendMessageToSender(js_cmd.toString());
        } catch (JSONException e) {
            Log.e(TAG, "NotifyCommandFailedToRun(): JSON error");
        }
    }

    /**
     * A message that is not valid JSON or lacks qid or exp is only logged, and no reply is sent
     * back.
     */
    private void parseAndSendJavascriptCommnad(final String hotMsg) {
        try {
            final JSONObject js_cmd_obj = new JSONObject(hotMsg);
            final int cmd_qid = js_cmd_obj.getInt("qid");
            String cmd_exp = new String(js_cmd_obj.getString("exp"));
            // When the page is not usable the command is answered at once with success 0 and
            // retVal "fail", so the sender does not keep the id waiting.
            if (mContentViewProxy.isContentViewValid()) {
                mContentViewProxy.evaluateJavaScript("StartTrackEvalRemote("+cmd_qid+")");
                final StringBuilder js_call = new StringBuilder();
                js_call.append("EvalRemoteCommand(");
                js_call.append(cmd_qid);
                js_call.append(",'");
                // The expression goes inside single quotes, so backslashes are doubled first
                // through a temporary marker, then quotes and line breaks are escaped. Doing
                // backslashes first keeps the backslash added before a quote from being doubled.
                // For example a\b'c becomes a\\b\'c, which the page reads back as a\b'c.
                int escape_pos = cmd_exp.indexOf("\\");
                if (escape_pos >= 0) {
                    cmd_exp = cmd_exp.replaceAll("\\\\", "@56#");
                    cmd_exp = cmd_exp.replaceAll("@56#", "\\\\\\\\");
                }
                if (cmd_exp.indexOf("'") >= 0) {
                    cmd_exp = cmd_exp.replaceAll("'", "\\\\'");
                }
                cmd_exp = cmd_exp.replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
                js_call.append(cmd_exp);
                js_call.append("')");
                mContentViewProxy.evaluateJavaScript(js_call.toString());
                // Three separate evaluations run in order: start tracking, run the command,
                // finish; the qid is passed only to the first two.
                mContentViewProxy.evaluateJavaScript("FinishTrackEvalRemote();");
            } else {
                final JSONObject js_cmd = new JSONObject();
                js_cmd.put("qid", cmd_qid);
                js_cmd.put("retVal", "fail");
                js_cmd.put("success", 0);
                sendMessageToSender(js_cmd.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON error");
        }
    }
}
