/*
 * Drives DashboardFragment's WebView callbacks directly through Robolectric shadows. The
 * WebViewClient handles link routing, load errors and renderer loss, the WebChromeClient handles
 * file uploads, and the DownloadListener handles downloads; the fragment's HTML tag handler is
 * tested too. Each test first launches MainActivity, because the fragment exposes its WebView only
 * through the static DashboardFragment.webView, which the helpers read each time. Permission flows
 * go through the activity: a rationale dialog, a request with code 100, app settings with code
 * 101, and the result callbacks. Those callbacks either continue the pending download or upload,
 * or answer it with nothing.
 */
package com.brasafen.iplgameplay.web;

import static com.brasafen.iplgameplay.MainActivityTest.SITE;
import static com.brasafen.iplgameplay.MainActivityTest.clickDialogButton;
import static com.brasafen.iplgameplay.MainActivityTest.drawer;
import static com.brasafen.iplgameplay.MainActivityTest.idle;
import static com.brasafen.iplgameplay.MainActivityTest.launch;
import static com.brasafen.iplgameplay.MainActivityTest.loadedUrl;
import static com.brasafen.iplgameplay.MainActivityTest.prefs;
import static com.brasafen.iplgameplay.MainActivityTest.request;
import static com.brasafen.iplgameplay.MainActivityTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.webkit.WebViewClient;

