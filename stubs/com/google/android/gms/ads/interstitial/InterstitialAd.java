// Stand-in for the AdMob SDK's InterstitialAd (an ad service, not rebuilt). No ad server is
// reachable here, so load answers on the main thread as the SDK does without one: a network error
// when the device is offline, else a blank ad, or "no fill" once a test's own call asked for it.
// A blank ad closes as soon as it is shown; an ad shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static boolean noFill;
    private FullScreenContentCallback callback = new FullScreenContentCallback() { };
    private boolean shown;

    /** For tests only: whether loads that reach the (absent) server answer "no fill". */
    public static void answerNoFill(boolean noFill) {
        InterstitialAd.noFill = noFill;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                loadCallback.onAdFailedToLoad(new LoadAdError("Network error."));
            } else if (noFill) {
                loadCallback.onAdFailedToLoad(new LoadAdError("No fill."));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        callback.onAdDismissedFullScreenContent();
    }
}
