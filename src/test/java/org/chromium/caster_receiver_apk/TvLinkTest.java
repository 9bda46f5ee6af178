/*
 * Exercises the whole link between the TV app and phone-side pins: the bridge client's library
 * version exchange, string and listener traffic, pin handshakes and groups, remote JavaScript,
 * JSON messages, status sync, page-load covers and the phone control page. Each test gets a fresh
 * app, link service and phone from the TvHost rule. Strings the phone receives on the app's pair
 * id are collected in mPhoneHeard, and scripts the TV page evaluated are read through tvScripts.
 * Traffic crosses threads and loopback sockets, so results are polled with Wait.until rather than
 * asserted at once.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.seldanix.process_utils.MathProxy;

import com.seldanix.service_client.CastLinkerReceiverPin;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.seldanix.service_phone.CastLinkerSenderGroupPins;
import com.seldanix.service_phone.CastLinkerSenderPin;
import com.seldanix.service_phone.CastLinkerSocketSender;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.content.browser.ContentView;
import org.chromium.content.browser.NewPageSensorSender;
import org.chromium.content.browser.RemoteJavascriptReceiver;
import org.chromium.content.browser.RemoteJavascriptSender;
import org.chromium.content.browser.RemoteJsonReceiver;
import org.chromium.content.browser.RemoteJsonSender;
import org.chromium.content.browser.SampleSenderPin;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.browser.StatusSyncReceiver;
import org.chromium.content.browser.StatusSyncSender;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The TV app and phone pins in one process, joined by the stand-in link service over loopback. */
@RunWith(RobolectricTestRunner.class)
public class TvLinkTest {
    @Rule
    public final TvHost mHost = new TvHost();
    /**
     * Copy-on-write so the feedback listener can add entries while Wait.until polls them.
     */
    private final List<String> mPhoneHeard = new CopyOnWriteArrayList<String>();

    /** The phone app's side of the TV app's string pair id. */
    private void listenOnPhone(CastLinkerSocketSender phone) {
        // Registers on the app's string pair id, so every string the TV sends to the phone, such
        // as tvBroadcast: or controlPage: messages, lands in mPhoneHeard.
        phone.RegisterSender(ContentShellActivity.CONTENT_PAIR_ID, new CastLinkerSocketSender.FeedbackListener() {
            public void onServerConnected(int token) {
            }
            public void onServerDisconnected(int token) {
            }
            public void handlerHotMsg(String msg, int token) {
                mPhoneHeard.add(msg);
            }
        });
    }

    private List<String> tvScripts() {
        // Reads the page shown at the time of the call; mHost.activity is set only by startTvApp,
        // so the app must be started first.
        return mHost.activity.getActiveShell().getContentView().getEvaluatedScripts();
    }

    private void waitForPin(final CastLinkerSenderPin pin) throws Exception {
        Wait.until("pin connected", pin::isConnected);
    }

