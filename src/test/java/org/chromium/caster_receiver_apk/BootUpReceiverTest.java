/*
 * Checks that a boot-completed broadcast makes the app start a service in another package: a fake
 * service in com.example.hall answers the seldanix.service.Link_service action, and the started
 * intent must carry both that action and that package.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {
    @Test
    public void bootStartsTheLinkServiceOfTheInstalledHall() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName hall = new ComponentName("com.example.hall", "com.example.hall.LinkService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(hall);
        shadowOf(app.getPackageManager()).addIntentFilterForService(hall,
                new IntentFilter("seldanix.service.Link_service"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is drained before looking for started
        // services.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("seldanix.service.Link_service", started.getAction());
        assertEquals("com.example.hall", started.getPackage());
    }
}
