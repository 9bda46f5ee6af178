/*
 * Runs DNS-SD discovery for one service type through the system NsdManager, starting it in the
 * constructor. Each found service is resolved before it is reported, so the listener gets the
 * host's address with the name; a service that fails to resolve is only logged. Lost services are
 * reported by name alone, without resolving, so a listener matches them to names from earlier
 * foundDevice calls.
 */
package cn.seldanix.process_utils.wifi_hotpot;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Finds receivers through Android's network service discovery: each resolved service is reported
 * with its host's address and its name, each lost one by its name. Discovery starts when the
 * client is made.
 */
public class NsdSystemClient {
    private static final String TAG = "NsdSystemClient";
    /**
     * DNS-SD type with its trailing dot, in the form discoverServices takes.
     */
    public static final String SERVICE_TYPE = "_seldanixcast._tcp.";

    public interface NsdListener {
        void foundDevice(String from_ip, String service_name_string);

        void removeDevice(String service_name_string);
    }

    private final NsdManager mNsdManager;
    private final NsdListener mListener;

    public NsdSystemClient(Context ctx, NsdListener listener) {
        mNsdManager = (NsdManager) ctx.getSystemService(Context.NSD_SERVICE);
        mListener = listener;
        // Field initializers run before the constructor body whatever their place in the text, so
        // mDiscoveryListener is already set here.
        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    private final NsdManager.DiscoveryListener mDiscoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onServiceFound(NsdServiceInfo service) {
            // A found service carries its name and type but no host, so it is resolved with a new
            // ResolveListener for each service.
            mNsdManager.resolveService(service, new NsdManager.ResolveListener() {
                @Override
                public void onServiceResolved(NsdServiceInfo info) {
                    mListener.foundDevice(info.getHost().getHostAddress(), info.getServiceName());
                }

                @Override
                public void onResolveFailed(NsdServiceInfo info, int error_code) {
                    Log.w(TAG, "resolve failed: " + info.getServiceName() + " error=" + error_code);
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo service) {
            // Uses the name only, as lost services are never resolved.
            mListener.removeDevice(service.getServiceName());
        }

        @Override
        public void onDiscoveryStarted(String service_type) {
            Log.i(TAG, "discovery started: " + service_type);
        }

        @Override
        public void onDiscoveryStopped(String service_type) {
            Log.i(TAG, "discovery stopped: " + service_type);
        }

        @Override
        public void onStartDiscoveryFailed(String service_type, int error_code) {
            // A failed start is only logged, and no device callbacks follow.
            Log.e(TAG, "discovery failed: " + error_code);
        }

        @Override
        public void onStopDiscoveryFailed(String service_type, int error_code) {
            Log.e(TAG, "stop discovery failed: " + error_code);
        }
    };
}
