package com.quadarix.middleware.beans;

/**
 * One media link of a parsed page: its bit type (XD, HD, SD, ST), URL and bitrate.
 */
public class UrlInfo {
    private final String mBitType;
    private final String mUrl;
    private final int mBitrate;

    public UrlInfo(String bit_type, String url, int bitrate) {
        mBitType = bit_type;
        mUrl = url;
        mBitrate = bitrate;
    }

    public String getBitType() {
        return mBitType;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getBitrate() {
        return mBitrate;
    }
}
