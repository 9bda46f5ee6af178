package com.seldanix.service_phone;

import android.content.Context;
import android.os.Bundle;

import com.seldanix.service.LinkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone-side link library at work: a CastLinkerSocketSender finds the stand-in link server on
 * loopback, connects to it and prints what its delegate heard.
 * Run it with: mvn -B -q -Pstart test -Dstart.class=LinkExample
 */
@RunWith(RobolectricTestRunner.class)
public class LinkExample {
    @Test
    public void findAndConnect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LinkServer tv = new LinkServer(context); // the host's part: a TV on this machine
        tv.start();

        final CastLinkerSocketSender sender = new CastLinkerSocketSender(context, "My phone");
        final boolean[] connected = { false };
        sender.setDelegate(new CastLinkerSocketSender.SenderDelegate() {
            public void onFoundDevice(Bundle info) {
                System.out.println("found " + info.getString("TvDeviceName") + " at "
                        + info.getString("FromIp") + ":" + info.getInt("TvSocketPort"));
                if (!connected[0]) {
                    connected[0] = true;
                    sender.StopDeviceDetecting();
                    sender.ConnectToReceiver(info.getString("FromIp"), info.getInt("TvSocketPort"));
                }
            }
            public void onConnectSuccess() {
                System.out.println("connected");
            }
            public void onConnectRejected(String reason) {
                System.out.println("rejected " + reason);
            }
            public void onConnectClosed() {
                System.out.println("closed");
            }
        });
        sender.ResumeDeviceDetecting();

        for (int i = 0; i < 200 && !tv.isPhoneConnected(); i++) { // the host runs the main looper
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        tv.stop();
    }
}
