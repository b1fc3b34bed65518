// Stand-in for Crosswalk's XWalkInitializer (a renderer, which no registry serves). The runtime is
// the bundled xwalkcore stand-in, so initAsync reports started, then completed, on the main thread.
package org.xwalk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener listener;

    public XWalkInitializer(XWalkInitListener listener, Context context) {
        this.listener = listener;
    }

    public void initAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onXWalkInitStarted();
            listener.onXWalkInitCompleted();
        });
    }
}
