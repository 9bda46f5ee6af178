package com.quadarix.middleware.interfaces;

/**
 * Hears what happens to the playback.
 */
public interface IPlayerEventCallback {
    void onBuffering(int percent);

    void onShowSpeed(int speed);

    void onBufferDone();

    void onStartPlay();

    void onPlayEnd();

    void onPlayError(int errorType);
}
