/*
 * Drives MainActivity under Robolectric against the stub XWalkView and InterstitialAd, and checks
 * the splash, first page, ad flow, resource filtering, navigation, connectivity, rating dialog and
 * lifecycle. Each test starts the activity with start or buildActivity, moves the main looper on
 * with idle, and reads results from the miniGamesApp log, the toasts and the view's settings. The
 * stubs post their work to the main looper, so nothing a test triggers is seen until it idles.
 * Statics such as game_open and ad_load outlive each activity, so tests reset the ones they depend
 * on.
 */
package com.aldara.minigames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.pakdata.xwalk.refactor.XWalkSettings;
import com.pakdata.xwalk.refactor.XWalkView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Log assertions compare against this string exactly, so it must match the app's start URL,
     * trailing slash included.
     */
    private static final String HOME = "https://www.minigames.example/";
    /**
     * A bundled asset, so the stub view loads it offline too, because the asset exists.
     */
    private static final String ERROR_PAGE = "file:///android_asset/www/error.html";
    /**
     * Opening this URL sets game_open to 1, while HOME + "top/" sets it back to 0.
     */
    private static final String GAME = HOME + "html5-racing/";
    /**
     * Kept so that a test can pause, resume or destroy the same activity it started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // game_open is static and survives each activity, and an offline start takes a different
        // first page once a game was opened, so each test must begin from 0.
        MainActivity.game_open = 0;
        // The stub's no-fill switch is static too; only the failed-ad test turns it on.
        InterstitialAd.answerNoFill(false);
    }

    /**
     * The network is set before the activity is built, because its settings and first page follow
     * connectivity at creation. The 1000 ms idle passes the 200 ms after which the view appears,
     * so its first page has finished on return.
     */
    private MainActivity start(boolean online) {
        Launch.setOnline(online);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1000);
        return activity;
    }

    /**
     * Runs every main-looper task due within millis. idle(0) runs only those already due, which is
     * how posted loads and ad answers are delivered.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Null until the app adds the view to parentMain, which the launch test times at 200 ms.
     */
    private XWalkView webView() {
        FrameLayout parent = activity.findViewById(R.id.parentMain);
        return parent.getChildCount() == 0 ? null : (XWalkView) parent.getChildAt(0);
    }

    /**
     * loadUrl only posts the load; idle(0) runs it and the callbacks it triggers before the caller
     * asserts.
     */
    private void open(String url) {
        webView().loadUrl(url);
        idle(0);
    }

    /**
     * The messages keep their order and repeats, so Collections.frequency counts each event since
     * the last ShadowLog.clear.
     */
    private static List<String> log() {
        return ShadowLog.getLogsForTag("miniGamesApp").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The toast carries a custom view with R.id.text; this throws if no toast has been shown. It
     * is package-private so that StartFailureTest can use it.
     */
    static String lastToast() {
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        return text.getText().toString();
    }

    /**
     * setOnline alone changes only what getActiveNetworkInfo returns; the app's registered
     * callbacks hear of the change only through these direct calls.
     */
    private static void changeNetwork(boolean online) {
        Launch.setOnline(online);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            if (online) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
    }

    @Test
    public void launchShowsTheSplashThenMakesTheView() {
        Launch.setOnline(true);
        long created = SystemClock.uptimeMillis();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        TextView caption = activity.findViewById(R.id.textView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameBack).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashico).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // True right after setup, so the ad-host list is read while the activity is created.
        assertTrue(AdBlocker.enableBlocker);
        // At 199 ms the renderer reports init but no view exists yet; one more millisecond adds it
        // and loads HOME in the same turn.
        idle(199);
        assertTrue(log().contains("onXWalkInitCompleted"));
        assertNull(webView());
        idle(1);
        assertNotNull(webView());
        assertTrue(log().contains("onDidStartLoading: " + HOME));
        assertTrue(log().contains("Load Finished: " + HOME));
        // The splash frame and caption hide as soon as the first page finishes.
        assertEquals(View.GONE, activity.findViewById(R.id.frameBack).getVisibility());
        assertEquals(View.GONE, caption.getVisibility());
        // Idles to 4999 ms after creation, whatever time has already passed: for example, if 200
        // ms have gone, it idles 4799, and the colour then changes at exactly 5000.
        idle(created + 4999 - SystemClock.uptimeMillis());
        assertNotEquals(Color.parseColor("#cccccc"), caption.getCurrentTextColor());
        idle(1);
        assertEquals(Color.parseColor("#cccccc"), caption.getCurrentTextColor());
    }

    @Test
    public void firstPageFollowsConnectivity() {
        start(true);
        assertEquals(XWalkSettings.LOAD_NO_CACHE, webView().getSettings().getCacheMode());
        assertEquals(MainActivity.DEFAULT_AGENT_TEXT, webView().getSettings().getUserAgentString());
        open(GAME);
        // Destroying the activity leaves game_open at 1, since it is static and setUp runs only
        // once per test.
        controller.pause().stop().destroy();

        // Clearing the log lets the assertions below see only the second launch, whose new view
        // starts with an empty cache.
        ShadowLog.clear();
        start(false);
        assertEquals(XWalkSettings.LOAD_CACHE_ONLY, webView().getSettings().getCacheMode());
        assertEquals(MainActivity.OFFLINE_AGENT_TEXT, webView().getSettings().getUserAgentString());
        // A game was opened before, so the home page is tried first; it is not cached, so it fails.
        assertTrue(log().contains("onDidStartLoading: " + HOME));
        assertTrue(log().contains("Load Finished: " + ERROR_PAGE));
    }

    @Test
    public void offlineStartWithNoGameEverOpenedShowsTheErrorPage() {
        start(false);
        // With no game ever opened, HOME is not even tried: the offline toast shows and the error
        // page loads directly.
        assertEquals(activity.getString(R.string.offline_mod), lastToast());
        assertFalse(log().contains("onDidStartLoading: " + HOME));
        assertTrue(log().contains("Load Finished: " + ERROR_PAGE));
        // The error page finishes well within start's 1000 ms, yet no initialisation is logged, so
        // an offline start leaves ads uninitialised.
        assertFalse(log().contains("MobileAds.initialize"));
    }

    @Test
    public void firstFinishedPageInitialisesMobileAdsAfter400msAndLaterPagesRequestAnAd() {
        Launch.setOnline(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(200);
        assertTrue(log().contains("Load Finished: " + HOME));
        // HOME finished at 200 ms, so initialisation is due at 600: 599 ms shows none, and one
        // more shows it.
        idle(399);
        assertFalse(log().contains("MobileAds.initialize"));
        idle(1);
        assertTrue(log().contains("MobileAds.initialize"));
        // The first finished page only initialises ads; the next page is the one that requests an
        // interstitial.
        assertFalse(log().contains("begin_load_ads"));
        // ad_load is static, so it is zeroed to make the count of exactly one after the next page
        // independent of earlier activity.
        MainActivity.ad_load = 0;
        open(HOME + "new/");
        assertTrue(log().contains("begin_load_ads"));
        assertEquals(1, MainActivity.ad_load);
    }

    @Test
    public void resourcesAreFilteredByListAndAdHost() throws Exception {
        start(true);
        // A fresh client instance; calling it directly needs no looper turn.
        MainActivity.XWalkResourceMiniGames client = activity.new XWalkResourceMiniGames();
        // A PNG under res/atlas is answered with the bundled transparent PNG byte for byte, and
        // fbevents.js with a text/css response.
        WebResourceResponse image = client.shouldInterceptLoadRequest(webView(), "https://cdn.example/res/atlas/common.png");
        assertEquals("image/png", image.getMimeType());
        assertArrayEquals(activity.getAssets().open("get_transparent.png").readAllBytes(), image.getData().readAllBytes());
        WebResourceResponse css = client.shouldInterceptLoadRequest(webView(), "https://cdn.example/js/fbevents.js");
        assertEquals("text/css", css.getMimeType());
        // isAd drops one leading label per step, so a listed parent domain also blocks its
        // subdomains; blocked URLs get an empty body and a log line.
        for (String ad : new String[] {"https://doubleclick.net/ad.js", "https://pagead2.googlesyndication.com/pagead/show_ads.js"}) {
            WebResourceResponse blocked = client.shouldInterceptLoadRequest(webView(), ad);
            assertEquals(0, blocked.getData().readAllBytes().length);
            assertTrue(log().contains("blockedMini url: " + ad));
        }
        // Stripping labels turns notdoubleclick.net into net, never into doubleclick.net, so it is
        // not blocked. A data: URL has no host, so isAd sees null and returns false.
        assertNull(client.shouldInterceptLoadRequest(webView(), "https://notdoubleclick.net/game.js"));
        assertNull(client.shouldInterceptLoadRequest(webView(), "data:text/plain,doubleclick.net"));
    }

    @Test
    public void navigationMarksGamesAndOpensStoreLinks() {
        start(true);
        open(GAME);
        assertEquals(1, MainActivity.game_open);
        // The first game opened is also stored as FIRST_OPEN in the MyPref preferences.
        assertEquals(1, activity.getSharedPreferences("MyPref", 0).getInt(MainActivity.FIRST_OPEN, 0));
        open(HOME + "top/");
        assertEquals(0, MainActivity.game_open);
        // Opening a game leads, 200 ms later, to an interstitial attempt, logged as IniAdsNull
        // while no ad is loaded.
        idle(200);
        assertTrue(log().contains("IniAdsNull"));
        // A ?admob_show query also triggers the attempt; by now a page load has obtained an ad, so
        // it shows.
        open(HOME + "?admob_show");
        idle(200);
        assertTrue(log().contains("IniAdsShow"));

        // Both a market: URI and a store details link leave the app as an ACTION_VIEW intent
        // rather than loading in the view.
        open("market://details?id=com.aldara.puzzles");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.aldara.puzzles", intent.getDataString());
        open("https://play.example/store/apps/details?id=com.gameLauncher.miniArcade.free");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backDuringAGameShowsTheInterstitialOneSecondLater() {
        start(true);
        XWalkView view = webView();
        view.setFocusableInTouchMode(true);
        assertTrue(view.requestFocus());
        // The stub passes on any key that the UI client does not override, so true means the app
        // leaves Space to the page.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
        open(GAME);
        idle(200);
        assertEquals(1, Collections.frequency(log(), "IniAdsNull"));
        // Back during a game schedules a second interstitial attempt: none at 999 ms, one at 1000
        // ms.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(999);
        assertEquals(1, Collections.frequency(log(), "IniAdsNull"));
        idle(1);
        assertEquals(2, Collections.frequency(log(), "IniAdsNull"));
    }

    @Test
    public void interstitialLoadsShowsAndIsRequestedAgainAfterClosing() {
        start(true);
        open(GAME);
        idle(200);
        // Loading HOME requests an ad, which the online stub answers on the same idle.
        open(HOME);
        assertTrue(log().contains("onAdLoaded"));
        open(GAME);
        idle(200);
        // The stub's ad closes as soon as it is shown, so both show and close are logged in the
        // same turn.
        assertTrue(log().contains("IniAdsShow"));
        assertTrue(log().contains("onAdClosed"));
        open(HOME);
        // begin_load_ads is still logged only once, so this page load makes no request; the second
        // onAdLoaded within 5 s comes from the request that follows closing.
        assertEquals(1, Collections.frequency(log(), "begin_load_ads"));
        idle(5000);
        assertEquals(2, Collections.frequency(log(), "onAdLoaded"));
    }

    @Test
    public void failedAdLoadSwitchesUnitAndRetriesOnceOnlyWhenOnline() {
        start(true);
        InterstitialAd.answerNoFill(true);
        MainActivity.ad_load = 0;
        // With no fill, the first failure logs a switch to another unit and a single retry, which
        // fails too; the exact counts of two failures and one of each switch message show that
        // there is no further retry.
        open(HOME);
        idle(0);
        assertEquals(2, Collections.frequency(log(), "onAdFailedToLoad: No fill."));
        assertEquals(1, Collections.frequency(log(), "admob_need_is_low_first"));
        assertEquals(1, Collections.frequency(log(), "admob_is_low"));
        controller.pause().stop().destroy();

        ShadowLog.clear();
        start(true);
        // Going offline without calling the callbacks changes only what the stub ad load sees; its
        // network check comes before the still-on no-fill switch.
        Launch.setOnline(false);
        MainActivity.ad_load = 0;
        open(ERROR_PAGE);
        assertEquals(1, Collections.frequency(log(), "onAdFailedToLoad: Network error."));
        // A network error makes no unit switch or retry.
        assertFalse(log().contains("admob_need_is_low_first"));
    }

    @Test
    public void loadErrorsRetryByWhatFailed() {
        start(true);
        MainActivity.XWalkResourceMiniGames client = activity.new XWalkResourceMiniGames();
        // An error for a URL other than the page gives no toast and no reload.
        client.onReceivedLoadError(webView(), -2, "net::ERR_FAILED", "https://cdn.example/game.js");
        assertNull(ShadowToast.getLatestToast());
        ShadowLog.clear();
        // An error for HOME while online shows unknown_error and loads HOME again successfully.
        client.onReceivedLoadError(webView(), -2, "net::ERR_FAILED", HOME);
        idle(0);
        assertEquals(activity.getString(R.string.unknown_error), lastToast());
        assertTrue(log().contains("Load Finished: " + HOME));

        Launch.setOnline(false);
        ShadowLog.clear();
        open(GAME);
        // Opening a game offline warns and switches to cache-only. HOME loads from the view's
        // cache because it loaded earlier in this view.
        assertEquals(activity.getString(R.string.no_offline_game), lastToast());
        assertEquals(XWalkSettings.LOAD_CACHE_ONLY, webView().getSettings().getCacheMode());
        // A game was opened, so the cached home page loads again.
        assertTrue(log().contains("Load Finished: " + HOME));

        // Offline, the same error for HOME ends on the error page instead of retrying HOME.
        client.onReceivedLoadError(webView(), -2, "net::ERR_FAILED", HOME);
        idle(0);
        assertEquals(activity.getString(R.string.unknown_error), lastToast());
        assertTrue(log().contains("Load Finished: " + ERROR_PAGE));
    }

    @Test
    public void networkChangesApplyOnTheNextTouch() {
        start(true);
        open(HOME + "top/");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The activity registers exactly one network callback.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        changeNetwork(false);
        // A lost network leaves the settings unchanged until the next touch.
        assertEquals(XWalkSettings.LOAD_NO_CACHE, webView().getSettings().getCacheMode());
        webView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(XWalkSettings.LOAD_CACHE_ONLY, webView().getSettings().getCacheMode());
        assertEquals(MainActivity.OFFLINE_AGENT_TEXT, webView().getSettings().getUserAgentString());
        changeNetwork(true);
        webView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Back online after the touch, the mode is cache-else-network, not the no-cache mode of an
        // online start.
        assertEquals(XWalkSettings.LOAD_CACHE_ELSE_NETWORK, webView().getSettings().getCacheMode());
        assertEquals(MainActivity.DEFAULT_AGENT_TEXT, webView().getSettings().getUserAgentString());
        controller.pause().stop().destroy();
        // Destroying the activity unregisters the callback.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void ratingDialogShowsOnTheThirdOnlineLaunchOnly() {
        // Shared preferences persist across activities within a test, so each launch here adds to
        // the same history.
        for (int launch = 1; launch <= 2; launch++) {
            start(true);
            assertNull(ShadowDialog.getLatestDialog());
            controller.pause().stop().destroy();
        }
        // A start that is offline, even one that goes online, loads HOME and initialises ads after
        // the 400 ms delay, still shows no dialog; it comes only on the next online start.
        start(false);
        changeNetwork(true);
        webView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        open(HOME);
        idle(400);
        assertTrue(log().contains("MobileAds.initialize"));
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().stop().destroy();

        start(true);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lifecycleReachesTheViewOnceItExists() {
        Launch.setOnline(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Pausing and resuming before the view exists, in its first 200 ms, must not fail.
        controller.pause().resume();
        idle(1000);
        // Once the view exists, pause hides it and holds loads, so nothing is logged until resume
        // delivers the held load.
        controller.pause();
        assertEquals(View.INVISIBLE, webView().getVisibility());
        ShadowLog.clear();
        webView().loadUrl(HOME + "top/");
        idle(0);
        assertTrue(log().isEmpty());
        controller.resume();
        idle(0);
        assertEquals(View.VISIBLE, webView().getVisibility());
        assertTrue(log().contains("Load Finished: " + HOME + "top/"));
        XWalkView view = webView();
        // The reference is kept because, after destroy, loads on the old view are dropped, not
        // held.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        view.loadUrl(HOME);
        idle(0);
        assertTrue(log().isEmpty());
    }
}
