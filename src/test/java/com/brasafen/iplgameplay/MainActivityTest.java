/*
 * Exercises MainActivity under Robolectric and provides static helpers that the dashboard tests
 * import too. Each launch writes the stored login flag to the UserTypeValues preferences and
 * resets AppState's static page and start action before building the activity. Those statics
 * survive from earlier tests and decide which layout, drawer and page appear. Pages are observed
 * through DashboardFragment's static webView and its shadow's last loaded URL. The main looper
 * must be idled after each navigation, so that posted fragment work runs before anything is
 * asserted.
 */
package com.brasafen.iplgameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.brasafen.iplgameplay.utils.AppState;
import com.brasafen.iplgameplay.web.DashboardFragment;
import com.brasafen.iplgameplay.web.DashboardFragment2;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base under which every dashboard page is expected; paths such as index.php are appended to
     * it.
     */
    public static final String SITE = "https://www.cricket-arena.example/";

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read the login and user_id keys from this file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserTypeValues", 0);
    }

    /** Starts MainActivity as Splash leaves the state, with the given stored login. */
    public static MainActivity launch(String login) {
        // commit writes synchronously, so the flag is in place before the activity reads it during
        // setup.
        prefs().edit().putString("login", login).commit();
        // These are the values Splash leaves behind, as SplashTest checks: page 0 and start action
        // "no".
        AppState.currentPage = 0;
        AppState.startAction = "no";
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    public static MainActivity launch(Intent intent) {
        // setup runs create, start, post-create, resume and visible in order, the way the system
        // would bring the activity up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String loadedUrl() {
        // Null when the current WebView has loaded nothing yet, which the tab test relies on.
        return shadowOf(DashboardFragment.webView).getLastLoadedUrl();
    }

    public static String title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    public static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; it acts on the latest dialog shown, then idles
     * so that the click's handler and anything it posts have run.
     */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    public static WebResourceRequest request(String url) {
        return request(url, true);
    }

    /**
     * Builds a minimal request for shouldOverrideUrlLoading and onReceivedError. A mainFrame of
     * false marks a subresource, such as an image, which the error handler treats differently.
     */
    public static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static Fragment shown(MainActivity activity) {
        // R.id.frame holds the page fragment; its class tells logged in (DashboardFragment2) from
        // logged out.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** Ends the dashboard's page load and the loader's one-second delay. */
    public static void finishPage() {
        WebView webView = DashboardFragment.webView;
        // The shadow WebView never finishes loading by itself, so the client's onPageFinished is
        // called by hand with the last URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // idleFor moves the looper clock forward one second, which is long enough for the delayed
        // task that hides the loader and shows the WebView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loggedOutShowsDrawerHeaderFirstTitleAndHomePageBehindLoader() {
        MainActivity activity = launch("");
        Menu drawer = drawer(activity);
        assertEquals(5, drawer.size());
        assertEquals(R.id.nav_home, drawer.getItem(0).getItemId());
        assertTrue(drawer.getItem(0).isChecked());
        assertEquals("Home", title(activity));
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Cricket", ((TextView) nav.getHeaderView(0).findViewById(R.id.name)).getText());
        // Logged out, the frame holds the plain DashboardFragment and not its subclass.
        assertFalse(shown(activity) instanceof DashboardFragment2);
        assertEquals(SITE + "index.php", loadedUrl());
        View loader = activity.findViewById(R.id.loading_img);
        // Until the page finishes and the delay passes, the loader image covers the page and the
        // WebView stays GONE.
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(View.GONE, DashboardFragment.webView.getVisibility());

        finishPage();
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(View.VISIBLE, DashboardFragment.webView.getVisibility());
    }

    @Test
    public void eachLoggedOutDrawerItemShowsItsTitleAndPage() {
        MainActivity activity = launch("");
        // The three arrays run in parallel: index i pairs a drawer id with its toolbar title and
        // with the page appended to SITE, for example nav_face with "Face Off" and faceoff.php.
        int[] ids = {R.id.nav_login, R.id.nav_play, R.id.nav_face, R.id.nav_win_more};
        String[] titles = {"Login", "Play", "Face Off", "Win More"};
        String[] pages = {"login.php", "match.php", "faceoff.php", "teams.php"};
        for (int i = 0; i < ids.length; i++) {
            // performIdentifierAction goes through the NavigationView's item listener as a tap
            // would; the follow-up idle lets the fragment switch run.
            drawer(activity).performIdentifierAction(ids[i], 0);
            idle();
            assertEquals(titles[i], title(activity));
            assertTrue(drawer(activity).findItem(ids[i]).isChecked());
            assertEquals(SITE + pages[i], loadedUrl());
        }
    }

    @Test
    public void headerTapReturnsToTheHomePageInPageUrl() {
        MainActivity activity = launch("");
        drawer(activity).performIdentifierAction(R.id.nav_face, 0);
        idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.view_container).performClick();
        idle();
        assertEquals("Home", title(activity));
        // The host here differs from SITE: a header tap loads index.php on another site than the
        // one the drawer items use.
        assertEquals("https://www.matchportal.example/index.php", loadedUrl());
    }

    @Test
    public void backClosesDrawerThenGoesBackInWebHistoryThenHome() {
        MainActivity activity = launch("");
        drawer(activity).performIdentifierAction(R.id.nav_login, 0);
        idle();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawerLayout.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames: run the one that ends the drawer's slide.
        drawerLayout.computeScroll();
        idle();
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer: the title is still Login, so no page changed.
        assertEquals("Login", title(activity));

        finishPage();
        WebView webView = DashboardFragment.webView;
        // Robolectric's WebView leaves requestFocus to a renderer that it lacks: give it the focus that a tap
        // would.
        ReflectionHelpers.callInstanceMethod(View.class, webView, "handleFocusGainInternal",
                ClassParameter.from(int.class, View.FOCUS_DOWN), ClassParameter.from(Rect.class, null));
        // With the WebView focused and history available, back goes back in the page instead of
        // changing tabs.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // Without history, back leaves the Login tab for Home and loads index.php again.
        activity.onBackPressed();
        idle();
        assertEquals("Home", title(activity));
        assertEquals(SITE + "index.php", loadedUrl());

        // On Home with the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInUsesItsOwnLayoutDrawerTitlesAndFragment() {
        MainActivity activity = launch("yes");
        // Only the logged-in layout carries the separate logout_webview.
        assertNotNull(activity.findViewById(R.id.logout_webview));
        Menu drawer = drawer(activity);
        // Six items with Dashboard first, against five with Home first when logged out.
        assertEquals(6, drawer.size());
        assertEquals(R.id.nav_dash, drawer.getItem(0).getItemId());
        assertEquals("Dashboard", title(activity));
        assertTrue(shown(activity) instanceof DashboardFragment2);
        assertEquals(SITE + "index.php", loadedUrl());
    }

    @Test
    public void logoutFromDrawerAndToolbarConfirmsLoadsLogoutPageAndOnRedirectReturnsToSplash() {
        // Runs the whole flow twice on a fresh activity: once through the drawer's logout item and
        // once through the toolbar's menu item.
        for (boolean fromDrawer : new boolean[]{true, false}) {
            MainActivity activity = launch("yes");
            prefs().edit().putString("user_id", "42").commit();
            AppState.startAction = "book";
            WebView logout = activity.findViewById(R.id.logout_webview);
            // Negative goes first. The null check at the top of the second pass shows that
            // cancelling loaded nothing, and the positive button then loads the logout page.
            for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                assertNull(shadowOf(logout).getLastLoadedUrl());
                if (fromDrawer) {
                    drawer(activity).performIdentifierAction(R.id.nav_logout, 0);
                } else {
                    shadowOf(activity).clickMenuItem(R.id.logout);
                }
                clickDialogButton(button);
            }
            assertEquals("https://www.matchportal.example/users/logout.php",
                    shadowOf(logout).getLastLoadedUrl());
            // Loading the logout page alone leaves the login flag at "yes"; the stored state
            // changes only when that WebView navigates on.
            assertEquals("yes", prefs().getString("login", null));

            // The redirect to index.php, seen by the logout WebView's client, completes the
            // logout. It sets the flag to "no", empties user_id, resets the start action, shows a
            // toast, starts Splash and finishes.
            shadowOf(logout).getWebViewClient().shouldOverrideUrlLoading(logout,
                    request("https://www.matchportal.example/index.php"));
            assertEquals("no", prefs().getString("login", null));
            assertEquals("", prefs().getString("user_id", null));
            assertEquals("no", AppState.startAction);
            assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
            assertEquals(Splash.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void toolbarMenuSharesTheAppAndOffersLogoutOnlyWhenLoggedIn() {
        MainActivity activity = launch("");
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.share));
        // Logged out, the toolbar menu offers share but not logout.
        assertNull(menu.findItem(R.id.logout));
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; the shared text carries a
        // link that contains the app's package id.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.brasafen.iplgameplay"));

        activity = launch("yes");
        menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.share));
        assertNotNull(menu.findItem(R.id.logout));
    }

    @Test
    public void urlTableLoadsNothingPastTabFourAndSendsTabsZeroAndOneToThePageUrl() {
        MainActivity activity = launch("yes");
        AppState.pageUrl = "https://www.matchportal.example/play.php";
        // With currentPage 1 and selectedIndex 1, the tab's URL comes from AppState.pageUrl
        // instead of the fixed page table.
        AppState.currentPage = 1;
        MainActivity.selectedIndex = 1;
        activity.onNavigate();
        idle();
        assertEquals(AppState.pageUrl, loadedUrl());

        // Index 5 is the Logout entry: the title changes, but the WebView that the static field
        // now refers to has loaded nothing.
        MainActivity.selectedIndex = 5;
        activity.onNavigate();
        idle();
        assertEquals("Logout", title(activity));
        assertNull(loadedUrl());
    }
}
