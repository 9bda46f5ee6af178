package com.seldanix.sdk_core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.seldanix.service.CastLinkerService;
import com.seldanix.service.LinkServer;
import com.seldanix.service_client.CastLinkerReceiverPin;
import com.seldanix.service_client.MainServiceBridge;
import com.seldanix.service_client.SeldaNixTvBridgeClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.content.browser.service_public.WebViewController;

/**
 * Stand-in for the bridge class of the SDK core library, which SeldaNixTvBridgeProxy loads from the
 * library file (the placeholder file holds no code, so the app's class loader gives this class).
 * It joins the receiver pins to the link server of the bound link service, so that each phone pin
 * reaches the TV pin of the same pair id, tells pins (also when they join with a phone there) and
 * phone-connect listeners when the phone comes and goes, carries strings over the content pair id
 * as "name:message", gives a phone that comes the current control page, and does the other calls
 * plainly.
 */
public class SeldaNixTvBridgeCore {
    private static final String TAG = "SeldaNixTvBridgeCore";

    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String mContentPairId;
    private SeldaNixTvBridgeClient.ControlPageSetting mControlPageSetting;
    private LinkServer mLinkServer = null;
    private final Map<String, CastLinkerReceiverPin> mPins = new ConcurrentHashMap<String, CastLinkerReceiverPin>();
    private final Map<String, List<SeldaNixTvBridgeClient.StringListener>> mStringListeners =
            new ConcurrentHashMap<String, List<SeldaNixTvBridgeClient.StringListener>>();
    private final List<SeldaNixTvBridgeClient.PhoneConnectListener> mPhoneConnectListeners =
            new CopyOnWriteArrayList<SeldaNixTvBridgeClient.PhoneConnectListener>();

    public void SeldaNixTvBridge(Application app, Activity activity, String content_pair_id,
            SeldaNixTvBridgeClient.ControlPageSetting setting) {
        SeldaNixTvBridge(activity, content_pair_id, setting);
    }

    public void SeldaNixTvBridge(Context ctx, String content_pair_id,
            SeldaNixTvBridgeClient.ControlPageSetting setting) {
        mContext = ctx;
        mContentPairId = content_pair_id;
        mControlPageSetting = setting;
    }

    public void startBridge(IBinder link_service) {
        mLinkServer = ((CastLinkerService.LinkBinder) link_service).getLinkServer();
        for (CastLinkerReceiverPin pin : mPins.values()) {
            join(pin);
        }
        mLinkServer.registerPin(mContentPairId, new LinkServer.PinEndpoint() {
            public void onPhoneConnected() {
                sendStringToPhone("controlPage", mControlPageSetting.getUrl());
                for (final SeldaNixTvBridgeClient.PhoneConnectListener listener : mPhoneConnectListeners) {
                    mMainThreadHandler.post(new Runnable() {
                        public void run() {
                            listener.onConnected();
                        }
                    });
                }
            }

            public void onPhoneDisconnected() {
                for (final SeldaNixTvBridgeClient.PhoneConnectListener listener : mPhoneConnectListeners) {
                    mMainThreadHandler.post(new Runnable() {
                        public void run() {
                            listener.onDisconnect();
                        }
                    });
                }
            }

            public void onPhoneMessage(final String message) {
                int colon = message.indexOf(':');
                final String name = colon < 0 ? message : message.substring(0, colon);
                List<SeldaNixTvBridgeClient.StringListener> listeners = mStringListeners.get(name);
                if (listeners == null) {
                    return;
                }
                for (final SeldaNixTvBridgeClient.StringListener listener : listeners) {
                    mMainThreadHandler.post(new Runnable() {
                        public void run() {
                            listener.onStringEvent(name, message.substring(colon + 1));
                        }
                    });
                }
            }
        });
    }

    public void setMainServiceBridge(MainServiceBridge main_service_bridge) {
    }

    public void endBridge() {
        for (CastLinkerReceiverPin pin : mPins.values()) {
            pin.onLinkEnded();
        }
        mLinkServer = null;
    }

    public void registerReceiverPin(CastLinkerReceiverPin pin) {
        mPins.put(pin.getPairId(), pin);
        if (mLinkServer != null) {
            join(pin);
        }
    }

