/*
 * Broadcast receiver that reports Wi-Fi connection outcomes to a WifiBroadCastOperations callback.
 * When a network state change carries a NetworkInfo in state CONNECTED, it calls
 * onWifiConResultUpdate with true and the current WifiInfo. When a supplicant state change carries
 * an authentication error, it reports false. Every other state is only logged. Only these two
 * actions are handled, and any other intent is ignored.
 */
package org.chromium.content.browser.wifi_hotpot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

public class WifiConnectBroadCast extends BroadcastReceiver {

    public static final String TAG = "WifiConnectingBroadCast";
    private WifiHotManager.WifiBroadCastOperations operations;
    private android.net.wifi.WifiManager wifiManager;

    public WifiConnectBroadCast(
            WifiHotManager.WifiBroadCastOperations operations) {
        super();
        this.operations = operations;
    }

    @SuppressWarnings("deprecation")
    private void ReplyConnectStatus(Context context, boolean connected) {
        // The WifiManager is looked up again on each report from the receiving context, then kept
        // in the field.
        wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Connection info is read at report time, so for a failure it shows the current connection
        // state, not a record of the failed attempt.
        android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        operations.onWifiConResultUpdate(connected, wifiInfo);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            Parcelable parcelable = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A missing network info extra skips the state check and any report.
            if (parcelable != null) {
                NetworkInfo networkInfo = (NetworkInfo) parcelable;
                NetworkInfo.State state = networkInfo.getState();
                // Only CONNECTED produces a report. Disconnection is not reported as failure, so
                // false comes only from the supplicant branch below.
                switch (state) {
                case CONNECTED:
                    Log.e(TAG, "CONNECTED");
                    ReplyConnectStatus(context, true);
                    break;
                case CONNECTING:
                    Log.e(TAG, "CONNECTING");
                    break;
                case DISCONNECTED:
                    Log.e(TAG, "DISCONNECTED");
                    break;
                case DISCONNECTING:
                    Log.e(TAG, "DISCONNECTING");
                    break;
                case SUSPENDED:
                    Log.e(TAG, "SUSPENDED");
                    break;
                case UNKNOWN:
                    Log.e(TAG, "UNKNOWN");
                    break;
                default:
                    break;
                }
            }
        }// application supplicant State
        // Checked with a separate if rather than else, but the two actions differ, so at most one
        // branch runs per intent.
        if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            Log.d("WifiReceiver", ">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
            SupplicantState supl_state = ((SupplicantState) intent
                    .getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
            // The supplicant state is only logged here and does not affect what is reported.
            switch (supl_state) {
            case ASSOCIATED:
                Log.i(TAG, "ASSOCIATED");
                break;
            case ASSOCIATING:
                Log.i(TAG, "ASSOCIATING");
                break;
            case AUTHENTICATING:
                Log.i(TAG, "Authenticating...");
                break;
            case COMPLETED:
                Log.i(TAG, "Connected");
                break;
            case DISCONNECTED:
                Log.i(TAG, "Disconnected");
                break;
            case DORMANT:
                Log.i(TAG, "DORMANT");
                break;
            case FOUR_WAY_HANDSHAKE:
                Log.i(TAG, "FOUR_WAY_HANDSHAKE");
                break;
            case GROUP_HANDSHAKE:
                Log.i(TAG, "GROUP_HANDSHAKE");
                break;
            case INACTIVE:
                Log.i(TAG, "INACTIVE");
                break;
            case INTERFACE_DISABLED:
                Log.i(TAG, "INTERFACE_DISABLED");
                break;
            case INVALID:
                Log.i(TAG, "INVALID");
                break;
            case SCANNING:
                Log.i(TAG, "SCANNING");
                break;
            case UNINITIALIZED:
                Log.i(TAG, "UNINITIALIZED");
                break;
            default:
                Log.i(TAG, "Unknown");
                break;
            }

            // Defaults to -1 when the extra is absent, which is not ERROR_AUTHENTICATING, so false
            // is reported only for an explicit authentication error.
            int supl_error = intent.
                    getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                Log.i(TAG, "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                ReplyConnectStatus(context, false);
            }
        }
    }
}
