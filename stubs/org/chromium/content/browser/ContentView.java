package org.chromium.content.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Chromium's ContentView; the renderer is not part of this project. The page is an
 * android.webkit.WebView: the view loads URLs in it, evaluates JavaScript in it and adds JavaScript
 * interfaces to it, and keeps every script it was asked to evaluate, so that a run can see what the
 * project's code asked of the page. Its ContentViewClient hears the page start, progress and finish.
 */
public class ContentView extends FrameLayout {
    private static final String TAG = "ContentView";
    private final WebView mWebView;
    private final ContentViewCore mContentViewCore = new ContentViewCore();
    private ContentViewClient mContentViewClient = new ContentViewClient();
    private final List<String> mEvaluatedScripts = Collections.synchronizedList(new ArrayList<String>());

    public ContentView(Context context) {
        super(context);
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mContentViewClient.onPageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mContentViewClient.onPageFinished(url);
                mContentViewCore.onDocumentLoadFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!request.isForMainFrame()) {
                    mContentViewCore.onIframeUrlChange(view.getTitle(), request.getUrl().toString());
                }
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int new_progress) {
                mContentViewClient.onLoadProgressChanged(new_progress / 100.0);
            }
        });
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setContentViewClient(ContentViewClient client) {
        mContentViewClient = client;
    }

    public ContentViewCore getContentViewCore() {
        return mContentViewCore;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void goForward() {
        mWebView.goForward();
    }

    public float getScale() {
        return mWebView.getScale();
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    public void evaluateJavaScript(final String script) {
        Log.d(TAG, "evaluateJavaScript: " + script);
        mEvaluatedScripts.add(script);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mWebView.evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(script, null);
                }
            });
        }
    }

    public List<String> getEvaluatedScripts() {
        synchronized (mEvaluatedScripts) {
            return new ArrayList<String>(mEvaluatedScripts);
        }
    }
}
