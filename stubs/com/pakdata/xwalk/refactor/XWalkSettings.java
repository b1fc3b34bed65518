// Stand-in for Crosswalk's XWalkSettings (a renderer, which no registry serves): keeps each value
// that the app sets.
package com.pakdata.xwalk.refactor;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the cache mode and user agent for reading back; every other setter only records its flag
 * in a private map that nothing reads, so, unlike the real engine, they change no behaviour.
 */
public class XWalkSettings {
    public static final int LOAD_CACHE_ELSE_NETWORK = 1;
    public static final int LOAD_NO_CACHE = 2;
    public static final int LOAD_CACHE_ONLY = 3;

    private final Map<String, Boolean> flags = new HashMap<>();
    private int cacheMode = -1;
    private String userAgent;

    public void setAppCacheEnabled(boolean flag) { flags.put("appCache", flag); }
    public void setAllowFileAccess(boolean allow) { flags.put("fileAccess", allow); }
    public void setAllowContentAccess(boolean allow) { flags.put("contentAccess", allow); }
    public void setAllowUniversalAccessFromFileURLs(boolean flag) { flags.put("universalAccessFromFileURLs", flag); }
    public void setAllowFileAccessFromFileURLs(boolean flag) { flags.put("fileAccessFromFileURLs", flag); }
    public void setJavaScriptEnabled(boolean flag) { flags.put("javaScript", flag); }
    public void setSaveFormData(boolean save) { flags.put("saveFormData", save); }
    public void setLoadWithOverviewMode(boolean overview) { flags.put("overviewMode", overview); }
    public void setBuiltInZoomControls(boolean enabled) { flags.put("builtInZoomControls", enabled); }
    public void setDomStorageEnabled(boolean flag) { flags.put("domStorage", flag); }
    public void setDatabaseEnabled(boolean flag) { flags.put("database", flag); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) { flags.put("javaScriptOpensWindows", flag); }
    public void setLoadsImagesAutomatically(boolean flag) { flags.put("loadsImages", flag); }
    public void setSupportMultipleWindows(boolean support) { flags.put("multipleWindows", support); }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgentString() {
        return userAgent;
    }
}
