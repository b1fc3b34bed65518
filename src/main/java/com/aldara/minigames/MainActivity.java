/*
 * Hosts mini-game web pages in a Crosswalk XWalkView and switches between network and cache-only
 * loading based on connectivity. It also shows interstitial ads around game navigation. onCreate
 * reads the saved game-opened flag, prepares AdBlocker and starts Crosswalk initialization. When
 * that completes, init builds the view and WebActionMiniGames applies settings, picks the cache
 * mode and loads either the home URL or the error page. The UI client tracks navigation into game
 * pages and schedules IniAds. The resource client hides the splash, starts the rating dialog and
 * ad loading, filters requests through blocklists and AdBlocker, and routes load errors back to
 * the ConnectNet methods, with cache_mode_check, ad_load and isNetworkChanged as shared flags.
 */
package com.aldara.minigames;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pakdata.xwalk.refactor.XWalkPreferences;
import com.pakdata.xwalk.refactor.XWalkResourceClient;
import com.pakdata.xwalk.refactor.XWalkSettings;
import com.pakdata.xwalk.refactor.XWalkUIClient;
import com.pakdata.xwalk.refactor.XWalkView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xwalk.core.XWalkInitializer;

public class MainActivity extends AppCompatActivity implements XWalkInitializer.XWalkInitListener {

    /**
     * Preferences key for the "a game page was opened" flag held in mGameOpened.
     */
    public static final String FIRST_OPEN = "first";
    /**
     * The splash widgets (progress, splash icon, text, backdrop) are hidden together once, on the
     * first onLoadFinished.
     */
    private ProgressBar mProgress;
    private ImageView mSplash;
    private TextView mTextView;
    private FrameLayout mFrameBack;
    /**
     * Assigned by loadData and saveData to the "MyPref" store; the navigation handler reads from
     * it, so loadData must run before any page navigates.
     */
    private SharedPreferences sPref;
    /**
     * Set in onAdLoaded and reset to null when the ad is dismissed or fails to show, so IniAds
     * only shows an ad that has not yet been dismissed or failed.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Guards the one-time splash hide in onLoadFinished.
     */
    private boolean isLoadFinished = false;
    /**
     * Once true, GoogleAds uses the second ad unit id; nothing in this class sets it back to
     * false.
     */
    private boolean admob_is_low = false;
    /**
     * Set in the MobileAds initialization callback so the delayed home-load task skips a second
     * initialize.
     */
    private boolean isMobileAds = false;
    /**
     * Set when an interstitial is dismissed; from then on onLoadFinished stops requesting ads and
     * the 5-second timer after each dismissal does the reloading.
     */
    private boolean isAdClosedNow = false;
    /**
     * Limits the immediate retry with the fallback unit to the first load failure.
     */
    private boolean isFirstAdFailed = false;
    /**
     * Cache mode read back right after FirstConnectNet; LOAD_CACHE_ONLY means offline at launch,
     * and then the rating dialog is skipped.
     */
    private int cache_mode;
    /**
     * 0 after going cache-only, 3 after an online launch, 1 after an online reconnect; the code
     * only tests zero against non-zero.
     */
    private int cache_mode_check;
    /**
     * 1 while a request is pending or an ad is held, 0 when none is; 0 makes onLoadFinished call
     * GoogleAds. Static, so it outlives the activity and is reset in onCreate.
     */
    public static int ad_load;
    /**
     * 1 while a game page is open; Back with 1 queues an ad show.
     */
    public static int game_open;
    /**
     * 0 until the first online onLoadFinished schedules the rating dialog and ad setup.
     */
    public static int home_load;
    private XWalkView webView;
    /**
     * Persisted under FIRST_OPEN; 0 until a game page has ever been entered, and it decides
     * whether offline loads show the error page or the cached home page.
     */
    private int mGameOpened;
    /**
     * Container the XWalkView is added to in init.
     */
    FrameLayout parent;
    /**
     * Substrings rather than hostnames: any request URL containing one of these gets an empty
     * text/css response.
     */
    private final String[] hostsBlocklist = {"smart-ads", "lagged_int", "gamedock-sdk", "fbevents",
            "bariol_regular-webfont", "context.js", "lol.ollgames.ru/htmlgame.js", "startgamer.ru/includes/stat.js"};
    /**
     * Matching URLs get a transparent PNG from assets; this list is checked before hostsBlocklist.
     */
    private final String[] imagesBlocklist = {"btnkiz10", "branding_logo_kizi", "res/atlas/common.png", "yad.com/thumb"};
    /**
     * Keeps registerNetworkCallback to a single registration on API 24 and later.
     */
    private boolean isNetworkCallback = false;
    /**
     * Set by the network callback when the default network appears or is lost; the next touch on
     * the page clears it and calls ConnectNet.
     */
    private boolean isNetworkChanged = false;
    /**
     * Kept so onDestroy can unregister it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Sent while online; it differs from OFFLINE_AGENT_TEXT only in the Crosswalk token.
     */
    public static final String DEFAULT_AGENT_TEXT = "Mozilla/5.0 (Linux; Android 10.0; Android SDK built for x86 Build/QSR1.190920.001) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.2785.143 Crosswalk/77.53.589.4 Mobile Safari/537.36";
    public static final String OFFLINE_AGENT_TEXT = "Mozilla/5.0 (Linux; Android 10.0; Android SDK built for x86 Build/QSR1.190920.001) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.2785.143 OfflineCrosswalk/77.53.589.4 Mobile Safari/537.36";


