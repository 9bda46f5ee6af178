package com.seldanix.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.NetworkSettings;
import cn.seldanix.process_utils.wifi_hotpot.Global;
import cn.seldanix.process_utils.wifi_hotpot.MultiCastClientSite;
import cn.seldanix.process_utils.wifi_hotpot.MultiCastServerSite;
import cn.seldanix.process_utils.wifi_hotpot.SocketClient;
import cn.seldanix.process_utils.wifi_hotpot.SocketServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the link server of the TV's link service (the hall, another program). It is the
 * receiver side of CastLinkerSocketSender: it listens on a TCP port (setting seldanix.link.port),
 * announces itself on the multicast group, reports itself to the report server a
 * phone casts, answers an IP-scan test, accepts one phone and rejects others, and carries each
 * "pair_id:message" frame to the TV side that registered that pair id, framing the replies.
 * Frames are 4 hex digits of length, 3 hex digits of index, then the payload. It answers the
 * phone's watchdog (pair id WDog) itself: its handshake and each Ping.
 */
public class LinkServer implements SocketServer.ServerMsgListener,
        MultiCastClientSite.MultiCastClientListener, MultiCastServerSite.MultiCastServerDelegate {
    private static final String TAG = "LinkServer";
    public static final String PORT_SETTING = "seldanix.link.port";

    /** The TV side of one pair id. */
    public interface PinEndpoint {
        void onPhoneConnected();

        void onPhoneDisconnected();

        void onPhoneMessage(String message);
    }

    private final Context mContext;
    private final String mName = Build.MODEL;
    private final String mUuid;
    private SocketServer mServer;
    private MultiCastServerSite mCaster;
    private MultiCastClientSite mHearer;
    private final Map<String, PinEndpoint> mPins = new ConcurrentHashMap<String, PinEndpoint>();
    private int mPhoneClientId = -1;
    private String mPhoneName = "";
    private boolean mManualDisconnect = false;
    private int mReceivedIndex = 0;
    private int mSentIndex = 0;

    public LinkServer(Context ctx) {
        mContext = ctx;
        SharedPreferences prefs = ctx.getSharedPreferences("link_server", Context.MODE_PRIVATE);
        if (!prefs.contains("uuid")) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).commit();
        }
        mUuid = prefs.getString("uuid", "");
        final String process_name = ctx.getApplicationInfo().processName;
        registerPin("WDog", new PinEndpoint() {
            public void onPhoneConnected() {
            }

            public void onPhoneDisconnected() {
            }

            public void onPhoneMessage(String message) {
                if (message.equals("PingToCheckIfConnectIsOK")) {
                    sendToPhone("WDog", "ReceiverPinIsOnline:" + process_name);
                } else if (message.equals("Ping")) {
                    sendToPhone("WDog", "Pong");
                }
            }
        });
    }

    public void start() {
        mServer = SocketServer.newInstance(Integer.parseInt(System.getProperty(PORT_SETTING, "10820")), this);
        mServer.beginListen();
        mCaster = new MultiCastServerSite(mContext, this);
        mCaster.start();
        mHearer = new MultiCastClientSite(mContext);
        mHearer.setListener(this);
        mHearer.start();
    }

    public void stop() {
        mHearer.stop();
        mCaster.stop();
        mServer.stopListen();
    }

    public int getPort() {
        return mServer.getPort();
    }

    public synchronized boolean isPhoneConnected() {
        return mPhoneClientId != -1;
    }

    public synchronized String getPhoneName() {
        return mPhoneName;
    }

    public void registerPin(String pair_id, PinEndpoint endpoint) {
        mPins.put(pair_id, endpoint);
    }

    public void sendToPhone(String pair_id, String message) {
        sendFrame(pair_id + ":" + message);
    }

    /** Tells the phone to disconnect. */
    public void forceDisconnect() {
        sendFrame("for_disconnect");
    }

    /** Drops the phone's connection without a word, as a lost network does. */
    public synchronized void dropPhone() {
        if (mPhoneClientId != -1) {
            mServer.stopClient(mPhoneClientId);
        }
    }

    /** Sends text to the phone as it is, without a frame. */
    public synchronized void sendRawToPhone(String text) {
        mServer.sendMsgToClient(mPhoneClientId, text);
    }

    private synchronized void sendFrame(String payload) {
        if (mPhoneClientId == -1) {
            Log.w(TAG, "no phone for " + payload);
            return;
        }
        mSentIndex = (mSentIndex + 1) % 2048;
        sendRawToPhone(String.format("%04X%03X", payload.length() + 3, mSentIndex) + payload);
    }

    private String info(boolean with_ip) {
        try {
            JSONObject info = new JSONObject();
            info.put("name", mName);
            if (with_ip) {
                info.put("ip", NetworkSettings.localAddress());
            }
            info.put("port", getPort());
            info.put("uuid", mUuid);
            info.put("TvRev", CurrentAppVersion.getVerName(mContext));
            return info.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public String getCastingMessage() {
        return "ReceiverSite" + info(false);
    }

    @Override
    public void onMultiCastMessage(String from_ip, String hot_msg) {
        if (!hot_msg.startsWith("SenderSite")) {
            return;
        }
        int report_port = Integer.parseInt(hot_msg.substring("SenderSite".length()));
        SocketClient.newInstance(from_ip, report_port, new SocketClient.ClientMsgListener() {
            @Override
            public void handlerHotMsg(String hotMsg, SocketClient client_self) {
                if (hotMsg == Global.INT_CLIENT_SUCCESS) {
                    client_self.sendMsg(info(true));
                    client_self.clearClient();
                }
            }

            @Override
            public void handlerErorMsg(String errorMsg) {
                Log.w(TAG, "report to " + from_ip + " failed: " + errorMsg);
            }
        }).connectServer();
    }

    @Override
    public void handlerClientOnline(int client_id, String ip_addr) {
        // An IP-scan test reads this first message; a phone skips it.
        mServer.sendMsgToClient(client_id, "QRcv_ReportInfo:" + info(false));
        synchronized (this) {
            if (mPhoneClientId != -1) {
                mServer.sendMsgToClient(client_id, frame("connect_rejected:" + mPhoneName));
                return;
            }
            mPhoneClientId = client_id;
            if (mManualDisconnect) {
                mManualDisconnect = false;
                mReceivedIndex = 0;
                mSentIndex = 0;
            }
            sendFrame("connect_accepted" + mReceivedIndex);
        }
        for (PinEndpoint pin : mPins.values()) {
            pin.onPhoneConnected();
        }
    }

    private String frame(String payload) {
        return String.format("%04X%03X", payload.length() + 3, 0) + payload;
    }

    @Override
    public void handlerClientOffline(int client_id) {
        synchronized (this) {
            if (client_id != mPhoneClientId) {
                return;
            }
            mPhoneClientId = -1;
        }
        for (PinEndpoint pin : mPins.values()) {
            pin.onPhoneDisconnected();
        }
    }

    @Override
    public void handlerHotMsg(int client_id, String frame) {
        if (frame == Global.INT_SERVER_SUCCESS || client_id != mPhoneClientId) {
            return;
        }
        if (frame.length() < 7 || Integer.parseInt(frame.substring(0, 4), 16) + 4 != frame.length()) {
            Log.e(TAG, "bad frame: " + frame);
            return;
        }
        mReceivedIndex = Integer.parseInt(frame.substring(4, 7), 16);
        String payload = frame.substring(7);
        PinEndpoint pin = payload.length() > 4 && payload.charAt(4) == ':'
                ? mPins.get(payload.substring(0, 4)) : null;
        if (pin != null) {
            pin.onPhoneMessage(payload.substring(5));
        } else if (payload.startsWith("sender_devname")) {
            synchronized (this) {
                mPhoneName = payload.substring("sender_devname".length());
            }
        } else if (payload.equals("sender_m_discon")) {
            mManualDisconnect = true;
        } else if (payload.equals("QSnd_get_device_info")) {
            sendFrame("QRcv_reportDeviceInfo:" + info(true));
        } else {
            Log.i(TAG, "from phone: " + payload);
        }
    }

    @Override
    public void handlerErorMsg(String errorMsg) {
        Log.e(TAG, "link server failed: " + errorMsg);
    }
}
