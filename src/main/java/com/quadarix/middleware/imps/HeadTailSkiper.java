package com.quadarix.middleware.imps;

/**
 * The skipping rules of a playback: the head (in seconds) is skipped at start, and near the tail
 * (in milliseconds) the player first prompts, then ends the play. A seek past the tail cancels
 * skipping it.
 */
public class HeadTailSkiper {
    static final long TAIL_PROMPT_AHEAD_MS = 10000;

    private static boolean sUseSkipHeadTail = true;
    private static long sHeadpoint = 0;
    private static long sTailpoint = 0;
    private static boolean sAlreadySkipTail = false;
    private static boolean sAlreadyShowSkipTailPrompt = false;
    private static boolean sShowSkipHeadPrompt = false;

    public static synchronized void reset() {
        sHeadpoint = 0;
        sTailpoint = 0;
        sAlreadySkipTail = false;
        sAlreadyShowSkipTailPrompt = false;
        sShowSkipHeadPrompt = false;
    }

    public static synchronized void setUseSkipHeadTail(boolean use_skip) {
        sUseSkipHeadTail = use_skip;
    }

    public static synchronized void setHeadpoint(long headpoint) {
        sHeadpoint = headpoint;
    }

    public static synchronized long getHeadpoint() {
        return sHeadpoint;
    }

    public static synchronized void setTailpoint(long tailpoint) {
        sTailpoint = tailpoint;
    }

    public static synchronized void setbAlreadySkipTail(boolean already) {
        sAlreadySkipTail = already;
    }

    public static synchronized void setbAlrealyShowSkipTailPrompt(boolean already) {
        sAlreadyShowSkipTailPrompt = already;
    }

    public static synchronized void setShowSkipHeadPromptFlag(boolean show) {
        sShowSkipHeadPrompt = show;
    }

    public static synchronized boolean shouldSkipHead() {
        return sUseSkipHeadTail && sHeadpoint > 0;
    }

    public static synchronized boolean shouldSkipTail(long current_ms) {
        return sUseSkipHeadTail && sTailpoint > 0 && !sAlreadySkipTail && current_ms >= sTailpoint;
    }

    public static synchronized boolean shouldShowSkipTailPrompt(long current_ms) {
        return sUseSkipHeadTail && sTailpoint > 0 && !sAlreadyShowSkipTailPrompt && !sAlreadySkipTail
                && current_ms >= sTailpoint - TAIL_PROMPT_AHEAD_MS && current_ms < sTailpoint;
    }

    /** A seek (seconds) to or past the tail means the viewer wants the tail: it is not skipped. */
    public static synchronized void checkCancelSkipTail(int seek_seconds) {
        if (sTailpoint > 0 && seek_seconds * 1000L >= sTailpoint) {
            sAlreadySkipTail = true;
        }
    }
}
