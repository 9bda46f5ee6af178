/*
 * Checks the phone's direct socket to the TV app, opened after the phone-side
 * CastLinkerSocketSender connects, and the senders that ride on it. The setup starts the TV app
 * and the phone link, wraps one CastLinkerSocketDSender in a gesture sender and a cookie sender
 * that share it, and waits until both report connected. Tests then probe refused port commands,
 * pointer moves over the direct socket next to the separate gesture pin, and cookie bytes
 * travelling each way.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldanix.service_phone.CastLinkerSocketDSender;
import com.seldanix.service_phone.CastLinkerSocketSender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.content.browser.ActivityControlClient;
import org.chromium.content.browser.ContentView;
import org.chromium.content.browser.RemoteCookieDSender;
import org.chromium.content.browser.RemoteGuestureDSender;
import org.chromium.content.browser.RemoteGuestureSender;
import org.chromium.net.CookiePort;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone's direct socket to the TV app and the pins it carries. */
@RunWith(RobolectricTestRunner.class)
public class DirectLinkTest {
    @Rule
    public final TvHost mHost = new TvHost();
    /**
     * One direct socket shared by mGestures and mCookies; disconnecting it drops both.
     */
    private CastLinkerSocketDSender mDirect;
    private RemoteGuestureDSender mGestures;
    private RemoteCookieDSender mCookies;
    /**
     * ActivityControlClient calls in arrival order; the cookie test expects lock first and unlock
     * third.
     */
    private final List<String> mControl = new CopyOnWriteArrayList<String>();
    /**
     * A phone-side page that records scripts, so the phone's cookie-arrival notice can be checked.
     */
    private final ContentView mPhonePage = new ContentView(org.robolectric.RuntimeEnvironment.getApplication());

    @Before
    public void startTvAndPhone() throws Exception {
        mHost.startTvApp();
        CastLinkerSocketSender phone = mHost.connectPhone();
        mDirect = new CastLinkerSocketDSender(mHost.app, phone);
        mGestures = new RemoteGuestureDSender(mHost.app, mDirect);
        mCookies = new RemoteCookieDSender(mHost.app, mDirect);
        mCookies.SetContentView(mPhonePage);
        mCookies.SetActivityControlClient(new ActivityControlClient() {
            public void lockTouch() {
                mControl.add("lock");
            }
            public void unlockTouch() {
                mControl.add("unlock");
            }
            public void showWaitingAnimation() {
                mControl.add("show");
            }
            public void hideWaitingAnimation() {
                mControl.add("hide");
            }
        });
        // "connect <port>" reaches the phone and it opens the direct socket
        Wait.until("direct socket", () -> mGestures.IsConnected() && mCookies.IsConnected());
    }

    @Test
    public void directSocketRefusesBadPortsAndTellsEveryListenerWhenDropped() throws Exception {
        // Ports 0, a non-number and 70000, which is above the largest TCP port 65535, must all be
        // ignored without breaking the socket already open.
        mHost.hall.get().getLinkServer().sendToPhone("CLSD", "connect 0");
        mHost.hall.get().getLinkServer().sendToPhone("CLSD", "connect port");
        mHost.hall.get().getLinkServer().sendToPhone("CLSD", "connect 70000");
        byte[] cookies = "after bad ports".getBytes("UTF-8");
        mCookies.sendRawData(cookies, cookies.length); // the TV still answers over the same socket
        Wait.until("transfer", () -> CookiePort.importCookies() != null);
        assertTrue(mGestures.IsConnected());

        // Dropping the one shared socket must reach both senders.
        mDirect.Disconnect();
        Wait.until("dropped", () -> !mGestures.IsConnected() && !mCookies.IsConnected());
    }

