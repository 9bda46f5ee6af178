/*
 * Drives the network and Wi-Fi broadcast receivers with Robolectric intents and records each
 * callback as text in mHeard, which each test compares against its expected order. The first test
 * changes the shadow ConnectivityManager's active network and broadcasts the change; the second
 * calls the Wi-Fi receivers' onReceive directly and records through one operations callback.
 */
package org.chromium.content.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.chromium.content.browser.wifi_hotpot.WifiConnectBroadCast;
import org.chromium.content.browser.wifi_hotpot.WifiHotManager;
import org.chromium.content.browser.wifi_hotpot.WifiStateBroadCast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkCallbacksTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<String> mHeard = new ArrayList<String>();

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0.
     */
    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    private void networkChangesTo(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the receiver handles this broadcast before the next network
        // change replaces the active network.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkStateReportsWifiAndEthernetAsConnected() {
        // Only the constructor is called, so the broadcasts below reach the listener only if it
        // registers with mApp.
        new NetworkStateBroadCast(mApp, (connected, type) -> mHeard.add(connected + " " + type));
        networkChangesTo(connected(ConnectivityManager.TYPE_WIFI));
        networkChangesTo(connected(ConnectivityManager.TYPE_ETHERNET));
        networkChangesTo(connected(ConnectivityManager.TYPE_MOBILE));
        networkChangesTo(null);
        // Types are ConnectivityManager constants, Wi-Fi 1, Ethernet 9, mobile 0: mobile reports
        // false despite its CONNECTED state, and no active network reports false with -1.
        assertEquals("[true 1, true 9, false 0, false -1]", mHeard.toString());
    }

    @Test
    public void wifiReceiversReportConnectionsErrorsAndPendingOperations() {
        WifiHotManager.WifiBroadCastOperations operations = new WifiHotManager.WifiBroadCastOperations() {
            public void operationByType(WifiHotManager.OpretionsType type, String ssid) {
                mHeard.add(type + " " + ssid);
            }
            public void onWifiConResultUpdate(boolean connected, WifiInfo wifi_info) {
                mHeard.add("connected " + connected);
            }
        };
        WifiConnectBroadCast connect = new WifiConnectBroadCast(operations);
        connect.onReceive(mApp, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected(ConnectivityManager.TYPE_WIFI)));
        // A supplicant falling to DISCONNECTED with an authentication error reports connected
        // false.
        connect.onReceive(mApp, new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));

        WifiStateBroadCast state = new WifiStateBroadCast(operations, "Home");
        Intent enabled = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED);
        // With no operation pending, Wi-Fi becoming enabled adds nothing to mHeard.
        state.onReceive(mApp, enabled);
        state.setOpType(WifiHotManager.OpretionsType.CONNECT);
        // Once CONNECT is pending, the same broadcast reports it with the SSID given at
        // construction.
        state.onReceive(mApp, enabled);
        assertEquals("[connected true, connected false, CONNECT Home]", mHeard.toString());
    }
}
