/*
 * Runs a LinkServer as the TV and a CastLinkerSocketSender as the phone over loopback under
 * Robolectric. The tests cover finding the TV by multicast, by IP scan and through NSD,
 * connecting, resending after a dropped link, frame checks, rejecting a second phone, manual and
 * forced disconnects, and the watchdog's timeout. Phones report through a RecordingDelegate whose
 * events and found lists the tests poll, and messages the TV hands to registered pair ids collect
 * in mTvHeard.
 */
package com.seldanix.service_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.content.Context;

import cn.seldanix.process_utils.NetworkSettings;
import cn.seldanix.process_utils.wifi_hotpot.NsdSystemClient;

import com.seldanix.service.LinkServer;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.chromium.caster_receiver_apk.Wait;
import org.chromium.content.browser.WatchDogSender;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;

@RunWith(RobolectricTestRunner.class)
public class CastLinkerSocketSenderTest {
    private Application mApp;
    private LinkServer mTv;
    private CastLinkerSocketSender mPhone;
    /**
     * Shared by every TvPin in a test, in the order the TV hands messages over.
     */
    private final List<String> mTvHeard = new CopyOnWriteArrayList<String>();

    /** The TV side of one pair id: records what the phone says and can answer. */
    private class TvPin implements LinkServer.PinEndpoint {
        final String mPairId;
        TvPin(String pair_id) {
            mPairId = pair_id;
            mTv.registerPin(pair_id, this);
        }
        public void onPhoneConnected() {
        }
        public void onPhoneDisconnected() {
        }
        public void onPhoneMessage(String message) {
            mTvHeard.add(message);
            // Only this ping is answered; every other message is just recorded.
            if (message.equals("PingToCheckIfConnectIsOK")) {
                mTv.sendToPhone(mPairId, "ReceiverPinIsOnline:tv");
            }
        }
    }

    @Before
    public void startTv() {
        mApp = RuntimeEnvironment.getApplication();
        // A fresh TV for each test, stopped in stopTv.
        mTv = new LinkServer(mApp);
        mTv.start();
    }

    @After
    public void stopTv() {
        // a phone left linked would reconnect to the next test's TV
        if (mPhone != null) {
            mPhone.Disconnect();
            ShadowLooper.idleMainLooper();
        }
        mTv.stop();
    }

    private CastLinkerSocketSender connectedPhone(RecordingDelegate delegate) throws Exception {
        // Also kept in mPhone so stopTv disconnects it.
        CastLinkerSocketSender phone = mPhone = new CastLinkerSocketSender(mApp, "Phone");
        phone.setDelegate(delegate);
        // ConnectToReceiver returns before the link is up, so the helper waits for the delegate's
        // connected event.
        phone.ConnectToReceiver("127.0.0.1", mTv.getPort());
        Wait.until("connected", () -> delegate.events.contains("connected"));
        return phone;
    }

    private static void assertDescribesTv(Bundle info, int port) throws Exception {
        assertEquals(Build.MODEL, info.getString("TvDeviceName"));
        assertEquals("127.0.0.1", info.getString("FromIp"));
        assertEquals(port, info.getInt("TvSocketPort"));
        // 36 characters is the length of a UUID in its hyphenated text form.
        assertEquals(36, info.getString("TvUuid").length());
        JSONObject revisions = new JSONObject(info.getString("Revisions"));
        assertTrue(revisions.has("tv_revision") && revisions.has("phone_revision"));
    }

    @Test
    public void findsTheTvByMulticastAndByItsReport() throws Exception {
        RecordingDelegate delegate = new RecordingDelegate();
        CastLinkerSocketSender phone = new CastLinkerSocketSender(mApp, "Phone");
        phone.setDelegate(delegate);
        // ResumeDeviceDetecting starts discovery, and each report lands in found as a Bundle
        // describing the TV.
        phone.ResumeDeviceDetecting();
        // the TV's cast and its answer to the phone's cast each report it
        Wait.until("two reports", () -> delegate.found.size() >= 2);
        assertDescribesTv(delegate.found.get(0), mTv.getPort());
        assertDescribesTv(delegate.found.get(1), mTv.getPort());
        phone.StopDeviceDetecting();
    }

