/*
 * Runs on the remote-control side, sending JavaScript expressions to the receiver over the "R_Js"
 * pin and delivering each result to the local page. SendCommand gives every expression a queue id,
 * records the id in a lock-guarded list and sends it as JSON. Replies carrying the same qid are
 * matched in onCommandReturnValue, which removes the id and calls
 * appcontext_.getCommunication().onCommandReturnValue in the ContentView. Send outcomes are posted
 * to a main-thread Handler, and a disconnect fails every pending id with "fail".
 */
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSenderPin;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScriptInterface on the sender side (Remote control side) that sends
 * javascript commands to the receiver side and reports their return values
 * back to the ContentView.
 */
public class RemoteJavascriptSender extends CastLinkerSenderPin {
    private static final String TAG = "RemoteJavascriptSender";
    private static final String mSocketPairId = "R_Js";
    private Context mContext;
    private Handler mMainThreadHandler = null;
    // NOTE: this is only used in main thread
    private int mConnectToken = 1;

    private ContentView mContentView = null;

    // Command id rollover at 2^16
    private int mCommandQueueId = 1;
    // The command queue just store the command id
    private LinkedList<Integer> mCommandQueueIdList = new LinkedList<Integer>();
    // Lock for mCommandQueueIdList
    private ReentrantLock mCommandQueueIdListLock = new ReentrantLock();


    // Message ids handled in handleMainThreadMessage(Message)
    static final int MSG_ID_OnCommandSendFailed = 0x01;
    static final int MSG_ID_OnCommandSendSuccessed = 0x02;

    public RemoteJavascriptSender(Context ctx) {
        super(ctx, mSocketPairId);
        mContext = ctx;
        // The no-argument Handler binds to the looper of the thread that builds this object, so it
        // must be built on the main thread for handleMessage to run there.
        mMainThreadHandler = new Handler() {
            // Note: this is in main thread
            @Override
            public void handleMessage(Message msg) {
                handleMainThreadMessage(msg);
            }
        };
    }

    @Override
    protected void onConnected() {
        Log.i(TAG, "onConnected");
        // Set back to 1 on each connect; -1 marks a disconnected pin, which
        // onCommandSendSuccessed_inMain checks.
        mConnectToken = 1;
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
        mConnectToken = -1;
        // Every still-pending id is failed here, since no reply for it can come over the closed
        // pin.
        removeAllItemInCommandQueue();
    }

    @Override
    protected void onMessage(String hotMsg) {
        Log.i(TAG, "onMessage msg=" + hotMsg);
        parseCommandReturnValue(hotMsg);
    }

    @JavascriptInterface
    public int SendCommand(String expression) {
        // The id is incremented before use, so the first command gets 2; after 65535 it wraps to
        // 1, keeping ids in 1..65535.
        mCommandQueueId++;
        // cmd id rollover at 2^16
        if (mCommandQueueId > 65535) {
            mCommandQueueId = 1;
        }
        mCommandQueueIdListLock.lock();
        mCommandQueueIdList.add(mCommandQueueId);
        // Past 1000 pending ids the oldest one is completed with success 0 and a single-space
        // value, which keeps the list bounded. The lock is reentrant, so onCommandReturnValue can
        // take it again here.
        if (mCommandQueueIdList.size() > 1000) {
            onCommandReturnValue(mCommandQueueIdList.get(0), 0, " ");
        }
        mCommandQueueIdListLock.unlock();

        try {
            final JSONObject js_cmd = new JSONObject();
            js_cmd.put("qid", mCommandQueueId);
            js_cmd.put("exp", expression);
            sendMessageToReceiver(js_cmd.toString());
            // Success here only means the message was handed to sendMessageToReceiver; the real
            // result still arrives later through onMessage.
            onSendCommandSuccessed(mCommandQueueId);
        } catch (JSONException e) {
            Log.e(TAG, "SocketClientToSender:IPAddress: JSON error");
            onSendCommandFailed(mCommandQueueId);
        }
        // Page script keeps this id to match the later onCommandReturnValue call.
        return mCommandQueueId;
    }

