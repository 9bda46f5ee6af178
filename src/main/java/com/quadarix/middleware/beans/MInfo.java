package com.quadarix.middleware.beans;

import java.util.HashMap;

/**
 * How a parsed page's media is to be played: its media type, the headers its server wants, whether
 * the local agent must send them, and the head and tail points (seconds) to skip.
 */
public class MInfo {
    private String mMediaType = null;
    private HashMap<String, String> mHeader = null;
    private boolean mUseAgent = false;
    private long mHeadPoint = 0;
    private long mTailPoint = 0;

    public String getMediaType() {
        return mMediaType;
    }

    public void setMediaType(String media_type) {
        mMediaType = media_type;
    }

    public HashMap<String, String> getHeader() {
        return mHeader;
    }

    public void setHeader(HashMap<String, String> header) {
        mHeader = header;
    }

    public boolean isUseAgent() {
        return mUseAgent;
    }

    public void setUseAgent(boolean use_agent) {
        mUseAgent = use_agent;
    }

    public long getHeadPoint() {
        return mHeadPoint;
    }

    public long getTailPoint() {
        return mTailPoint;
    }

    public void setHeadTailPoint(long head_point, long tail_point) {
        mHeadPoint = head_point;
        mTailPoint = tail_point;
    }
}
