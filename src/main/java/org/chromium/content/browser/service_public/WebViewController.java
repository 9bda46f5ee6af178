/*
 * Hosts a full-window WebView on top of an Activity's content. showView and destroyView only
 * record their argument and post a Runnable to a main-looper Handler, so creation, URL loading and
 * teardown run on the main thread. The shown view carries a built-in jSeldaNixTv bridge plus every
 * interface registered through addJavascriptInterface. Those interfaces are cached, so a WebView
 * created later gets them too. mWebView is null until the first show and again after each destroy,
 * and eval skips its work while it is null. Without an Activity, show and destroy only log an
 * error.
 */
package org.chromium.content.browser.service_public;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.seldanix.process_utils.CurrentAppVersion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewController
{
    private static final String TAG = "WebViewController";

    /**
     * is_activity may be true only when ctx is an Activity, since ctx is cast to Activity.
     */
    public WebViewController(Context ctx, boolean is_activity) {
        mContext = ctx;
        if(is_activity) {
            mActivity = (Activity)ctx;
        }
    }

    // show the window as a full window
    public void showView(String url) {
        if(mActivity == null) {
            Log.e(TAG, "endView(): not supported without activity");
            return;
        }

        Log.d(TAG, "showView(): url=" + url);
        mWebViewUrl = url;
        // Removing any pending post first collapses rapid calls into one run, which uses the
        // latest stored URL.
        mMainThreadHandler.removeCallbacks(mShowViewFunc);
        mMainThreadHandler.post(mShowViewFunc);
    }

    // destroy the window
    public void destroyView(Runnable callback) {
        if(mActivity == null) {
            Log.e(TAG, "endView(): not supported without activity");
            return;
        }

        Log.d(TAG, "destroyView(): mUrl=" + mWebViewUrl);
        // The callback runs once after teardown and is then cleared; a second call before the
        // posted run replaces it.
        mDestroyedCallback = callback;
        mMainThreadHandler.removeCallbacks(mDesctroyViewFunc);
        mMainThreadHandler.post(mDesctroyViewFunc);
    }

    public void addJavascriptInterface(final Object  js_interface,
                                       final String  name) {
        // Posted so that the cache and the WebView are touched only on the main thread, in order
        // with show and destroy.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // cached for the case the WebView not ready
                InterfaceObject obj = new InterfaceObject(js_interface, name);
                // Cached even when it is also added directly, so a WebView recreated after destroy
                // gets it again.
                mRegistedInterfaces.add(obj);

                if(mWebView == null) {
                    Log.e(TAG, "addJavascriptInterface(): WebView is not ready yet");
                    return;
                }

                mWebView.addJavascriptInterface(js_interface, name);
            }
        });
    }

    /**
     * Runs the script by loading a javascript: URL. Unlike show and destroy it is not posted, so
     * it reads mWebView on the calling thread.
     */
    public void eval(String js_command_line) {
        if(mWebView == null) {
            Log.e(TAG, "eval(): WebView is not ready yet");
            return;
        }

        mWebView.loadUrl("javascript:" + js_command_line);
    }

    private void showViewInternal() {
        FrameLayout.LayoutParams layout_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Adds the view over the existing content, filling it; destroyViewInternal later finds it
        // among the children of the content root.
        mActivity.getWindow().addContentView(mWebView, layout_params);
    }

    private void destroyViewInternal() {
        if (mWebView == null) {
            return;
        }

        // Searches the android.R.id.content container, where addContentView placed the view, and
        // removes only the first match.
        ViewGroup root_view = (ViewGroup) mActivity.findViewById(android.R.id.content);
        for(int i=0; i<root_view.getChildCount(); ++i) {
            if(root_view.getChildAt(i) == mWebView) {
                root_view.removeViewAt(i);
                break;
            }
        }

        // Blanks the page and frees memory before destroy. mWebView is nulled last, so the next
        // show builds a fresh WebView.
        mWebView.clearHistory();
        mWebView.loadUrl("about:blank");
        mWebView.freeMemory();
        // pauseTimers() pauses timers for every WebView in the process, not just this one; the
        // next showView resumes them.
        mWebView.pauseTimers();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * Exposed to pages as "jSeldaNixTv". Its methods are called on the WebView's bridge thread, not
     * the main thread.
     */
    class SeldaNixTvJs
    {
        @JavascriptInterface
        public void log(String level, String info) {
            // Only "d", "i", "w" and "e" are logged; any other level is dropped silently.
            if(level.equals("d")) {
                Log.d(TAG, info);
            }
            if(level.equals("i")) {
                Log.i(TAG, info);
            }
            if(level.equals("w")) {
                Log.w(TAG, info);
            }
            if(level.equals("e")) {
                Log.e(TAG, info);
            }
        }

        @JavascriptInterface
        public String deviceInfo () {
            // Returns the app version name and the SDK version constants as a JSON string; a
            // JSONException yields "{}".
            JSONObject device_info = new JSONObject();
            try
            {
                device_info.put("AppVerName", CurrentAppVersion.getRealVerName(mContext));
                device_info.put("SdkVerName", ServiceSdkGlobal.SERVICE_VERNAME);
                device_info.put("SdkVerCode", ServiceSdkGlobal.SERVICE_VERCODE);
            }
            catch (JSONException e) {
                return "{}";
            }
            return device_info.toString();
        }

        @JavascriptInterface
        public void closeView () {
            // Goes through the same posted teardown as an external caller, with no callback.
            destroyView(null);
        }
    }

    private class InterfaceObject {
        public InterfaceObject(Object obj, String name) {
            java_interface_obj_ = obj;
            name_ = name;
        }
        public Object java_interface_obj_ = null;
        public String name_ = null;
    };
    /**
     * Interfaces registered so far, replayed onto every new WebView; read and written only inside
     * main-thread posts.
     */
    private List<InterfaceObject> mRegistedInterfaces = new ArrayList<InterfaceObject>();

    private Context mContext = null;
    private Activity mActivity = null;
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private WebView mWebView = null;
    private String mWebViewUrl = null;
    private Runnable mDestroyedCallback = null;

    /**
     * Runs teardown and then the stored callback; the callback still runs when no WebView existed.
     */
    private Runnable mDesctroyViewFunc = new Runnable() {
        @Override
        public void run() {
            destroyViewInternal();
            if(mDestroyedCallback != null) {
                mDestroyedCallback.run();
                mDestroyedCallback = null;
            }
        }
    };

    private Runnable mShowViewFunc = new Runnable() {
        @Override
        public void run() {
            if(mWebView == null) {
                // Built on the application context rather than on the Activity itself.
                mWebView = new WebView(mActivity.getApplicationContext());
                // Reverses the process-wide pauseTimers from an earlier destroy.
                mWebView.resumeTimers();

                // The built-in bridge is added first, then every cached interface is replayed in
                // registration order.
                mWebView.addJavascriptInterface(new SeldaNixTvJs(), "jSeldaNixTv");
                for(int i=0; i<mRegistedInterfaces.size(); ++i) {
                    InterfaceObject obj = mRegistedInterfaces.get(i);
                    mWebView.addJavascriptInterface(obj.java_interface_obj_, obj.name_);
                }

                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // let the WebView load the link itself
                        Log.i(TAG, "shouldOverrideUrlLoading(): url=" + url);
                        return false;
                    }
                });
                // The URL is loaded before the view is attached. A show with an existing WebView
                // only loads the new URL.
                mWebView.loadUrl(mWebViewUrl);
                showViewInternal();
            }
            else {
                mWebView.loadUrl(mWebViewUrl);
            }
        }
    };
}
