/*
 * Tracks one sender endpoint's link to a matching receiver pin over the shared socket sender,
 * turning socket events and handshake messages into single connect, disconnect and message
 * callbacks. The constructor registers the pin with CastLinkerSocketSender under its
 * four-character id, and the socket sender then calls onServerConnected, onServerDisconnected and
 * handlerHotMsg with a connection token. A new socket connection starts with a ping, and the
 * receiver's online and offline messages, tagged with its process name, drive the logical
 * connected state. All other messages reach the subclass through onMessage, and tokens let each
 * callback ignore events left over from an earlier socket connection.
 */
package com.seldanix.service_phone;

import android.content.Context;
import android.util.Log;

abstract public class CastLinkerSenderPin implements CastLinkerSocketSender.FeedbackListener {

    private static final String TAG = "CastLinkerSenderPin";

    private static class CastLinkerReceiverPinDelegate {
        public static final String PING_TO_CHECK_IF_CONNECT_IS_OK = "PingToCheckIfConnectIsOK";
        public static final String RECEIVER_PIN_IS_ONLINE_ACK = "ReceiverPinIsOnlineAck";

        public static final String RECEIVER_PIN_IS_ONLINE = "ReceiverPinIsOnline";
        public static final String RECEIVER_PIN_IS_OFFLINE = "ReceiverPinIsOffline";
    }

    private Context mContext;
    private CastLinkerSocketSender mCastLinkerSocketSender;

    /**
     * Logical link to a receiver pin, set by the online handshake; mIsSocketConnected tracks only
     * the socket itself.
     */
    private boolean mIsConnected;
    private boolean mIsSocketConnected;
    /**
     * Token of the current socket connection, or -1 when there is none; messages and disconnects
     * carrying any other token are dropped.
     */
    private int mConnectToken = -1;
    /**
     * Process name the receiver reported when it came online, or "NONE" when offline; used to tell
     * a new receiver process from a repeated or stale notice.
     */
    private String mProcessName = "NONE";
    private String mSocketPairId = "XXXX";

    protected CastLinkerSenderPin(Context ctx, String pair_id) {
        mContext = ctx;

        // On a wrong length or a missing socket sender, the pin is never registered and
        // mCastLinkerSocketSender stays null.
        if(pair_id.length() != 4) {
            Log.e(TAG, "listener ID should has make of 4 charactor.");
            return;
        }

        mCastLinkerSocketSender = CastLinkerSocketSender.getInstance();
        if (mCastLinkerSocketSender == null) {
            Log.e(TAG, "CastLinkerSocketSender is not ready yet");
            return;
        }

        mSocketPairId = pair_id;
        mCastLinkerSocketSender.RegisterSender(mSocketPairId, this);
    }

    public void handlerHotMsg(String hotMsg, int connect_token) {
        if (mConnectToken != connect_token) {
            Log.w(TAG, "handlerHotMsg pair_id=" + mSocketPairId + " old token found=" +
                    connect_token + " current=" + mConnectToken);
            return;
        }
        Log.i(TAG, "handlerHotMsg pair_id=" + mSocketPairId + " hotMsg=" + hotMsg);
        // Handshake messages are consumed here, and only the rest reach the subclass.
        if (!handleInternalMessage(hotMsg)) {
            onMessage(hotMsg);
        }
    }

    public void onServerConnected(int connect_token) {
        Log.i(TAG, "onServerConnected pair_id=" + mSocketPairId + " token=" + connect_token);

        // drop old connection
        if (mIsConnected && mConnectToken != connect_token) {
            // Closing the old logical link here means the subclass gets onDisconnect before any
            // onConnected for the new token.
            notifyDiconnectIfNeccessary();
        }

        mConnectToken = connect_token;
        mIsSocketConnected = true;
        // Only the ping is sent here; the logical connection waits for the receiver's online
        // message, handled in handleInternalMessage.
        sendInternalMessageToReceiver(CastLinkerReceiverPinDelegate.PING_TO_CHECK_IF_CONNECT_IS_OK);
    }

