package org.chromium.content.browser;

/**
 * Stand-in for Chromium's ContentViewClient: told when the page of its ContentView starts
 * loading, how far it is (0 to 1) and when it has finished.
 */
public class ContentViewClient {
    public void onPageStarted(String url) {
    }

    public void onLoadProgressChanged(double progress) {
    }

    public void onPageFinished(String url) {
    }
}
