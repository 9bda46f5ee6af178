package com.quadarix.middleware;

import com.quadarix.middleware.beans.MediaInfo;

/**
 * Hears the result of a parse: state 0 with the media, or 1 with an error code.
 */
public interface IParseCallback {
    void onParseEvent(int state, MediaInfo mf, int errorCode);
}
