/*
 * Checks how MainActivity reports a renderer start failure: with the native library absent it
 * expects the unknown_error toast and no view in parentMain. Calling onXWalkInitFailed directly
 * must toast the fixed launch-error text.
 */
package com.aldara.minigames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Run by its own surefire execution, in a JVM with no libxwalkcore.so on its library path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFailureTest {

    @Test
    public void missingNativeLibraryShowsAnErrorAndMakesNoView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One second passes the 200 ms after which a view is normally added, so an empty
        // parentMain means none was made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity activity = controller.get();
        assertEquals(activity.getString(R.string.unknown_error), MainActivityTest.lastToast());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.parentMain)).getChildCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void failedInitShowsALaunchErrorToast() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onXWalkInitFailed();
        assertEquals("Application launch error", MainActivityTest.lastToast());
    }
}
