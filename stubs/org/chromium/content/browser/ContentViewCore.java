package org.chromium.content.browser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Chromium's ContentViewCore: it tells its JavaScript state listeners when the page
 * of its ContentView has loaded and when an iframe of it navigates.
 */
public class ContentViewCore {
    public interface JavaScriptStateListener {
        void OnDocumentLoadFinished();

        void OnIframeUrlChange(String notify_text, String target_url);
    }

    private final List<JavaScriptStateListener> mListeners =
            new CopyOnWriteArrayList<JavaScriptStateListener>();

    public void registerJavaScriptStateListener(JavaScriptStateListener listener) {
        mListeners.add(listener);
    }

    void onDocumentLoadFinished() {
        for (JavaScriptStateListener listener : mListeners) {
            listener.OnDocumentLoadFinished();
        }
    }

    void onIframeUrlChange(String notify_text, String target_url) {
        for (JavaScriptStateListener listener : mListeners) {
            listener.OnIframeUrlChange(notify_text, target_url);
        }
    }
}
