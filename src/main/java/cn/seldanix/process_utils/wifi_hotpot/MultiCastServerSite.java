/*
 * Sends the delegate's message to the multicast group from one casting thread per start, asking
 * the delegate afresh before each send so the message can change between casts. start, stop and
 * isRunning are synchronized over the thread field; stop interrupts the thread, which ends at its
 * next sleep or loop check and closes its own socket on the way out. The interval is read before
 * each sleep, so a new value applies after the current wait.
 */
package cn.seldanix.process_utils.wifi_hotpot;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.NetworkSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

/**
 * Casts its delegate's message on the multicast group, once at start and then every casting
 * interval (8 seconds unless set), from its own thread.
 */
public class MultiCastServerSite {
    private static final String TAG = "MultiCastServerSite";

    public interface MultiCastServerDelegate {
        String getCastingMessage();
    }

    private final MultiCastServerDelegate mDelegate;
    /**
     * volatile because setCastingInterval runs on a caller's thread while the casting thread reads
     * the value.
     */
    private volatile int mCastingIntervalSec = 8;
    private Thread mCastingThread = null;

    public MultiCastServerSite(Context ctx, MultiCastServerDelegate delegate) {
        mDelegate = delegate;
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        mCastingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                castUntilStopped();
            }
        }, "MultiCastServerSite");
        mCastingThread.start();
    }

    public synchronized void stop() {
        if (mCastingThread != null) {
            mCastingThread.interrupt();
            // Clearing the field at once lets a following start make a new thread while the
            // interrupted one is still finishing.
            mCastingThread = null;
        }
    }

    public synchronized void restart() {
        stop();
        start();
    }

    public synchronized boolean isRunning() {
        // Tells only whether stop has been called since start, not whether the thread is still
        // alive.
        return mCastingThread != null;
    }

    public void setCastingInterval(int seconds) {
        mCastingIntervalSec = seconds;
    }

    public String getLocalIpAddr() {
        return NetworkSettings.localAddress();
    }

    private void castUntilStopped() {
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket();
            // Sends leave through the interface that owns the configured local address.
            socket.setInterface(InetAddress.getByName(NetworkSettings.localAddress()));
            // In Java, true disables loopback, so false asks for it to be on and listeners on this
            // same host hear the casts.
            socket.setLoopbackMode(false);
            InetAddress group = NetworkSettings.multicastGroup();
            int port = NetworkSettings.multicastPort();
            while (!Thread.currentThread().isInterrupted()) {
                String message = mDelegate.getCastingMessage();
                // A null message skips this round; the loop still sleeps and asks again.
                if (message != null) {
                    byte[] data = message.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(data, data.length, group, port));
                }
                // Long arithmetic turns seconds into milliseconds: the default 8 gives 8000.
                Thread.sleep(mCastingIntervalSec * 1000L);
            }
        } catch (IOException e) {
            Log.e(TAG, "casting failed: " + e);
        } catch (InterruptedException e) {
            // Interrupting from stop arrives here, mostly while the thread sleeps.
            Log.i(TAG, "casting stopped");
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