    public void onServerDisconnected(int connect_token) {
        Log.i(TAG, "onServerDisconnected pair_id=" + mSocketPairId + " token=" + connect_token);
        if (connect_token != mConnectToken) {
            Log.i(TAG, "handlerClientOffline(): Expired offline notification pair_id=" + mSocketPairId);
            return;
        }
        notifyDiconnectIfNeccessary();
        mConnectToken = -1;
        mIsSocketConnected = false;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public boolean isSocketConnected() {
        return mIsSocketConnected;
    }

    public String getTvIp() {
        return mCastLinkerSocketSender.GetServerIp();
    }

    public void sendMessageToReceiver(String message) {
        Log.i(TAG, "sendMessageToReceiver pair_id=" + mSocketPairId + " message=" + message);
        mCastLinkerSocketSender.SendMsg(mSocketPairId, message);
    }

    ///////////////////////////////////////////
    // Delegate functions
    protected abstract void onConnected();
    protected abstract void onDisconnect();
    protected abstract void onMessage(String hotMsg);

    ///////////////////////////////////////////
    // Private implementation
    private void notifyConnectIfNeccessary() {
        if (mIsConnected) {
            Log.w(TAG, "notifyConnectIfNeccessary(): already connected");
            return;
        }
        // The callback runs before the flag is set, and the guard keeps repeated online messages
        // from raising onConnected twice.
        onConnected();
        mIsConnected = true;
    }

    private void notifyDiconnectIfNeccessary() {
        if (!mIsConnected) {
            Log.w(TAG, "notifyDiconnectIfNeccessary(): already disconnect");
            return;
        }
        onDisconnect();
        mIsConnected = false;
    }

    private void sendInternalMessageToReceiver(String message) {
        sendMessageToReceiver(message);
    }

    private boolean handleInternalMessage(String message) {
        if (message.indexOf(CastLinkerReceiverPinDelegate.RECEIVER_PIN_IS_ONLINE) == 0) {
            // Skips the prefix and one separator character: "ReceiverPinIsOnline:abc" yields the
            // process name "abc".
            String receiver_pin_process_name = message.substring(CastLinkerReceiverPinDelegate.RECEIVER_PIN_IS_ONLINE.length() + 1);
            if (mIsConnected) {
                // The same process announcing itself again is only acknowledged, so no extra
                // callbacks fire.
                if (receiver_pin_process_name.equals(mProcessName)) {
                    sendInternalMessageToReceiver(CastLinkerReceiverPinDelegate.RECEIVER_PIN_IS_ONLINE_ACK);
                    return true;
                }
                Log.w(TAG, "RECEIVER_PIN_IS_ONLINE: Override old_process=" + mProcessName +
                        " with new_process=" + receiver_pin_process_name);
                // A different process replaces the old one: disconnect, acknowledge, then connect,
                // so the subclass sees a full cycle.
                notifyDiconnectIfNeccessary();
            }
            sendInternalMessageToReceiver(CastLinkerReceiverPinDelegate.RECEIVER_PIN_IS_ONLINE_ACK);
            notifyConnectIfNeccessary();
            mProcessName = receiver_pin_process_name;
            return true;
        } else if (message.indexOf(CastLinkerReceiverPinDelegate.RECEIVER_PIN_IS_OFFLINE) == 0) {
            String receiver_pin_process_name = message.substring(CastLinkerReceiverPinDelegate.RECEIVER_PIN_IS_OFFLINE.length() + 1);
            // An offline notice from a process other than the connected one is treated as stale
            // and dropped; when not connected, any offline notice just resets the name.
            if (mIsConnected && !receiver_pin_process_name.equals(mProcessName)) {
                Log.w(TAG, "RECEIVER_PIN_IS_OFFLINE: Ignore expired offline event from process=" +
                        receiver_pin_process_name + " now_process=" + mProcessName);
                return true;
            }
            notifyDiconnectIfNeccessary();
            mProcessName = "NONE";
            return true;
        }
        return false;
    }
}
