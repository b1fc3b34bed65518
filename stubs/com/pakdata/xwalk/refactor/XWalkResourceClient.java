// Stand-in for Crosswalk's XWalkResourceClient (a renderer, which no registry serves): the engine's
// defaults for the callbacks that the app overrides.
package com.pakdata.xwalk.refactor;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {

    public void onLoadFinished(XWalkView view, String url) {
    }

    /** Null: the engine loads the resource itself. */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }
}
