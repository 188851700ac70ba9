/*
 * Hosts the app's web dashboard behind a navigation drawer, in one of two modes fixed at creation
 * by the stored "login" value: "yes" picks the logged-in layout, titles, menus and
 * DashboardFragment2, and any other value picks the guest ones and DashboardFragment. Drawer
 * picks, header taps, fragment callbacks and back presses set the static selectedIndex and
 * currentTag plus AppState.currentPage, then call showCurrentFragment, which updates the title and
 * checked item and posts a fragment replacement. Logout runs through a hidden WebView. It loads
 * the logout page, then clears the stored login and reopens Splash once a navigation reaches the
 * site root.
 */
package com.brasafen.iplgameplay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasafen.iplgameplay.utils.AppState;
import com.brasafen.iplgameplay.web.DashboardFragment;
import com.brasafen.iplgameplay.web.DashboardFragment2;

public class MainActivity extends AppCompatActivity implements DashboardFragment.OnNavigateListener,
        DashboardFragment2.OnButtonSelectedListener {
    /**
     * Position of the current drawer entry. It is used both as the index into navTitles and as a
     * menu position for getItem. Being static, it outlives the activity and is read again by
     * onBackPressed and onNavigate.
     */
    public static int selectedIndex;
    /**
     * Lookup key and back-stack entry name for showCurrentFragment; each drawer entry sets it
     * together with selectedIndex.
     */
    public static String currentTag = "dashboard";
    public static NavigationView navigationView;
    private Toolbar toolbar;
    private String[] navTitles;
    /**
     * Copy of the stored "login" preference, read once in onCreate. Layout, titles, menus and
     * fragment type all branch on whether it equals "yes", so a change takes effect only when the
     * activity is created again.
     */
    static String loginState = "";
    private LinearLayout headerContainer;
    ImageView profileImage;
    /**
     * Assigned only in the logged-in layout and null otherwise, which loadPage does not check.
     */
    WebView logoutWebView;
    private View headerView;
    private LinearLayout headerExtraContainer;
    private DrawerLayout drawerLayout;
    private Handler handler;
    TextView nameText;
    TextView emailText;
    int counter = 0;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Loads a URL into logoutWebView and keeps the view hidden until the page finishes and its
     * chrome has been hidden by script. It also watches every navigation for the one that marks a
     * finished logout. Each call replaces the client and reapplies the settings. It needs the
     * logged-in layout, where logoutWebView is assigned.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(String url) {

        logoutWebView.getSettings().setLoadsImagesAutomatically(true);
        logoutWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript must be on for the javascript: URLs queued in onPageFinished to run.
        logoutWebView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page to the view width. Zoom remains
        // available by gesture only, since the on-screen controls are turned off.
        logoutWebView.getSettings().setUseWideViewPort(true);
        logoutWebView.getSettings().setLoadWithOverviewMode(true);
        logoutWebView.getSettings().setSupportZoom(true);
        logoutWebView.getSettings().setBuiltInZoomControls(true);
        logoutWebView.getSettings().setDisplayZoomControls(false);

        logoutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("3", "3");
                try {
                    // Hide the site's own page elements
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('menu-icon')[0].style.display='none'; })()");
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('profile-main')[0].style.display='none'; })()");
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('container')[0].style.display='none'; })()");
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('footer')[0].style.display='none'; })()");

                    // The view becomes visible only here, after the hiding scripts are queued; a
                    // thrown exception leaves it gone instead.
                    logoutWebView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                    logoutWebView.setVisibility(View.GONE);

                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.d("4", "4");

                // Only shows a toast; neither the stored login nor the view's visibility is
                // changed here.
                Toast.makeText(MainActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                Log.d("5", "5");
                // Forward the main page's error to the deprecated overload; a failed image or
                // script of the page is not reported.
                if (req.isForMainFrame()) onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            // Every navigation is reloaded in this same view and reported as handled. A URL
            // containing the site root counts as a finished logout: login becomes "no", user_id is
            // emptied, AppState is reset and Splash opens in place of this activity. The test is a
            // substring match, so it holds for every page under that root.
            @TargetApi(android.os.Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.d("2", "2");
                // Hidden on every navigation until the next onPageFinished shows it again.
                logoutWebView.setVisibility(View.GONE);
                view.loadUrl(request.getUrl().toString());
                if (request.getUrl().toString().contains("https://www.matchportal.example/")) {
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // the next MainActivity to start already sees login "no" and an empty user_id.
                    prefs = getSharedPreferences(
                            "UserTypeValues", MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("login", "no");
                    prefsEditor.putString("user_id", "");
                    prefsEditor.apply();
                    // Resetting currentPage to 0 and startAction to "no" makes the next onCreate
                    // take the default branch of its startAction switch.
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    Toast.makeText(MainActivity.this, "Logout Successfully", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, Splash.class);
                    MainActivity.this.startActivity(intent);
                    // finish drops this activity from the task, so the logged-in screens are not
                    // left beneath Splash.
                    finish();
                }
                return true;
            }

            // Same handling for platforms before API 24, which call this String overload instead
            // of the request overload above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("1", "1");
                logoutWebView.setVisibility(View.GONE);
                view.loadUrl(url);
                if (url.contains("https://www.matchportal.example/")) {
                    prefs = getSharedPreferences(
                            "UserTypeValues", MODE_PRIVATE);
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("login", "no");
                    prefsEditor.putString("user_id", "");
                    prefsEditor.apply();
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    Toast.makeText(MainActivity.this, "Logout Successfully", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(MainActivity.this, Splash.class);
                    MainActivity.this.startActivity(intent);
                    finish();
                }
                return true;
            }
        });
        logoutWebView.setVisibility(View.GONE);
        logoutWebView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A missing preference reads as "", so a fresh install gets the guest layout, just as any
        // other value except "yes" does.
        prefs = getSharedPreferences(
                "UserTypeValues", MODE_PRIVATE);
        loginState = prefs.getString("login", "");

        if (loginState.equals("yes")) {
            setContentView(R.layout.activity_main1);
        } else {
            setContentView(R.layout.activity_main);
        }


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Main-thread handler that showCurrentFragment uses to post fragment transactions.
        handler = new Handler();
        drawerLayout = findViewById(R.id.drawer_layout);

        navigationView = findViewById(R.id.nav_view);
        // The header views come from the drawer's first header, so both layouts must supply the
        // ids looked up below.
        headerView = navigationView.getHeaderView(0);
        headerContainer = headerView.findViewById(R.id.view_container);
        headerExtraContainer = headerView.findViewById(R.id.view_container1);

        nameText = headerView.findViewById(R.id.name);
        emailText = headerView.findViewById(R.id.email_id);
        profileImage = headerView.findViewById(R.id.img_profile);

        // The chosen title array must hold at least five entries, because the highest
        // selectedIndex in either mode is 4 and updateTitle indexes it directly.
        if (loginState.equals("yes")) {
            navTitles = getResources().getStringArray(R.array.nav_item_activity_titles1);
            logoutWebView = findViewById(R.id.logout_webview);
        } else {
            navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        }
        nameText.setText("Cricket");

        nameText.setVisibility(View.VISIBLE);
        emailText.setVisibility(View.GONE);
        nameText.setTypeface(Typeface.createFromAsset(this.getAssets(), "action.ttf"));

        // A header tap acts like back first, then jumps to page 1 of the home entry.
        // AppState.pageUrl is set before showCurrentFragment posts the replacement.
        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Simulate a back key press
                MainActivity.this.dispatchKeyEvent(new KeyEvent
                        (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                MainActivity.this.dispatchKeyEvent(new KeyEvent
                        (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                selectedIndex = 0;
                AppState.currentPage = 1;
                AppState.pageUrl = "https://www.matchportal.example/index.php";
                // The item is checked by position, so the menu order must match selectedIndex.
                navigationView.getMenu().getItem(selectedIndex).setChecked(true);
                showCurrentFragment();
            }
        });

        setupNavigation();
        // On recreation the fragment manager restores the previous fragment and back stack, so a
        // new one is built only on a fresh start.
        if (savedInstanceState == null) {

            // A null AppState.startAction would throw here; Splash and logout both set it to "no"
            // before this activity opens. Index and tag are set to home after the switch in every
            // case. So the branches differ only in AppState.currentPage: 1 for "book", 0 by
            // default, unchanged for "yes".
            switch (AppState.startAction) {
                case "yes":
                    selectedIndex = 1;
                    currentTag = "login";
                    break;

                case "book":
                    MainActivity.this.dispatchKeyEvent(new KeyEvent
                            (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    MainActivity.this.dispatchKeyEvent(new KeyEvent
                            (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    selectedIndex = 0;
                    AppState.currentPage = 1;
                    navigationView.getMenu().getItem(selectedIndex).setChecked(true);
                    break;
                default:
                    AppState.currentPage = 0;
                    break;
            }
            selectedIndex = 0;
            currentTag = "home";
            showCurrentFragment();
        }
    }

    public static void reset() {
    }

    /**
     * Brings the screen in line with selectedIndex, currentTag and AppState.currentPage, which
     * must already hold the target when this is called.
     */
    private void showCurrentFragment() {
        checkSelectedMenuItem();
        updateTitle();
        // Player names are kept only when the target page is 3 or 11; any other page starts with
        // an empty list. For example, a drawer pick sets page 0, so the list is emptied.
        if (AppState.currentPage != 3
                && AppState.currentPage != 11)
            AppState.playerNames.clear();

        // If a fragment is already registered under currentTag, the frame is left as it is and
        // only the drawer closes. The transaction below passes currentTag only as the back-stack
        // entry name, not as a fragment tag.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment != null) {
            drawerLayout.closeDrawers();
            reset();
        } else {
            // The replacement runs on a later pass of the main loop, after the drawer has started
            // closing and the menu has been invalidated below. currentTag is read when it runs, so
            // any change made before then is what gets recorded.
            Runnable mPendingRunnable = new Runnable() {
                @Override
                public void run() {
                    Fragment fragment = createFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    fragmentTransaction.replace(R.id.frame, fragment);
                    fragmentTransaction.addToBackStack(currentTag);
                    fragmentTransaction.commit();
                }
            };

            if (mPendingRunnable != null) {
                Log.d("4", "4");
                handler.post(mPendingRunnable);
            }
            reset();
            drawerLayout.closeDrawers();
            // Makes the toolbar menu rebuild through onCreateOptionsMenu.
            invalidateOptionsMenu();
        }
    }

    /**
     * Every branch builds a new fragment of the mode's type: DashboardFragment2 when logged in and
     * DashboardFragment otherwise. Neither selectedIndex nor AppState.currentPage changes which
     * type is returned.
     */
    private Fragment createFragment() {
        if (loginState.equals("yes")) {
            switch (selectedIndex) {
                case 0:
                    if (AppState.currentPage == 1) {
                        return new DashboardFragment2();
                    } else {
                        return new DashboardFragment2();
                    }
                case 1:
                    return new DashboardFragment2();
                case 2:
                    return new DashboardFragment2();
                case 3:
                    return new DashboardFragment2();
                case 4:
                    return new DashboardFragment2();
                case 5:
                    return new DashboardFragment2();
                default:
                    return new DashboardFragment2();
            }
        } else {
            switch (selectedIndex) {
                case 0:
                    if (AppState.currentPage == 1) {
                        return new DashboardFragment();
                    } else {
                        return new DashboardFragment();
                    }
                case 1:
                    return new DashboardFragment();
                case 2:
                    return new DashboardFragment();
                case 3:
                    return new DashboardFragment();
                case 4:
                    return new DashboardFragment();
                default:
                    return new DashboardFragment();
            }
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if selectedIndex is past the end of navTitles.
     */
    private void updateTitle() {
        getSupportActionBar().setTitle(navTitles[selectedIndex]);
    }

    /**
     * Checks the item by menu position, not by item id, so the order of menu items must match the
     * indices set in setupNavigation.
     */
    private void checkSelectedMenuItem() {
        navigationView.getMenu().getItem(selectedIndex).setChecked(true);
    }

    /**
     * Maps each drawer item id to an index and tag for the current mode, with unknown ids falling
     * back to home, then resets to page 0 and shows the entry. Logout instead asks for
     * confirmation and runs loadPage on Yes. It returns early, so selection and fragment stay as
     * they were. Also links the toolbar's drawer toggle to the drawer.
     */
    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            Fragment lastFragment = null;

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                Fragment fragment = null;
                if (loginState.equals("yes")) {
                    switch (menuItem.getItemId()) {
                        case R.id.nav_dash:
                            selectedIndex = 0;
                            currentTag = "home";
                            fragment = new DashboardFragment2();
                            break;
                        case R.id.nav_play_y:
                            selectedIndex = 1;
                            currentTag = "dashboard";
                            fragment = new DashboardFragment2();
                            break;
                        case R.id.nav_face_y:
                            selectedIndex = 2;
                            currentTag = "profile";
                            fragment = new DashboardFragment2();
                            break;
                        case R.id.nav_predict_y:
                            selectedIndex = 3;
                            currentTag = "activities";
                            fragment = new DashboardFragment2();
                            break;
                        case R.id.nav_bid_y:
                            selectedIndex = 4;
                            currentTag = "activities";
                            fragment = new DashboardFragment2();
                            break;

                        case R.id.nav_logout:
                            drawerLayout.closeDrawers();
                            hideKeyboard();
                            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                            alert.setTitle("Logout");
                            alert.setMessage("Do you really want to Logout ??");
                            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    // Only starts the logout request; the stored login is cleared
                                    // later, when a navigation reaches the site root.
                                    loadPage("https://www.matchportal.example/users/logout.php");
                                }
                            });

                            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                            return true;
                        default:
                            selectedIndex = 0;
                            currentTag = "home";
                            fragment = new DashboardFragment2();
                            break;
                    }
                } else {
                    switch (menuItem.getItemId()) {
                        case R.id.nav_home:
                            selectedIndex = 0;
                            currentTag = "home";
                            fragment = new DashboardFragment();
                            break;
                        case R.id.nav_login:
                            selectedIndex = 1;
                            currentTag = "login";
                            fragment = new DashboardFragment();
                            break;
                        case R.id.nav_play:
                            selectedIndex = 2;
                            currentTag = "signup";
                            fragment = new DashboardFragment();
                            break;
                        case R.id.nav_face:
                            selectedIndex = 3;
                            currentTag = "social";
                            fragment = new DashboardFragment();
                            break;
                        case R.id.nav_win_more:
                            selectedIndex = 4;
                            currentTag = "terms";
                            fragment = new DashboardFragment();
                            break;
                        default:
                            selectedIndex = 0;
                            currentTag = "home";
                            fragment = new DashboardFragment();
                            break;
                    }
                }
                lastFragment = fragment;

                // Whatever the item's prior state, it ends up checked after these lines.
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);
                // Drawer picks always open page 0 of the entry, so showCurrentFragment also
                // empties the player names.
                AppState.currentPage = 0;

                hideKeyboard();
                AppState.playerNames.clear();
                showCurrentFragment();
                return true;
            }
        });
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();
    }

    /**
     * Does nothing when no view in the window has focus.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called from DashboardFragment. It uses selectedIndex and AppState as they stand and changes
     * neither; it only re-checks the item and shows the fragment.
     */
    @Override
    public void onNavigate() {
        navigationView.getMenu().getItem(selectedIndex).setChecked(true);
        showCurrentFragment();

    }

    /**
     * Back is handled in this order: an open drawer is closed; otherwise the fragment's static
     * WebView goes back if it has focus and history; otherwise the activity finishes when already
     * on home page 0; otherwise it returns to home page 0. For example, on entry 2 one back goes
     * home and a second one finishes. If the frame holds neither dashboard type, back does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.frame);
            if (frag instanceof DashboardFragment) {
                // Web history is used only while the WebView holds focus. Without focus, back
                // moves between entries even if the page could go back.
                if (DashboardFragment.webView != null && DashboardFragment.webView.isFocused() && DashboardFragment.webView.canGoBack()) {
                    DashboardFragment.webView.goBack();
                } else if (selectedIndex == 0 && AppState.currentPage == 0) {
                    finish();
                } else {
                    selectedIndex = 0;
                    AppState.currentPage = 0;
                    navigationView.getMenu().getItem(selectedIndex).setChecked(true);
                    showCurrentFragment();
                }
            } else if (frag instanceof DashboardFragment2) {
                if (DashboardFragment2.webView != null && DashboardFragment2.webView.isFocused() && DashboardFragment2.webView.canGoBack()) {
                    DashboardFragment2.webView.goBack();
                } else if (selectedIndex == 0 && AppState.currentPage == 0) {
                    finish();
                } else {
                    selectedIndex = 0;
                    AppState.currentPage = 0;
                    navigationView.getMenu().getItem(selectedIndex).setChecked(true);
                    showCurrentFragment();
                }
            }
        }
    }


    /**
     * The share menu is always inflated, and the drawer menu is added after it only when logged
     * in. invalidateOptionsMenu in showCurrentFragment makes this run again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation_share, menu);
        if (loginState.equals("yes")) {
            getMenuInflater().inflate(R.menu.navigation_drawer, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Same confirmation and logout request as the drawer's logout item.
        if (id == R.id.logout) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Logout");
            alert.setMessage("Do you really want to Logout ??");

            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    loadPage("https://www.matchportal.example/users/logout.php");

                }
            });
            alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });


            alert.show();

            return true;
        } else if (id == R.id.share) {
            // Shares a fixed plain-text message and store link through the system chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Vivo Ipl T20 2018 , Don't just watch win exciting gifts on IPL Game Play App \n"+ "https://play.google.com/store/apps/details?id=com.brasafen.iplgameplay&hl=en");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share App"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