    /**
     * Resets state, reads the saved game flag, prepares AdBlocker and starts asynchronous
     * Crosswalk initialization; the web view itself is only created after onXWalkInitCompleted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mProgress = findViewById(R.id.progressBar);
        mFrameBack = findViewById(R.id.frameBack);
        mSplash = findViewById(R.id.splashico);
        mTextView = findViewById(R.id.textView);
        parent = findViewById(R.id.parentMain);


        //******* load value *******
        home_load = 0;
        // The statics persist across activity recreation in one process, so they are reset here.
        // ad_load 1 means no ad is requested at first: the first game navigation finds no ad,
        // IniAds sets ad_load 0, and the next finished load then calls GoogleAds.
        cache_mode_check = 0;
        ad_load = 1;
        isLoadFinished = false;
        // Must run before any navigation, since the navigation handler reads sPref.
        loadData();
        isNetworkCallback = false;
        AdBlocker.getInstance();

        // AdBlocker.init runs only while enableBlocker is still false, so a second activity does
        // not initialize it again.
        if (!AdBlocker.enableBlocker){
            AdBlocker.init(this);
        }
        // The splash text changes color 5 s after launch, whether or not the page has finished
        // loading.
        new Handler().postDelayed(() -> {
            mTextView.setTextColor(Color.parseColor("#cccccc"));
        }, 5000);



        XWalkInitializer mXWalkInitializer = new XWalkInitializer(this, this);
        try{
            // A missing native library surfaces here as UnsatisfiedLinkError and only a toast is
            // shown; init never runs, so the app stays on the splash.
            System.loadLibrary("xwalkcore");
            mXWalkInitializer.initAsync();
        }catch(UnsatisfiedLinkError e){
            Log.i("miniGamesApp", "mXWalkInitializer: error");
            showMiniToast(MainActivity.this, getString(R.string.unknown_error), true);
        }

        Log.i("miniGamesApp", "ANIMATABLE_XWALK_VIEW: "+ XWalkPreferences.getBooleanValue("animatable-xwalk-view"));
    }

    @Override
    public void onXWalkInitStarted() {
        Log.i("miniGamesApp", "onXWalkInitStarted");
    }

    @Override
    public void onXWalkInitCancelled() {
        Log.i("miniGamesApp", "onXWalkInitCancelled");
    }

    /**
     * Only a toast is shown; no web view is created, so the lifecycle methods skip it through
     * their null checks.
     */
    @Override
    public void onXWalkInitFailed() {
        Log.i("miniGamesApp", "onXWalkInitFailed");
        showMiniToast(MainActivity.this, "Application launch error", true);
    }

    @Override
    public void onXWalkInitCompleted() {
        Log.i("miniGamesApp", "onXWalkInitCompleted");
        // init runs 200 ms later through a Handler bound to the calling thread's looper.
        new Handler().postDelayed(this::init,200);
    }

