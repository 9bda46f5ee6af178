package org.chromium.content_shell;

import android.content.Context;
import android.view.ViewGroup;

import org.chromium.content.browser.ContentView;

/**
 * Stand-in for Chromium's content shell Shell: one tab, a view that holds the ContentView of its
 * page.
 */
public class Shell extends android.widget.LinearLayout {
    private final ContentView mContentView;

    public Shell(Context context) {
        super(context);
        mContentView = new ContentView(context);
        addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ContentView getContentView() {
        return mContentView;
    }

    public void loadUrl(String url) {
        mContentView.loadUrl(url);
    }
}
