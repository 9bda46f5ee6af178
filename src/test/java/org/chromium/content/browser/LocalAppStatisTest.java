/*
 * Checks that LocalAppStatis restores its launch counts from the readable save file with the
 * latest save_time, and that a launch recorded by one instance is read back by a new one.
 */
package org.chromium.content.browser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.io.FileOutputStream;

import org.chromium.caster_receiver_apk.Wait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalAppStatisTest {
    /**
     * Writes UTF-8 text into a private app file, replacing any earlier content.
     */
    private static void write(Context ctx, String name, String text) throws Exception {
        FileOutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void restoresTheNewestReadableFileAndKeepsLaunchesAcrossARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // File 0 does not parse; file 1 has the later save_time, 200 against 100, so its count of
        // 5 wins over file 2.
        write(app, "LocalAppStatis-0.json", "{broken");
        write(app, "LocalAppStatis-1.json", "{\"save_time\":200,\"a.b\":{\"cnt\":5,\"time\":20}}");
        write(app, "LocalAppStatis-2.json", "{\"save_time\":100,\"a.b\":{\"cnt\":1,\"time\":10}}");
        final LocalAppStatis statis = new LocalAppStatis(app);
        Wait.until("loaded", () -> statis.getAppInfoStatis("a.b") != null);
        assertEquals(5, statis.getAppInfoStatis("a.b").launchCnt);

        statis.updateAppInfoWhenLaunch("a.b", 300);
        // Real-time pause so a save started by the launch update can finish before the second
        // instance reads the files.
        Thread.sleep(300);
        final LocalAppStatis restarted = new LocalAppStatis(app);
        Wait.until("reloaded", () -> restarted.getAppInfoStatis("a.b") != null);
        assertEquals(6, restarted.getAppInfoStatis("a.b").launchCnt);
        assertEquals(300, restarted.getAppInfoStatis("a.b").lastLaunchTime);
    }
}
