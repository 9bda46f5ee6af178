/*
 * Checks that gestures and keyboard input sent from a phone-side gesture sender move and click the
 * TV's pointer, drag, show and hide a clip rectangle, press views under the pointer and type into
 * the address bar. Each test starts the app through TvHost and connects the phone. It then opens a
 * RemoteGuestureSender, and the messages that sender hears are collected in mPhoneHeard. Page
 * touches are recorded as action@x,y strings by a touch listener installed on the content view.
 * Gestures take effect asynchronously, so each step polls for its effect with Wait.until instead
 * of asserting at once.
 */
package org.chromium.caster_receiver_apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.content.browser.RemoteGuestureSender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The phone's gestures and keyboard acting on the TV app. */
@RunWith(RobolectricTestRunner.class)
public class RemotePointerTest {
    @Rule
    public final TvHost mHost = new TvHost();
    /**
     * Copy-on-write lists let listener callbacks add entries while Wait.until polls them, with no
     * locking.
     */
    private final List<String> mTouches = new CopyOnWriteArrayList<String>();
    private final List<String> mPhoneHeard = new CopyOnWriteArrayList<String>();

    private RemoteGuestureSender gestures() throws Exception {
        RemoteGuestureSender gestures = new RemoteGuestureSender(mHost.app);
        gestures.RegisterEventListener(new RemoteGuestureSender.EventListener() {
            public void onEvent(String msg) {
                mPhoneHeard.add(msg);
            }
            public void onServerDisconnected() {
            }
        });
        // The sender can't deliver gestures until its pin links up, so it is returned only once
        // connected.
        Wait.until("gesture pin", gestures::isConnected);
        return gestures;
    }

    private void recordPageTouches() {
        mHost.activity.getActiveShell().getContentView().setOnTouchListener((view, event) -> {
            // Coordinates are cast to ints so entries compare as exact strings; action 0 is down,
            // 1 up and 2 move, as defined by MotionEvent.
            mTouches.add(event.getActionMasked() + "@" + (int) event.getX() + "," + (int) event.getY());
            // Returning true consumes the event, so only the recorded touches matter to the test.
            return true;
        });
    }