    /**
     * Reads a whole file as UTF-8 so library contents can be compared as text.
     */
    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void bridgeTakesANewerServiceLibraryAndCarriesStringsAndListeners() throws Exception {
        // The service's library is made newer (version 3) than the app's own version 2, so the
        // bridge must copy it into the app's dex directory and load it.
        File service_lib = mHost.hall.get().libFile();
        Files.write(service_lib.toPath(), "SDK core library, version 3".getBytes(StandardCharsets.UTF_8));
        ContentShellActivity activity = mHost.startTvApp();
        SeldaNixTvBridgeClient client = SeldaNixTvBridgeClient.getInstance(activity);
        File client_lib = new File(activity.getDir("dex", 0), "seldanix_sdk_core_client.dex");
        assertEquals("SDK core library, version 3", text(client_lib));
        // getLibInfo reports the loaded library's version and MD5, and the MD5 must match the
        // copied file byte for byte.
        JSONObject info = new JSONObject(client.getLibInfo());
        assertEquals("3", info.getString("VersionCode"));
        assertEquals(MathProxy.getFileMd5(client_lib.getPath()), info.getString("LibFileMD5"));

        final List<String> events = new CopyOnWriteArrayList<String>();
        client.addPhoneConnectListener(new SeldaNixTvBridgeClient.PhoneConnectListener() {
            public void onConnected() {
                events.add("phone in");
            }
            public void onDisconnect() {
                events.add("phone out");
            }
        });
        // The string listener gets the name and the message split at the colon, so
        // "phoneBroadcast:hi" arrives as phoneBroadcast=hi.
        client.addStringListener((name, message) -> events.add(name + "=" + message));
        CastLinkerSocketSender phone = mHost.connectPhone();
        listenOnPhone(phone);
        // Both the connected state and the device name "Phone", given to the socket sender, must
        // reach the client.
        Wait.until("phone in", () -> events.contains("phone in") && client.isPhoneConnected()
                && "Phone".equals(client.getPhoneDevName()));

        // Strings travel both ways on the pair. The phone's phoneBroadcast reaches the listener,
        // and the TV's sendStringToPhone and changeControlPage arrive at the phone prefixed
        // tvBroadcast: and controlPage:.
        phone.SendMsg(ContentShellActivity.CONTENT_PAIR_ID, "phoneBroadcast:hi");
        client.sendStringToPhone("hello");
        client.changeControlPage(new SeldaNixTvBridgeClient.ControlPageSetting("http://ctl.example/", "1"));
        Wait.until("strings", () -> events.contains("phoneBroadcast=hi")
                && mPhoneHeard.contains("tvBroadcast:hello") && mPhoneHeard.contains("controlPage:http://ctl.example/"));

        // showWebView adds a WebView as the last child of the activity's content and loads the
        // given URL in it.
        client.showWebView("file:///android_asset/help.html");
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        Wait.until("web view", () -> content.getChildAt(content.getChildCount() - 1) instanceof WebView);
        WebView overlay = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("file:///android_asset/help.html", shadowOf(overlay).getLastLoadedUrl());

        // A JSON pin opened on the activity goes offline once the client disconnects from the
        // service.
        RemoteJsonSender json_pin = new RemoteJsonSender(activity);
        waitForPin(json_pin);
        client.disconnectFromService();
        Wait.until("pins offline", () -> !json_pin.isConnected());
        // Disconnecting the phone must still reach the client's disconnect listener.
        phone.Disconnect();
        Wait.until("phone out", () -> events.contains("phone out"));
    }

    @Test
    public void bridgeCopiesANewerClientLibraryToTheService() throws Exception {
        // With the service's library older (version 1), the copy goes the other way: the app's
        // version 2 library is written over the service's file, and the two end up identical.
        File service_lib = mHost.hall.get().libFile();
        Files.write(service_lib.toPath(), "SDK core library, version 1".getBytes(StandardCharsets.UTF_8));
        ContentShellActivity activity = mHost.startTvApp();
        File client_lib = new File(activity.getDir("dex", 0), "seldanix_sdk_core_client.dex");
        assertEquals(text(client_lib), text(service_lib));
        assertTrue(text(service_lib).contains("version 2"));
    }

    @Test
    public void clientTakesEarlyCallsKeepsItsInfoAfterAFailedCopyAndLetsItsActivityGo() throws Exception {
        Files.write(mHost.hall.get().libFile().toPath(), "SDK core library, version 3".getBytes(StandardCharsets.UTF_8));
        // the copy from the service fails: the file it would be written to can't be made
        File client_lib = new File(mHost.app.getDir("dex", 0), "seldanix_sdk_core_client.dex");
        // The directory takes the name the copy would write to, the library path plus _new.
        new File(client_lib.getPath() + "_new").mkdirs();
        // The application's lifecycle callback list is read by reflection, so the number of
        // registrations can be compared after the activity is destroyed.
        List<?> lifecycle_callbacks = ReflectionHelpers.getField(mHost.app, "mActivityLifecycleCallbacks");
        int callbacks = lifecycle_callbacks.size();
        ActivityController<ContentShellActivity> tv_app = Robolectric.buildActivity(ContentShellActivity.class).setup();
        SeldaNixTvBridgeClient client = SeldaNixTvBridgeClient.getInstance(tv_app.get());
        // These calls come before the bridge has loaded. The test requires only that they don't
        // throw and that loading still completes afterwards.
        client.downloadFile("http://127.0.0.1:9/a.apk", "a.apk", null, null, 0, 1, false);
        client.installWebFile("http://127.0.0.1:9/a.apk", "a.apk", 0, 1, false);
        client.enableMultiPlayers("game", "http://127.0.0.1:9/", null);
        client.disableMultiPlayers();
        Wait.until("bridge", () -> client.getLoadedBridgeProxy() != null);
        JSONObject info = new JSONObject(client.getLibInfo());
        // After the failed copy, the client still reports its own version 2 library with that
        // file's MD5.
        assertEquals("2", info.getString("VersionCode"));
        assertEquals(MathProxy.getFileMd5(client_lib.getPath()), info.getString("LibFileMD5"));
        // Destroying the activity must remove every lifecycle callback the client added, bringing
        // the count back to its starting value.
        tv_app.destroy();
        assertEquals(callbacks, lifecycle_callbacks.size());
    }

