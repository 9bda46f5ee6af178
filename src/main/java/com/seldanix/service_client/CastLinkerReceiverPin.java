package com.seldanix.service_client;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One logical channel of the TV, the other half of the phone's CastLinkerSenderPin with the same
 * pair id. The pin says ReceiverPinIsOnline with its process name when the phone asks
 * PingToCheckIfConnectIsOK and whenever the phone is there for it (it comes, comes back, or was
 * there when the pin joined the bridge); it counts as connected once the phone acknowledges. When
 * the phone goes the pin disconnects, and when the pin goes it says ReceiverPinIsOffline. Pins
 * reach the link through the bridge that SeldaNixTvBridgeClient loads; pins made before it loads
 * join it then.
 */
abstract public class CastLinkerReceiverPin {
    private static final String TAG = "CastLinkerReceiverPin";
    private static final String PING_TO_CHECK_IF_CONNECT_IS_OK = "PingToCheckIfConnectIsOK";
    private static final String RECEIVER_PIN_IS_ONLINE_ACK = "ReceiverPinIsOnlineAck";
    private static final String RECEIVER_PIN_IS_ONLINE = "ReceiverPinIsOnline";
    private static final String RECEIVER_PIN_IS_OFFLINE = "ReceiverPinIsOffline";

    private static final List<CastLinkerReceiverPin> sPins = new ArrayList<CastLinkerReceiverPin>();
    private static SeldaNixTvBridgeProxy sBridgeProxy = null;

    private final String mPairId;
    private final String mProcessName;
    private boolean mIsConnected = false;

    protected CastLinkerReceiverPin(Context ctx, String pair_id) {
        mPairId = pair_id;
        mProcessName = ctx.getApplicationInfo().processName;
        synchronized (sPins) {
            sPins.add(this);
            if (sBridgeProxy != null) {
                sBridgeProxy.registerReceiverPin(this);
            }
        }
    }

    /** Joins every pin of this process to the bridge the client has loaded. */
    public static void registerAllReceiverPins(SeldaNixTvBridgeClient client) {
        synchronized (sPins) {
            sBridgeProxy = client.getLoadedBridgeProxy();
            for (int i = 0; i < sPins.size(); i++) {
                sBridgeProxy.registerReceiverPin(sPins.get(i));
            }
        }
    }

    public String getPairId() {
        return mPairId;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void sendMessageToSender(String message) {
        Log.i(TAG, "sendMessageToSender pair_id=" + mPairId + " message=" + message);
        if (sBridgeProxy == null) {
            Log.w(TAG, "sendMessageToSender(): bridge is not loaded yet");
            return;
        }
        sBridgeProxy.sendPinMessage(mPairId, message);
    }

    /** The phone is there for this pin; the bridge tells it on the main thread. */
    public void onLinkConnected() {
        sendMessageToSender(RECEIVER_PIN_IS_ONLINE + ":" + mProcessName);
    }

    /** A message of this pair id from the phone; the bridge delivers it on the main thread. */
    public void onLinkMessage(String message) {
        if (message.equals(PING_TO_CHECK_IF_CONNECT_IS_OK)) {
            onLinkConnected();
        } else if (message.equals(RECEIVER_PIN_IS_ONLINE_ACK)) {
            if (!mIsConnected) {
                mIsConnected = true;
                onConnected();
            }
        } else {
            onMessage(message);
        }
    }

    /** The phone has gone. */
    public void onLinkDisconnected() {
        if (mIsConnected) {
            mIsConnected = false;
            onDisconnect();
        }
    }

    /** This pin leaves the link. */
    public void onLinkEnded() {
        sendMessageToSender(RECEIVER_PIN_IS_OFFLINE + ":" + mProcessName);
        onLinkDisconnected();
    }

    protected abstract void onConnected();

    protected abstract void onDisconnect();

    protected abstract void onMessage(String hotMsg);
}
