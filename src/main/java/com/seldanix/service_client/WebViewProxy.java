package com.seldanix.service_client;

import org.chromium.content.browser.service_public.WebViewController;

/**
 * A web view that the bridge made over an activity.
 */
public class WebViewProxy {
    private final WebViewController mController;

    public WebViewProxy(WebViewController controller) {
        mController = controller;
    }

    public void showView(String url) {
        mController.showView(url);
    }

    public void destroyView(Runnable callback) {
        mController.destroyView(callback);
    }
}
