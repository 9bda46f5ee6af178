/*
 * Serves play sessions over a loopback socket that opens lazily: the first generatePlayUrl call
 * binds a free port and starts an accept thread, which gives each connection a thread of its own.
 * serve reads the request line, takes the session id from the path, opens that session's upstream
 * URL with its headers, and relays the status, content type and body. NotifyPlayStart reads the
 * header map at the moment it runs, so setRequestHeaders must come first. Sessions sit in a
 * concurrent map that client threads read while API calls add and remove entries.
 */
package com.quadarix.middleware.agent;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local HTTP proxy on loopback for media whose server wants headers the player cannot send. A
 * play session, opened by NotifyPlayStart with the headers set before it, has its own play URL on
 * the proxy; fetching that URL fetches the session's upstream URL with those headers.
 * NotifyPlayStop closes the session.
 */
public class HttpAgent {
    private static final String TAG = "HttpAgent";
    private static HttpAgent sInstance = null;

    /**
     * Holds the upstream URL and the header map that was current at NotifyPlayStart; the map
     * object is stored as given, not copied.
     */
    private static class Session {
        final String mUrl;
        final HashMap<String, String> mHeaders;

        Session(String url, HashMap<String, String> headers) {
            mUrl = url;
            mHeaders = headers;
        }
    }

    private final Map<String, Session> mSessions = new ConcurrentHashMap<String, Session>();
    private HashMap<String, String> mRequestHeaders = new HashMap<String, String>();
    private ServerSocket mServer = null;

    public static synchronized HttpAgent getInstance() {
        if (sInstance == null) {
            sInstance = new HttpAgent();
        }
        return sInstance;
    }

    public boolean isSupportUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * The url argument plays no part: the id is a random UUID with its dashes removed, 32 hex
     * characters.
     */
    public String generateUID(String url) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized void setRequestHeaders(HashMap<String, String> headers) {
        // Null becomes an empty map, so serve can always iterate a session's headers.
        mRequestHeaders = (headers == null) ? new HashMap<String, String>() : headers;
    }

    public synchronized void NotifyPlayStart(String url, String session_id, String media_type) {
        mSessions.put(session_id, new Session(url, mRequestHeaders));
    }

    public void NotifyPlayStop(String session_id) {
        mSessions.remove(session_id);
    }

    public String generatePlayUrl(String session_id, String url) {
        return "http://127.0.0.1:" + port() + "/play/" + session_id;
    }

    public String generatePlayUrl1(String session_id, String url, String media_type) {
        return generatePlayUrl(session_id, url) + "." + media_type;
    }

    private synchronized int port() {
        if (mServer == null) {
            try {
                mServer = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                Log.e(TAG, "cannot listen: " + e);
                return 0;
            }
            final ServerSocket server = mServer;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket client = server.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(client);
                                }
                            }, "HttpAgent-client").start();
                        } catch (IOException e) {
                            // A failing accept ends the accept thread.
                            return;
                        }
                    }
                }
            }, "HttpAgent").start();
        }
        return mServer.getLocalPort();
    }

    private void serve(Socket client) {
        try {
            // Only the request line is read; the player's own headers are not passed upstream.
            String request = new BufferedReader(new InputStreamReader(client.getInputStream(),
                    StandardCharsets.US_ASCII)).readLine();
            OutputStream out = client.getOutputStream();
            String[] parts = request == null ? new String[0] : request.split(" ");
            String path = parts.length > 1 ? parts[1] : "";
            // Example: /play/abc.m3u8 gives abc, because everything from the first dot on is
            // dropped; any other path gives an empty id and so a 404.
            String session_id = path.startsWith("/play/") ? path.substring(6).replaceFirst("\\..*$", "") : "";
            Session session = mSessions.get(session_id);
            if (session == null) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            HttpURLConnection upstream = (HttpURLConnection) new URL(session.mUrl).openConnection();
            for (Map.Entry<String, String> header : session.mHeaders.entrySet()) {
                upstream.setRequestProperty(header.getKey(), header.getValue());
            }
            int status = upstream.getResponseCode();
            // For a status of 400 or more the error stream is relayed, and it can be null, which
            // the copy loop checks.
            InputStream body = status < 400 ? upstream.getInputStream() : upstream.getErrorStream();
            String type = upstream.getContentType();
            // HTTP/1.0 with no Content-Length: the player reads the body until the finally block
            // closes the socket.
            out.write(("HTTP/1.0 " + status + " " + upstream.getResponseMessage() + "\r\n"
                    + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n").getBytes(StandardCharsets.US_ASCII));
            byte[] buffer = new byte[16 * 1024];
            int size;
            while (body != null && (size = body.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            upstream.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "serve(): " + e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                Log.e(TAG, "close(): " + e);
            }
        }
    }
}