import com.brasafen.iplgameplay.MainActivity;
import com.brasafen.iplgameplay.R;
import com.brasafen.iplgameplay.utils.AppState;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    /**
     * Both permissions are asked for together; downloads and uploads both wait on them.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A one-slot array lets the anonymous callback store what the page's upload receives; null
     * there means the upload was answered with nothing.
     */
    private final Uri[][] chosen = new Uri[1][];
    private final ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
        public void onReceiveValue(Uri[] value) {
            chosen[0] = value;
        }
    };

    private static WebViewClient client() {
        // Read on each call, because the static webView is replaced whenever the dashboard is
        // rebuilt.
        return shadowOf(DashboardFragment.webView).getWebViewClient();
    }

    private static boolean click(String url) {
        // Returns the client's verdict: true means the client took over the navigation, whether by
        // loading the URL itself or by routing it elsewhere.
        return client().shouldOverrideUrlLoading(DashboardFragment.webView, request(url));
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private static void download(String url) {
        shadowOf(DashboardFragment.webView).getDownloadListener()
                .onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
    }

    private static ShadowDownloadManager downloads() {
        // The shadow records each enqueued request, so its count is the number of downloads
        // started.
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private void chooseFile(final Intent pageChooser) {
        // pageChooser stands for what the page's file input would produce. Its type becomes the
        // single accepted type, and createIntent returns it unchanged, so tests can recognise it
        // among the started activities.
        shadowOf(DashboardFragment.webView).getWebChromeClient().onShowFileChooser(
                DashboardFragment.webView, callback, new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{pageChooser.getType()}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return pageChooser; }
                });
    }

    @Test
    public void mailtoLinkOpensAMailApp() {
        MainActivity activity = launch("");
        // The address before the query is the only recipient; subject and body become subject and
        // text, and cc goes to EXTRA_CC.
        assertTrue(click("mailto:help@site.example?subject=Hi&body=Text&cc=boss@site.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"help@site.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("boss@site.example", mail.getStringExtra(Intent.EXTRA_CC));
    }

    @Test
    public void matchFaceoffAndTeamsLinksSwitchTabs() {
        MainActivity activity = launch("");
        String[] pages = {"match.php", "faceoff.php", "teams.php"};
        int[] ids = {R.id.nav_play, R.id.nav_face, R.id.nav_win_more};
        String[] titles = {"Play", "Face Off", "Win More"};
        for (int i = 0; i < pages.length; i++) {
            // Set before each click, so the check below shows that routing to a tab resets the
            // start action.
            AppState.startAction = "book";
            // Each of these bare pages switches the drawer tab instead of loading in place; for
            // example, faceoff.php checks nav_face and titles the toolbar Face Off.
            assertTrue(click(SITE + pages[i]));
            idle();
            assertEquals(titles[i], title(activity));
            assertTrue(drawer(activity).findItem(ids[i]).isChecked());
            assertEquals(SITE + pages[i], loadedUrl());
            assertEquals("no", AppState.startAction);
        }
    }

    @Test
    public void usersLinkLogsInAndRestartsMainActivity() {
        MainActivity activity = launch("");
        // A users/ link counts as proof of login: the flag is stored and MainActivity restarts, so
        // that it picks the logged-in layout.
        assertTrue(click(SITE + "users/dashboard.php"));
        assertEquals("yes", prefs().getString("login", null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bidLinkWithCookieUserIdOpensTheBidPageLoggedIn() {
        MainActivity activity = launch("");
        String bid = SITE + "play.php?match=7&bid=1";
        CookieManager.getInstance().setCookie(bid, "PHPSESSID=abc");
        // The bid URL carries two cookies; the value of the user_id cookie is what ends up stored.
        CookieManager.getInstance().setCookie(bid, "user_id=42");
        // A bid link with a user_id cookie is routed through a restart: startAction "book" and
        // pageUrl tell the new MainActivity which page to open.
        assertTrue(click(bid));
        assertEquals("book", AppState.startAction);
        assertEquals(bid, AppState.pageUrl);
        assertEquals("42", prefs().getString("user_id", null));

        // Starting the recorded intent shows the restarted activity using the logged-in fragment
        // on the saved bid URL.
        activity = launch(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DashboardFragment2);
        assertEquals(bid, loadedUrl());
    }

    @Test
    public void linksThatRouteNowhereLoadInPlaceAndASingleCookieStoresNothing() {
        MainActivity activity = launch("");
        String bid = SITE + "play.php?match=7&bid=1";
        // Only the session cookie is set here, with no user_id, so the bid link falls through to
        // loading in place.
        CookieManager.getInstance().setCookie(bid, "PHPSESSID=abc");
        // teams.php with a query string loads in place and does not switch tabs the way the bare
        // teams.php does.
        for (String url : new String[]{SITE + "teams.php?year=2018", bid}) {
            assertTrue(click(url));
            assertEquals(url, loadedUrl());
            assertEquals("Home", title(activity));
        }
        assertFalse(prefs().contains("user_id"));
        assertEquals("", prefs().getString("login", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadErrorOfThePageShowsTheErrorImagePage() {
        launch("");
        WebView webView = DashboardFragment.webView;
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed subresource, marked by mainFrame false, is ignored: nothing replaces the page
        // and the WebView stays hidden behind the loader.
        client().onReceivedError(webView, request(SITE + "images/logo.png", false), error);
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
        assertEquals(View.GONE, webView.getVisibility());

        // A main-frame failure replaces the page with HTML that references error.png. The asset
        // folder is its base URL, so that relative image resolves, and the WebView is made
        // visible.
        client().onReceivedError(webView, request(SITE + "index.php"), error);
        assertEquals("file:///android_asset/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("src=\"error.png\""));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /** The device's media scanner, which Android asks for a content Uri for the camera's file. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external" + path));
            return out;
        }
        public boolean onCreate() { return true; }
        /**
         * The remaining operations are not used and return empty values.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void imageUploadOffersCameraAndGalleryAndReturnsTheResultToThePage() {
        MainActivity activity = launch("");
        grantPermissions();
        // Registers one activity for ACTION_IMAGE_CAPTURE, so the upload has a camera intent to
        // offer.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Installed under MediaStore's authority so that calls for the camera file's Uri get an
        // answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The camera's file is created in the public Pictures directory, which must already exist.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Uri picked = Uri.parse("content://media/images/5");

        chooseFile(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Requests started from a fragment carry extra bits above the low 16; masking them leaves
        // the fragment's own code, which is 1 for the image chooser.
        assertEquals(1, chooser.requestCode & 0xffff);
        Intent capture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A result with data returns that Uri to the page's callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);

        chooseFile(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        // The result is sent to the chooser intent captured above. With no data the camera's file
        // is returned: a file Uri named JPEG_ plus eight digits, six digits and a further number,
        // ending in .jpg.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(chosen[0][0].toString().matches("file:/.*/Pictures/JPEG_\\d{8}_\\d{6}_\\d+\\.jpg"));
        assertTrue(new File(chosen[0][0].getPath()).exists());

        chooseFile(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        // A cancelled result answers the page with null.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void otherUploadStartsThePageChooserAndReturnsItsResult() {
        MainActivity activity = launch("");
        grantPermissions();
        Intent pageChooser = new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf");
        chooseFile(pageChooser);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // For a type other than image, the page's own chooser intent is started unchanged, with
        // request code 7.
        assertEquals(pageChooser, started.intent);
        assertEquals(7, started.requestCode & 0xffff);
        // The device's WebView parses the chooser's result; Robolectric has none, so this stands in.
        Object statics = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.Statics.class}, (proxy, method, args) ->
                        (int) args[0] == Activity.RESULT_OK ? new Uri[]{((Intent) args[1]).getData()} : null);
        // FileChooserParams.parseResult reaches these statics through WebViewFactory's provider,
        // so the provider is replaced by one whose every method returns the stub.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.class},
                (proxy, method, args) -> statics));
        Uri picked = Uri.parse("content://downloads/report.pdf");
        try {
            shadowOf(activity).receiveResult(pageChooser, Activity.RESULT_OK, new Intent().setData(picked));
        } finally {
            // Cleared in finally, so the stub provider never reaches later tests even if the
            // result handling throws.
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
    }

    @Test
    public void downloadWithPermissionsGoesToTheDownloadManager() {
        launch("");
        grantPermissions();
        // With both permissions already granted, the download is enqueued at once and confirmed by
        // a toast.
        download("https://www.cricket-arena.example/files/rules.pdf");
        assertEquals(1, downloads().getRequestCount());
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleDialogGrantRequestsBothPermissions() {
        MainActivity activity = launch("");
        // A rationale for CAMERA makes a dialog appear first; its positive button asks for both
        // permissions at once with code 100.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        download(SITE + "rules.pdf");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, asked.requestCode & 0xffff);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
    }

    @Test
    public void askedBeforeSendsToAppSettingsAndChecksAgainOnReturn() {
        MainActivity activity = launch("");
        // On the first attempt, with no rationale and no earlier request, the system request is
        // made directly and no dialog is shown.
        download(SITE + "rules.pdf");
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        assertNull(ShadowDialog.getLatestDialog());

        download(SITE + "rules.pdf");
        // The earlier request is now recorded, so the dialog's positive button opens this app's
        // details in settings, with code 101.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(101, settings.requestCode & 0xffff);
        // Granting only CAMERA and returning leaves the download waiting: both permissions are
        // checked again on return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(0, downloads().getRequestCount());

        download(SITE + "rules.pdf");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // With both granted, the next return from settings starts the download.
        grantPermissions();
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void deniedOrEmptyPermissionResultShowsUnableToGetPermission() {
        MainActivity activity = launch("");
        // The two cases are one denial among the results, and an empty result array such as a
        // cancelled request gives; both end in the same toast.
        for (int[] results : new int[][]{{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, {}}) {
            ShadowToast.reset();
            download(SITE + "rules.pdf");
            PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
            // Clearing permissionStatus drops the record of the earlier request, so the next
            // download asks directly again instead of going through the settings dialog.
            activity.getSharedPreferences("permissionStatus", 0).edit().clear().commit();
        }
        assertEquals(0, downloads().getRequestCount());
    }

    @Test
    public void deniedOrCancelledPermissionsAnswerTheWaitingChooserWithNothing() {
        MainActivity activity = launch("");
        Intent pageChooser = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // An empty array rather than null, so a null afterwards proves the chooser was answered.
        chosen[0] = new Uri[0];
        chooseFile(pageChooser);
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(chosen[0]);

        chosen[0] = new Uri[0];
        chooseFile(pageChooser);
        // Declining the dialog also answers with null.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(chosen[0]);

        chosen[0] = new Uri[0];
        chooseFile(pageChooser);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Returning from settings with only CAMERA granted still answers the upload with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertNull(chosen[0]);
    }

    @Test
    public void rendererKilledBySystemRemovesAndDestroysTheWebViewAndBackShowsHomeAgain() {
        MainActivity activity = launch("");
        drawer(activity).performIdentifierAction(R.id.nav_login, 0);
        idle();
        WebView webView = DashboardFragment.webView;
        // When the renderer crashed, the client returns false and leaves the crash to the system;
        // only a kill by the system is handled here.
        assertFalse(client().onRenderProcessGone(webView, renderGone(true)));
        // When the system killed the renderer, the WebView is detached, destroyed and cleared from
        // the static field.
        assertTrue(client().onRenderProcessGone(webView, renderGone(false)));
        assertNull(webView.getParent());
        assertNull(DashboardFragment.webView);
        assertTrue(shadowOf(webView).wasDestroyCalled());

        // Back then rebuilds the dashboard on the Home page with a new WebView.
        activity.onBackPressed();
        idle();
        assertEquals(SITE + "index.php", loadedUrl());
    }

    private static RenderProcessGoneDetail renderGone(final boolean crashed) {
        return new RenderProcessGoneDetail() {
            public boolean didCrash() { return crashed; }
            public int rendererPriorityAtExit() { return 0; }
        };
    }

    @Test
    public void listTagsBreakLinesForUlAndLi() {
        SpannableStringBuilder out = new SpannableStringBuilder("Rules");
        DashboardFragment fragment = new DashboardFragment();
        // Together the four calls turn "Rules" plus "Bat" into a line break, a tab and a bullet
        // before Bat, and one line break after the list; the share each tag adds is not checked
        // separately.
        fragment.handleTag(true, "ul", out, null);
        fragment.handleTag(true, "li", out, null);
        out.append("Bat");
        fragment.handleTag(false, "li", out, null);
        fragment.handleTag(false, "ul", out, null);
        assertEquals("Rules\n\t\u2022Bat\n", out.toString());
    }
}
