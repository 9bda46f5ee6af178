package com.quadarix.middleware.beans;

import java.util.ArrayList;

/**
 * What a parse found on a page: its media links and how to play them.
 */
public class MediaInfo {
    private final ArrayList<UrlInfo> mUrlInfos = new ArrayList<UrlInfo>();
    private final MInfo mMInfo = new MInfo();

    public ArrayList<UrlInfo> getuInfos() {
        return mUrlInfos;
    }

    public MInfo getmInfo() {
        return mMInfo;
    }
}
