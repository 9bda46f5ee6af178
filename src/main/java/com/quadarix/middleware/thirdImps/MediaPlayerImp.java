package com.quadarix.middleware.thirdImps;

import com.quadarix.middleware.imps.BaseMoreTVPlayerImp;

/**
 * The base of a platform's player: it implements the inner calls, and reports the player's events
 * through these calls.
 */
public abstract class MediaPlayerImp extends BaseMoreTVPlayerImp {
    protected void callBuffering(int percent) {
        onBuffering(percent);
    }

    protected void callBufferDone() {
        onBufferDone();
    }

    protected void callStartPlay() {
        onStartPlay();
    }

    protected void callPlayEnd() {
        onPlayEnd();
    }

    protected void callPlayError(int error_type) {
        onPlayError(error_type);
    }
}
