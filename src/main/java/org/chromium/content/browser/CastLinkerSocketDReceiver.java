package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.SocketServer;

import com.seldanix.service_client.CastLinkerReceiverPin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The TV end of the phone's CastLinkerSocketDSender (pin "CLSD"). Once the phone's pin is
 * connected it opens a socket server on a free port and tells the phone "connect <port>"; over
 * that direct socket it carries the 'D' pins: "DXXXX:payload" goes to the listener of DXXXX.
 */
public class CastLinkerSocketDReceiver extends CastLinkerReceiverPin implements SocketServer.ServerMsgListener {
    private static final String TAG = "CastLinkerSocketDReceiver";
    private static final String mSocketPairId = "CLSD";
    public static final String CMD_ID_notifySenderToConnect = "connect";

    public interface MessageListener {
        /** On the socket's thread; true when the message is handled there. */
        boolean handlerHotMsgThread(String hotMsg);

        /** On the main thread, for a message the first call left. */
        void handlerHotMsg(String hotMsg);

        void handlerClientOnline(int client_id);

        void handlerClientOffline(int client_id);
    }

    private final Map<String, MessageListener> mListeners = new ConcurrentHashMap<String, MessageListener>();
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private SocketServer mSocketServer = null;
    private volatile int mClientId = -1;

    public CastLinkerSocketDReceiver(Context ctx) {
        super(ctx, mSocketPairId);
    }

    public void AddListener(String pair_id, MessageListener listener) {
        mListeners.put(pair_id, listener);
    }

    /** Sends "pair_id:msg" to the phone over the direct socket. */
    public void SendMsg(String pair_id, String msg) {
        if (mClientId == -1) {
            Log.w(TAG, "SendMsg(): no direct socket for " + pair_id);
            return;
        }
        mSocketServer.sendMsgToClient(mClientId, pair_id + ":" + msg);
    }

    @Override
    protected void onConnected() {
        if (mSocketServer == null) {
            mSocketServer = SocketServer.newInstance(0, this);
            mSocketServer.beginListen();
        }
        sendMessageToSender(CMD_ID_notifySenderToConnect + " " + mSocketServer.getPort());
    }

    @Override
    protected void onDisconnect() {
        Log.i(TAG, "onDisconnect");
    }

    @Override
    protected void onMessage(String hotMsg) {
        Log.i(TAG, "onMessage msg=" + hotMsg);
    }

    @Override
    public void handlerHotMsg(int client_id, final String hotMsg) {
        if (hotMsg == Global.INT_SERVER_SUCCESS) {
            return;
        }
        if (hotMsg.length() < 6 || hotMsg.charAt(5) != ':' || !mListeners.containsKey(hotMsg.substring(0, 5))) {
            Log.e(TAG, "handlerHotMsg(): no listener for " + hotMsg);
            return;
        }
        final MessageListener listener = mListeners.get(hotMsg.substring(0, 5));
        final String payload = hotMsg.substring(6);
        if (!listener.handlerHotMsgThread(payload)) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.handlerHotMsg(payload);
                }
            });
        }
    }

    @Override
    public void handlerErorMsg(String errorMsg) {
        Log.e(TAG, "direct socket server failed: " + errorMsg);
    }

    @Override
    public void handlerClientOnline(int client_id, String ip_addr) {
        mClientId = client_id;
        for (MessageListener listener : mListeners.values()) {
            listener.handlerClientOnline(client_id);
        }
    }

    @Override
    public void handlerClientOffline(int client_id) {
        if (client_id == mClientId) {
            mClientId = -1;
        }
        for (MessageListener listener : mListeners.values()) {
            listener.handlerClientOffline(client_id);
        }
    }
}
