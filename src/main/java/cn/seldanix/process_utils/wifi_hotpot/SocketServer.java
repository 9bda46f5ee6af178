/*
 * Binds a listening socket, then one accept thread gives each new connection a client id, counted
 * up from 1, and a reading thread of its own. The map from ids to sockets is shared by the reading
 * threads, which remove their entry when they end, and by senders, which look sockets up by id.
 * Listener calls come from these threads; the id -1 marks the server's own started status. Which
 * listener is set depends on the factory used, and every call goes to that one.
 */
package cn.seldanix.process_utils.wifi_hotpot;

import android.util.Log;

import cn.seldanix.process_utils.NetworkSettings;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A TCP server on its own threads, one for accepting and one for each client. Like SocketClient,
 * a text server deals in whole messages and a bytes server in the chunks as they are read. Port 0
 * picks a free port, which getPort reports once beginListen has bound it.
 */
public class SocketServer {
    private static final String TAG = "SocketServer";

    public interface ServerMsgListener {
        void handlerHotMsg(int client_id, String hotMsg);

        void handlerErorMsg(String errorMsg);

        void handlerClientOnline(int client_id, String ip_addr);

        void handlerClientOffline(int client_id);
    }

    public interface ServerBytesMsgListener {
        void handlerInternalMsg(int client_id, String hotMsg);

        void handlerBytesMsg(int client_id, byte[] bytesMsg, int size);

        void handlerErorMsg(String errorMsg);

        void handlerClientOnline(int client_id);

        void handlerClientOffline(int client_id);
    }

    private final int mRequestedPort;
    private final ServerMsgListener mMsgListener;
    private final ServerBytesMsgListener mBytesMsgListener;
    /**
     * Set only after a bind succeeds, so getPort gives 0 before that or after a failed bind.
     */
    private ServerSocket mServerSocket = null;
    private final Map<Integer, Socket> mClients = new ConcurrentHashMap<Integer, Socket>();
    /**
     * Read and advanced only by the accept thread, so ids stay unique and are not reused by this
     * server.
     */
    private int mNextClientId = 1;

    private SocketServer(int port, ServerMsgListener listener, ServerBytesMsgListener bytes_listener) {
        mRequestedPort = port;
        mMsgListener = listener;
        mBytesMsgListener = bytes_listener;
    }

    public static SocketServer newInstance(int port, ServerMsgListener listener) {
        return new SocketServer(port, listener, null);
    }

    public static SocketServer newInstance(int port, ServerBytesMsgListener listener) {
        return new SocketServer(port, null, listener);
    }

    public void beginListen() {
        try {
            ServerSocket server_socket = new ServerSocket();
            // SO_REUSEADDR lets a new server bind the same port while old connections still
            // linger.
            server_socket.setReuseAddress(true);
            // A null bind address means the wildcard address, so every interface.
            server_socket.bind(new InetSocketAddress(NetworkSettings.bindAddress(), mRequestedPort));
            mServerSocket = server_socket;
        } catch (IOException e) {
            // A failed bind is reported and no thread starts.
            if (mMsgListener != null) {
                mMsgListener.handlerErorMsg(e.toString());
            } else {
                mBytesMsgListener.handlerErorMsg(e.toString());
            }
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mMsgListener != null) {
                    // -1 marks a status of the server as a whole, as client ids start at 1.
                    mMsgListener.handlerHotMsg(-1, Global.INT_SERVER_SUCCESS);
                } else {
                    mBytesMsgListener.handlerInternalMsg(-1, Global.INT_SERVER_SUCCESS);
                }
                acceptClients();
            }
        }, "SocketServer-" + getPort()).start();
    }

    public int getPort() {
        return (mServerSocket == null) ? 0 : mServerSocket.getLocalPort();
    }

    public void sendMsgToClient(int client_id, String msg) {
        send(client_id, SocketClient.frame(msg));
    }

    public void sendBytesMsgToClient(int client_id, byte[] data) {
        send(client_id, data);
    }

    /** Closes the connection of one client. */
    public void stopClient(int client_id) {
        Socket socket = mClients.get(client_id);
        if (socket != null) {
            // The client's reading thread then fails its read, removes the entry and reports the
            // client offline.
            SocketClient.closeQuietly(socket);
        }
    }

    /** Closes the listening socket and every client. */
    public void stopListen() {
        if (mServerSocket != null) {
            // Closing makes the blocked accept throw, which ends the accept thread.
            SocketClient.closeQuietly(mServerSocket);
        }
        for (Socket socket : mClients.values()) {
            SocketClient.closeQuietly(socket);
        }
    }

    private void send(int client_id, byte[] data) {
        Socket socket = mClients.get(client_id);
        if (socket == null) {
            Log.w(TAG, "send(): no client " + client_id);
            return;
        }
        // Locking on the socket keeps two messages to one client from interleaving their bytes
        // while sends to other clients go on.
        synchronized (socket) {
            try {
                OutputStream output = socket.getOutputStream();
                output.write(data);
                output.flush();
            } catch (IOException e) {
                Log.w(TAG, "send(): " + e);
            }
        }
    }

    private void acceptClients() {
        while (true) {
            final Socket socket;
            try {
                socket = mServerSocket.accept();
            } catch (IOException e) {
                Log.i(TAG, "server on port " + getPort() + " stopped: " + e);
                return;
            }
            final int client_id = mNextClientId++;
            // Put in the map before the reading thread starts, so a send made from
            // handlerClientOnline finds the socket.
            mClients.put(client_id, socket);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serveClient(client_id, socket);
                }
            }, "SocketServer-client-" + client_id).start();
        }
    }

    private void serveClient(int client_id, Socket socket) {
        try {
            InputStream input = socket.getInputStream();
            if (mMsgListener != null) {
                mMsgListener.handlerClientOnline(client_id, socket.getInetAddress().getHostAddress());
                DataInputStream data_input = new DataInputStream(input);
                // Has no exit but an exception: readFrame throws at end of stream or when the
                // socket is closed.
                while (true) {
                    mMsgListener.handlerHotMsg(client_id, SocketClient.readFrame(data_input));
                }
            } else {
                mBytesMsgListener.handlerClientOnline(client_id);
                byte[] buffer = new byte[16 * 1024];
                int size;
                // The buffer is reused for each read, so handlerBytesMsg must copy what it keeps.
                while ((size = input.read(buffer)) > 0) {
                    mBytesMsgListener.handlerBytesMsg(client_id, buffer, size);
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "client " + client_id + " ended: " + e);
        }
        // Removed before offline is reported, so a send made from handlerClientOffline finds no
        // socket and is only logged.
        mClients.remove(client_id);
        SocketClient.closeQuietly(socket);
        if (mMsgListener != null) {
            mMsgListener.handlerClientOffline(client_id);
        } else {
            mBytesMsgListener.handlerClientOffline(client_id);
        }
    }
}
