package cn.seldanix.process_utils;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * The addresses the link uses, each read from a system property whose default is the value the
 * link uses on a TV network. Runs and tests point them at loopback.
 */
public class NetworkSettings {
    private static final String TAG = "NetworkSettings";
    /** Multicast group that receivers and senders announce themselves on. */
    public static final String MULTICAST_GROUP = "seldanix.multicast.group";
    public static final String MULTICAST_PORT = "seldanix.multicast.port";
    /** Local address whose interface sends and hears the multicast; unset: the system's choice. */
    public static final String LOCAL_ADDRESS = "seldanix.local.address";
    /** Address that servers bind to; unset: every interface. */
    public static final String BIND_ADDRESS = "seldanix.bind.address";
    /** First and last address of the IP scan, "a.b.c.d-a.b.c.e"; unset: the local /24 network. */
    public static final String SCAN_RANGE = "seldanix.scan.range";

    public static InetAddress multicastGroup() throws UnknownHostException {
        return InetAddress.getByName(System.getProperty(MULTICAST_GROUP, "239.255.42.99"));
    }

    public static int multicastPort() {
        return Integer.parseInt(System.getProperty(MULTICAST_PORT, "10850"));
    }

    public static InetAddress bindAddress() throws UnknownHostException {
        String address = System.getProperty(BIND_ADDRESS);
        return address == null ? null : InetAddress.getByName(address);
    }

    /** The set local address, else the first IPv4 address of an interface that is up. */
    public static String localAddress() {
        String address = System.getProperty(LOCAL_ADDRESS);
        if (address != null) {
            return address;
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
                    if (ia instanceof Inet4Address) {
                        return ia.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "localAddress(): " + e);
        }
        return "127.0.0.1";
    }

    public static String scanRange() {
        String range = System.getProperty(SCAN_RANGE);
        if (range != null) {
            return range;
        }
        String local = localAddress();
        String net = local.substring(0, local.lastIndexOf('.') + 1);
        return net + "1-" + net + "254";
    }
}