    /**
     * If the XWalkView constructor throws NullPointerException, init returns with webView still
     * null, and WebActionMiniGames and every page callback are never reached.
     */
    private void init() {

        try{
            webView = new XWalkView(MainActivity.this);
        }catch(NullPointerException e){
            Log.d("isFirebaseInit", "error: "+e);
            showMiniToast(MainActivity.this, getString(R.string.unknown_error), true);
            return;
        }

        webView.setUIClient(new uiClientMiniGames(webView));
        webView.setXWalkClient(new XWalkClientClass(webView));
        webView.setResourceClient(new XWalkResourceMiniGames());
        webView.getSettings().setAppCacheEnabled(false);
        webView.clearCache(false);
        parent.addView(webView);
        WebActionMiniGames();
    }

    /**
     * Applies global XWalkPreferences and per-view settings, chooses the cache mode through
     * FirstConnectNet and loads the start page. It then installs the touch hook that re-checks
     * connectivity after a network change.
     */
    public void WebActionMiniGames(){
        XWalkPreferences.setValue("support-multiple-windows", true);
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkPreferences.setValue("javascript-can-open-window", false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        // The returned analytics instance is not kept.
        FirebaseAnalytics.getInstance(this);
        // Must come before the cache_mode check and the loadUrl choice below, since it sets both
        // cache_mode and cache_mode_check.
        FirstConnectNet();


        // cache-only (offline) mode
        if (cache_mode == XWalkSettings.LOAD_CACHE_ONLY)
        {
            Log.d("miniGamesApp", "XWalkSettings.LOAD_CACHE_ONLY");
            showMiniToast(MainActivity.this, getString(R.string.offline_mod), true);
        }

        // The error page loads only when offline and no game page was ever opened. For example,
        // online at launch (cache_mode_check 3) always loads the home URL, and offline with
        // mGameOpened 1 loads the home URL from cache.
        if (mGameOpened == 0 && cache_mode_check == 0){
            webView.loadUrl(getString(R.string.error_games));
        }else {
            webView.loadUrl(getString(R.string.play_mini_games));
        }

        //Обработка кликов на веб-страницу
        webView.setOnTouchListener((v, event) -> {


            // The flag is consumed here, so ConnectNet runs once per network change, on the first
            // touch after it; returning false still passes the touch to the page.
            if (isNetworkChanged) {
                isNetworkChanged = false;
                Log.d("miniGamesApp" , "setOnTouchListener" );
                ConnectNet();
            }

            return false;
        });
    }

    //Кастомный Toast сообщения
    public void showMiniToast(Context context, String text, Boolean sizeLong){
        // Inflates the custom_toast layout into a Toast; sizeLong is a boxed Boolean, so null
        // would throw when it is unboxed at the if.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_toast, null);
        LinearLayout customToastRoot = view.findViewById(R.id.custom_toast_layout_id);
        customToastRoot.setBackground(ContextCompat.getDrawable(context, R.drawable.toast_back));
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        textView.setShadowLayer(0,0,0,0);
        textView.setGravity(Gravity.CENTER);
        Toast toast = new Toast(context);
        if(sizeLong)
            toast.setDuration(Toast.LENGTH_LONG);
        else
            toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * True if either the mobile or the Wi-Fi NetworkInfo reports CONNECTED; other transports count
     * as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);
    }

