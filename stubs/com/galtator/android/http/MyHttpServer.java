package com.galtator.android.http;

import android.content.Context;
import android.util.Log;

import com.galtator.android.AdotServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ad SDK's local server that AdotService loads from adot.jar (an ad service, not
 * rebuilt here). It serves /base/report over HTTP on loopback at its port and answers each
 * "ScanTV" datagram on the scan port (setting adot.scan.port, 9000) with
 * {"ip":"127.0.0.1","pid":...,"port":...}.
 */
public class MyHttpServer implements AdotServer {
    private static final String TAG = "MyHttpServer";
    private int mPort = 8300;
    private ServerSocket mHttp = null;
    private DatagramSocket mScan = null;

    public MyHttpServer(Context context) {
    }

    @Override
    public void setPort(int port) {
        mPort = port;
    }

    @Override
    public synchronized void start() throws BindException {
        try {
            ServerSocket http = new ServerSocket();
            http.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
            mHttp = http;
            String scan_address = System.getProperty("adot.scan.address", "255.255.255.255");
            mScan = new DatagramSocket(null);
            mScan.setReuseAddress(true);
            mScan.bind(new InetSocketAddress(scan_address.equals("255.255.255.255") ? null
                    : InetAddress.getByName(scan_address), Integer.getInteger("adot.scan.port", 9000)));
        } catch (BindException e) {
            stop();
            throw e;
        } catch (IOException e) {
            Log.e(TAG, "start(): " + e);
            stop();
            return;
        }
        final ServerSocket http = mHttp;
        final DatagramSocket scan = mScan;
        new Thread(() -> serveHttp(http), "MyHttpServer-http").start();
        new Thread(() -> answerScans(scan), "MyHttpServer-scan").start();
    }

    @Override
    public synchronized void stop() {
        if (mHttp != null) {
            try {
                mHttp.close();
            } catch (IOException e) {
                Log.e(TAG, "stop(): " + e);
            }
            mHttp = null;
        }
        if (mScan != null) {
            mScan.close();
            mScan = null;
        }
    }

    @Override
    public synchronized boolean isRunning() {
        return mHttp != null;
    }

    private void serveHttp(ServerSocket http) {
        while (true) {
            try (Socket client = http.accept()) {
                String request = new BufferedReader(new InputStreamReader(client.getInputStream(),
                        StandardCharsets.UTF_8)).readLine();
                boolean report = request != null && request.startsWith("GET /base/report");
                byte[] body = (report ? "{\"status\":\"ok\",\"port\":" + http.getLocalPort() + "}"
                        : "not found").getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(((report ? "HTTP/1.0 200 OK" : "HTTP/1.0 404 Not Found") + "\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(body);
            } catch (IOException e) {
                if (http.isClosed()) {
                    return;
                }
            }
        }
    }

    private void answerScans(DatagramSocket scan) {
        byte[] buffer = new byte[64];
        try (DatagramSocket reply = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                scan.receive(packet);
                if (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).equals("ScanTV")) {
                    continue;
                }
                byte[] answer = ("{\"ip\":\"127.0.0.1\",\"pid\":" + android.os.Process.myPid() + ",\"port\":"
                        + mPort + "}").getBytes(StandardCharsets.UTF_8);
                reply.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            }
        } catch (IOException e) {
            Log.i(TAG, "scan answers stopped: " + e);
        }
    }
}