    public void SetContentView(ContentView content_view) {
        mContentView = content_view;
    }


    // Post the result of sending to the main thread
    private void onSendCommandFailed(int command_id) {
        Message msg = Message.obtain(mMainThreadHandler, MSG_ID_OnCommandSendFailed, command_id, 0);
        mMainThreadHandler.sendMessage(msg);
    }
    private void onSendCommandSuccessed(int command_id) {
        Message msg = Message.obtain(mMainThreadHandler, MSG_ID_OnCommandSendSuccessed, command_id, 0);
        mMainThreadHandler.sendMessage(msg);
    }

    private void parseCommandReturnValue(final String hotMsg) {
        try {
            final JSONObject js_ret_val = new JSONObject(hotMsg);
            final int command_queue_id = js_ret_val.getInt("qid");
            final String return_value = js_ret_val.getString("retVal");
            final int is_success = js_ret_val.getInt("success");

            onCommandReturnValue(command_queue_id, is_success, return_value);
        } catch (JSONException e) {
            Log.e(TAG, "parseReturnValue(): JSON error");
        }
    }

    /**
     * Finds the id by linear search. An id no longer in the list, because it was already answered
     * or dropped, is only logged, so a late or repeated reply for a finished id is ignored.
     */
    private void onCommandReturnValue(int command_queue_id, int is_success, String return_value) {
        mCommandQueueIdListLock.lock();
        int list_idx = -1;
        for (int i = 0; i < mCommandQueueIdList.size(); i++) {
            if (mCommandQueueIdList.get(i) == command_queue_id) {
                list_idx = i;
                break;
            }
        }
        if (list_idx >= 0) {
            mCommandQueueIdList.remove(list_idx);
            if (mContentView != null) {
                // Escape the value so it stays inside the quoted javascript string
                String escaped_value = return_value.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'")
                        .replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
                mContentView.evaluateJavaScript("appcontext_.getCommunication().onCommandReturnValue("+command_queue_id +
                        ","+is_success+
                        ",'"+escaped_value+"')");
            }
            mCommandQueueIdListLock.unlock();
        } else {
            Log.e(TAG, "onCommandReturnValue(): not found queue id");
            mCommandQueueIdListLock.unlock();
        }
    }

    private void removeAllItemInCommandQueue() {
        mCommandQueueIdListLock.lock();
        // Each onCommandReturnValue call removes the first id, so each pass shrinks the list by
        // one until it is empty.
        while (mCommandQueueIdList.size() > 0) {
            Log.i(TAG, "removeAllItemInCommandQueue(): queue size="+mCommandQueueIdList.size());
            onCommandReturnValue(mCommandQueueIdList.getFirst(), 0,  "fail");
        }
        mCommandQueueIdListLock.unlock();
    }

    private void handleMainThreadMessage(final Message handler_msg) {
        // NOTE: this is in main thread
        switch (handler_msg.what) {
            case MSG_ID_OnCommandSendFailed:
                onCommandSendFailed_inMain(handler_msg.arg1);
                break;
            case MSG_ID_OnCommandSendSuccessed:
                onCommandSendSuccessed_inMain(handler_msg.arg1);
                break;
        }
    }
    private void onCommandSendFailed_inMain(int command_queue_id) {
        onCommandReturnValue(command_queue_id, 0, "fail");
    }
    private void onCommandSendSuccessed_inMain(int command_queue_id) {
        // A successful send handled after a disconnect is failed here. If
        // removeAllItemInCommandQueue already removed the id, the call only logs that the id was
        // not found.
        if (mConnectToken == -1) {
            // Just in case the receiver connect and disconnect too quick, and the command has fail
            onCommandReturnValue(command_queue_id, 0, "fail");
        }
    }
}