    @Test
    public void gesturesDriveThePointerClicksDragsAndClipRect() throws Exception {
        ContentShellActivity activity = mHost.startTvApp();
        mHost.connectPhone();
        RemoteGuestureSender gestures = gestures();
        recordPageTouches();
        final OverlayView overlay = mHost.overlay();
        // The overlay stores the cursor's top-left corner, so the expected corner is the pointer's
        // hotspot minus half the cursor's size.
        int half_width = overlay.getCursorWidth() / 2;
        int half_height = overlay.getCursorHeight() / 2;
        int[] shell = new int[2];
        activity.getActiveShell().getLocationOnScreen(shell);
        // The pointer starts at screen centre and MOUSE_MOVE shifts it by dx and dy: on a 1280x720
        // screen x is 640 + 10 = 650 and y is 360 - 20 = 340.
        final int x = activity.getResources().getDisplayMetrics().widthPixels / 2 + 10;
        final int y = activity.getResources().getDisplayMetrics().heightPixels / 2 - 20;

        gestures.SendGuesture("{\"type\":\"MOUSE_SHOW\"}");
        gestures.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":10,\"dy\":-20,\"timeMs\":0}");
        Wait.until("cursor drawn", () -> overlay.isCursorShown() && overlay.mPointX == x - half_width
                && overlay.mPointY == y - half_height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gradient_blue_top).getVisibility());

        gestures.SendGuesture("{\"type\":\"MOUSE_CLICK\"}");
        // A click yields a down and then an up at the pointer. The coordinates are relative to the
        // shell view, which is why the shell's screen offset is subtracted.
        Wait.until("click", () -> mTouches.size() == 2);
        assertEquals("0@" + (x - shell[0]) + "," + (y - shell[1]), mTouches.get(0));
        assertEquals("1@" + (x - shell[0]) + "," + (y - shell[1]), mTouches.get(1));

        // CLICK_ON_POSITION adds a down and an up at the given fraction of the page (entries 2 and
        // 3). The drag then adds down, move and up (entries 4 to 6), for seven touches in all.
        // Entry 5 is the move, at the pointer shifted 5 px right.
        gestures.SendGuesture("{\"type\":\"CLICK_ON_POSITION\",\"v_percent\":0.5,\"h_percent\":0.5}");
        gestures.SendGuesture("{\"type\":\"DRAG_START\"}");
        gestures.SendGuesture("{\"type\":\"DRAG_MOVE\",\"dx\":5,\"dy\":0}");
        gestures.SendGuesture("{\"type\":\"DRAG_END\"}");
        Wait.until("drag", () -> mTouches.size() == 7);
        View page = activity.getActiveShell();
        assertEquals("1@" + page.getWidth() / 2 + "," + page.getHeight() / 2, mTouches.get(3));
        assertEquals("2@" + (x + 5 - shell[0]) + "," + (y - shell[1]), mTouches.get(5));

        // CLIP_RECT gives left, top, right and bottom, so the width is r - x = 110 - 10 = 100.
        gestures.SendGuesture("{\"type\":\"CLIP_RECT\",\"x\":10,\"y\":20,\"r\":110,\"b\":70}");
        final View clip = clipRectView(activity);
        Wait.until("clip rect", () -> clip.getVisibility() == View.VISIBLE && clip.getWidth() == 100);
        // Moving the pointer 5 px down shows the bottom blue gradient. The extra idle lets the
        // pending layout place the clip view before its edges are read.
        gestures.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":0,\"dy\":5,\"timeMs\":0}");
        Wait.until("blue edge", () -> activity.findViewById(R.id.gradient_blue_bottom).isShown());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the screen's next layout pass
        assertEquals(Arrays.asList(10, 20, 110, 70),
                Arrays.asList(clip.getLeft(), clip.getTop(), clip.getRight(), clip.getBottom()));
        // A message that isn't JSON and a MOUSE_MOVE without deltas leave the pointer where the
        // drag put it, at x + 5 - half_width.
        gestures.SendGuesture("not a gesture");
        gestures.SendGuesture("{\"type\":\"MOUSE_MOVE\"}");
        gestures.SendGuesture("{\"type\":\"CLIP_RECT_HIDE\"}");
        Wait.until("clip hidden", () -> clip.getVisibility() == View.INVISIBLE);
        assertEquals(x + 5 - half_width, overlay.mPointX);

        gestures.SendGuesture("{\"type\":\"CLIP_RECT\",\"x\":10,\"y\":20,\"r\":110,\"b\":70}");
        Wait.until("clip again", () -> clip.getVisibility() == View.VISIBLE);
        gestures(); // a phone pin that connects resets the TV to page control
        Wait.until("reset", () -> clip.getVisibility() == View.INVISIBLE && !overlay.isCursorShown());
    }

    /**
     * Returns the first child of the first OverlayView among the main screen's children, which is
     * the clip rectangle; returns null when no overlay is attached.
     */
    private static View clipRectView(ContentShellActivity activity) {
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.main_screen);
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof OverlayView) {
                return ((ViewGroup) screen.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    @Test
    public void pointerClickPressesWhatTheScreenShowsThere() throws Exception {
        ContentShellActivity activity = mHost.startTvApp();
        mHost.connectPhone();
        RemoteGuestureSender gestures = gestures();
        View help = activity.findViewById(R.id.help_id);
        int[] at = new int[2];
        help.getLocationOnScreen(at);
        // Offsets from screen centre, where the pointer starts, to the middle of the help button,
        // so that one move lands the hotspot on it.
        int dx = at[0] + help.getWidth() / 2 - activity.getResources().getDisplayMetrics().widthPixels / 2;
        int dy = at[1] + help.getHeight() / 2 - activity.getResources().getDisplayMetrics().heightPixels / 2;
        gestures.SendGuesture("{\"type\":\"MOUSE_SHOW\"}");
        gestures.SendGuesture("{\"type\":\"MOUSE_MOVE\",\"dx\":" + dx + ",\"dy\":" + dy + ",\"timeMs\":0}");
        gestures.SendGuesture("{\"type\":\"MOUSE_CLICK\"}");
        Wait.until("help opened", () -> "file:///android_asset/help.html".equals(shadowOf(mHost.page()).getLastLoadedUrl()));
    }

    @Test
    public void phoneKeyboardFillsTheAddressBarAndSubmitsIt() throws Exception {
        ContentShellActivity activity = mHost.startTvApp();
        EditText input = (EditText) activity.findViewById(R.id.url_search_id);
        // A tap with no phone linked leaves the field a URI text input.
        long t = android.os.SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, input.getInputType());

        mHost.connectPhone();
        RemoteGuestureSender gestures = gestures();
        gestures.SendGuesture("{\"type\":\"MOUSE_SHOW\"}"); // seen once the TV's pin is connected too
        Wait.until("TV pin", () -> mHost.overlay().isCursorShown());
        activity.findViewById(R.id.confirm_id).requestFocus();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // With a phone linked, tapping the field sends IME_START with the field's empty text to
        // the phone and switches the field to TYPE_NULL.
        Wait.until("phone keyboard", () -> mPhoneHeard.contains("{\"type\":\"IME_START\",\"text\":\"\"}"));
        assertEquals(InputType.TYPE_NULL, input.getInputType());
        // The phone commits "newsx", and the second event, with empty text, leaves the field
        // reading "news".
        gestures.SendImeEvent("newsx", 0, 0);
        gestures.SendImeEvent("", 4, 1);
        Wait.until("typed", () -> input.getText().toString().equals("news"));
        // Action 2 is EditorInfo.IME_ACTION_GO. A plain word is submitted as a search URL with the
        // text in its wd parameter.
        gestures.SendGuesture("{\"type\":\"IME_ACTION\",\"action\":2}");
        Wait.until("opened", () -> "http://www.baidu.com/s?wd=news&ie=utf-8".equals(
                shadowOf(mHost.page()).getLastLoadedUrl()));
    }
}