    @Test
    public void tvPinsComeOnlineForAPhoneThatWasThereFirstAndCameBack() throws Exception {
        // Here the phone links and a phone-side JSON pin is created before the TV app starts, so
        // the TV pin must pair with a sender that was already waiting.
        mHost.connectPhone();
        RemoteJsonSender sender = new RemoteJsonSender(mHost.app);
        mHost.startTvApp();
        RemoteJsonReceiver receiver = (RemoteJsonReceiver) mHost.pageObject("jRemoteJsonReceiver");
        Wait.until("pair connected", () -> sender.isConnected() && receiver.isConnected());
        // dropPhone cuts the phone's link from the server side. The TV pin must go offline and
        // then return by itself, and the phone's sender is connected at the end.
        mHost.hall.get().getLinkServer().dropPhone();
        Wait.until("TV pin offline", () -> !receiver.isConnected());
        Wait.until("TV pin back", receiver::isConnected);
        assertTrue(sender.isConnected());
    }

    @Test
    public void pinsHandshakeGoOfflineAndFormGroups() throws Exception {
        mHost.startTvApp();
        CastLinkerSocketSender phone = mHost.connectPhone();
        final List<String> tv_heard = new CopyOnWriteArrayList<String>();
        // TV-side pin that logs connect, disconnect and each message into tv_heard, and echoes
        // every message back with the prefix "echo".
        class TvPin extends CastLinkerReceiverPin {
            TvPin(String pair_id) {
                super(mHost.activity, pair_id);
            }
            protected void onConnected() {
                tv_heard.add(getPairId() + " connected");
            }
            protected void onDisconnect() {
                tv_heard.add(getPairId() + " disconnected");
            }
            protected void onMessage(String message) {
                tv_heard.add(getPairId() + " " + message);
                sendMessageToSender("echo " + message);
            }
        }
        // One single pin, S_Pn, and two group pins named GP 0 and GP 1, matching the phone group's
        // prefix GP and size 2.
        TvPin sample = new TvPin("S_Pn");
        new TvPin("GP 0");
        new TvPin("GP 1");
        SampleSenderPin sample_sender = new SampleSenderPin(mHost.app);
        final List<String> group_heard = new CopyOnWriteArrayList<String>();
        // createCustomPin returns the plain pin, so the callbacks receive CastLinkerSenderPin
        // objects; each pin says hello as soon as it connects.
        CastLinkerSenderGroupPins group = new CastLinkerSenderGroupPins(mHost.app, "GP", 2) {
            protected Object createCustomPin(CastLinkerSenderPin pin, int index) {
                return pin;
            }
            protected void onConnected(Object pin) {
                group_heard.add("connected");
                ((CastLinkerSenderPin) pin).sendMessageToReceiver("hello");
            }
            protected void onDisconnect(Object pin) {
                group_heard.add("disconnected");
            }
            protected void onMessage(Object pin, String message) {
                group_heard.add(message);
            }
        };

        // The handshake is done when the sample sender's greeting has reached S_Pn, at least four
        // group events have arrived (two connects and two echoes) and both sides report connected.
        // Each group pin's hello must then be echoed exactly once.
        Wait.until("handshakes", () -> tv_heard.contains("S_Pn SampleSenderPin test pin when connected")
                && group_heard.size() >= 4 && group.isConnected() && sample.isConnected());
        assertTrue(tv_heard.contains("GP 0 hello") && tv_heard.contains("GP 1 hello"));
        assertEquals(2, group_heard.stream().filter("echo hello"::equals).count());

        // Ending one TV pin's link takes its phone-side sender offline while the group stays
        // connected.
        sample.onLinkEnded();
        Wait.until("offline", () -> !sample_sender.isConnected());
        assertTrue(tv_heard.contains("S_Pn disconnected"));
        assertTrue(group.isConnected());
    }

