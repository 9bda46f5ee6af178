package org.chromium.content.browser.wifi_hotpot;

import android.net.wifi.WifiInfo;

/**
 * The Wi-Fi operations that WifiStateBroadCast and WifiConnectBroadCast report to.
 */
public class WifiHotManager {
    /** What to do with a network once Wi-Fi is on. */
    public enum OpretionsType {
        CONNECT
    }

    public interface WifiBroadCastOperations {
        void operationByType(OpretionsType type, String SSID);

        void onWifiConResultUpdate(boolean connected, WifiInfo wifi_info);
    }
}
