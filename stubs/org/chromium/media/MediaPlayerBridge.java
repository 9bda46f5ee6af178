package org.chromium.media;

/**
 * Stand-in for Chromium's MediaPlayerBridge; the project only names its Bounds, the rectangle of
 * the web page that a video is laid out in.
 */
public class MediaPlayerBridge {
    public static class Bounds {
    }
}
