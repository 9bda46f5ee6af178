package org.chromium.caster_receiver_apk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.seldanix.service.CastLinkerService;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.seldanix.service_phone.CastLinkerSocketSender;
import com.seldanix.service_phone.RecordingDelegate;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the system's part for a run of the TV app (a rule around each test): installs the stand-in link service as the hall
 * and binds it, starts the app and the service it asks for, and connects a phone to it over
 * loopback.
 */
public class TvHost extends ExternalResource {
    public Application app;
    public ServiceController<CastLinkerService> hall;
    public ContentShellActivity activity;
    public ServiceController<CursorService> cursor = null;
    public CastLinkerSocketSender phone;
    public final RecordingDelegate phoneDelegate = new RecordingDelegate();

    @Override
    protected void before() {
        app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app.getPackageName(), CastLinkerService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter(CastLinkerService.ACTION));
        hall = Robolectric.buildService(CastLinkerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(CastLinkerService.ACTION).setPackage(app.getPackageName()), name,
                hall.get().onBind(null));
    }

    /** Starts the app and waits until its bridge has loaded. */
    public ContentShellActivity startTvApp() throws Exception {
        activity = Robolectric.buildActivity(ContentShellActivity.class).setup().get();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (cursor == null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(CursorService.class.getName())) {
                cursor = Robolectric.buildService(CursorService.class, started).create();
            }
        }
        Wait.until("bridge", () -> SeldaNixTvBridgeClient.getInstance(activity).getLoadedBridgeProxy() != null);
        return activity;
    }

    public CastLinkerSocketSender connectPhone() throws Exception {
        phone = new CastLinkerSocketSender(app, "Phone");
        phone.setDelegate(phoneDelegate);
        phone.ConnectToReceiver("127.0.0.1", hall.get().getLinkServer().getPort());
        Wait.until("phone connected", () -> phoneDelegate.events.contains("connected"));
        return phone;
    }

    public WebView page() {
        return activity.getActiveShell().getContentView().getWebView();
    }

    /** An object the app added to the page, as the page's script would reach it. */
    public Object pageObject(String name) {
        return shadowOf(page()).getJavascriptInterface(name);
    }

    /** The pointer's overlay that the cursor service put over the screen. */
    public OverlayView overlay() {
        return cursor.get().mOverlayView;
    }

    @Override
    protected void after() {
        // a phone left linked would reconnect to the next test's hall before that test's phone
        if (phone != null) {
            phone.Disconnect();
            ShadowLooper.idleMainLooper();
        }
        if (cursor != null) {
            cursor.destroy();
        }
        hall.destroy();
    }
}
