/*
 * Queues the player's commands as [code, argument] pairs and runs them one at a time on a worker
 * thread that init starts. A set-URL command blocks that thread until parserUrl is filled in and
 * the "PARSER_SYNC" monitor is notified, or until 30 seconds pass, so later commands wait behind
 * the parse. unInit stops the worker through the volatile mIsDestroy flag.
 */
package com.quadarix.middleware.imps;

import android.util.Log;

import com.quadarix.middleware.IVideoCrack;
import com.quadarix.middleware.beans.MediaInfo;
import com.quadarix.middleware.beans.UrlInfo;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs a player's commands in order on its own thread: 1 set URL (parsed through the crack first,
 * waiting for PlayerCmdQueueParseCallback), 2 play, 4 pause, 5 resume, 8 seek.
 */
class PlayerCmdQueue {
    private static final String TAG = "PlayerCmdQueue";
    private static final long PARSE_TIMEOUT_MS = 30000;
    static final String UNKNOWN_URL = "unKnownUrl";
    /** Error reported to the page when a URL cannot be parsed. */
    static final int ERROR_PARSE = 1;

    /**
     * Volatile so the worker sees unInit's write without a lock.
     */
    volatile boolean mIsDestroy = false;
    /**
     * Written by another thread; read and cleared here only while holding the "PARSER_SYNC"
     * monitor.
     */
    String parserUrl = null;
    BaseMoreTVPlayerImp mPlayer;
    private IVideoCrack mVideoCrack;
    private final LinkedBlockingQueue<Object[]> mCommands = new LinkedBlockingQueue<Object[]>();

    void init(BaseMoreTVPlayerImp player, IVideoCrack video_crack) {
        mPlayer = player;
        mVideoCrack = video_crack;
        if (mVideoCrack != null) {
            mVideoCrack.setCallback(new PlayerCmdQueueParseCallback(this));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommands();
            }
        }, "PlayerCmdQueue").start();
    }

    void addMessage(int what, Object obj) {
        mCommands.offer(new Object[] {what, obj});
    }

    void unInit() {
        mIsDestroy = true;
        // The dummy command wakes a waiting poll at once; code 0 is ignored by the switch.
        mCommands.offer(new Object[] {0, null});
    }

    void setHeadTailPoint(MediaInfo mf) {
        mPlayer.setHeadPoint(mf.getmInfo().getHeadPoint());
        mPlayer.setTailPoint(mf.getmInfo().getTailPoint());
    }

    /** An empty header map needs no agent. */
    void checkHeaders(MediaInfo mf) {
        // Only an empty map becomes null; a null map stays null.
        if (mf.getmInfo().getHeader() != null && mf.getmInfo().getHeader().isEmpty()) {
            mf.getmInfo().setHeader(null);
        }
    }

    void setBitTypesInPlayer(ArrayList<UrlInfo> url_infos) {
        mPlayer.setBitTypeList(url_infos);
    }

    private void runCommands() {
        try {
            while (!mIsDestroy) {
                // A timed poll lets the loop recheck mIsDestroy at least once a second.
                Object[] command = mCommands.poll(1, TimeUnit.SECONDS);
                if (command == null || mIsDestroy) {
                    continue;
                }
                switch ((Integer) command[0]) {
                    case 1:
                        setUrl((String) command[1]);
                        break;
                    case 2:
                        mPlayer.innerPlay();
                        break;
                    case 4:
                        mPlayer.innerPause();
                        break;
                    case 5:
                        mPlayer.innerResume();
                        break;
                    case 8:
                        mPlayer.innerSetSeekTime((Integer) command[1]);
                        break;
                    default:
                        break;
                }
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "stopped");
        }
    }

    private void setUrl(String url) throws InterruptedException {
        String play_url = url;
        if (mVideoCrack != null) {
            // The string literal is interned, so any code that locks and notifies "PARSER_SYNC"
            // uses this same monitor.
            synchronized ("PARSER_SYNC") {
                // Cleared before parsing, so a result left from an earlier URL is not taken.
                parserUrl = null;
                mVideoCrack.parser(url, System.currentTimeMillis());
                long deadline = System.currentTimeMillis() + PARSE_TIMEOUT_MS;
                // The loop covers spurious wakeups and wakeups without a result. Example: a notify
                // after 12 s with no URL leads to waiting about 18 s more.
                while (parserUrl == null && System.currentTimeMillis() < deadline) {
                    "PARSER_SYNC".wait(deadline - System.currentTimeMillis());
                }
                // A timeout turns into UNKNOWN_URL, which is then reported as ERROR_PARSE.
                play_url = (parserUrl == null) ? UNKNOWN_URL : parserUrl;
            }
        }
        // If the queue was destroyed during the parse, neither an error nor a URL is passed to the
        // player.
        if (mIsDestroy) {
            return;
        }
        if (play_url.equals(UNKNOWN_URL)) {
            mPlayer.onPlayError(ERROR_PARSE);
        } else {
            mPlayer.innerSetPlayUrl(play_url);
        }
    }
}
