package com.quadarix.middleware;

import com.quadarix.middleware.beans.MediaInfo;

/**
 * The outcome of one parse.
 */
public interface IParseResult {
    MediaInfo getMediaInfo();

    /** 0: parsed; 1: failed, see getErrCode. */
    int getParserStatus();

    int getErrCode();
}
