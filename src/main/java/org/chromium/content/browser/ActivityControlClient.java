package org.chromium.content.browser;

/**
 * What the phone app lets RemoteCookieDSender do to its activity while it waits for cookies.
 */
public interface ActivityControlClient {
    void lockTouch();

    void unlockTouch();

    void showWaitingAnimation();

    void hideWaitingAnimation();
}
