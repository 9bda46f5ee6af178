package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import com.seldanix.service_phone.CastLinkerSocketDSender;

/**
 * This handles the remote guesture events by socket
 * 1. on receiver side(TVClient side), the RemoteGuestureDReceiver parse all guesture from remote control inputs (via socket) and send these events to the DirectControlClient
 * 2. on sender side (Remote control side), the RemoteGuestureDSender send these events to the receiver side
 */
public class RemoteGuestureDSender implements CastLinkerSocketDSender.FeedbackListener {
    private static final String TAG = "RemoteGuestureDSender";
    private final String mSocketPairId = "DR_G_";
    private Context mContext;
    private CastLinkerSocketDSender mCastLinkerSocketDSender;
    private int mConnectToken = -1;

    public RemoteGuestureDSender(Context ctx, CastLinkerSocketDSender socket_direct_sender) {
        mContext = ctx;
        mCastLinkerSocketDSender = socket_direct_sender;
        mCastLinkerSocketDSender.RegisterSender(mSocketPairId, this);
    }

    @Override
    public void handlerHotMsg(final String hotMsg, int connect_token) {
        // NOTE: this is in socket receiver thread, please use message queue to dispatch these commands to UI thread
        Log.d(TAG, "handlerHotMsg="+hotMsg);
        if (mConnectToken != connect_token) {
            Log.w(TAG, "handlerHotMsg old token found="+connect_token+" current="+mConnectToken);
        } else {
            if (hotMsg.indexOf("WifiSpeedTesting") == 0) {
                Log.i(TAG, hotMsg+" currentTime="+System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onServerConnected(int connect_token) {
        Log.d(TAG, "onServerConnected token="+connect_token);
        mConnectToken = connect_token;
    }

    @Override
    public void onServerDisconnected(int connect_token) {
        Log.d(TAG, "onServerDisconnected token="+connect_token);
        mConnectToken = -1;
    }

    public void SendGuesture(final String guesture_json) {
        Log.d(TAG, "SendGuesture guesture="+guesture_json);
        mCastLinkerSocketDSender.SendMsg(mSocketPairId, guesture_json);
    }

    public boolean IsConnected() {
        return mConnectToken != -1;
    }
}
