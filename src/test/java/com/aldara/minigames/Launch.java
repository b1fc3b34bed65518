package com.aldara.minigames;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app as its host here, Robolectric, does: MainActivity, with the app's log and each
 * toast's text on the console, through 10 s of the app's time. The README's start command runs it;
 * the default test run leaves it out. -Doffline=true starts it with no connection.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        setOnline(!Boolean.getBoolean("offline"));
        Robolectric.buildActivity(MainActivity.class).setup();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int shown = 0, ms = 0; ms < 10_000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (; shown < toasts.size(); shown++) {
                TextView text = toasts.get(shown).getView().findViewById(R.id.text);
                System.out.println("Toast: " + text.getText());
            }
        }
    }

    /** Connects or disconnects the device's one network, a mobile one. */
    static void setOnline(boolean online) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }
}
