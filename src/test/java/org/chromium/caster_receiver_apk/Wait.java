/*
 * Polls a condition while running the Robolectric main looper, failing the test if it stays false
 * for 15 seconds of wall-clock time.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.fail;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds, for work that crosses threads or sockets. */
public final class Wait {
    private Wait() {
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            // Sleeps 20 ms for other threads, then runs the main looper 20 ms ahead so delayed
            // posts fire before the next check.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        fail("timed out waiting for " + what);
    }
}
