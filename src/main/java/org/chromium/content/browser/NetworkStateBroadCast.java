/*
 * Registers a receiver for connectivity-change broadcasts at construction and reports each change
 * to a callback. On each broadcast it asks ConnectivityManager for the active network. A connected
 * Wi-Fi or Ethernet network is reported as true with its type, any other connected type as false
 * with its type, and no connected network as false with -1. Registration happens in the
 * constructor, so callbacks can arrive as soon as it returns.
 */
package org.chromium.content.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateBroadCast {

    public static String TAG = "NetworkStateBroadCast";
    private Context mContext;
    private BroadcastReceiver mReceiver;
    private NetworkStateBroadCastOperations mOperations;
    /**
     * Looked up again on each broadcast and not cached from construction.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Holds the result of the latest broadcast only.
     */
    private NetworkInfo info;

    public NetworkStateBroadCast(Context ctx, NetworkStateBroadCastOperations operations) {
        mContext = ctx;
        mOperations = operations;
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // The filter adds only this action; the check keeps other intents from reaching
                // the callback.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    connectivityManager = (ConnectivityManager) mContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    info = connectivityManager.getActiveNetworkInfo();
                    // A network that exists but is not CONNECTED, such as one still connecting,
                    // takes the else branch and reports false with -1.
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        String name = info.getTypeName();
                        Log.d(TAG, "network available, name=" + name);

                        // The boolean means Wi-Fi or Ethernet, so a connected mobile network
                        // reports false together with its type.
                        if (info.getType() == ConnectivityManager.TYPE_WIFI
                                || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            mOperations.onNetworkConnectChanged(true, info.getType());
                        } else {
                            mOperations.onNetworkConnectChanged(false, info.getType());
                        }

                    } else {
                        mOperations.onNetworkConnectChanged(false, -1);
                        Log.d(TAG, "not network");
                    }
                }
            }
        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, mFilter);

    }

    public interface  NetworkStateBroadCastOperations {

        /**
         * connected is true only for Wi-Fi or Ethernet; networkType is -1 when there is no
         * connected network.
         */
        void onNetworkConnectChanged(boolean connected, int networkType);

    }
}
