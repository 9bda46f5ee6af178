/*
 * Runs a second, direct socket link alongside the shared socket sender and routes its traffic to
 * listeners registered under five-character ids. As a sender pin with id "CLSD", it waits for a
 * "connect" message carrying a port, then opens a SocketClient to the shared sender's server IP on
 * that port. Public calls and socket callbacks are posted as Messages to a Handler and handled on
 * its thread, which is where the client, the token and the listener table change. Each new
 * connection gets a higher token, and status and data events carry the token of the listener that
 * produced them, so events from a replaced client are dropped or can be rejected by listeners.
 */
package com.seldanix.service_phone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.SocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CastLinkerSocketDSender extends CastLinkerSenderPin {
    private static final String TAG = "CastLinkerSocketDSender";
    private static final String mSocketPairId = "CLSD";

    private Handler mMainThreadHandler = null;
    /**
     * Token of the newest connection attempt; it is incremented before each client is created, so
     * the first connection uses 2.
     */
    private int mConnectToken = 1;
    private int mMainConnectToken = -1;
    private Context mContext;
    private CastLinkerSocketSender mCastLinkerSocketSender;

    /**
     * Registration order of listener ids: status changes are delivered in this order, while
     * mListeners does the id lookup for incoming messages.
     */
    private List<String> mPairIdList = new ArrayList<String>();
    private HashMap<String, FeedbackListener> mListeners = new HashMap<String, FeedbackListener>();
    private SocketClient mSocketClient = null;
    private String mServerIp = "";
    private int mServerPort = 0;

    public CastLinkerSocketDSender(Context ctx, CastLinkerSocketSender sender)
    {
        super(ctx, mSocketPairId);

        mContext = ctx;
        mCastLinkerSocketSender = sender;
        // A Handler made with no Looper argument binds to the constructing thread's Looper, so
        // this object must be built on a thread that has one, and all handling runs there.
        mMainThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                HandleMainThreadMessage(msg);
            }
        };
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
    protected void onMessage(String hot_msg) {
        Log.i(TAG, "onMessage msg=" + hot_msg);
        // A message starting with "connect" carries the port after the prefix: "connect 5000" is
        // trimmed to "5000" and parsed.
        if (hot_msg.indexOf(CastLinkerSocketDReceiver.CMD_ID_notifySenderToConnect) == 0) {
            int direct_socket_port;
            try {
                direct_socket_port = Integer.parseInt(
                        hot_msg.substring(CastLinkerSocketDReceiver.CMD_ID_notifySenderToConnect.length()).trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "onMessage invalid port in msg=" + hot_msg);
                return;
            }
            if (direct_socket_port < 1 || direct_socket_port > 65535) {
                Log.e(TAG, "onMessage port out of range port=" + direct_socket_port);
                return;
            }
            // The direct link reuses the IP the shared socket sender is connected to; only the
            // port comes from the message.
            ConnectToReceiver(mCastLinkerSocketSender.GetServerIp(), direct_socket_port);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    public interface FeedbackListener {
        public abstract void onServerConnected(int connect_token);
        public abstract void onServerDisconnected(int connect_token);
        public abstract void handlerHotMsg(String hotMsg, int connect_token);
    }

    public void RegisterSender(String pair_id, FeedbackListener listener) {
        // Ids are five characters starting with 'D', such as "DABCD", matching the five-character
        // prefix dispatchAcceptedMessage cuts from each incoming message.
        if(pair_id.length() != 5 || pair_id.charAt(0) != 'D') {
            Log.e(TAG, "listener ID should has make of 5 charactors, and start with 'D'.");
            return;
        }
        if(mPairIdList.contains(pair_id)) {
            Log.e(TAG, "Already registed this pair_id=" + pair_id);
            return;
        }
        mListeners.put(pair_id, listener);
        mPairIdList.add(pair_id);
        Log.i(TAG, "RegisterSender pair_id=" + pair_id);
    }

    public void UnregisterSender(String id) {
        FeedbackListener removed_item = mListeners.remove(id);
        // The list entry is removed only when the map held the id, which keeps both collections in
        // step.
        if (removed_item != null) {
            mPairIdList.remove(id);
        }
    }

    public void ConnectToReceiver(String ip, int port) {
        // Only queues the request; the connection is made later on the handler thread in
        // Msg_ConnectToReceiver.
        ConnectToReceiver_toMain(ip, port);
    }

    public void Disconnect() {
        Log.w(TAG, "manual disconnect happen");
        Disconnect_toMain();
    }

    public FeedbackListener GetDummyFeedbackListener() {
        return new DummyFeedbackListener();
    }

    public String GetServerIp() {
        return mServerIp;
    }

    public void SendMsg(String pair_id, String msg) {
        // With no client the message is dropped silently; otherwise it is framed as id, colon,
        // text, e.g. "DABCD:hello".
        if (mSocketClient != null) {
            StringBuilder msg_data = new StringBuilder();
            msg_data.append(pair_id);
            msg_data.append(":");
            msg_data.append(msg);
            Log.i(TAG, "SendMsg msg=" + msg_data.toString());
            mSocketClient.sendMsg(msg_data.toString());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    private class DummyFeedbackListener implements FeedbackListener {
        public void onServerConnected(int connect_token){ }
        public void onServerDisconnected(int connect_token) { }
        public void handlerHotMsg(String hotMsg, int connect_token) { }
    }

    private class CastLinkerSocketDReceiver {
        public static final String CMD_ID_notifySenderToConnect = "connect";
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // make all local processing to Main thread
    static final int MSG_ID_SetConnectStatus = 5;
    static final int MSG_ID_AcceptMsg = 6;

    static final int MSG_ID_ConnectToReceiver = 7;
    static final int MSG_ID_Disconnect = 8;

    /**
     * Each _toMain helper packs its arguments into a Message (ints in arg1/arg2, strings in a
     * Bundle) and queues it, so callers on any thread leave the work to the handler thread.
     */
    private void ConnectToReceiver_toMain(String ip, int port) {
        Message handler_msg = new Message();
        Bundle data_obj = new Bundle();
        handler_msg.what = MSG_ID_ConnectToReceiver;
        handler_msg.arg1 = port;
        data_obj.putString("IP", ip);
        handler_msg.setData(data_obj);
        mMainThreadHandler.sendMessage(handler_msg);
    }
    private void Disconnect_toMain() {
        Message handler_msg = new Message();
        handler_msg.what = MSG_ID_Disconnect;
        mMainThreadHandler.sendMessage(handler_msg);
    }

    private void SetConnectStatus_toMain(int listenerId, int connect) {
        Message handler_msg = new Message();
        handler_msg.what = MSG_ID_SetConnectStatus;
        handler_msg.arg1 = listenerId;
        handler_msg.arg2 = connect;
        mMainThreadHandler.sendMessage(handler_msg);
    }

    private void AcceptMsg_toMain(int listenerId, String hotMsg) {
        Message handler_msg = new Message();
        Bundle data_obj = new Bundle();
        handler_msg.what = MSG_ID_AcceptMsg;
        handler_msg.arg1 = listenerId;
        data_obj.putString("HOTMSG", hotMsg);
        handler_msg.setData(data_obj);
        mMainThreadHandler.sendMessage(handler_msg);
    }

    private void HandleMainThreadMessage(Message handler_msg) {
        switch (handler_msg.what) {
            case MSG_ID_AcceptMsg:
                Msg_AcceptMsg(handler_msg);
                break;
            case MSG_ID_SetConnectStatus:
                Msg_SetConnectStatus(handler_msg);
                break;
            case MSG_ID_ConnectToReceiver:
                Msg_ConnectToReceiver(handler_msg);
                break;
            case MSG_ID_Disconnect:
                Msg_Disconnect(handler_msg);
                break;
        }
    }

    private void Msg_SetConnectStatus(Message handler_msg) {
        int connect_token = handler_msg.arg1;
        int is_connect = handler_msg.arg2;

        // Only the newest connection's status is acted on; an event from a client replaced by a
        // later ConnectToReceiver carries an older token.
        if (connect_token != mConnectToken) {
            Log.w(TAG, "Msg_SetConnectStatus got expired socket connecting event...");
            return;
        }
        // Every registered listener hears the change along with the token, so it can match later
        // messages to this connection.
        for (int i = 0; i < mPairIdList.size(); i++) {
            String pair_id = mPairIdList.get(i);
            if (is_connect == 0) {
                mListeners.get(pair_id).onServerDisconnected(connect_token);
            } else {
                mListeners.get(pair_id).onServerConnected(connect_token);
            }
        }

        // clean up if connect usage all of the encapsulate listeners
        if (is_connect == 0) {
            // Releasing the client also makes SendMsg drop messages until the next connect.
            Disconnect_inMain();
        }
    }

    private void Msg_AcceptMsg(Message handler_msg) {
        String hot_msg = handler_msg.peekData().getString("HOTMSG");
        int connect_token = handler_msg.arg1;
        // The token goes along so each listener can reject messages from an older connection.
        boolean dispatchOk = dispatchAcceptedMessage(hot_msg, connect_token);
        if (!dispatchOk) {
            Log.e(TAG, "Msg_AcceptMsg(): found unhandled hot message");
        }
    }

    private void Msg_ConnectToReceiver(Message handler_msg) {
        Bundle data_obj = handler_msg.peekData();
        // peekData returns null when no Bundle was attached, so a message lacking the IP is
        // rejected.
        if(data_obj == null){
            Log.e(TAG, "failed parse message");
            return;
        }

        mServerIp = data_obj.getString("IP");
        mServerPort = handler_msg.arg1;
        Log.i(TAG, "contentToReceiver ip=" + mServerIp + " port=" + mServerPort);

        if(mSocketClient != null) {
            // An existing client is torn down before the token moves on, so later events from its
            // listener no longer match.
            Disconnect_inMain();
        }
        ++mConnectToken;
        Log.i(TAG, "contentToReceiver token=" + mConnectToken);
        SenderMsgListener socket_listener = new SenderMsgListener(mConnectToken);
        mSocketClient = SocketClient.newInstance(mServerIp, mServerPort, socket_listener);
        mSocketClient.connectServer();
    }

    private void Msg_Disconnect(Message handler_msg) {
        Log.i(TAG, "Msg_Disconnect");
        Disconnect_inMain();
    }

    private boolean dispatchAcceptedMessage(String hotmsg, int connect_token) {
        // A message needs five id characters plus a separator: "DABCD:hi" gives the id "DABCD" and
        // the text "hi", and "DABCD:" gives empty text.
        if (hotmsg.length() < 6) {
            Log.e(TAG, "No pair id found hotmsg=" + hotmsg);
            return false;
        }
        String pair_id = hotmsg.substring(0, 5);
        String msg = hotmsg.substring(5 + 1);
        Log.i(TAG, "pair_id=" + pair_id + " msg=" + msg + " connect_token=" + connect_token);
        // An id with no registered listener makes the method return false, which Msg_AcceptMsg
        // logs.
        if (mListeners.containsKey(pair_id)) {
            mListeners.get(pair_id).handlerHotMsg(msg, connect_token);
            return true;
        }
        return false;
    }

    private void Disconnect_inMain() {
        if(mSocketClient != null) {
            // Stops reading, releases the client and clears the field, so repeated calls do
            // nothing.
            mSocketClient.stopAcceptMessage();
            mSocketClient.clearClient();
            mSocketClient = null;
        }
    }

    private class SenderMsgListener implements SocketClient.ClientMsgListener {
        /**
         * Token fixed when this listener's client was created; every event it posts is tagged with
         * it.
         */
        private int mPrivateConnectToken;
        public SenderMsgListener(int connect_token) {
            mPrivateConnectToken = connect_token;
        }

        @Override
        public void handlerHotMsg(String hotMsg, SocketClient client_self) {
            // Client status messages become connect or disconnect events, IPAddress lines are only
            // logged, and everything else is queued as data for dispatch.
            if (hotMsg == Global.INT_CLIENT_SUCCESS) {
                SetConnectStatus_toMain(mPrivateConnectToken, 1);
                Log.i(TAG, "contentToReceiver init success");
            } else if (hotMsg == Global.CLIENT_CONN_STOP) {
                SetConnectStatus_toMain(mPrivateConnectToken, 0);
                Log.i(TAG, "contentToReceiver stopped");
            } else if (hotMsg.indexOf("IPAddress:") == 0) {
                Log.i(TAG, "contentToReceiver " + hotMsg);
            } else {
                AcceptMsg_toMain(mPrivateConnectToken, hotMsg);
            }
        }

        @Override
        public void handlerErorMsg(String errorMsg) {
            Log.e(TAG, "contentToReceiver failed errMsg=" + errorMsg);
            // An error is reported like a stop: if the token is still current, each listener gets
            // onServerDisconnected and the client is released.
            SetConnectStatus_toMain(mPrivateConnectToken, 0);
        }
    }
}
