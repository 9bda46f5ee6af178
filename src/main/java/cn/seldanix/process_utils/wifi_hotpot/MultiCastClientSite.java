/*
 * Joins the multicast group on the interface of the configured local address and, per start, runs
 * one thread that decodes each datagram as UTF-8 and passes it with the sender's address to the
 * listener. start, stop and isRunning are synchronized over the socket field; stop closes the
 * socket, which makes the blocked receive throw and ends the thread, and restart opens a new
 * socket.
 */
package cn.seldanix.process_utils.wifi_hotpot;

import android.content.Context;
import android.util.Log;

import cn.seldanix.process_utils.NetworkSettings;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

/**
 * Hears the multicast group, its own host's casts included, and hands each message to its
 * listener with the sender's address, from its own thread.
 */
public class MultiCastClientSite {
    private static final String TAG = "MultiCastClientSite";

    public interface MultiCastClientListener {
        void onMultiCastMessage(String from_ip, String hot_msg);
    }

    private MultiCastClientListener mListener = null;
    private MulticastSocket mSocket = null;

    public MultiCastClientSite(Context ctx) {
    }

    public void setListener(MultiCastClientListener listener) {
        mListener = listener;
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        try {
            // Binding to the multicast port is what lets this socket get datagrams sent to the
            // group on that port.
            final MulticastSocket socket = new MulticastSocket(NetworkSettings.multicastPort());
            NetworkInterface ni = NetworkInterface.getByInetAddress(
                    InetAddress.getByName(NetworkSettings.localAddress()));
            socket.joinGroup(new InetSocketAddress(NetworkSettings.multicastGroup(), 0), ni);
            mSocket = socket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread keeps its own socket reference, so a later start that installs a
                    // new socket does not change which socket this loop reads.
                    hearUntilClosed(socket);
                }
            }, "MultiCastClientSite").start();
        } catch (IOException e) {
            Log.e(TAG, "start(): " + e);
        }
    }

    public synchronized boolean isRunning() {
        // A failed start leaves the field null, so this stays false.
        return mSocket != null && !mSocket.isClosed();
    }

    public synchronized void stop() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }

    public synchronized void restart() {
        stop();
        start();
    }

    private void hearUntilClosed(MulticastSocket socket) {
        // A datagram longer than 2048 bytes is cut to the buffer size.
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Only getLength bytes are decoded, because the reused buffer may still hold the
                // tail of a longer earlier datagram.
                String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                if (mListener != null) {
                    mListener.onMultiCastMessage(packet.getAddress().getHostAddress(), message);
                }
            }
        } catch (IOException e) {
            // Closing the socket in stop lands here, so this is the usual end of the thread.
            Log.i(TAG, "stopped hearing: " + e);
        }
    }
}