    public void registerNetworkCallback() {
        // From API 24 one default-network callback is registered per activity, guarded by
        // isNetworkCallback, and unregistered in onDestroy. Older devices re-check connectivity on
        // every page start instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(!isNetworkCallback) {
                isNetworkCallback = true;
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                // Both callbacks only set isNetworkChanged; the cache-mode switch waits for the
                // next touch on the page.
                connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        isNetworkChanged = true;
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        isNetworkChanged = true;
                    }

                });
            }
        }
        else{
            // Below API 24 this runs on every onDidStartLoading, so each navigation re-applies the
            // cache mode and agent.
            ConnectNet(); 
        }

    }

    /**
     * Launch-time setup: the online cache mode LOAD_NO_CACHE differs from the LOAD_CACHE_ELSE_NETWORK
     * used after a reconnect. Offline uses LOAD_CACHE_ONLY and an agent marked OfflineCrosswalk.
     */
    public void FirstConnectNet(){
        // Online at launch uses LOAD_NO_CACHE, and cache_mode_check 3 marks an online launch.
        if (isNetworkAvailable(MainActivity.this)) {
            //Есть подключение
            webView.getSettings().setCacheMode(XWalkSettings.LOAD_NO_CACHE);

            webView.getSettings().setUserAgentString(DEFAULT_AGENT_TEXT);
            cache_mode_check = 3;
            Log.d("miniGamesApp" , "FirstConnectNet is Internet");
        } else {
            //Нет подключения
            webView.getSettings().setCacheMode(XWalkSettings.LOAD_CACHE_ONLY); //Режим Оффлайн
            webView.getSettings().setUserAgentString(OFFLINE_AGENT_TEXT);
            cache_mode_check = 0;
            Log.d("miniGamesApp" , "FirstConnectNet NO Internet");
        }
        // cache_mode is set only here, so later reconnects never change it; the offline toast and
        // the RateGame skip follow the launch state.
        cache_mode = webView.getSettings().getCacheMode();
    }

    /**
     * Re-applies the cache mode and agent after a connectivity change. Unlike FirstConnectNet it
     * leaves cache_mode untouched and reloads nothing, so the new mode only affects later
     * requests.
     */
    public void ConnectNet(){
        if (isNetworkAvailable(MainActivity.this)) {
            //Есть подключение
            webView.getSettings().setCacheMode(XWalkSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setUserAgentString(DEFAULT_AGENT_TEXT);
            cache_mode_check = 1;
            Log.d("miniGamesApp" , "ConnectNet is Internet");
        } else {
            //Нет подключения
            webView.getSettings().setCacheMode(XWalkSettings.LOAD_CACHE_ONLY);
            webView.getSettings().setUserAgentString(OFFLINE_AGENT_TEXT);
            cache_mode_check = 0;
            Log.d("miniGamesApp" , "ConnectNet NO Internet");
        }
    }

    /**
     * A subpage of the site failed. If offline, switches to cache-only and reloads, choosing home
     * or error page by mGameOpened.
     */
    public void ConnectNetError(){
        Log.d("miniGamesApp" , "ConnectNetError" );  
        showMiniToast(MainActivity.this,getString(R.string.no_offline_game), false);
        // While the network is up nothing is reloaded and only the toast appears.
        if (!isNetworkAvailable(MainActivity.this)) {
                //Нет подключения
                webView.getSettings().setCacheMode(XWalkSettings.LOAD_CACHE_ONLY);
                webView.getSettings().setUserAgentString(OFFLINE_AGENT_TEXT);
                cache_mode_check = 0;
                // cache_mode_check was just set to 0, so loadUrl chooses error or home page from
                // mGameOpened alone.
                loadUrl(); 
        }
    }

    /**
     * Handles a failure of the home URL itself. Offline, it drops to cache-only and shows the
     * error page; online, it loads the home URL again.
     */
    public void ConnectNetHomeError(){
        Log.d("miniGamesApp" , "ConnectNetHomeError" );
        showMiniToast(MainActivity.this,getString(R.string.unknown_error), false);
        if (!isNetworkAvailable(MainActivity.this)) {
            //Нет подключения
            webView.getSettings().setCacheMode(XWalkSettings.LOAD_CACHE_ONLY);
            webView.getSettings().setUserAgentString(OFFLINE_AGENT_TEXT);
            cache_mode_check = 0;
            webView.loadUrl(getString(R.string.error_games));
        }else{
            webView.loadUrl(getString(R.string.play_mini_games));
        }
    }

    /**
     * Unlike the launch choice in WebActionMiniGames, this ignores cache_mode_check.
     */
    public void loadUrl(){
        if (mGameOpened == 0){
            webView.loadUrl(getString(R.string.error_games));
        }else {
            webView.loadUrl(getString(R.string.play_mini_games));
        }
    }

    /**
     * Requests an interstitial and sets ad_load to 1 first, so onLoadFinished does not start a
     * second request while this one is pending; the result arrives later in the load callback.
     */
    public void GoogleAds(){

        Log.d("miniGamesApp", "begin_load_ads");
        ad_load = 1;
        String admob_game_id = "ca-app-pub-0000000000000000/0000000001";
        // Once admob_is_low is set, every later request uses the fallback unit id.
        if (admob_is_low) {
            Log.d("miniGamesApp", "admob_is_low");
            admob_game_id = "ca-app-pub-0000000000000000/0000000002";
        }
        InterstitialAd.load(this, admob_game_id, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                Log.i("miniGamesApp", "onAdLoaded");
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.

                        mInterstitialAd = null;
                        // After a dismissal the next ad is requested 5 s later. isAdClosedNow
                        // stays true, so page loads no longer trigger requests and this timer
                        // becomes the reloader.
                        isAdClosedNow = true;
                        Log.d("miniGamesApp", "onAdClosed");
                        new Handler().postDelayed(() -> {
                            GoogleAds();
                        },5000);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.

                        mInterstitialAd = null;
                        // ad_load stays 1 here, so no new request starts until IniAds finds no ad
                        // and resets it to 0.
                        Log.d("miniGamesApp", "onAdFailedToShow");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("miniGamesApp", "onAdShow");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error

                Log.i("miniGamesApp", "onAdFailedToLoad: " +loadAdError.getMessage());
                mInterstitialAd = null;
                // ad_load 0 lets a later finished page load retry.
                ad_load = 0;
                // Trace: the first online failure on the primary unit sets admob_is_low and
                // isFirstAdFailed and retries at once with the fallback unit. If that fails too,
                // admob_is_low is already true, so nothing more happens until a later load sees
                // ad_load 0. Offline failures change only ad_load.
                if (!admob_is_low && isNetworkAvailable(MainActivity.this)){
                    if(!isFirstAdFailed){
                        Log.d("miniGamesApp", "admob_need_is_low_first");
                        admob_is_low = true;
                        isFirstAdFailed = true;
                        GoogleAds();
                    }else {
                        Log.d("miniGamesApp", "admob_need_is_low");
                        admob_is_low = true;
                    }
                }
            }
        });
    }


    /**
     * Shows the loaded interstitial, if any. With no ad, ad_load 0 lets the next page load request
     * one.
     */
    public void IniAds(){
        if (mInterstitialAd != null) {
            mInterstitialAd.show(MainActivity.this);
            Log.d("miniGamesApp", "IniAdsShow");
        } else {
            Log.d("miniGamesApp", "IniAdsNull");
            ad_load = 0;
        }
    }

    /**
     * Relays page events to the activity: each load start runs the network check, and each
     * navigation updates game and ad state.
     */
    public class uiClientMiniGames extends XWalkUIClient {
        public uiClientMiniGames(XWalkView view) {
            super(view);
        }
        //Event handler when there be a change in the scale (zoom) of the webpage.
        @Override
        public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }
        // Returns whether the view should override the behavior of a given key event.
        // If returns true, this event will not be passed to the webpage.
        @Override
        public boolean shouldOverrideKeyEvent(XWalkView view, KeyEvent event) {
            // Returning true for Back keeps the key from reaching the page.
            return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        }

        @Override
        public void onDidChangeThemeColor(XWalkView view, int color) {

        }

        @Override
        public void onDidStartLoading(XWalkView view, String url) {
            Log.i("miniGamesApp", "onDidStartLoading: "+url );
            // Fires on every page start; from API 24 this registers the callback once, and below
            // it connectivity is re-checked each time.
            registerNetworkCallback();
        }
        // event listener present to notify us when there be a new message in the Javascript Console. JavaScript errors shall be readily visible in this message.
        @Override
        public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
            Log.i("miniGamesApp", "onConsoleMessage: "+sourceId+" " +lineNumber+": "+message );
            return super.onConsoleMessage(view, message, lineNumber, sourceId, messageType);
        }
        //Навигация по сайту
        @Override
        public void onNavigationStarted(XWalkView webView, String url, boolean isMainFrame, boolean isSameDocument, boolean isErrorPage) {
            Log.i("miniGamesApp", "onNavigationStarted: "+url );
            // Order matters: the game-page pattern and admob_show are tested before the general
            // site pattern, which would also match game URLs.
            if (url.contains(".minigames.example/html5-")) {
                game_open = 1;
                // Reads with default 1, so on the first game page a missing key yields 1, saveData
                // persists it, and loadData reads 1 on later launches.
                mGameOpened = sPref.getInt(FIRST_OPEN, 1);
                saveData();
                // Each game-page entry tries to show an interstitial 200 ms after navigation
                // starts; with none ready, IniAds sets ad_load 0 and the next finished load
                // requests one.
                new Handler().postDelayed(MainActivity.this::IniAds, 200);
            }else if(url.contains("admob_show")){
                // Asks for an ad without marking a game as open, so Back will not queue another
                // show.
                game_open = 0;
                Log.i("miniGamesApp", "admob_show: "+url );
                new Handler().postDelayed(MainActivity.this::IniAds, 200);
            }else if(url.contains(".minigames.example/")) {
                game_open = 0;
            }else if(url.contains("file:///android_asset/www/")) {
                game_open = 0;
            }else if(url.contains("market://details?id=com.aldara.")) {
                Log.i("miniGamesApp", "market: "+url );
                // Store links are handed to another app through ACTION_VIEW; if none can handle
                // them, the failure is only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i("miniGamesApp", "no app for: "+url );
                }
            }else if(url.contains("com.gameLauncher.miniArcade.free")){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i("miniGamesApp", "no app for: "+url );
                }
            }else {
                // Any URL matching none of the patterns is only logged.
                Log.i("miniGamesApp", "isErrorPage: "+url );

            }
        }

    }

    /**
     * Handles load completion, request interception and load errors for the activity's view.
     */
    public class XWalkResourceMiniGames extends XWalkResourceClient {

        /**
         * Caches the AdBlocker.isAd result per exact URL for the lifetime of this client; entries
         * are never removed.
         */
        private final Map<String, Boolean> loadedUrls = new HashMap<>();

        public XWalkResourceMiniGames() {
            super();
        }


        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);

            Log.d("miniGamesApp", "Load Finished: " + url);
            // Only the first finished load of any page hides the splash views.
            if (!isLoadFinished) {
                isLoadFinished = true;
                mProgress.setVisibility(View.GONE);
                mSplash.setVisibility(View.GONE);
                mFrameBack.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
            }
            //Start of code admob
            if (cache_mode_check == 0)
            {
                Log.d("miniGamesApp", "XWalkSettings.LOAD_CACHE_ONLY");
            }else {
                //Показ диалог с оценкой
                if (home_load == 0) {
                    home_load = 1;
                    // After 400 ms, the rating dialog, MobileAds initialization and an ad request
                    // run together, once per activity.
                    new Handler().postDelayed(() -> {
                        RateGame();
                        if (!isMobileAds) {
                            MobileAds.initialize(MainActivity.this, initializationStatus -> isMobileAds = true);
                            Log.d("miniGamesApp", "MobileAds.initialize");
                        }
                        // Checked again after the delay, since ad_load may have changed in the
                        // meantime.
                        if (ad_load == 0 && !isAdClosedNow)
                            GoogleAds();
                    }, 400);
                }
                // Runs on every online load. Right after the first one, both this check and the
                // delayed task can see ad_load 0, but GoogleAds sets ad_load to 1 at once, so the
                // delayed check then skips.
                if (ad_load == 0 && !isAdClosedNow) {
                    Log.d("miniGamesApp", "home is load");
                    GoogleAds();
                }
            }
        }

        /**
         * Plain substring match over the whole URL; null or empty URLs are never blocked.
         */
        private boolean isBlockedHost(String url) {
            if (!TextUtils.isEmpty(url)) {
                for (String host : hostsBlocklist) {
                    if (url.contains(host)) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Same substring test against imagesBlocklist; null or empty URLs are never blocked.
         */
        private boolean isBlockedImage(String url) {
            if (!TextUtils.isEmpty(url)) {
                for (String image : imagesBlocklist) {
                    if (url.contains(image)) {
                        return true;
                    }
                }
            }

            return false;
        }


        /**
         * Checks the image list, then the host list, then the cached AdBlocker result; returning
         * the super result lets the request load normally.
         */
        @Override
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
            boolean isAd = false;

            if (isBlockedImage(url)) {
                Log.i("miniGamesApp", "noValidImage url: " + url);
                return getImage();
            }

            if (isBlockedHost(url)) {
                Log.i("miniGamesApp", "noValidHost url: " + url);
                return getUtf8EncodedWebResourceResponse();
            }

            // A URL seen before is answered from the map, so AdBlocker.isAd runs only on the first
            // request for each URL.
            if (!loadedUrls.containsKey(url)) {

                isAd = AdBlocker.isAd(url);
                loadedUrls.put(url, isAd);
            } else {
                isAd = loadedUrls.get(url);
            }

            if (isAd) {
                Log.i("miniGamesApp", "blockedMini url: " + url);
            }

            return isAd ? AdBlocker.createEmptyResource() :
                    super.shouldInterceptLoadRequest(view, url);
        }

        private WebResourceResponse getUtf8EncodedWebResourceResponse() {
            // Text/css with null data serves as the empty reply for every blocked host, whatever
            // the requested type.
            return new WebResourceResponse("text/css", "UTF-8", null);
        }

        private WebResourceResponse getImage() {
            // Returns null if the asset cannot be opened, which hands the request back to normal
            // loading.
            try {
                return getImageResponse(getAssets().open("get_transparent.png"));
            } catch (IOException e) {
                return null;
            }
        }

        private WebResourceResponse getImageResponse(InputStream imageInputStream) {
            // The response takes the open asset stream as its body.
            return new WebResourceResponse("image/png", "UTF-8", imageInputStream);
        }



        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            Log.i("miniGamesApp", "shouldOverrideUrlLoading: "+url );
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            Log.i("miniGamesApp", "onReceivedLoadError: "+failingUrl+" errorCode: "+errorCode+" description: "+description);

            // Only failures on URLs containing the home URL are handled: an exact match goes to
            // ConnectNetHomeError, and any longer URL containing it goes to ConnectNetError, so
            // home + "/game" counts as a subpage.
            if (failingUrl.contains(getString(R.string.play_mini_games))){
                if (failingUrl.equals(getString(R.string.play_mini_games))) {
                    Log.i("miniGamesApp", "failingUrlEquals");
                    ConnectNetHomeError();
                } else {
                    ConnectNetError();
                }
            }

        }
    }

    public void RateGame(){
        // Skipped when the launch was offline. session(3) and threshold(3) go to the rating
        // library, whose own rules decide whether the dialog appears.
        if (cache_mode != XWalkSettings.LOAD_CACHE_ONLY)
        {
            new RatingDialog.Builder(this)
                    .icon(getResources().getDrawable(R.drawable.logo_min))
                    .session(3)
                    .threshold(3)
                    .title(getString(R.string.title_rate))
                    .titleTextColor(R.color.colorBlack)
                    .positiveButtonText(getString(R.string.positive_rate))
                    .negativeButtonText(getString(R.string.negative_rate))
                    .positiveButtonTextColor(R.color.accent_material_light_3)
                    .negativeButtonTextColor(R.color.colorGray)
                    .formTitle(getString(R.string.formtitle_rate))
                    .formHint(getString(R.string.formHint_rate))
                    .formSubmitText(getString(R.string.Submit_rate))
                    .formCancelText(getString(R.string.setCancelText))
                    .ratingBarColor(R.color.accent_material_light_3)
                    .onRatingBarFormSumbit(s ->{ })
                    .build()
                    .show();
        }
    }


    //Функция для сохранения данных
    private void saveData() {

        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor ed = sPref.edit();
        // Persists only mGameOpened; apply writes asynchronously.
        ed.putInt(FIRST_OPEN, mGameOpened);
        ed.apply();
    }

    //Функция загрузки данных
    private void loadData() {

        sPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Default 0 means no game page was ever opened, which lets an offline launch show the
        // error page.
        mGameOpened = sPref.getInt(FIRST_OPEN, 0);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back during a game queues an interstitial after 1 s; the key still goes to the default
        // handling. game_open is cleared so further Back presses do not queue more shows.
        if (keyCode == KeyEvent.KEYCODE_BACK && game_open == 1 ) { //при нажатии кнопки Back во время игры
            game_open = 0;
            new Handler().postDelayed(MainActivity.this::IniAds, 1000);
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // JavaScript timers are paused and the view hidden while in the background, and onResume
        // reverses both; the null check covers a failed or still-pending Crosswalk init.
        if (webView != null) {
            webView.pauseTimers();
            webView.onHide();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            webView.onShow();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
        }
        // networkCallback is non-null only on API 24 and later after the first page start, so
        // older devices and early exits skip unregistration.
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
    }


}
