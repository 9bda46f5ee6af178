/*
 * Broadcast receiver that runs the pending operation once Wi-Fi reports WIFI_STATE_ENABLED. The
 * operation is the type set by setOpType, applied to the SSID given at construction through
 * WifiBroadCastOperations.operationByType. Until setOpType is called with a non-null type,
 * enabling Wi-Fi does nothing.
 */
package org.chromium.content.browser.wifi_hotpot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiStateBroadCast extends BroadcastReceiver {
    private WifiHotManager.WifiBroadCastOperations operations;
    private WifiHotManager.OpretionsType type;
    private String SSID;

    public WifiStateBroadCast(
            WifiHotManager.WifiBroadCastOperations operations, String ssid) {
        super();
        this.operations = operations;
        SSID = ssid;
    }

    /** 设定WiFi操作的类型*/
    public void setOpType(WifiHotManager.OpretionsType type) {
        // The type is never cleared here, so each later ENABLED broadcast repeats the operation
        // until the type is replaced.
        this.type = type;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as 0, which matches neither the ENABLING case nor the ENABLED
            // case.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            Log.i("WifiStateBroadCast", "wifiState" + wifiState);
            switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                if (type != null) {
                    operations.operationByType(type, SSID);
                }
                break;
            }
        }

    }
}
