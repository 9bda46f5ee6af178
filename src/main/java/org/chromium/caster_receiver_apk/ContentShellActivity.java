/*
 * Builds the TV browser screen in onCreate. The screen has a title bar, a container that holds one
 * shell at a time, layers for the clip rectangle, pointer marks and dialogs, and the receivers
 * that let the phone drive the page. Every receiver reaches the current page through one shared
 * ContentViewProxy. Each time launchNewTab replaces the shell, it repoints that proxy, re-adds the
 * stored JavaScript interfaces and sets the page-load client. The remote pointer's tap and drag
 * calls become synthetic MotionEvents, dispatched to an open dialog's window or to this window,
 * and NavigationDelegate's requests act on the active shell.
 */
package org.chromium.caster_receiver_apk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldanix.service_client.SeldaNixTvBridgeClient;

import java.util.LinkedHashMap;
import java.util.Map;

import org.chromium.content.browser.CastLinkerSocketDReceiver;
import org.chromium.content.browser.ContentViewClient;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.DialogTouchEventProxy;
import org.chromium.content.browser.NavigationDelegate;
import org.chromium.content.browser.NewPageSensorReceiver;
import org.chromium.content.browser.PackageManagerReceiver;
import org.chromium.content.browser.RemoteJavascriptReceiver;
import org.chromium.content.browser.RemoteCookieDReceiver;
import org.chromium.content.browser.RemoteGuestureDReceiver;
import org.chromium.content.browser.RemoteGuestureReceiver;
import org.chromium.content.browser.RemoteJsonReceiver;
import org.chromium.content.browser.ShellLoadingCoverClient;
import org.chromium.content.browser.StatusSyncReceiver;
import org.chromium.content_shell.JsDialog;
import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ViewDragger;
import org.chromium.net.CookiePort;
import org.chromium.userlog.UserLog;
import org.json.JSONObject;

/**
 * The TV app's start: a browser screen with a title bar over the active shell. It creates the
 * parts that act on the page and joins them to the shell through one ContentViewProxy.
 */
