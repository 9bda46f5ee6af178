/*
 * Checks WebViewController's overlay on an activity and its JavaScript bridge, and the settings
 * round trip through the bound CastLinkerService. WebView work is posted to the main looper, so
 * each step idles it before looking at the view, which is found as the last child of the
 * activity's content view.
 */
package org.chromium.content.browser.service_public;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Messenger;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldanix.service.CastLinkerService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebOverlayAndSettingsTest {
    /**
     * Gives the topmost child of the content view when it is a WebView, else null, so null means
     * no overlay is shown.
     */
    private static WebView overlay(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        android.view.View last = content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
        return last instanceof WebView ? (WebView) last : null;
    }

    @Test
    public void showsEvaluatesAndRemovesAWebViewOverTheActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewController controller = new WebViewController(activity, true);
        Object before = new Object();
        // An interface added before the first showView must reach the WebView it creates.
        controller.addJavascriptInterface(before, "jBefore");
        controller.showView("file:///android_asset/help.html");
        ShadowLooper.idleMainLooper();
        WebView view = overlay(activity);
        assertEquals("file:///android_asset/help.html", shadowOf(view).getLastLoadedUrl());
        assertSame(before, shadowOf(view).getJavascriptInterface("jBefore"));
        // The controller itself installs this bridge as jSeldaNixTv; its deviceInfo JSON carries
        // the app version name and the SDK version from ServiceSdkGlobal.
        WebViewController.SeldaNixTvJs bridge =
                (WebViewController.SeldaNixTvJs) shadowOf(view).getJavascriptInterface("jSeldaNixTv");
        JSONObject info = new JSONObject(bridge.deviceInfo());
        assertEquals("1.0", info.getString("AppVerName"));
        assertEquals(ServiceSdkGlobal.SERVICE_VERNAME, info.getString("SdkVerName"));
        assertEquals(ServiceSdkGlobal.SERVICE_VERCODE, info.getString("SdkVerCode"));

        Object after = new Object();
        controller.addJavascriptInterface(after, "jAfter");
        controller.showView("file:///android_asset/home.html");
        ShadowLooper.idleMainLooper();
        // A second showView reuses the same WebView, loading the new URL and picking up interfaces
        // added since.
        assertSame(view, overlay(activity));
        assertSame(after, shadowOf(view).getJavascriptInterface("jAfter"));
        assertEquals("file:///android_asset/home.html", shadowOf(view).getLastLoadedUrl());
        controller.eval("start()");
        // eval runs script by loading it as a javascript: URL.
        assertEquals("javascript:start()", shadowOf(view).getLastLoadedUrl());

        final AtomicBoolean destroyed = new AtomicBoolean();
        controller.destroyView(() -> destroyed.set(true));
        ShadowLooper.idleMainLooper();
        assertTrue(destroyed.get());
        assertNull(overlay(activity));
        controller.showView("file:///android_asset/help.html");
        ShadowLooper.idleMainLooper();
        ((WebViewController.SeldaNixTvJs) shadowOf(overlay(activity)).getJavascriptInterface("jSeldaNixTv")).closeView();
        ShadowLooper.idleMainLooper();
        assertNull(overlay(activity));

        WebViewController headless = new WebViewController(RuntimeEnvironment.getApplication(), false);
        headless.showView("file:///android_asset/help.html");
        // destroyed is still true from the first destroy, so the assertion below holds only if the
        // headless controller's destroyView does not run this callback.
        headless.destroyView(() -> destroyed.set(false));
        ShadowLooper.idleMainLooper();
        assertTrue(destroyed.get());
    }

    @Test
    public void settingsArePutReadBackAndRemovedThroughTheServer() {
        ServiceController<CastLinkerService> hall = Robolectric.buildService(CastLinkerService.class).create();
        try {
            MessengerClient client = new MessengerClient(new Messenger(
                    hall.get().onBind(new Intent(CastLinkerService.MESSENGER_ACTION))));
            SettingsClientSite settings = new SettingsClientSite(RuntimeEnvironment.getApplication());
            client.addAsyncIpcMessageReceiver(settings);
            // No looper idling happens between these calls, so each read must see the write before
            // it at once.
            settings.putSetting("volume", "7");
            assertEquals("7", settings.getSetting("volume"));
            settings.removeSetting("volume");
            assertNull(settings.getSetting("volume"));
        } finally {
            // Destroyed in finally so the service is torn down even when an assertion fails.
            hall.destroy();
        }
    }
}
