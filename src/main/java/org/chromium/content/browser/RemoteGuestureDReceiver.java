package org.chromium.content.browser;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This handle the remote guesture events by socket
 * 1. on receiver side(TVClient side), the RemoteGuestureDReceiver parse all guesture from remote control inputs (via socket) and send these events to the DirectControlClient
 * 2. on sender side (Remote control side), the RemoteGuestureDSender send these events to the receiver side
 */
public class RemoteGuestureDReceiver implements CastLinkerSocketDReceiver.MessageListener {
    private static final String TAG = "RemoteGuestureDReceiver";
    private final String mSocketPairId = "DR_G_";
    private Context mContext;
    private CastLinkerSocketDReceiver mCastLinkerSocketDReceiver;
    // Current connected client id.
    private int mSocketClientId = -1;

    private DirectControlClient mDirectControlClient;
    // The time event at last sync
    private long mEventSyncTime;
    // The local time at last sync
    private long mEventSyncLocalTime;

    public RemoteGuestureDReceiver(Context ctx, CastLinkerSocketDReceiver socket_receiver, DirectControlClient client) {
        mContext = ctx;
        mCastLinkerSocketDReceiver = socket_receiver;
        mDirectControlClient = client;
        mCastLinkerSocketDReceiver.AddListener(mSocketPairId, this);
    }

    public interface DirectControlClient {
        public boolean IsMouseOn();
        public void OnMouseMove(int dx, int dy, long time_stamp);
        public boolean IsMouseTimeRefreshed();
        public void NotifyMouseTimeRefreshed();
    }

    @Override
    public boolean handlerHotMsgThread(final String hotMsg) {
        // NOTE: this is in socket receiver thread, please use message queue to dispatch these commands to UI thread
        ParseAndSendGuesture(hotMsg);
        return true;
    }

    @Override
    public void handlerHotMsg(final String hotMsg) {
        Log.i(TAG, "get socket message="+hotMsg);
    }

    @Override
    public void handlerClientOnline(int client_id) {
        Log.i(TAG, "handlerClientOnline");
        mSocketClientId = client_id;
    }

    @Override
    public void handlerClientOffline(int client_id) {
        Log.i(TAG, "handlerClientOffline client_id="+client_id+" mSocketClientId="+mSocketClientId);
        mSocketClientId = -1;
    }

    private void ParseAndSendGuesture(final String hotMsg) {
        try {
            final JSONObject guesture_json_obj = new JSONObject(hotMsg);
            final String type_str = guesture_json_obj.getString("type");
            if (type_str.equals("MOUSE_MOVE")) {
                SendMouseMove(guesture_json_obj);
            } else {
                Log.e(TAG, "ParseAndSendGuesture Unknow type="+type_str);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON error ParseAndSendGuesture");
        }
    }

    private void SendMouseMove(final JSONObject guesture_json_obj) {
        if (!mDirectControlClient.IsMouseOn()) {
            // Drop the event when not enabled
            return;
        }
        try {
            // Sync the time
            if (mDirectControlClient.IsMouseTimeRefreshed()) {
                mEventSyncTime = guesture_json_obj.getLong("timeMs");
                mEventSyncLocalTime =  System.currentTimeMillis();
                mDirectControlClient.NotifyMouseTimeRefreshed();
            }
            final long event_time = guesture_json_obj.getLong("timeMs");
            final long event_local_time =  System.currentTimeMillis();
            Log.d(TAG, "SendMouseMove(): on mouse move event dx=" + guesture_json_obj.getInt("dx")
                    + " dy=" + guesture_json_obj.getInt("dy") + " time=" + guesture_json_obj.getLong("timeMs"));
            if (event_local_time - mEventSyncLocalTime - 300 > event_time - mEventSyncTime) {
                Log.e(TAG, "SendMouseMove(): Found lag, drop the event gap=" + (int)(event_local_time - mEventSyncLocalTime - event_time + mEventSyncTime));
                return;
            }
            mDirectControlClient.OnMouseMove(guesture_json_obj.getInt("dx"),
                                             guesture_json_obj.getInt("dy"),
                                             guesture_json_obj.getLong("timeMs"));
        } catch (JSONException e) {
            Log.e(TAG, "JSON error SendMouseMove");
        }
    }

}