public class ContentShellActivity extends Activity implements NavigationDelegate.navigationOp,
        ShellLoadingCoverClient {
    private static final String TAG = "ContentShellActivity";
    /**
     * One instance per process, created when the class loads and handed out by
     * getSingletonGlobalHandlers.
     */
    private static GlobalHandlers sGlobalHandlers = new GlobalHandlers();
    /** The pair id of the strings this app and the phone app exchange through the bridge. */
    public static final String CONTENT_PAIR_ID = "CSAc";

    private TitleBar mTitleBar;
    private FrameLayout mShellContainer;
    private Shell mActiveShell = null;
    /**
     * Created once and kept for the activity's life. Objects given it in onCreate keep working
     * across new tabs because launchNewTab only changes the content view it points to.
     */
    private ContentViewProxy mContentViewProxy = new ContentViewProxy();
    private ActivityLifeCycleListener mActivityLifeCycleListener;
    private StartupScreenControl mStartupScreenControl = new StartupScreenControl();
    private UserLog mUserLog;
    private JsDialog mJsDialog;
    private ViewDragger mViewDragger;
    private NativeImeVisibleSensor mNativeImeVisibleSensor;
    private SeldaNixTvBridgeClient mSeldaNixTvBridgeClient;
    private NewPageSensorReceiver mNewPageSensorReceiver;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so the
     * delayed runnables below touch views on that thread.
     */
    private Handler mMainThreadHandler = new Handler();
    /**
     * The down time of the drag in progress. dragOnPosition and dragMove share it so that every
     * event of one gesture carries the same down time.
     */
    private long mDragDownTime = 0;
    // The objects each new shell's page gets, by their JavaScript names.
    private Map<String, Object> mJavascriptInterfaces = new LinkedHashMap<String, Object>();
    /**
     * Set on every shell's content view. It needs mNewPageSensorReceiver, which onCreate creates
     * before the first launchNewTab.
     */
    private ContentViewClient mContentViewClient = new ContentViewClient() {
        @Override
        public void onPageStarted(String url) {
            mNewPageSensorReceiver.pageStartLoading();
        }

        @Override
        public void onLoadProgressChanged(double progress) {
            mNewPageSensorReceiver.pageLoadingUpdate(progress);
        }

        @Override
        public void onPageFinished(String url) {
            mNewPageSensorReceiver.pageDoneLoading();
        }
    };

    /** What the app's parts share across the process. */
    public static class GlobalHandlers {
        public CursorService mCursorService = null;
    }

    /** Hides the startup screen once the first page has loaded. */
    public class StartupScreenControl {
        public void startupMainpageLoadDone() {
            findViewById(R.id.startup_screen).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_shell_activity);
        mUserLog = new UserLog(this);
        mShellContainer = (FrameLayout) findViewById(R.id.shell_container);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar_container);
        mTitleBar.initial(this);
        mTitleBar.showAddressBar();

        // The runnable here only logs that the bridge has loaded.
        mSeldaNixTvBridgeClient = SeldaNixTvBridgeClient.createSeldaNixTvBridgeInActivity(this,
                CONTENT_PAIR_ID, new SeldaNixTvBridgeClient.ControlPageSetting(), new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "bridge loaded");
                    }
                });
        StatusSyncReceiver status_sync_receiver = new StatusSyncReceiver(this);
        status_sync_receiver.setContentViewProxy(mContentViewProxy);
        mNewPageSensorReceiver = new NewPageSensorReceiver(this);
        mNewPageSensorReceiver.SetShellLoadingCoverClient(this);
        // Each interface is stored under its JavaScript name and added to shells only in
        // launchNewTab, so all of them must be in the map before the first launchNewTab call
        // below.
        mJavascriptInterfaces.put("jStatusSyncReceiver", status_sync_receiver);
        mJavascriptInterfaces.put("jNewPageSensorReceiver", mNewPageSensorReceiver);
        mJavascriptInterfaces.put("jRemoteJavascriptReceiver", new RemoteJavascriptReceiver(this, mContentViewProxy));
        mJavascriptInterfaces.put("jRemoteJsonReceiver", new RemoteJsonReceiver(this, mContentViewProxy));
        mJavascriptInterfaces.put("jOpenPhoneControlPage", new OpenPhoneControlPage(this, mSeldaNixTvBridgeClient));
        mJsDialog = JsDialog.createCustomDialog(this, (ViewGroup) findViewById(R.id.float_ui_layer));
        mJsDialog.setContentViewProxy(mContentViewProxy);
        mJavascriptInterfaces.put("jJsDialog", mJsDialog);
        ClipRectView clip_rect_view = new ClipRectView(this);
        clip_rect_view.setVisibility(View.INVISIBLE);
        // The clip rect keeps the bounds its moveTo sets in a layer that lays out nothing; touches
        // go through the layer to what is under it.
        OverlayView clip_layer = new OverlayView(this) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        clip_layer.addView(clip_rect_view);
        ((FrameLayout) findViewById(R.id.main_screen)).addView(clip_layer);
        RemoteGuestureReceiver remote_guesture_receiver =
                new RemoteGuestureReceiver(this, new MousePointerView(this, this), clip_rect_view);
        CastLinkerSocketDReceiver socket_d_receiver = new CastLinkerSocketDReceiver(this);
        new RemoteGuestureDReceiver(this, socket_d_receiver, remote_guesture_receiver);
        RemoteCookieDReceiver remote_cookie_receiver = new RemoteCookieDReceiver(this, socket_d_receiver);
        remote_cookie_receiver.SetContentViewProxy(mContentViewProxy);
        // Registers the cookie receiver as CookiePort's channel. It shares socket_d_receiver with
        // the gesture receiver above.
        CookiePort.setCookieChannel(remote_cookie_receiver);
        new PackageManagerReceiver(this);
        new SeldanixPaymentManager(this).setMessageHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle result = msg.getData();
                // Calls the page's AppContextReciever.onPaymentResult with the type as a number
                // and the three strings quoted and escaped by JSONObject.quote. For example, a
                // message holding 1, ok, 0 and an empty comment becomes
                // AppContextReciever.onPaymentResult(1,"ok","0","");
                mContentViewProxy.evaluateJavaScript("AppContextReciever.onPaymentResult("
                        + result.getInt(SeldanixPaymentConfig.PARAM_TYPE) + ","
                        + JSONObject.quote(result.getString(SeldanixPaymentConfig.PARAM_RESULT)) + ","
                        + JSONObject.quote(result.getString(SeldanixPaymentConfig.PARAM_ERRORCODE)) + ","
                        + JSONObject.quote(result.getString(SeldanixPaymentConfig.PARAM_ERRORCOMMENT)) + ");");
            }
        });

        mActivityLifeCycleListener = new ActivityLifeCycleListener(this);
        // OnCreate runs before the first tab exists, and the proxy is handed over only after
        // launchNewTab has set its content view.
        mActivityLifeCycleListener.OnCreate(savedInstanceState);
        // Opens the home page in the first shell. This also sets mActiveShell, which every
        // navigation method and getCurrentScaleFactor dereference.
        launchNewTab(getString(org.chromium.content_shell.R.string.home_page_url), null);
        mActivityLifeCycleListener.SetContentViewProxy(mContentViewProxy);

        // Registers this activity as the target of back, forward, home and URL requests.
        NavigationDelegate.setDelegate(this);

        mViewDragger = new ViewDragger(this,
                new ViewDragger.ViewToDrag((FrameLayout) findViewById(R.id.main_screen)),
                (FrameLayout) findViewById(R.id.gradient_border));
        mNativeImeVisibleSensor = new NativeImeVisibleSensor(mShellContainer);
        mNativeImeVisibleSensor.addListener(new NativeImeVisibleSensor.ImeChangeListener() {
            @Override
            public void onImeHide() {
                // Runs on each keyboard hide the sensor reports; blur() on the focused element
                // ends editing in the page.
                mContentViewProxy.evaluateJavaScript("document.activeElement.blur();");
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mActivityLifeCycleListener.OnRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mActivityLifeCycleListener.OnSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The dragger sees every touch first, and a touch it consumes never reaches the window's
        // views.
        if (mViewDragger.OnTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public void onSaveInstanceStateDone() {
        Log.i(TAG, "onSaveInstanceStateDone()");
    }

    public void OnIframeUrlChange(String notify_text, String target_url) {
        mTitleBar.setTitle(notify_text);
    }

    public static GlobalHandlers getSingletonGlobalHandlers() {
        return sGlobalHandlers;
    }

    // The remote pointer's touches: on what this activity's window shows at a screen point, or on
    // the system dialog that is open over it.
    public void tapOnPosition(int x, int y) {
        // Down and up share one down time and one point, which views read as a tap with no
        // movement.
        long down_time = SystemClock.uptimeMillis();
        touchAt(x, y, MotionEvent.ACTION_DOWN, down_time);
        touchAt(x, y, MotionEvent.ACTION_UP, down_time);
    }

    public void dragOnPosition(int x, int y, boolean start) {
        // Only a start resets the down time, so a drag is expected as a start, any number of
        // dragMove calls, then an end. The end sends ACTION_UP with that same down time.
        if (start) {
            mDragDownTime = SystemClock.uptimeMillis();
        }
        touchAt(x, y, start ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, mDragDownTime);
    }

    public void dragMove(int x, int y) {
        touchAt(x, y, MotionEvent.ACTION_MOVE, mDragDownTime);
    }

    private void touchAt(int x, int y, int action, long down_time) {
        // A showing dialog has its own window above this one, so touches go to the dialog's decor
        // view instead of the activity's.
        Dialog dialog = DialogTouchEventProxy.getInstance().getActiveDialog();
        View target = (dialog != null && dialog.isShowing()) ? dialog.getWindow().getDecorView()
                : getWindow().getDecorView();
        int[] origin = new int[2];
        // x and y are screen coordinates, and subtracting the target's on-screen origin makes them
        // local. For example, a point at (300, 500) on a dialog whose window starts at (100, 200)
        // arrives as (200, 300).
        target.getLocationOnScreen(origin);
        MotionEvent event = MotionEvent.obtain(down_time, SystemClock.uptimeMillis(), action,
                x - origin[0], y - origin[1], 0);
        target.dispatchTouchEvent(event);
        // The event came from MotionEvent's pool and goes back to it after the synchronous
        // dispatch.
        event.recycle();
    }

    /** Marks a clicked point for a moment. */
    public void startTouchPointAnimation(int x, int y) {
        final FrameLayout screen = (FrameLayout) findViewById(R.id.main_screen);
        final ImageView mark = new ImageView(this);
        mark.setImageResource(R.drawable.click_wave);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable wave = mark.getDrawable();
        // The margins center the image on the point; for example, a 60-pixel-wide wave at x 400
        // gets a left margin of 370.
        params.leftMargin = x - wave.getIntrinsicWidth() / 2;
        params.topMargin = y - wave.getIntrinsicHeight() / 2;
        screen.addView(mark, params);
        // Each mark is removed 300 ms later on the main thread, and overlapping clicks add
        // separate marks.
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.removeView(mark);
            }
        }, 300);
    }

    /** Shows the blue gradient on the edge the pointer moves toward, for a moment. */
    public void handleGradientBlueEffect(int dy) {
        // Negative dy shows the top edge; zero or positive dy shows the bottom one.
        final View edge = findViewById(dy < 0 ? R.id.gradient_blue_top : R.id.gradient_blue_bottom);
        edge.setVisibility(View.VISIBLE);
        // The view itself is the token, so a new call cancels only its own edge's pending hide.
        // Repeated calls within 500 ms keep that edge visible until 500 ms after the last one.
        mMainThreadHandler.removeCallbacksAndMessages(edge);
        mMainThreadHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                edge.setVisibility(View.GONE);
            }
        }, edge, SystemClock.uptimeMillis() + 500);
    }

    public StartupScreenControl getStartupScreenControl() {
        return mStartupScreenControl;
    }

    public ActivityLifeCycleListener getActivityLifeCycleListener() {
        return mActivityLifeCycleListener;
    }

    public JsDialog getJsDialog() {
        return mJsDialog;
    }

    public void clickHelp(View view) {
        // The help page replaces the current shell like any other new tab.
        launchNewTab(getString(org.chromium.content_shell.R.string.help_page_url), null);
    }

    public float getCurrentScaleFactor() {
        return mActiveShell.getContentView().getScale();
    }

    public UserLog getUserLogObject() {
        return mUserLog;
    }

    public Shell getActiveShell() {
        return mActiveShell;
    }

    /**
     * The second argument is not read.
     */
    public void launchNewTab(String url, String unused) {
        Shell shell = new Shell(this);
        // The previous shell's views are dropped, so only the newest shell stays in the container
        // and in mActiveShell.
        mShellContainer.removeAllViews();
        mShellContainer.addView(shell, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mActiveShell = shell;
        // Added before loadUrl, in the order they were put into the map.
        for (Map.Entry<String, Object> entry : mJavascriptInterfaces.entrySet()) {
            shell.getContentView().addJavascriptInterface(entry.getValue(), entry.getKey());
        }
        shell.getContentView().setContentViewClient(mContentViewClient);
        // From here on, every receiver holding mContentViewProxy acts on this shell's content
        // view.
        mContentViewProxy.setContentView(shell.getContentView());
        shell.loadUrl(url);
    }

    // ShellLoadingCoverClient: a cover over the shell, with the progress in percent.
    @Override
    public void setLoadingProgress(int progress) {
        ((TextView) findViewById(R.id.loading_progress)).setText((progress / 100) + "%");
    }

    @Override
    public void showShellCover() {
        findViewById(R.id.loading_screen).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideShellCover() {
        findViewById(R.id.loading_screen).setVisibility(View.GONE);
    }

    // NavigationDelegate.navigationOp: the navigation acts on the active shell.
    @Override
    public boolean navCanGoBack() {
        // All navigation methods act on mActiveShell, which the first launchNewTab in onCreate
        // sets.
        return mActiveShell.getContentView().canGoBack();
    }

    @Override
    public boolean navCanGoForward() {
        return mActiveShell.getContentView().canGoForward();
    }

    @Override
    public void navGoBack() {
        mActiveShell.getContentView().goBack();
    }

    @Override
    public void navGoForward() {
        mActiveShell.getContentView().goForward();
    }

    @Override
    public void navBackToHomePage() {
        // Loads the home page in the current shell rather than creating a new one, as clickHelp
        // does.
        mActiveShell.loadUrl(getString(org.chromium.content_shell.R.string.home_page_url));
    }

    @Override
    public void navToNewUrl(String url) {
        mActiveShell.loadUrl(url);
    }
}
