/*
 * Scans each IPv4 address in the configured scan range for hosts that answer a reachability probe,
 * splitting the range among eight threads. Addresses are handled as numbers held in a long, so the
 * walk is plain arithmetic, and a scan token shared by all threads lets a later start or a stop
 * end the current scan. Hits reach the listener from the scanning threads.
 */
package cn.seldanix.process_utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Scans the IP range of the network setting for hosts that answer, on a few threads, and reports
 * each one found.
 */
public class ActivityDiscovery {
    private static final String TAG = "ActivityDiscovery";
    private static final int THREADS = 8;
    private static final int TIMEOUT_MS = 500;

    public interface IpScanListener {
        void onIpScanned(String ip);
    }

    private final IpScanListener mListener;
    /**
     * Bumped by every start and stop; a scan thread goes on only while this equals the token it
     * started with.
     */
    private volatile int mScanToken = 0;

    public ActivityDiscovery(Context ctx, IpScanListener listener) {
        mListener = listener;
    }

    public void startDiscovering() {
        // A value with no dash gives one element, so first and last are the same address and one
        // host is scanned.
        String[] range = NetworkSettings.scanRange().split("-");
        final long first = toLong(range[0]);
        final long last = toLong(range[range.length - 1]);
        final int token = ++mScanToken;
        for (int t = 0; t < THREADS; t++) {
            final int offset = t;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Thread t probes first+t, first+t+8 and so on, so for x.x.x.1-x.x.x.254
                    // thread 0 takes .1, .9, .17, and together the threads cover each address
                    // once.
                    for (long ip = first + offset; ip <= last && token == mScanToken; ip += THREADS) {
                        String address = toAddress(ip);
                        try {
                            // The token is checked again after the probe, which can block for up
                            // to TIMEOUT_MS, so a host answering after stopDiscovering is not
                            // reported.
                            if (InetAddress.getByName(address).isReachable(TIMEOUT_MS) && token == mScanToken) {
                                mListener.onIpScanned(address);
                            }
                        } catch (IOException e) {
                            Log.w(TAG, "scan " + address + ": " + e);
                        }
                    }
                }
            }, "ActivityDiscovery-" + t).start();
        }
    }

    public void stopDiscovering() {
        mScanToken++;
    }

    private static long toLong(String address) {
        long value = 0;
        for (String part : address.trim().split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }

    private static String toAddress(long ip) {
        return ((ip >> 24) & 255) + "." + ((ip >> 16) & 255) + "." + ((ip >> 8) & 255) + "." + (ip & 255);
    }
}
