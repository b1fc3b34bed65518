// Stand-in for Crosswalk's XWalkUIClient (a renderer, which no registry serves): the engine's
// defaults for the callbacks that the app overrides.
package com.pakdata.xwalk.refactor;

import android.view.KeyEvent;

public class XWalkUIClient {

    public enum ConsoleMessageType { DEBUG, ERROR, LOG, INFO, WARNING }

    public XWalkUIClient(XWalkView view) {
    }

    public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
    }

    /** False: the page gets the key. */
    public boolean shouldOverrideKeyEvent(XWalkView view, KeyEvent event) {
        return false;
    }

    public void onDidChangeThemeColor(XWalkView view, int color) {
    }

    public void onDidStartLoading(XWalkView view, String url) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
        return false;
    }

    public void onNavigationStarted(XWalkView view, String url, boolean isMainFrame, boolean isSameDocument, boolean isErrorPage) {
    }
}
