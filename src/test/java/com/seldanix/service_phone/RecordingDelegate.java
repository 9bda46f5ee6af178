/*
 * Records what a phone-side sender reports: each found device's Bundle goes to found, and connect
 * outcomes become short strings in events, such as "connected" or "rejected " followed by the
 * reason.
 */
package com.seldanix.service_phone;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What a phone app hears from its CastLinkerSocketSender. */
public class RecordingDelegate implements CastLinkerSocketSender.SenderDelegate {
    public final List<Bundle> found = new CopyOnWriteArrayList<Bundle>();
    /**
     * Copy-on-write lists let callbacks on any thread append while a test reads them.
     */
    public final List<String> events = new CopyOnWriteArrayList<String>();

    @Override
    public void onFoundDevice(Bundle device_info) {
        found.add(device_info);
    }

    @Override
    public void onConnectSuccess() {
        events.add("connected");
    }

    @Override
    public void onConnectRejected(String reject_reason) {
        events.add("rejected " + reject_reason);
    }

    @Override
    public void onConnectClosed() {
        events.add("closed");
    }
}
