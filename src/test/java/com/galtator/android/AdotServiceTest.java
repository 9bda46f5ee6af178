/*
 * Runs AdotService under Robolectric against real loopback sockets. One test follows the start
 * path from the boot broadcast through the scheduled alarm and AdotReceiver, checks that the SDK
 * server moves past a taken port and stores the new one, and then drives the player, parse, port
 * and debug broadcasts. Another test plays a second server that answers the service's UDP scan,
 * and the last checks how async seeks map onto HLS segment starts. The helpers read the stored
 * port, probe the server's report page and pick broadcasts and started services out of the shadow
 * application.
 */
package com.galtator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.chromium.caster_receiver_apk.Wait;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdotServiceTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<AdotService> mService;

    /**
     * Each test sees a fixed pid and a single running task whose top activity is a launcher's home
     * screen.
     */
    @Before
    public void systemRunsTheProcessUnderALauncher() {
        ShadowProcess.setPid(4242);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    @After
    public void stopService() {
        // Null only when a test failed before building the service.
        if (mService != null) {
            mService.destroy();
        }
    }

    /**
     * The port is kept as a string under AdotPort; with none stored it reads as 0.
     */
    private int storedPort() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mApp).getString("AdotPort", "0"));
    }

    /**
     * A refused or failed connection counts as not serving, and so does a body without ok.
     */
    private static boolean reports(int port) {
        try {
            return AdotService.getHttpText("http://127.0.0.1:" + port + "/base/report", "UTF-8").contains("ok");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scans every broadcast sent so far and keeps the last match, so each assertion sees the
     * newest intent of that action; returns null when none was sent.
     */
    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /**
     * Each call consumes the queued start intents, skipping those without a component, and returns
     * the first explicit one.
     */
    private Intent startedService() {
        Intent started;
        while ((started = shadowOf(mApp).getNextStartedService()).getComponent() == null) {
        }
        return started;
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        // Runs the receivers queued on the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serviceRunsTheSdkServerAndHandlesPlayerBroadcasts() throws Exception {
        // BootUpReceiver hears the same boot broadcast and starts the hall's link service
        ComponentName hall = new ComponentName("com.example.hall", "com.example.hall.LinkService");
        // Registering a service with a filter for the link action gives that start a component to
        // resolve to.
        shadowOf(mApp.getPackageManager()).addServiceIfNotPresent(hall);
        shadowOf(mApp.getPackageManager()).addIntentFilterForService(hall, new IntentFilter("seldanix.service.Link_service"));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(mApp.getPackageName()));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The boot broadcast leaves an alarm at 100000 ms; sending its PendingIntent by hand makes
        // it fire without moving the clock.
        assertEquals(100000, alarm.getTriggerAtMs());
        alarm.operation.send();
        assertEquals(AdotService.class.getName(), startedService().getComponent().getClassName());
        new AdotReceiver().onReceive(mApp, new Intent(AdotService.ACTION_STARTSDK));
        Intent start = startedService();
        assertEquals(AdotService.class.getName(), start.getComponent().getClassName());

        // A real socket with backlog 1 holds the stored port, so the service must bind a later one
        // and overwrite AdotPort; the socket stays open until the wait has seen the server answer
        // on the new port.
        ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final int port = taken.getLocalPort();
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("AdotPort", "" + port).commit();
        mService = Robolectric.buildService(AdotService.class, start).create().startCommand(0, 1);
        mService.startCommand(0, 2);
        Wait.until("server on a later port, stored", () -> storedPort() > port && reports(storedPort()));
        taken.close();

        broadcast(new Intent(CommonConstant.ACTION_PLAYER_START).putExtra("url", "http://v.example/page"));
        Intent parse = lastBroadcast(AdotService.ACTION_PARSE_REQUEST);
        assertEquals("http://v.example/page", parse.getStringExtra("url"));
        assertEquals(mApp.getPackageName(), parse.getStringExtra("srcApp"));
        // Without a url extra the parse request still goes out, with url null and srcApp set.
        broadcast(new Intent(CommonConstant.ACTION_PLAYER_START));
        parse = lastBroadcast(AdotService.ACTION_PARSE_REQUEST);
        assertNull(parse.getStringExtra("url"));
        assertEquals(mApp.getPackageName(), parse.getStringExtra("srcApp"));

        // Segment durations 10, 20 and 30 come with the parsed URL, and the player activity
        // receives that URL.
        broadcast(new Intent(CommonConstant.ACTION_VIDEO_PARSEOK).putExtra("url", "http://v.example/a.m3u8")
                .putExtra("duration", new int[] {10, 20, 30}));
        Intent play = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AdotPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("http://v.example/a.m3u8", play.getStringExtra("url"));

        broadcast(new Intent(CommonConstant.ACTION_VIDEO_PARSEFAIL));
        // Polled rather than asserted at once; the expected text is compared exactly.
        Wait.until("toast", () -> "当前连接无法播放!".equals(ShadowToast.getTextOfLatestToast()));

        broadcast(new Intent(AdotService.ACTION_SET_PORT).putExtra("AdotPort", 8400));
        assertEquals(8400, storedPort());
        // an app without the SDK's permission is not heard
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(mApp.getPackageManager()).installPackage(other);
        mApp.createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent(AdotService.ACTION_SET_PORT).putExtra("AdotPort", 8500));
        // Idling here lets a receiver that did accept the broadcast run before the check, so an
        // unchanged 8400 shows it was ignored.
        ShadowLooper.idleMainLooper();
        assertEquals(8400, storedPort());
        broadcast(new Intent(AdotService.ACTION_SET_DEBUG).putExtra("debug", true));
        assertTrue(CommonConstant.debug);
        // debug is static and outlives the test, so it is set back to false.
        CommonConstant.debug = false;
    }

    @Test
    public void selfCheckStopsItsOwnServerWhenAnotherRuns() throws Exception {
        mService = Robolectric.buildService(AdotService.class).create().startCommand(0, 1);
        // The test accepts the server on any of ports 8300 to 8302.
        Wait.until("server", () -> reports(8300) || reports(8301) || reports(8302));
        // Bound with address reuse to the loopback broadcast address on UDP port 19000, this
        // socket plays a second server that hears the service's scan.
        DatagramSocket other = new DatagramSocket(null);
        other.setReuseAddress(true);
        other.bind(new InetSocketAddress(InetAddress.getByName("127.255.255.255"), 19000));
        // Answers up to three scans from a separate socket, naming a pid and a port that differ
        // from the service's own; closing other makes receive throw and ends the thread.
        Thread answer = new Thread(() -> {
            try (DatagramSocket reply_from = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
                // Only the sender's address is used, so a scan longer than 16 bytes is cut short
                // without effect.
                DatagramPacket scan = new DatagramPacket(new byte[16], 16);
                for (int i = 0; i < 3; i++) {
                    other.receive(scan);
                    byte[] reply = "{\"ip\":\"127.0.0.1\",\"pid\":99999,\"port\":8500}".getBytes("UTF-8");
                    reply_from.send(new DatagramPacket(reply, reply.length, scan.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed
            }
        });
        answer.start();
        // The test expects the check to run on the second start command: the service adopts port
        // 8500 and its own server stops answering.
        mService.startCommand(0, 2);
        Wait.until("other server's port", () -> storedPort() == 8500);
        Wait.until("own server stopped", () -> !reports(8300) && !reports(8301) && !reports(8302));
        other.close();
    }

    @Test
    public void asyncSeekGoesToTheHlsSegmentStart() {
        mService = Robolectric.buildService(AdotService.class).create();
        // Before any parse there are no segment durations, and the position goes out unchanged on
        // HLS_SEEKTO.
        broadcast(new Intent(AdotService.ACTION_ASYNC_SEEK).putExtra("position", 25));
        assertEquals(25, lastBroadcast("com.galtator.action.HLS_SEEKTO").getIntExtra("position", -1));
        broadcast(new Intent(CommonConstant.ACTION_VIDEO_PARSEOK).putExtra("url", "http://v.example/a.m3u8")
                .putExtra("duration", new int[] {10, 20, 30}));
        // With durations 10, 20 and 30 the segments start at 0, 10, 30 and 60: position 25 falls
        // in the segment from 10 to 30 and seeks to 10, position 10 still counts as the first
        // segment and seeks to 0, and 65, past the end, seeks to the last start, 60.
        broadcast(new Intent(AdotService.ACTION_ASYNC_SEEK).putExtra("position", 25));
        assertEquals(10, lastBroadcast("com.galtator.action.HLS_GET_SEEKTIME").getIntExtra("seekTo", -1));
        broadcast(new Intent(AdotService.ACTION_ASYNC_SEEK).putExtra("position", 10));
        assertEquals(0, lastBroadcast("com.galtator.action.HLS_GET_SEEKTIME").getIntExtra("seekTo", -1));
        broadcast(new Intent(AdotService.ACTION_ASYNC_SEEK).putExtra("position", 65));
        assertEquals(60, lastBroadcast("com.galtator.action.HLS_GET_SEEKTIME").getIntExtra("seekTo", -1));
    }
}