    @Test
    public void remoteJavascriptReturnsValuesAndFailures() throws Exception {
        mHost.startTvApp();
        CastLinkerSocketSender phone = mHost.connectPhone();
        // A plain ContentView serves as the phone page and records the scripts the sender
        // evaluates on it.
        ContentView phone_page = new ContentView(mHost.app);
        RemoteJavascriptSender sender = new RemoteJavascriptSender(mHost.app);
        sender.SetContentView(phone_page);
        waitForPin(sender);

        // SendCommand returns a query id. The TV page evaluates EvalRemoteCommand(id,'code'), and
        // the TV's return value comes back to the phone page as
        // onCommandReturnValue(id,1,'value').
        int qid = sender.SendCommand("document.title");
        Wait.until("evaluated", () -> tvScripts().contains("EvalRemoteCommand(" + qid + ",'document.title')"));
        ((RemoteJavascriptReceiver) mHost.pageObject("jRemoteJavascriptReceiver")).SendCommandReturnValue(qid, "Home");
        Wait.until("return value", () -> phone_page.getEvaluatedScripts().contains(
                "appcontext_.getCommunication().onCommandReturnValue(" + qid + ",1,'Home')"));

        // Line breaks are escaped as \n inside the single-quoted script strings in both
        // directions, because a JavaScript string literal cannot hold a raw newline.
        int lines = sender.SendCommand("[1,\n2].length");
        Wait.until("line break escaped", () -> tvScripts().contains("EvalRemoteCommand(" + lines + ",'[1,\\n2].length')"));
        ((RemoteJavascriptReceiver) mHost.pageObject("jRemoteJavascriptReceiver")).SendCommandReturnValue(lines, "a\nb");
        Wait.until("returned line break escaped", () -> phone_page.getEvaluatedScripts().contains(
                "appcontext_.getCommunication().onCommandReturnValue(" + lines + ",1,'a\\nb')"));

        // A reported failure reaches the phone with status 0 and the text fail.
        int failing = sender.SendCommand("broken(");
        Wait.until("evaluated", () -> tvScripts().contains("EvalRemoteCommand(" + failing + ",'broken(')"));
        ((RemoteJavascriptReceiver) mHost.pageObject("jRemoteJavascriptReceiver")).NotifyCommandFailedToRun(failing);
        Wait.until("failure", () -> phone_page.getEvaluatedScripts().contains(
                "appcontext_.getCommunication().onCommandReturnValue(" + failing + ",0,'fail')"));

        // A command still pending when the phone disconnects is also answered with status 0 and
        // fail.
        int pending = sender.SendCommand("slow()");
        phone.Disconnect();
        Wait.until("pending fails", () -> phone_page.getEvaluatedScripts().contains(
                "appcontext_.getCommunication().onCommandReturnValue(" + pending + ",0,'fail')"));
    }

    @Test
    public void jsonTravelsBothWaysEscaped() throws Exception {
        mHost.startTvApp();
        mHost.connectPhone();
        ContentView phone_page = new ContentView(mHost.app);
        RemoteJsonSender sender = new RemoteJsonSender(mHost.app);
        sender.SetContentView(phone_page);
        waitForPin(sender);

        // The JSON is placed in a single-quoted string passed to dispatchMessageFromMobile, so
        // single quotes gain a backslash and each backslash is doubled. For example, the JSON text
        // it's \\ becomes it\'s \\\\ in the script, while double quotes are left alone.
        sender.SendCommand("{\"t\":\"it's \\\\\"}");
        Wait.until("to TV page", () -> tvScripts().contains(
                "iframe_page_cast_.contentWindow.dispatchMessageFromMobile('{\"t\":\"it\\'s \\\\\\\\\"}')"));
        ((RemoteJsonReceiver) mHost.pageObject("jRemoteJsonReceiver")).SendCommand("{\"r\":\"a'b\"}");
        Wait.until("to phone page", () -> phone_page.getEvaluatedScripts().contains(
                "iframe_game_.contentWindow.dispatchMessageFromTV('{\"r\":\"a\\'b\"}')"));
    }

