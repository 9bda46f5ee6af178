/*
 * Connects to a TCP server on a thread started by connectServer, then reads on that thread until
 * the connection ends or the client is stopped. Text messages travel as a four-byte big-endian
 * length followed by UTF-8 bytes; bytes mode passes raw chunks with no framing. Writes made before
 * the connection is up wait in mPending and go out in order as soon as the output stream exists,
 * and the list's lock also guards that stream. Which of the two listeners is set depends on the
 * factory used, and every status and error goes to that one.
 */
package cn.seldanix.process_utils.wifi_hotpot;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A TCP client on its own thread. A text client sends and receives whole messages (each one is
 * framed by its length on the wire); a bytes client receives the chunks as they are read. Status
 * reaches the listener as Global.INT_CLIENT_SUCCESS, "IPAddress:" + local address and
 * Global.CLIENT_CONN_STOP; a failed connect as handlerErorMsg.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    public interface ClientMsgListener {
        void handlerHotMsg(String hotMsg, SocketClient client_self);

        void handlerErorMsg(String errorMsg);
    }

    public interface ClientBytesMsgListener {
        void handlerBytesMsg(byte[] bytesMsg, int size);

        void handlerErorMsg(String errorMsg);

        void handlerInternalMsg(String hotMsg);
    }

    private final String mIp;
    private final int mPort;
    private final ClientMsgListener mMsgListener;
    private final ClientBytesMsgListener mBytesMsgListener;
    /**
     * Connected once for the client's life, so a closed client is not reused.
     */
    private final Socket mSocket = new Socket();
    private OutputStream mOutput = null;
    /**
     * Also the lock for mOutput, so queued and direct writes never interleave.
     */
    private final List<byte[]> mPending = new ArrayList<byte[]>();
    /**
     * volatile because stopAcceptMessage and clearClient set it from other threads while the
     * reading thread checks it.
     */
    private volatile boolean mStopped = false;

    private SocketClient(String ip, int port, ClientMsgListener listener,
            ClientBytesMsgListener bytes_listener) {
        mIp = ip;
        mPort = port;
        mMsgListener = listener;
        mBytesMsgListener = bytes_listener;
    }

    public static SocketClient newInstance(String ip, int port, ClientMsgListener listener) {
        return new SocketClient(ip, port, listener, null);
    }

    public static SocketClient newInstance(String ip, int port, ClientBytesMsgListener listener) {
        return new SocketClient(ip, port, null, listener);
    }

    public ClientMsgListener getMsgListener() {
        return mMsgListener;
    }

    public void connectServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runClient();
            }
        }, "SocketClient-" + mIp + ":" + mPort).start();
    }

    /** Sends one text message; messages sent before the connection is up follow once it is. */
    public void sendMsg(String msg) {
        send(frame(msg));
    }

    public void sendBytesMsg(byte[] data) {
        // Goes out with no length prefix; the peer gets the bytes as a raw chunk.
        send(data);
    }

    public void stopAcceptMessage() {
        // Only sets the flag: the reading thread sees it after its current blocking read returns,
        // and what it read then is dropped.
        mStopped = true;
    }

    public void clearClient() {
        mStopped = true;
        // Closing unblocks a pending connect or read, so the thread ends without waiting for the
        // peer.
        closeQuietly(mSocket);
    }

    private void send(byte[] data) {
        synchronized (mPending) {
            // Still null until runClient has connected, so the data is queued.
            if (mOutput == null) {
                mPending.add(data);
                return;
            }
            try {
                mOutput.write(data);
                mOutput.flush();
            } catch (IOException e) {
                // A failed write is only logged; the reading loop is what sees the connection end.
                Log.w(TAG, "send(): " + e);
            }
        }
    }

    private void runClient() {
        InputStream input;
        try {
            // Blocks for at most CONNECT_TIMEOUT_MS, 3 seconds.
            mSocket.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT_MS);
            input = mSocket.getInputStream();
            // mOutput is set and the queue drained under the lock send uses, so a message sent
            // during the drain waits and lands after the queued ones.
            synchronized (mPending) {
                mOutput = mSocket.getOutputStream();
                for (byte[] data : mPending) {
                    mOutput.write(data);
                }
                mOutput.flush();
                mPending.clear();
            }
        } catch (IOException e) {
            closeQuietly(mSocket);
            // A failure after clearClient is expected and not reported.
            if (!mStopped) {
                if (mMsgListener != null) {
                    mMsgListener.handlerErorMsg(e.toString());
                } else {
                    mBytesMsgListener.handlerErorMsg(e.toString());
                }
            }
            return;
        }
        status(Global.INT_CLIENT_SUCCESS);
        // A text listener gets statuses through handlerHotMsg, the same path as messages, so the
        // "IPAddress:" prefix tells this one apart.
        status("IPAddress:" + mSocket.getLocalAddress().getHostAddress());
        try {
            if (mMsgListener != null) {
                DataInputStream data_input = new DataInputStream(input);
                while (!mStopped) {
                    String msg = readFrame(data_input);
                    // Checked again after the blocking read, so a message that arrives after
                    // stopAcceptMessage is dropped.
                    if (!mStopped) {
                        mMsgListener.handlerHotMsg(msg, this);
                    }
                }
            } else {
                byte[] buffer = new byte[16 * 1024];
                int size;
                // read gives -1 at end of stream, which ends the loop; the buffer is reused, so
                // the listener must copy what it keeps during the call.
                while (!mStopped && (size = input.read(buffer)) > 0) {
                    mBytesMsgListener.handlerBytesMsg(buffer, size);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "connection to " + mIp + ":" + mPort + " ended: " + e);
        }
        closeQuietly(mSocket);
        // Follows every connection that was made, however it ended; a failed connect gets
        // handlerErorMsg instead and never this.
        status(Global.CLIENT_CONN_STOP);
    }

    private void status(String status) {
        if (mMsgListener != null) {
            mMsgListener.handlerHotMsg(status, this);
        } else {
            mBytesMsgListener.handlerInternalMsg(status);
        }
    }

    /**
     * The length is the UTF-8 byte count, not the char count: "hi" gives 00 00 00 02 68 69.
     */
    static byte[] frame(String msg) {
        byte[] text = msg.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[text.length + 4];
        data[0] = (byte) (text.length >>> 24);
        data[1] = (byte) (text.length >>> 16);
        data[2] = (byte) (text.length >>> 8);
        data[3] = (byte) text.length;
        System.arraycopy(text, 0, data, 4, text.length);
        return data;
    }

    static String readFrame(DataInputStream input) throws IOException {
        // readInt reads four bytes big-endian, matching frame, and readFully waits for the whole
        // body; the stream ending part-way throws EOFException.
        byte[] text = new byte[input.readInt()];
        input.readFully(text);
        return new String(text, StandardCharsets.UTF_8);
    }

    static void closeQuietly(java.io.Closeable closeable) {
        try {
            // Close errors are logged and swallowed, so steps after the call always run.
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "close(): " + e);
        }
    }
}
