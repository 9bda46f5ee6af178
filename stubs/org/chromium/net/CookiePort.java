package org.chromium.net;

/**
 * Stand-in for Chromium's cookie port: the renderer's cookie store hands its cookies as bytes to
 * the channel set here, and reads the cookie bytes that arrived on it.
 */
public class CookiePort {
    public interface CookieChannel {
        void sendRawData(byte[] data, int size);

        byte[] getArrivedRawData();
    }

    private static CookieChannel sCookieChannel = null;

    public static void setCookieChannel(CookieChannel channel) {
        sCookieChannel = channel;
    }

    public static void exportCookies(byte[] cookies) {
        sCookieChannel.sendRawData(cookies, cookies.length);
    }

    public static byte[] importCookies() {
        return sCookieChannel.getArrivedRawData();
    }
}
