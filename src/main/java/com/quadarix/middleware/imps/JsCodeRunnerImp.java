/*
 * Turns each player event into a call of the page's script and hands it to the registered
 * UtilsImp, so the page sees the playback's progress.
 */
package com.quadarix.middleware.imps;

import com.quadarix.middleware.interfaces.IPlayerEventCallback;
import com.quadarix.middleware.thirdImps.UtilsImp;

/**
 * Tells the page what happens to the playback, by running a call of its script through the
 * utils ("javascript:onStartPlay()" and so on).
 */
public class JsCodeRunnerImp implements IPlayerEventCallback {
    private static JsCodeRunnerImp sInstance = null;
    /**
     * Set by the UtilsImp constructor, so the most recently created one wins; until then, events
     * are dropped.
     */
    private UtilsImp mUtils = null;

    public static synchronized JsCodeRunnerImp getInstance() {
        if (sInstance == null) {
            sInstance = new JsCodeRunnerImp();
        }
        return sInstance;
    }

    public void setUtils(UtilsImp utils) {
        mUtils = utils;
    }

    private void run(String call) {
        if (mUtils != null) {
            // Example: onBuffering(45) runs "javascript:onBuffering(45)".
            mUtils.runJS("javascript:" + call);
        }
    }

    @Override
    public void onBuffering(int percent) {
        run("onBuffering(" + percent + ")");
    }

    @Override
    public void onShowSpeed(int speed) {
        run("onShowSpeed(" + speed + ")");
    }

    @Override
    public void onBufferDone() {
        run("onBufferDone()");
    }

    @Override
    public void onStartPlay() {
        run("onStartPlay()");
    }

    @Override
    public void onPlayEnd() {
        run("onPlayEnd()");
    }

    @Override
    public void onPlayError(int error_type) {
        run("onPlayError(" + error_type + ")");
    }
}
