/*
 * Drives ContentShellActivity under Robolectric through its user-facing behaviours: the startup
 * screen and ready report, saving and reloading page state, the address bar, page and system
 * dialogs, the static NavigationDelegate, dragging the main screen and the soft-keyboard blur.
 * Pages are never rendered; through loadedUrl and scripts, tests read what the shadow WebView was
 * asked to load and which scripts the ContentView recorded. Calls a page would make from the
 * renderer go through fromRenderer, which runs them on a separate thread and then drains the main
 * looper so their posted UI work is visible.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.chromium.content.browser.ContentView;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.DialogTouchEventProxy;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content_shell.JsDialog;
import org.chromium.content_shell.ViewDragger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContentShellActivityTest {
    /**
     * The page every shell starts on and the one navBackToHomePage returns to.
     */
    private static final String HOME = "file:///android_asset/home.html";

    @Rule
    public final TvHost mHost = new TvHost();

    /**
     * Each call builds a new activity through create, start and resume; the state test uses a
     * second one to read back what the first saved.
     */
    private ContentShellActivity start() {
        return Robolectric.buildActivity(ContentShellActivity.class).setup().get();
    }

    /**
     * The URL most recently passed to the active shell's WebView, as recorded by its shadow.
     */
    private static String loadedUrl(ContentShellActivity activity) {
        return shadowOf(activity.getActiveShell().getContentView().getWebView()).getLastLoadedUrl();
    }

    private static List<String> scripts(ContentShellActivity activity) {
        return activity.getActiveShell().getContentView().getEvaluatedScripts();
    }

    // The renderer calls page objects on its own bridge thread; then the main thread runs what they posted.
    private static void fromRenderer(Runnable call) throws InterruptedException {
        // Joining before idling means the work is already posted when the main looper runs; idling
        // first could miss it.
        Thread renderer = new Thread(call);
        renderer.start();
        renderer.join();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Startup shows the title bar and startup screen and loads HOME; only after the page finishes
     * and time passes does it report ready and hide the startup screen.
     */
    @Test
    public void startShowsHomeReportsReadyAndRestoresJsState() throws Exception {
        final ContentShellActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_container).getVisibility());
        ((TitleBar) activity.findViewById(R.id.title_bar_container)).setTitleFontSize(30);
        // Font size is set in sp, so the expected pixel size is 30 times scaledDensity; at a
        // scaledDensity of 1.5 that is 45 px.
        assertEquals(30 * activity.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) activity.findViewById(R.id.slogan_id)).getTextSize(), 0.01);
        assertEquals(HOME, loadedUrl(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startup_screen).getVisibility());

        ContentView page = activity.getActiveShell().getContentView();
        // Fires the page-finished callback by hand, since no page really loads.
        shadowOf(page.getWebView()).getWebViewClient().onPageFinished(page.getWebView(), HOME);
        // Advances the main looper clock by 1.5 s so that delayed tasks posted by that callback
        // run.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(scripts(activity).contains("jStatusSyncReceiver.reportTvBrowserIsReady();"));
        assertEquals(View.GONE, activity.findViewById(R.id.startup_screen).getVisibility());

        // the state is read back in 1024-byte blocks; one character spans two of them
        final String state = "{\"page\":\"" + "a".repeat(1014) + "\u9875\"}";
        activity.getActivityLifeCycleListener().GetJavaScriptStateStorage().Save(state);
        final File saved = new File(activity.getFilesDir(), "JavascriptSavedInstanceState.json");
        // Saving may finish later; waiting for all 1028 bytes (9 + 1014 + 3 + 2) ensures the next
        // activity reads the whole file.
        Wait.until("state file", () -> saved.length() == state.getBytes(StandardCharsets.UTF_8).length);
        // A fresh activity must decode the split character and return the exact string.
        assertEquals(state, start().getActivityLifeCycleListener().GetJavaScriptStateStorage().Get());
    }

    @Test
    public void addressBarOpensTypedAddressOrSearch() {
        ContentShellActivity activity = start();
        EditText input = (EditText) activity.findViewById(R.id.url_search_id);
        View go = activity.findViewById(R.id.confirm_id);

        // A word without a dot goes to the search URL, with the text as the wd parameter.
        input.setText("news");
        go.performClick();
        assertEquals("http://www.baidu.com/s?wd=news&ie=utf-8", loadedUrl(activity));

        input.setText("example.com");
        go.performClick();
        assertEquals("http://example.com", loadedUrl(activity));

        // An empty submit must not replace the active shell.
        Object shell = activity.getActiveShell();
        input.setText("");
        go.performClick();
        assertSame(shell, activity.getActiveShell());
    }

    /**
     * In-page dialogs draw into float_ui_layer and report the chosen button as an index to
     * js_dialog_.onDialogCallback; system dialogs use AlertDialog and register with the singleton
     * DialogTouchEventProxy while open.
     */
    @Test
    public void pageDialogsReportTheButtonToThePage() throws Exception {
        ContentShellActivity activity = start();
        FrameLayout layer = (FrameLayout) activity.findViewById(R.id.float_ui_layer);
        // The bridge object the activity exposed to pages under the name jJsDialog.
        JsDialog page_dialog = (JsDialog) shadowOf(activity.getActiveShell().getContentView().getWebView())
                .getJavascriptInterface("jJsDialog");

        fromRenderer(() -> page_dialog.showSelectDialog("Title", "Leave?", "YesNo", null, null));
        assertEquals(View.VISIBLE, layer.getVisibility());
        TextView yes = (TextView) layer.findViewById(R.id.btn_selection_positive);
        assertEquals("Yes", yes.getText().toString());
        yes.performClick();
        // The positive button reports index 0, and the layer hides afterwards.
        assertTrue(scripts(activity).contains("js_dialog_.onDialogCallback(0);"));
        assertEquals(View.GONE, layer.getVisibility());

        // NOTITLE hides the title view instead of showing that text.
        fromRenderer(() -> page_dialog.showConfirmDialog("NOTITLE", "Saved", "details"));
        assertEquals(View.GONE, layer.findViewById(R.id.js_confirm_title).getVisibility());
        assertEquals("details",
                ((TextView) layer.findViewById(R.id.detail_text_view)).getText().toString());
        int evaluated = scripts(activity).size();
        layer.findViewById(R.id.btn_close_confirm).performClick();
        assertEquals(View.GONE, layer.getVisibility());
        // Closing this confirm dialog evaluates no script, so the count is unchanged.
        assertEquals(evaluated, scripts(activity).size());

        JsDialog system = JsDialog.creatSystemDialog(activity);
        ContentViewProxy proxy = new ContentViewProxy();
        proxy.setContentView(activity.getActiveShell().getContentView());
        // The proxy ties the system dialog to the active shell's ContentView, where its callback
        // script is then expected.
        system.setContentViewProxy(proxy);
        fromRenderer(() -> system.showSelectDialog("NOTITLE", "Play?", "ConfirmCancel", null, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(dialog, DialogTouchEventProxy.getInstance().getActiveDialog());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel, the negative button, reports index 1, and the touch proxy lets go of the dialog.
        assertTrue(scripts(activity).contains("js_dialog_.onDialogCallback(1);"));
        assertNull(DialogTouchEventProxy.getInstance().getActiveDialog());

        // Opening three in a row: showing a new one must dismiss the one before it.
        fromRenderer(() -> system.showSelectDialog("NOTITLE", "One?", "YesNo", null, null));
        fromRenderer(() -> system.showSelectDialog("NOTITLE", "Two?", "YesNo", null, null));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        fromRenderer(() -> system.showSelectDialog("NOTITLE", "Three?", "YesNo", null, null));
        assertFalse(second.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // the touch proxy outlives this activity
        ShadowLooper.idleMainLooper();
        assertNull(DialogTouchEventProxy.getInstance().getActiveDialog());
    }

    /**
     * NavigationDelegate is static and acts on whichever shell is active; going back needs the
     * shadow history to hold two entries.
     */
    @Test
    public void navigationDelegateActsOnTheActiveShell() {
        ContentShellActivity activity = start();
        assertTrue(NavigationDelegate.isValid());
        NavigationDelegate.navToNewUrl("http://example.com/a");
        assertEquals("http://example.com/a", loadedUrl(activity));
        assertFalse(NavigationDelegate.navCanGoBack());
        // navCanGoBack was false after the load, so two history entries are pushed by hand.
        shadowOf(activity.getActiveShell().getContentView().getWebView()).pushEntryToHistory(HOME);
        shadowOf(activity.getActiveShell().getContentView().getWebView()).pushEntryToHistory("http://example.com/a");
        assertTrue(NavigationDelegate.navCanGoBack());
        NavigationDelegate.navGoBack();
        assertEquals(1, shadowOf(activity.getActiveShell().getContentView().getWebView()).getGoBackInvocations());
        NavigationDelegate.navBackToHomePage();
        assertEquals(HOME, loadedUrl(activity));
    }

    /**
     * A rightward drag slides main_screen out to 80% of the screen width and a tap on the slid-out
     * screen brings it back; with a max left under half the width, a tap to the left of it does
     * not.
     */
    @Test
    public void dragSlidesTheScreenOutAndATapBringsItBack() throws Exception {
        ContentShellActivity activity = start();
        final FrameLayout screen = (FrameLayout) activity.findViewById(R.id.main_screen);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // Fourteen moves, x = 30, 50, ..., 290, each 20 px apart, for a 280 px drag from the down
        // point.
        for (int x = 30; x <= 290; x += 20) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 290, 100, 0));
        // With a 480 px wide display this is 384; the cast drops any fraction.
        final int maxLeft = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        Wait.until("slide out", () -> ((FrameLayout.LayoutParams) screen.getLayoutParams()).leftMargin == maxLeft);

        t = SystemClock.uptimeMillis();
        // The tap lands 10 px inside the slid-out screen's left edge.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, maxLeft + 10, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, maxLeft + 10, 100, 0));
        Wait.until("slide back", () -> ((FrameLayout.LayoutParams) screen.getLayoutParams()).leftMargin == 0);

        // max left under half the screen: a touch left of the slid-out view leaves it out
        ViewDragger dragger = ReflectionHelpers.getField(activity, "mViewDragger");
        dragger.SetMaxLeft(100);
        dragger.SlideOut();
        Wait.until("out", () -> ((FrameLayout.LayoutParams) screen.getLayoutParams()).leftMargin == 100);
        t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 100, 0));
        for (int i = 0; i < 20; i++) { // the slide's steps follow the real clock
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Still at 100 after about 400 ms of real and looper time, so the tap at x = 50 left the
        // screen out.
        assertEquals(100, ((FrameLayout.LayoutParams) screen.getLayoutParams()).leftMargin);
    }

    /**
     * Shrinking the display by 300 px and then restoring it, with a global layout after each,
     * mimics the soft keyboard opening and closing; the close must blur the page's focused
     * element.
     */
    @Test
    public void keyboardHideBlursThePageInput() {
        ContentShellActivity activity = start();
        View root = activity.findViewById(R.id.shell_container).getRootView();
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // Drains work the layout listener posted before looking for the blur script.
        ShadowLooper.idleMainLooper();
        assertTrue(scripts(activity).contains("document.activeElement.blur();"));
    }
}