    @Test
    public void statusSyncCarriesModesReadinessAndLastClick() throws Exception {
        mHost.startTvApp();
        mHost.connectPhone();
        ContentView phone_page = new ContentView(mHost.app);
        StatusSyncSender sender = new StatusSyncSender(mHost.app, phone_page);
        waitForPin(sender);
        StatusSyncReceiver receiver = (StatusSyncReceiver) mHost.pageObject("jStatusSyncReceiver");

        // Mode changes from the phone reach the TV page as AppContextReciever.setActiveMode. Mode
        // status from the TV reaches the phone inside a double-quoted string, so its inner quotes
        // are backslash-escaped.
        sender.setActiveMode("video");
        Wait.until("active mode", () -> tvScripts().contains("AppContextReciever.setActiveMode(\"video\");"));
        receiver.setModeStatus("{\"video\":\"playing\"}");
        Wait.until("mode status", () -> phone_page.getEvaluatedScripts().contains(
                "appcontext_.setSyncStatus(\"{\\\"video\\\":\\\"playing\\\"}\");"));

        WebView page = mHost.page();
        // A finished page load makes the TV evaluate a script asking the page to report readiness,
        // and that report is then forwarded to the phone page.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/home.html");
        Wait.until("ready asked", () -> tvScripts().contains("jStatusSyncReceiver.reportTvBrowserIsReady();"));
        receiver.reportTvBrowserIsReady(); // the page's script answers
        Wait.until("ready told", () -> phone_page.getEvaluatedScripts().contains("appcontext_.reportTvBrowserIsReady();"));

        sender.AcquireLastClick();
        sender.setActiveMode("page"); // arrives after the click notice
        // The mode script is sent after the click notice, so seeing it here proves the phone's
        // claim arrived before the TV takes the last click.
        Wait.until("click notice", () -> tvScripts().contains("AppContextReciever.setActiveMode(\"page\");"));
        receiver.AcquireLastClick();
        // The last click belongs to whichever side acquired it most recently, and the other side's
        // flag clears.
        Wait.until("TV has the last click", () -> receiver.IsLastClickSide() && !sender.IsLastClickSide());
        sender.AcquireLastClick();
        Wait.until("phone has it back", () -> !receiver.IsLastClickSide() && sender.IsLastClickSide());
    }

    @Test
    public void pageLoadCoversTheTvAndThePhoneWaitsForIt() throws Exception {
        ContentShellActivity activity = mHost.startTvApp();
        mHost.connectPhone();
        final List<String> phone_cover = new CopyOnWriteArrayList<String>();
        NewPageSensorSender sender = new NewPageSensorSender(mHost.app);
        sender.SetShellLoadingCoverClient(new ShellLoadingCoverClient() {
            public void setLoadingProgress(int progress) {
                phone_cover.add("progress " + progress);
            }
            public void showShellCover() {
                phone_cover.add("show");
            }
            public void hideShellCover() {
                phone_cover.add("hide");
            }
        });
        waitForPin(sender);
        sender.startWaitingForTvLoadDone(100);

        WebView page = mHost.page();
        View cover = activity.findViewById(R.id.loading_screen);
        // Page start shows the TV's loading cover, progress is shown as a percentage, and the
        // finish hides the cover.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://example.com/", null);
        assertEquals(View.VISIBLE, cover.getVisibility());
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 50);
        assertEquals("50%", ((TextView) activity.findViewById(R.id.loading_progress)).getText().toString());
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://example.com/");
        assertEquals(View.GONE, cover.getVisibility());
        // The phone sees show first and hide last, and progress 50 reaches it as 5000.
        Wait.until("phone uncovered", () -> phone_cover.contains("hide"));
        assertEquals("show", phone_cover.get(0));
        assertTrue(phone_cover.contains("progress 5000"));

        phone_cover.clear();
        // For a page that never finishes, after 8 seconds of looper time the TV cover is gone
        // anyway and the phone is also sent hide.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://slow.example/", null);
        Wait.until("phone covered", () -> phone_cover.contains("show"));
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS); // the page never finishes
        assertEquals(View.GONE, cover.getVisibility());
        Wait.until("phone uncovered by the fallback", () -> phone_cover.contains("hide"));
    }

    @Test
    public void pageSetsAndResetsThePhoneControlPageThatALatePhoneHears() throws Exception {
        mHost.startTvApp();
        // The control page is set before any phone exists. The phone is then connected by hand, so
        // its pair listener is registered before linking; storing it in mHost.phone lets the rule
        // disconnect it after the test.
        OpenPhoneControlPage control = (OpenPhoneControlPage) mHost.pageObject("jOpenPhoneControlPage");
        control.SetControlPage("{\"url\":\"http://ctl.example/pad\"}");
        ShadowLooper.idleMainLooper();
        CastLinkerSocketSender phone = mHost.phone = new CastLinkerSocketSender(mHost.app, "Phone");
        phone.setDelegate(mHost.phoneDelegate);
        listenOnPhone(phone);
        phone.ConnectToReceiver("127.0.0.1", mHost.hall.get().getLinkServer().getPort());
        Wait.until("set", () -> mPhoneHeard.contains("controlPage:http://ctl.example/pad"));
        // Resetting sends about:blank to the phone as the control page.
        control.ResetControlPage();
        Wait.until("reset", () -> mPhoneHeard.contains("controlPage:about:blank"));
    }
}
