/*
 * Drives the app's real start path under Robolectric. It resolves the package's launch intent,
 * starts that activity, and polls until that activity starts another. It then starts the second
 * activity and prints its class, toolbar title, drawer items and the dashboard's last loaded URL.
 * The private start helper turns an intent's component class name into a running activity and
 * drains the main looper, so posted work has run before anything is read.
 */
package com.brasafen.iplgameplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.brasafen.iplgameplay.web.DashboardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's launcher, the host's part: starts the manifest's launcher activity, then the activity
 * that it opens, and prints what a user would see. Run with mvn -B -q test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the activity marked as the launcher in the manifest; its
        // component gives the class that start loads.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(intent);
        System.out.println("Started " + activity.getClass().getSimpleName());
        Intent next;
        // Checks every 100 ms until the first activity starts another. The loop has no limit,
        // because the hand-off runs on real time that the test thread must wait out.
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            Thread.sleep(100);
        }
        activity = start(next);
        // The toolbar and drawer are looked up on the second activity, so this assumes it uses the
        // layout that carries R.id.toolbar and R.id.nav_view.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Opened " + activity.getClass().getSimpleName() + ": " + toolbar.getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  drawer: " + menu.getItem(i).getTitle());
        }
        // DashboardFragment.webView is static, so this reads the WebView of whichever dashboard
        // was created last.
        System.out.println("Page: " + shadowOf(DashboardFragment.webView).getLastLoadedUrl());
    }

    /**
     * Loads the class named by the intent's component and requires it to be an Activity, so a
     * non-activity component fails here with a ClassCastException.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling the main looper runs whatever create, start and resume posted, such as fragment
        // transactions and page loads.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
