package com.quadarix.middleware;

import android.content.Context;

/**
 * Turns a page URL into the media it plays.
 */
public interface IVideoCrack {
    void init(Context con);

    /** Fetches newer parsing rules and puts them in use. */
    void update();

    void setCallback(IParseCallback cb);

    void parser(String url, long curTimestamp);

    String getVersion();
}