    @Test
    public void directMouseMovesThePointerUnlessLaggingOrOff() throws Exception {
        RemoteGuestureSender pin = new RemoteGuestureSender(mHost.app);
        Wait.until("gesture pin", pin::isConnected);
        final OverlayView overlay = mHost.overlay();
        pin.SendGuesture("{\"type\":\"MOUSE_SHOW\"}");
        pin.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":0,\"dy\":0,\"timeMs\":0}");
        Wait.until("pointer shown", overlay::isCursorShown);
        // Waits for a non-zero x, so x records the drawn starting point.
        Wait.until("pointer drawn", () -> overlay.mPointX != 0);
        final int x = overlay.mPointX;

        mGestures.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":7,\"dy\":0,\"timeMs\":1000}");
        Wait.until("moved", () -> overlay.mPointX == x + 7);
        Thread.sleep(600);
        // The expected end x + 10 = x + 7 + 3 means this dx 50 move, sent 600 ms later but stamped
        // with the same timeMs 1000, must not be applied.
        mGestures.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":50,\"dy\":0,\"timeMs\":1000}");
        mGestures.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":3,\"dy\":0,\"timeMs\":1700}");
        Wait.until("moved again", () -> overlay.mPointX == x + 10);

        pin.SendGuesture("{\"type\":\"MOUSE_HIDE\"}");
        Wait.until("pointer hidden", () -> !overlay.isCursorShown());
        // Sent while the pointer is hidden; the final check expects it to have no effect.
        mGestures.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":5,\"dy\":0,\"timeMs\":1800}");
        byte[] after_move = "after the move".getBytes("UTF-8");
        mCookies.sendRawData(after_move, after_move.length); // read after the move on the same socket
        Wait.until("move read", () -> CookiePort.importCookies() != null);
        pin.SendGuesture("{\"type\":\"MOUSE_SHOW\"}");
        Wait.until("pointer shown again", overlay::isCursorShown);
        // Gives any late move time to land before the position is checked.
        Thread.sleep(300);
        assertEquals(x + 10, overlay.mPointX);
    }

    /**
     * Phone cookies go to the TV while a page call blocks on WaitCookieTransferDone and the touch
     * lock is shown; then TV cookies come back to the phone page.
     */
    @Test
    public void cookiesTravelBothWaysAndTheWaitReportsTheTransfer() throws Exception {
        // 100 KiB, 102400 bytes, with the pattern (byte) i, which wraps every 256, so a dropped or
        // misordered chunk changes the array.
        final byte[] phone_cookies = new byte[100 * 1024];
        for (int i = 0; i < phone_cookies.length; i++) {
            phone_cookies[i] = (byte) i;
        }
        final AtomicBoolean waited = new AtomicBoolean();
        Thread page_call = new Thread(() -> waited.set(mCookies.WaitCookieTransferDone()));
        page_call.start();
        // Lets the page call start waiting before any bytes are sent.
        Thread.sleep(200);
        mCookies.sendRawData(phone_cookies, phone_cookies.length);
        Wait.until("TV got cookies", () -> CookiePort.importCookies() != null);
        assertArrayEquals(phone_cookies, CookiePort.importCookies());
        Wait.until("TV page told", () -> mHost.activity.getActiveShell().getContentView()
                .getEvaluatedScripts().contains("AppContextReciever.onCookieReceiveDone();"));
        Wait.until("page call returned", () -> !page_call.isAlive()); // the TV's answer is heard on the main thread
        assertTrue(waited.get());
        Wait.until("touch unlocked", () -> mControl.contains("hide"));
        assertEquals("lock", mControl.get(0));
        assertEquals("unlock", mControl.get(2));

        byte[] tv_cookies = "name=value; path=/".getBytes("UTF-8");
        // The reverse direction: cookies exported on the TV side must arrive unchanged on the
        // phone and notify the phone page.
        CookiePort.exportCookies(tv_cookies);
        Wait.until("phone got cookies", () -> mCookies.getArrivedRawData() != null);
        assertArrayEquals(tv_cookies, mCookies.getArrivedRawData());
        Wait.until("phone page told", () -> mPhonePage.getEvaluatedScripts().contains("appcontext_.onCookieReceiveDone();"));

        // With no transfer under way, a new wait returns false.
        assertFalse(mCookies.WaitCookieTransferDone());
    }
}
