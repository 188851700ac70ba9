/*
 * Checks Splash's timed hand-off to MainActivity under Robolectric. The splash counts ticks on
 * real time, so the tests sleep the test thread instead of idling a looper. The first test polls
 * until the splash finishes, and the second destroys it at once, then waits before checking.
 */
package com.brasafen.iplgameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasafen.iplgameplay.utils.AppController;
import com.brasafen.iplgameplay.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void fifthTickResetsStateAndOpensMainActivity() throws Exception {
        // The application object must be AppController, the class the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        // Values other than the defaults, so the assertions below show that Splash reset them.
        AppState.currentPage = 3;
        AppState.startAction = "book";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ViewGroup content = (ViewGroup) shadowOf(splash).getContentView();
        // The splash's content is a view group whose first child is a TextView with the app's
        // name.
        assertEquals(splash.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText());

        // Polls every 100 ms for up to 10 seconds; if the splash never finished, the asserts below
        // fail.
        for (int waited = 0; !splash.isFinishing() && waited < 10000; waited += 100) {
            Thread.sleep(100);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The hand-off happens on the fifth tick, so the count stops at 5.
        assertEquals(5, splash.tickCount);
        assertEquals(0, AppState.currentPage);
        assertEquals("no", AppState.startAction);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void closedBeforeTheFifthTickOpensNothing() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().destroy().get();
        Thread.sleep(3500);
        // The ticks were started during setup and the activity destroyed right after; no activity
        // start may be recorded after the wait.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