    @Test
    public void findsTheTvByIpScan() throws Exception {
        // The phone is built after its multicast group moves to another address, while the TV
        // started before the change, so the report the test waits for comes from the IP scan; the
        // old value, or the default when unset, is put back in finally.
        String group = System.getProperty(NetworkSettings.MULTICAST_GROUP, "239.255.42.99");
        System.setProperty(NetworkSettings.MULTICAST_GROUP, "239.255.42.98");
        try {
            RecordingDelegate delegate = new RecordingDelegate();
            CastLinkerSocketSender phone = new CastLinkerSocketSender(mApp, "Phone");
            phone.setDelegate(delegate);
            phone.ResumeDeviceDetecting();
            Wait.until("scan report", () -> !delegate.found.isEmpty());
            assertDescribesTv(delegate.found.get(0), mTv.getPort());
            phone.StopDeviceDetecting();
        } finally {
            System.setProperty(NetworkSettings.MULTICAST_GROUP, group);
        }
    }

    @Test
    public void nsdReportsTheTvUntilItsServiceIsLost() throws Exception {
        RecordingDelegate delegate = new RecordingDelegate();
        // Constructing the phone registers an NSD discovery listener, which the test takes from
        // the shadow manager.
        new CastLinkerSocketSender(mApp, "Phone").setDelegate(delegate);
        // the network's part: a TV's service is found and resolved
        ShadowNsdManager nsd = Shadow.extract(mApp.getSystemService(Context.NSD_SERVICE));
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners(NsdSystemClient.SERVICE_TYPE).get(0);
        NsdServiceInfo service = new NsdServiceInfo();
        // The name carries a ReceiverSite: prefix, a JSON object with the TV's name, port, a
        // random uuid and TvRev, and an [END] mark.
        service.setServiceName("ReceiverSite:{\"name\":\"" + Build.MODEL + "\",\"port\":" + mTv.getPort()
                + ",\"uuid\":\"" + UUID.randomUUID() + "\",\"TvRev\":\"1.0\"}[END]");
        service.setServiceType(NsdSystemClient.SERVICE_TYPE);
        discovery.onServiceFound(service);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName(service.getServiceName());
        // Resolution supplies the host, here loopback, which the report gives as FromIp.
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        nsd.getResolveListeners(service).get(0).onServiceResolved(resolved);
        Wait.until("NSD report", () -> !delegate.found.isEmpty());
        assertDescribesTv(delegate.found.get(0), mTv.getPort());

        // the report loop ends within its 5 s period once the service is lost
        discovery.onServiceLost(service);
        // The count is taken only after one full period, and the second wait must leave it
        // unchanged.
        Thread.sleep(5500);
        ShadowLooper.idleMainLooper();
        int reports = delegate.found.size();
        Thread.sleep(5500);
        ShadowLooper.idleMainLooper();
        assertEquals(reports, delegate.found.size());
    }

