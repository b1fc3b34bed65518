// Stand-in for Crosswalk's XWalkView (a renderer, which no registry serves): it renders nothing and
// reaches no network. loadUrl reports on the main thread what the engine reports for a main-frame
// load. A page loads when the resource client answers it, when it is a bundled page whose asset
// exists, or when the device is online, and the view then keeps it in its cache; otherwise a cached
// page loads in cache modes 1 and 3. Anything else is a load error.
package com.pakdata.xwalk.refactor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class XWalkView extends FrameLayout {
    private static final String ASSET_URL = "file:///android_asset/";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final XWalkSettings settings = new XWalkSettings();
    private final Set<String> cache = new HashSet<>();
    private final List<Runnable> heldEvents = new ArrayList<>();
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    private XWalkResourceClient resourceClient = new XWalkResourceClient();
    private boolean paused;
    private boolean destroyed;

    public XWalkView(Context context) {
        super(context);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setXWalkClient(XWalkClient client) {
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void clearCache(boolean includeDiskFiles) {
        cache.clear();
    }

    public void loadUrl(String url) {
        deliver(() -> load(url));
    }

    public void pauseTimers() {
        paused = true;
    }

    public void resumeTimers() {
        paused = false;
        List<Runnable> events = new ArrayList<>(heldEvents);
        heldEvents.clear();
        events.forEach(this::deliver);
    }

    public void onHide() {
        setVisibility(INVISIBLE);
    }

    public void onShow() {
        setVisibility(VISIBLE);
    }

    public void onDestroy() {
        destroyed = true;
        heldEvents.clear();
    }

    /** A key that the UI client overrides is not passed to the page, and goes on to the activity. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return !uiClient.shouldOverrideKeyEvent(this, event) || super.dispatchKeyEvent(event);
    }

    private void deliver(Runnable event) {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            if (paused) {
                heldEvents.add(event);
            } else {
                event.run();
            }
        });
    }

    private void load(String url) {
        uiClient.onDidStartLoading(this, url);
        uiClient.onNavigationStarted(this, url, true, false, false);
        boolean loads = resourceClient.shouldInterceptLoadRequest(this, url) != null
                || (url.startsWith(ASSET_URL) ? assetExists(url.substring(ASSET_URL.length())) : isOnline());
        int mode = settings.getCacheMode();
        if (loads) {
            cache.add(url);
        } else if (!cache.contains(url) || (mode != XWalkSettings.LOAD_CACHE_ELSE_NETWORK && mode != XWalkSettings.LOAD_CACHE_ONLY)) {
            resourceClient.onReceivedLoadError(this, -1, "net::ERR_FAILED", url);
            return;
        }
        resourceClient.onLoadFinished(this, url);
    }

    private boolean assetExists(String path) {
        try {
            getContext().getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isOnline() {
        NetworkInfo network = getContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
