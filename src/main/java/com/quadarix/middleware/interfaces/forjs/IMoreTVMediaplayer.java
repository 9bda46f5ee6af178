/*
 * Declares the calls a page's script makes on the player: choosing and starting a URL, play
 * control, seeking and timing, volume, window and screen mode, and bit-rate choice.
 */
package com.quadarix.middleware.interfaces.forjs;

/**
 * The player as the page's script drives it.
 */
public interface IMoreTVMediaplayer {
    String getBitTypes();

    void setExternalPlay(int type, String url, int seektime, int screenmode, String bittype);

    void setPlayUrl(String url);

    void play();

    void stop();

    void pause();

    void resume();

    int getCurrentTime();

    int getTotalTime();

    void setSeekTime(int time);

    void useSkip(boolean isUseSkipHeadTail);

    int getVolume();

    boolean setVolume(int vol);

    void setMediaPlayerWin(int x, int y, int w, int h);

    void changeScreenMode(int screenmode);

    void setScreenMode(int screenmode);

    void setBitRate(int bitrate);

    void setBitRateType(String v);

    String getBitRateType();
}