    @Test
    public void connectsAndAfterALostConnectionResendsWhatTheTvMissed() throws Exception {
        RecordingDelegate delegate = new RecordingDelegate();
        CastLinkerSocketSender phone = connectedPhone(delegate);
        new TvPin("TEST");
        // 3 internal messages went first; 2043 more bring the index to 2046
        for (int i = 1; i <= 2043; i++) {
            phone.SendMsg("TEST", "m" + i);
        }
        Wait.until("all sent", () -> mTvHeard.contains("m2043"));
        // The TV knows the phone by the name it was built with.
        assertTrue(mTv.isPhoneConnected());
        assertEquals("Phone", mTv.getPhoneName());

        mTv.dropPhone();
        while (mTv.isPhoneConnected()) {
            Thread.sleep(5);
        }
        // late1 is sent only after the TV has seen the drop, so it goes out while no link exists.
        phone.SendMsg("TEST", "late1");
        // the TV takes the phone back before the phone has heard it accept
        for (int i = 0; i < 500 && !mTv.isPhoneConnected(); i++) {
            // Both the looper and the wall clock advance, for up to 500 steps of 20 ms, until the
            // TV has the phone again.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        phone.SendMsg("TEST", "late2");
        Wait.until("resent", () -> mTvHeard.contains("late2"));
        phone.SendMsg("TEST", "after");
        Wait.until("after", () -> mTvHeard.contains("after"));
        // m1 to m2043 fill positions 0 to 2042, so the tail holds only what came after the drop:
        // each late message arrives once and in order, and the phone never reports a close.
        assertEquals(Arrays.asList("late1", "late2", "after"), mTvHeard.subList(2043, mTvHeard.size()));
        assertFalse(delegate.events.contains("closed"));
    }

    @Test
    public void dropsFramesWhoseLengthIsWrong() throws Exception {
        CastLinkerSocketSender phone = connectedPhone(new RecordingDelegate());
        final List<String> heard = new CopyOnWriteArrayList<String>();
        phone.RegisterSender("TEST", new CastLinkerSocketSender.FeedbackListener() {
            public void onServerConnected(int token) {
            }
            public void onServerDisconnected(int token) {
            }
            public void handlerHotMsg(String msg, int token) {
                heard.add(msg);
            }
        });
        // A good frame starts with four hex digits that count the characters after them: 000A is
        // 10, the length of 002TEST:ok. 000B claims 11 for 10 characters, zzzz is no number, and
        // 00 is shorter than the count itself, so only ok reaches the listener.
        mTv.sendRawToPhone("000B001TEST:no");
        mTv.sendRawToPhone("zzzz001TEST:no");
        mTv.sendRawToPhone("00");
        mTv.sendRawToPhone("000A002TEST:ok");
        Wait.until("good frame", () -> heard.contains("ok"));
        assertEquals(1, heard.size());
    }

    @Test
    public void aSecondPhoneIsRejected() throws Exception {
        connectedPhone(new RecordingDelegate());
        RecordingDelegate second = new RecordingDelegate();
        CastLinkerSocketSender other = new CastLinkerSocketSender(mApp, "Other");
        other.setDelegate(second);
        other.ConnectToReceiver("127.0.0.1", mTv.getPort());
        Wait.until("rejected", () -> !second.events.isEmpty());
        // The rejection carries JSON naming the phone already linked.
        assertEquals("rejected {\"PhoneConnected\":\"Phone\"}", second.events.get(0));
    }

    @Test
    public void manualAndForcedDisconnectCloseTheLink() throws Exception {
        RecordingDelegate delegate = new RecordingDelegate();
        CastLinkerSocketSender phone = connectedPhone(delegate);
        phone.Disconnect();
        Wait.until("manual close", () -> delegate.events.contains("closed") && !mTv.isPhoneConnected());

        phone.ConnectToReceiver("127.0.0.1", mTv.getPort());
        // Events run connected, closed, connected, so the reconnect sits at index 2 and the forced
        // close at 3.
        Wait.until("connected again", () -> delegate.events.lastIndexOf("connected") == 2);
        mTv.forceDisconnect();
        Wait.until("forced close", () -> delegate.events.lastIndexOf("closed") == 3);

        // a disconnect while the retry after a lost connection is pending stays disconnected
        phone.ConnectToReceiver("127.0.0.1", mTv.getPort());
        Wait.until("connected a third time", () -> delegate.events.lastIndexOf("connected") == 4);
        mTv.dropPhone();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(); // the phone hears the loss and schedules its retry
        phone.Disconnect();
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The TV stays without a phone, and only one event follows the fifth, six in all, so the
        // pending retry never connects.
        assertFalse(mTv.isPhoneConnected());
        assertEquals(6, delegate.events.size());
    }

    @Test
    public void watchDogAnsweredByTheLinkServiceDisconnectsThirtySecondsAfterTheTvGoesSilent() throws Exception {
        RecordingDelegate delegate = new RecordingDelegate();
        CastLinkerSocketSender phone = new CastLinkerSocketSender(mApp, "Phone");
        // The watchdog watches the phone's link; the test waits for the handshake and a Pong
        // logged under its tag before the silent pin exists.
        WatchDogSender watchdog = new WatchDogSender(mApp, phone);
        phone.setDelegate(delegate);
        phone.ConnectToReceiver("127.0.0.1", mTv.getPort());
        Wait.until("handshake and ping answered", () -> watchdog.isConnected() && ShadowLog
                .getLogsForTag("WatchDogSender").stream().anyMatch(log -> log.msg.equals("onMessage msg=Pong")));
        new TvPin("WDog"); // the TV side hangs: pings go unanswered
        // Twenty seconds of looper time pass without a close, and eleven more, 31 in all, pass the
        // 30-second limit and close the link.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(delegate.events.contains("closed"));
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        Wait.until("watchdog close", () -> delegate.events.contains("closed"));
    }
}