    private void join(final CastLinkerReceiverPin pin) {
        final Runnable announce = new Runnable() {
            public void run() {
                if (mLinkServer != null) {
                    pin.onLinkConnected();
                }
            }
        };
        mLinkServer.registerPin(pin.getPairId(), new LinkServer.PinEndpoint() {
            public void onPhoneConnected() {
                mMainThreadHandler.post(announce);
            }

            public void onPhoneDisconnected() {
                mMainThreadHandler.post(new Runnable() {
                    public void run() {
                        pin.onLinkDisconnected();
                    }
                });
            }

            public void onPhoneMessage(final String message) {
                mMainThreadHandler.post(new Runnable() {
                    public void run() {
                        if (mLinkServer != null) {
                            pin.onLinkMessage(message);
                        }
                    }
                });
            }
        });
        if (mLinkServer.isPhoneConnected()) {
            mMainThreadHandler.post(announce);
        }
    }

    public void sendPinMessage(String pair_id, String message) {
        if (mLinkServer != null) {
            mLinkServer.sendToPhone(pair_id, message);
        }
    }

    public boolean isPhoneConnected() {
        return mLinkServer != null && mLinkServer.isPhoneConnected();
    }

    public String getPhoneDevName() {
        return mLinkServer == null ? "UNKNOWN" : mLinkServer.getPhoneName();
    }

    public WebViewController createWebView(Activity host_activity) {
        return host_activity == null ? new WebViewController(mContext, false)
                : new WebViewController(host_activity, true);
    }

    public void addStringListener(String listen_string, SeldaNixTvBridgeClient.StringListener listener) {
        if (!mStringListeners.containsKey(listen_string)) {
            mStringListeners.put(listen_string, new CopyOnWriteArrayList<SeldaNixTvBridgeClient.StringListener>());
        }
        mStringListeners.get(listen_string).add(listener);
    }

    public void addPhoneConnectListener(SeldaNixTvBridgeClient.PhoneConnectListener listener) {
        mPhoneConnectListeners.add(listener);
    }

    public void sendStringToPhone(String target_name, String message) {
        sendPinMessage(mContentPairId, target_name + ":" + message);
    }

    public void changeControlPage(SeldaNixTvBridgeClient.ControlPageSetting setting) {
        mControlPageSetting = setting;
        sendStringToPhone("controlPage", setting.getUrl());
    }

    // The calls below reach the bridge and are only logged here.
    public void disableSdkAutoUpdate() {
        Log.i(TAG, "disableSdkAutoUpdate()");
    }

    public void setSensorListener(SeldaNixTvBridgeClient.SensorListener listener) {
        Log.i(TAG, "setSensorListener()");
    }

    public void setForceCloseActivityEventListener(SeldaNixTvBridgeClient.ForceCloseActivityEventListener listener) {
        Log.i(TAG, "setForceCloseActivityEventListener()");
    }

    public void setKeyboardEventFlag(boolean flag) {
        Log.i(TAG, "setKeyboardEventFlag(" + flag + ")");
    }

    public void setTouchEventFlag(boolean flag) {
        Log.i(TAG, "setTouchEventFlag(" + flag + ")");
    }

    public void notifyActivityStateChange(int activity_state) {
        Log.i(TAG, "notifyActivityStateChange(" + activity_state + ")");
    }

    public void setActivityReadyStatusDelayed() {
        Log.i(TAG, "setActivityReadyStatusDelayed()");
    }

    public void notifyActivityReady() {
        Log.i(TAG, "notifyActivityReady()");
    }

    public void indicateActivitySwitching() {
        Log.i(TAG, "indicateActivitySwitching()");
    }

    public void indicateActivityShutDownWithoutCrash() {
        Log.i(TAG, "indicateActivityShutDownWithoutCrash()");
    }

    public void indicateSwitchingToMainGame(int time_ms) {
        Log.i(TAG, "indicateSwitchingToMainGame(" + time_ms + ")");
    }

    public void showPhoneIntroduce() {
        Log.i(TAG, "showPhoneIntroduce()");
    }

    public void hidePhoneIntroduce() {
        Log.i(TAG, "hidePhoneIntroduce()");
    }

    public void downloadFile(String setting_json, SeldaNixTvBridgeClient.DownloadStatusListener listener,
            boolean renew_pause) {
        Log.i(TAG, "downloadFile(" + setting_json + ")");
    }

    public void installWebFile(String setting_json, boolean renew) {
        Log.i(TAG, "installWebFile(" + setting_json + ")");
    }

    public void enableMultiPlayers(String game_name, String client_url, String json_params) {
        Log.i(TAG, "enableMultiPlayers(" + game_name + ")");
    }

    public void disableMultiPlayers() {
        Log.i(TAG, "disableMultiPlayers()");
    }
}
