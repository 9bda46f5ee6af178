package com.quadarix.middleware.thirdImps;

import com.quadarix.middleware.imps.JsCodeRunnerImp;

/**
 * A platform's utilities for the middleware; the one made last runs the page's script calls.
 */
public abstract class UtilsImp {
    public UtilsImp() {
        JsCodeRunnerImp.getInstance().setUtils(this);
    }

    public abstract void hideProgress();

    public abstract void loadProgress(float fPercent, float fOffset, int uiWinType);

    public abstract void runJS(String js);

    public abstract void setKeyTone(int toneindex);

    public abstract void setNetWork();

    public abstract void exitApp();
}
