package org.chromium.caster_receiver_apk;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock makes SystemClock.sleep return at once. The link's timers and waits
 * (watchdog pings, cookie waits, NSD reports) sleep on their own threads, so here a sleep also
 * takes its real time.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
