package org.chromium.content.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the parts that talk to the page reach the active ContentView. Its JavaScript state
 * listeners follow the active view when another one takes its place.
 */
public class ContentViewProxy {
    private ContentView mContentView = null;
    private List<ContentViewCore.JavaScriptStateListener> mListeners =
            new ArrayList<ContentViewCore.JavaScriptStateListener>();

    public void setContentView(ContentView content_view) {
        mContentView = content_view;
        for (int i = 0; i < mListeners.size(); i++) {
            mContentView.getContentViewCore().registerJavaScriptStateListener(mListeners.get(i));
        }
    }

    public boolean isContentViewValid() {
        return mContentView != null;
    }

    public void evaluateJavaScript(String script) {
        if (mContentView != null) {
            mContentView.evaluateJavaScript(script);
        }
    }

    public void coreRegisterJavaScriptStateListener(ContentViewCore.JavaScriptStateListener listener) {
        mListeners.add(listener);
        if (mContentView != null) {
            mContentView.getContentViewCore().registerJavaScriptStateListener(listener);
        }
    }
}
