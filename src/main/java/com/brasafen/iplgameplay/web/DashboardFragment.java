/*
 * Shows one page of the game site inside a WebView, chosen at creation from
 * MainActivity.selectedIndex and AppState. An animated loader covers the view while a page loads,
 * and injected JavaScript hides the page header and footer. Link clicks go through
 * shouldOverrideUrlLoading, which tries to read a user id from cookies into the "UserTypeValues"
 * preferences. It then opens a mail app, restarts MainActivity, asks the host to switch tabs
 * through OnNavigateListener, or loads the link in place. File inputs and downloads share one
 * permission flow whose continuation runs in checkPermissionsAndProceed,
 * onRequestPermissionsResult or onActivityResult, and onActivityResult routes chooser results by
 * request code to the stored WebView callback.
 */
package com.brasafen.iplgameplay.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brasafen.iplgameplay.MainActivity;
import com.brasafen.iplgameplay.R;
import com.brasafen.iplgameplay.utils.AppState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * Besides hosting the WebView, the class serves as an Html.TagHandler through handleTag, which
 * adds line breaks and bullets for list tags when the fragment is passed to Html.fromHtml.
 */
public class DashboardFragment extends Fragment implements Html.TagHandler {
    /**
     * Tag for the URL and image-file log lines; other log calls in this class pass their own
     * literal tags.
     */
    private static final String logTag = "a";
    /**
     * Static, so every instance shares one reference: each onCreateView overwrites it, and
     * onRenderProcessGone sets it to null after destroying the view.
     */
    public static WebView webView;
    ImageView loadingImage;
    ProgressBar progressBar;
    String lastUrl = "";
    String pendingUrl = "";
    String pendingTag = "";
    String currentUserCount = "0";
    String lastError = "";
    private String requestTag = "string_req";
    boolean ready = true;
    String errorMessage = null;
    int initialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Single-Uri callback answered by onActivityResult for request codes 12 and 71, and only when
     * it is non-null at that moment.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Callback for the image chooser started with imageChooserCode. Before a new image chooser
     * opens, any callback still held here is answered with null so the earlier file input is
     * released.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Holds "file:" plus the absolute path of the temporary JPEG given to the camera;
     * onActivityResult parses it into the result Uri when the camera returns RESULT_OK with no
     * data.
     */
    private String cameraPhotoPath;
    private int mode = 0;
    /**
     * Kept so that the non-image branch can still call createIntent after the permission wait,
     * when the onShowFileChooser parameter is out of scope.
     */
    private WebChromeClient.FileChooserParams fileChooserParams;
    /**
     * Callback from onShowFileChooser held across the permission wait. For images it moves into
     * filePathCallback; for other types it is answered directly by request code 7 in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> pendingFileCallback;
    /**
     * Preferences file "permissionStatus", keyed by permission name. A true value records that a
     * request for that permission has already been made, which lets checkPermissionsAndProceed
     * tell a first request from a permanent denial.
     */
    private SharedPreferences permissionPrefs;
    private Vector<String> history = new Vector<String>();
    /**
     * Request code 1; onActivityResult matches it to deliver the camera or gallery result to
     * filePathCallback.
     */
    private final int imageChooserCode = 1;
    private boolean openedSettings = false;
    private final int noneCode = 0;
    public OnNavigateListener navigateListener;
    /**
     * Index 0 is the camera and index 1 is storage; checkPermissionsAndProceed and
     * onActivityResult read them by position, so the order must stay as it is.
     */
    String[] permissions = new String[]{
            android.Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * pickerMode is "no" while a file chooser waits and "yes" while a download waits. acceptType
     * comes from the chooser intent's MIME type. downloadUrl holds the last download so it can
     * start after permission is granted. userId is filled by the cookie step in
     * shouldOverrideUrlLoading.
     */
    String userId = "", acceptType = "", pickerMode = "", downloadUrl = "";
    SharedPreferences userPrefs;
    SharedPreferences.Editor userPrefsEditor;
    public DashboardFragment() {
        // Required empty public constructor
    }
    /**
     * Builds an ACTION_SEND intent from the parts of a parsed mailto: link. The message/rfc822
     * type limits the apps that resolve it to ones that handle email, and the recipient is wrapped
     * in a one-element array because EXTRA_EMAIL takes a String array.
     */
    private Intent createMailIntent(Context context, String recipient, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }
    /**
     * The stamp pattern yyyyMMdd_HHmmss yields 15 characters, so the prefix reads "JPEG_", then
     * the stamp, then "_". File.createTempFile inserts generated characters before ".jpg" so that
     * repeated calls within one second still get distinct files. It throws IOException when the
     * public Pictures directory cannot be written, and every caller catches that and drops the
     * camera option.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    /**
     * Inflates the layout and locks the activity to portrait. It loads both preference files,
     * shows the loader over a hidden WebView, and installs the download and chrome clients. It
     * then picks the start URL from MainActivity.selectedIndex, and setupWebView runs only when
     * that index is between 0 and 4.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dashboard, container, false);
        String url;

        getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        userPrefs = getActivity().getSharedPreferences("UserTypeValues", Context.MODE_PRIVATE);
        permissionPrefs = getActivity().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);

        webView = view.findViewById(R.id.webview);

        loadingImage = view.findViewById(R.id.loading_img);

        // Glide decodes the loader drawable, which can be animated, into the ImageView that covers
        // the screen until the first page is revealed.
        Glide.with(getActivity()).load(R.drawable.loader).into(loadingImage);

        webView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);

        // On API 23 and up the download is deferred until the camera and storage permissions are
        // confirmed. On older versions those permissions are granted at install, so the request is
        // enqueued right away.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Log.d("url",url);
                // Stored before the permission check because the download may only start later, in
                // onRequestPermissionsResult or in onActivityResult after the settings screen.
                downloadUrl=url;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pickerMode="yes";
                    checkPermissionsAndProceed();
                } else {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(url));

                        // The DownloadManager shows a notification when the download completes.
                        // The file goes to the public Downloads directory under one fixed name
                        // whatever the URL.
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Fitform");
                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                        assert dm != null;
                        dm.enqueue(request);
                        Toast.makeText(getActivity(), "Downloading File", //To notify the Client that the file is being downloaded
                                Toast.LENGTH_LONG).show();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Returning true from onShowFileChooser tells the WebView that this code owns
        // filePathCallback and must answer it once with onReceiveValue, null included, before the
        // page can open another chooser.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {

                // Saved first because on API 23 and up the chooser opens only after the permission
                // flow returns, possibly in another callback.
                pendingFileCallback = filePathCallback;

                DashboardFragment.this.fileChooserParams = fileChooserParams;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("AcceptType", fileChooserParams.createIntent().getType());
                    acceptType = fileChooserParams.createIntent().getType();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Marks the pending work as a file chooser, so whichever method resumes after
                    // permission opens a chooser instead of starting a download.
                    pickerMode="no";
                    checkPermissionsAndProceed();
                } else {
                    if (acceptType.contains("image")) {
                        // Answers any image chooser still waiting with null before replacing it,
                        // so that chooser is not left unanswered.
                        if (DashboardFragment.this.filePathCallback != null) {
                            DashboardFragment.this.filePathCallback.onReceiveValue(null);
                        }
                        DashboardFragment.this.filePathCallback = filePathCallback;

                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera option is offered only when some app resolves
                        // ACTION_IMAGE_CAPTURE.
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;

                            try {
                                photoFile = createImageFile();
                                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Log.e(logTag, "Unable to create Image File", ex);
                            }

                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The "file:" prefix lets Uri.parse in onActivityResult turn the
                                // path back into a file Uri for the WebView.
                                cameraPhotoPath = "file:"
                                        + photoFile.getAbsolutePath();
                                takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                            } else {
                                // If the temp file could not be made, the camera is dropped and
                                // the chooser below offers gallery content only.
                                takePictureIntent = null;
                            }
                        }

                        Intent contentSelectionIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        contentSelectionIntent.setType("image/*");

                        // Holds one camera intent or none; EXTRA_INITIAL_INTENTS lists these
                        // entries in the chooser alongside the gallery intent.
                        Intent[] intentArray;
                        if (takePictureIntent != null) {
                            intentArray = new Intent[]{takePictureIntent};
                        } else {
                            intentArray = new Intent[0];
                        }

                        Intent chooserIntent = new Intent(
                                Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT,
                                contentSelectionIntent);
                        chooserIntent.putExtra(Intent.EXTRA_TITLE,
                                "Image Chooser");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                intentArray);

                        // The pick or photo returns to onActivityResult under imageChooserCode,
                        // where filePathCallback is answered and cleared.
                        DashboardFragment.this.startActivityForResult(chooserIntent, imageChooserCode);
                    }
                    else {
                        // For non-image types, the chooser intent built by the WebView starts
                        // under request code 7, and onActivityResult answers pendingFileCallback
                        // through FileChooserParams.parseResult. Any exception from starting it is
                        // caught and ignored.
                        try {
                            Intent intent = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent=fileChooserParams.createIntent();
                            }
                            DashboardFragment.this.startActivityForResult(intent, 7);
                        } catch (Exception e) {
                        }
                    }
                }
                return true;
            }
        });


        progressBar = view.findViewById(R.id.progressBar);

        // Indexes 2, 3 and 4 each map to one fixed page. shouldOverrideUrlLoading turns links to
        // those same three pages into tab switches by setting selectedIndex to the matching
        // number.
        if (MainActivity.selectedIndex == 0) {
            if (AppState.currentPage == 0) {
                url = "https://www.cricket-arena.example/index.php";
            } else {
                // With a nonzero AppState.currentPage, tabs 0 and 1 open AppState.pageUrl instead of
                // the fixed page.
                url = AppState.pageUrl;
            }
        } else if (MainActivity.selectedIndex == 1) {
            if (AppState.currentPage == 0) {
                url = "https://www.cricket-arena.example/login.php";
            } else {
                url = AppState.pageUrl;
            }
        } else if (MainActivity.selectedIndex == 2) {
            url = "https://www.cricket-arena.example/match.php";
        } else if (MainActivity.selectedIndex == 3) {
            url = "https://www.cricket-arena.example/faceoff.php";
        } else if (MainActivity.selectedIndex == 4) {
            url = "https://www.cricket-arena.example/teams.php";
        } else {
            // Any other index returns the inflated view without loading a page, leaving the loader
            // visible over a hidden WebView.
            return view;
        }
        setupWebView(url);
        return view;
    }
    /**
     * Shown and dismissed from the handler field below: message 0 shows it and message 1 hides it.
     */
    ProgressDialog progressDialog;

    @SuppressLint("InlinedApi")
    private void showLoading() {
        // A new dialog is built on each call and replaces the previous reference.
        this.progressDialog = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            this.progressDialog = new ProgressDialog(this.getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            this.progressDialog = new ProgressDialog(this.getActivity());
        }

        this.progressDialog.setMessage("Loading...");
        // Not cancelable, so back presses and outside taps leave it open; hideLoading is the only
        // shown code path that closes it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }
    /**
     * The null and isShowing checks let message 1 arrive before any message 0 without error.
     */
    private void hideLoading() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
    /**
     * Built at field initialisation, so it binds to the looper of the thread constructing the
     * fragment. Returning false lets Handler's own handleMessage run afterwards, and that does
     * nothing here. Values of what other than 0 and 1 are ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    DashboardFragment.this.showLoading();
                    break;
                case 1:
                    DashboardFragment.this.hideLoading();
                    break;
            }
            return false;
        }
    });
    /**
     * Needs pickerMode set, plus either the chooser state (pendingFileCallback, acceptType,
     * fileChooserParams) or downloadUrl. With both permissions granted it opens the chooser or
     * starts the download at once. Otherwise it explains and re-requests, sends the user to app
     * settings, or makes a first request. Example: on the first call rationale is false and no
     * flag is stored, so it requests directly and the flags are set. After one denial rationale is
     * true and the explanation dialog appears. After a "don't ask again" denial rationale is false
     * while the camera flag is true, so the settings dialog appears.
     */
    private void checkPermissionsAndProceed() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int camPermission=getActivity().checkSelfPermission(permissions[0]);
            int storagePermission =getActivity().checkSelfPermission(permissions[1]);
            if ((camPermission!=PackageManager.PERMISSION_GRANTED) || (storagePermission!=PackageManager.PERMISSION_GRANTED))  {
                //Has the user clicked Deny Permission for the userCameraPermission
                //Request Again
                if ((getActivity().
                        shouldShowRequestPermissionRationale(permissions[0])) ||
                        getActivity().shouldShowRequestPermissionRationale(permissions[1]) ) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Need Permissions");
                    alert.setMessage("This app needs Camera And Read / Write External Storage Permission");
                    alert.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Requested through the fragment, not the activity, so the answer
                                // arrives in this fragment's onRequestPermissionsResult under code
                                // 100.
                                DashboardFragment.this.requestPermissions(permissions,100);
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Cancelling releases a waiting file input with a null answer so the
                            // page can open the chooser again.
                            answerChooserWithNothing();
                        }

                    });
                    alert.show();
                }
                //Has it asked before
                else if ( permissionPrefs.getBoolean(permissions[0], false) ) {
                    //Has permission been permanently denied?
                    //if yes, Go to settings and guide them
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity());
                    alert.setTitle("Need Permissions");
                    alert.setMessage("This app needs Camera Permission");
                    alert.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            openedSettings = true;
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getActivity()
                                            .getPackageName(), null);
                            intent.setData(uri);
                            // Request code 101 brings the user back into onActivityResult, which
                            // re-checks both permissions and resumes the pending work if both were
                            // granted.
                            DashboardFragment.this.startActivityForResult(intent, 101);
                            Toast.makeText(
                                    getActivity(), "Go to Permissions to Grant Camera Permission", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            answerChooserWithNothing();
                        }
                    });
                    alert.show();
                }
                else if ( permissionPrefs.getBoolean(permissions[1], false) ) {
                    //Has permission been permanently denied?
                    //if yes, Go to settings and guide them
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            getActivity());
                    alert.setTitle("Need Permissions");
                    alert.setMessage("This app needs Read And Write External Storage Permission");
                    alert.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                            openedSettings = true;
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                    getActivity()
                                            .getPackageName(), null);
                            intent.setData(uri);
                            DashboardFragment.this.startActivityForResult(intent, 101);
                            Toast.makeText(
                                    getActivity(), "Go to Permissions to Read And Write External Storage", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            answerChooserWithNothing();
                        }
                    });
                    alert.show();
                }
                else {
                    //just request the permission
                    requestPermissions(permissions,100);
                }


                // Written after whichever branch ran, including the first request, so the next
                // call sees that a request has happened. apply writes to disk in the background,
                // but the in-memory values are readable at once.
                SharedPreferences.Editor editor = permissionPrefs.edit();
                editor.putBoolean(permissions[0], true);
                editor.putBoolean(permissions[1], true);
                editor.apply();
            }

            else {
                // Both permissions are granted, so the pending work continues here: "no" opens a
                // file chooser and any other value starts the stored download.
                if (pickerMode.equals("no")) {
                    // Same chooser construction as the pre-23 branch in onShowFileChooser, except
                    // that the callback is taken from pendingFileCallback because that method's
                    // parameter is no longer in scope.
                    if (acceptType.contains("image")) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                        }
                        filePathCallback = pendingFileCallback;

                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;

                            try {
                                photoFile = createImageFile();
                                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Log.e(logTag, "Unable to create Image File", ex);
                            }

                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                cameraPhotoPath = "file:"
                                        + photoFile.getAbsolutePath();
                                takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                            } else {
                                takePictureIntent = null;
                            }
                        }

                        Intent contentSelectionIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        contentSelectionIntent.setType("image/*");

                        Intent[] intentArray;
                        if (takePictureIntent != null) {
                            intentArray = new Intent[]{takePictureIntent};
                        } else {
                            intentArray = new Intent[0];
                        }

                        Intent chooserIntent = new Intent(
                                Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT,
                                contentSelectionIntent);
                        chooserIntent.putExtra(Intent.EXTRA_TITLE,
                                "Image Chooser");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                intentArray);

                        DashboardFragment.this.startActivityForResult(chooserIntent, imageChooserCode);
                    } else {
                        try {
                            Intent intent = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent=fileChooserParams.createIntent();
                            }
                            DashboardFragment.this.startActivityForResult(intent, 7);
                        } catch (Exception e) {
                        }
                    }
                }
                else {
                    // Same download request as in the download listener, but built from the stored
                    // downloadUrl because the listener's parameter is gone by now.
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(downloadUrl));

                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Fitform");
                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                        assert dm != null;
                        dm.enqueue(request);
                        Toast.makeText(getActivity(), "Downloading File", //To notify the Client that the file is being downloaded
                                Toast.LENGTH_LONG).show();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }




        }
    }

    /**
     * Answers a file chooser that waits for permissions with no file, as the WebView needs before
     * the page can open another one.
     */
    private void answerChooserWithNothing() {
        // For a waiting download, pickerMode is "yes" and there is no callback to answer. Clearing
        // the field keeps a later call from answering the same callback twice.
        if (pickerMode.equals("no") && pendingFileCallback != null) {
            pendingFileCallback.onReceiveValue(null);
            pendingFileCallback = null;
        }
    }

    /**
     * getCurrentFocus returns null when no view in the window has focus, and then there is no
     * keyboard to hide.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Called once per onCreateView. It applies the WebView settings, installs the navigation
     * client, then loads the first URL with the view hidden so the loader stays on top until
     * onPageFinished reveals it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(String url) {
        Log.d("url",url);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript must be on for the javascript: snippets that onPageStarted and onPageFinished
        // inject to hide the header and footer.
        webView.getSettings().setJavaScriptEnabled(true);
        // Together these lay the page out at the width its viewport meta tag asks for, then zoom
        // out until that layout fits the screen width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works, but the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Every load goes to the network and ignores cached copies, so pages reflect current
        // server state at the cost of reload time.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Enables localStorage and sessionStorage for the site's scripts.
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging through Chrome DevTools is turned on only when the installed build
            // carries FLAG_DEBUGGABLE. The call is static, though made through the instance.
            webView.setWebContentsDebuggingEnabled(
                    (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources such as images
            // instead of blocking all of them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String urlString) {
                hideKeyboard();
                if (!urlString.startsWith("mailto:")) {
                    try {
                        view.loadUrl("javascript:(function() { " +
                                "document.getElementsByClassName('header')[0].style.display='none'; })()");
                        view.loadUrl("javascript:(function() { " +
                                "document.getElementsByClassName('copyright main')[0].style.display='none'; })()");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // show the page one second after it finished loading
                    Handler pausaFinalMsg = new Handler();
                    pausaFinalMsg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingImage.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webView.setVisibility(View.GONE);
                loadingImage.setVisibility(View.VISIBLE);

                if (!url.startsWith("mailto:")) {
                    view.loadUrl("javascript:(function() { " +
                            "document.getElementsByClassName('header')[0].style.display='none'; })()");
                    view.loadUrl("javascript:(function() { " +
                            "document.getElementsByClassName('copyright main')[0].style.display='none'; })()");
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Both error overloads show the same full-width error image for the main page. The
                // older one is used before API 23.
                loadingImage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                hideKeyboard();

                view.loadDataWithBaseURL("file:///android_asset/", "<style>img{display: inline;height: auto;max-width: 100%;}</style>" +
                        "<img src=\"error.png\" width=\"100%\" height=\"100%\"\"/>", "text/html", "UTF-8", null);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
                // Called for every resource from API 23: a failed image or script leaves the page.
                if (!request.isForMainFrame()) return;
                loadingImage.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                hideKeyboard();

                view.loadDataWithBaseURL("file:///android_asset/", "<style>img{display: inline;height: auto;max-width: 100%;}</style>" +
                        "<img src=\"error.png\" width=\"100%\" height=\"100%\"\"/>", "text/html", "UTF-8", null);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.O)
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // didCrash is false when the system killed the renderer to reclaim memory. The
                // WebView is removed from its parent and destroyed, and returning true keeps the
                // app alive. No page shows until onCreateView assigns a new WebView.
                if (!detail.didCrash()) {
                    Log.e("MY_APP_TAG", "System killed the WebView rendering process " +
                            "to reclaim memory. Recreating...");

                    // The static reference may already be null if another instance's client
                    // handled a renderer loss first.
                    if (webView != null) {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                        webView.destroy();
                        webView = null;
                    }

                    return true; // The app continues executing.
                }

                Log.e("MY_APP_TAG", "The WebView rendering process crashed!");

                // Returning false lets the app crash after the renderer crashed.
                return false;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                hideKeyboard();
                Log.d("url",request.getUrl().toString());

                if (request.getUrl().toString().startsWith("mailto:")) {
                    // MailTo.parse splits the link into recipient, subject, body and cc for the
                    // send intent.
                    MailTo mailTo = MailTo.parse(request.getUrl().toString());
                    Intent i = createMailIntent(getActivity(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    getActivity().startActivity(i);
                    return true;
                }
                // The loader goes up before routing, so it also covers the restart and tab-switch
                // branches below.
                loadingImage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                Log.d(logTag, "url:" + request.getUrl().toString());

                // the user id is the value of the second cookie
                try {
                    // Example: a cookie string "a=1; b=42" splits on ";" into "a=1" and " b=42",
                    // and the second entry splits on "=" into " b" and "42", so userId becomes
                    // "42". With a single cookie the index 1 access throws and is caught, and with
                    // no cookies getCookie returns null and split throws; in both cases userId is
                    // reset to "". A successful parse also stores login "yes" and the id.
                    String cookies = CookieManager.getInstance().getCookie(request.getUrl().toString());
                    String[] partId1 = cookies.split(";");
                    String[] partId2 = partId1[1].split("=");
                    userId = partId2[1];
                    DashboardFragment.this.userPrefs = DashboardFragment.this.getActivity().getSharedPreferences("UserTypeValues", Context.MODE_PRIVATE);
                    DashboardFragment.this.userPrefsEditor = DashboardFragment.this.userPrefs.edit();
                    DashboardFragment.this.userPrefsEditor.putString("login", "yes");
                    DashboardFragment.this.userPrefsEditor.putString("user_id", userId);
                    DashboardFragment.this.userPrefsEditor.apply();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    userId = "";
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    userId = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    userId = "";
                }

                // Matched by contains, so any URL under the users path marks the user as logged in
                // and restarts MainActivity with currentPage 0 and startAction "no".
                if (request.getUrl().toString().contains("https://www.cricket-arena.example/users/")) {
                    DashboardFragment.this.userPrefs = DashboardFragment.this.getActivity().getSharedPreferences("UserTypeValues", Context.MODE_PRIVATE);
                    DashboardFragment.this.userPrefsEditor = DashboardFragment.this.userPrefs.edit();
                    DashboardFragment.this.userPrefsEditor.putString("login", "yes");
                    DashboardFragment.this.userPrefsEditor.apply();
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity.class);
                    DashboardFragment.this.startActivity(intent);
                    return true;
                }
                else if (request.getUrl().toString().equals("https://www.cricket-arena.example/teams.php")) {
                    // Matched with equals, so a query string or trailing slash misses this branch
                    // and the link loads in place. The index set here is the one onCreateView
                    // reads to choose the fixed page.
                    MainActivity.selectedIndex = 4;
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    // navigateListener is set in onAttach(Context), which requires the host to implement
                    // OnNavigateListener.
                    navigateListener.onNavigate();
                    return true;
                }
                else if (request.getUrl().toString().equals("https://www.cricket-arena.example/faceoff.php")) {
                    MainActivity.selectedIndex = 3;
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    navigateListener.onNavigate();
                    return true;
                }
                else if (request.getUrl().toString().equals("https://www.cricket-arena.example/match.php")) {
                    MainActivity.selectedIndex = 2;
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    navigateListener.onNavigate();
                    return true;
                }
                else if (request.getUrl().toString().contains("https://www.cricket-arena.example/play.php?") &&
                        request.getUrl().toString().contains("bid") && !userId.equals("")) {
                    // A play.php link with "bid" is routed only when the cookie step above found a
                    // user id; otherwise it loads in place. The full URL is kept in AppState.pageUrl
                    // before MainActivity is restarted.
                    AppState.currentPage = 0;
                    // onCreateView reads AppState.pageUrl only when currentPage is nonzero, and
                    // this branch sets currentPage to 0, so the stored URL and startAction "book"
                    // are left for whatever reads them after the restart.
                    AppState.startAction = "book";
                    AppState.pageUrl = request.getUrl().toString();
                    DashboardFragment.this.userPrefs = DashboardFragment.this.getActivity().getSharedPreferences("UserTypeValues", Context.MODE_PRIVATE);
                    DashboardFragment.this.userPrefsEditor = DashboardFragment.this.userPrefs.edit();
                    DashboardFragment.this.userPrefsEditor.putString("login", "yes");
                    DashboardFragment.this.userPrefsEditor.apply();
                    Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity.class);
                    DashboardFragment.this.startActivity(intent);
                    return true;
                } else {
                    // load the url anyway since you know it's a web url
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                hideKeyboard();

                if (url.startsWith("mailto:")) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent i = createMailIntent(getActivity(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    getActivity().startActivity(i);
                    return true;
                }

                Log.d(logTag, "url:" + url);
                loadingImage.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                // the user id is the value of the second cookie
                try {
                    // Same cookie parsing as the request overload: the value after "=" in the
                    // second ";"-separated entry. Any failure resets userId to "", and that keeps
                    // the play.php branch below from being taken.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    String[] partId1 = cookies.split(";");
                    String[] partId2 = partId1[1].split("=");
                    userId = partId2[1];
                    DashboardFragment.this.userPrefs = DashboardFragment.this.getActivity().getSharedPreferences("UserTypeValues", Context.MODE_PRIVATE);
                    DashboardFragment.this.userPrefsEditor = DashboardFragment.this.userPrefs.edit();
                    DashboardFragment.this.userPrefsEditor.putString("login", "yes");
                    DashboardFragment.this.userPrefsEditor.putString("user_id", userId);
                    DashboardFragment.this.userPrefsEditor.apply();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    userId = "";
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    userId = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    userId = "";
                }

                if (url.contains("https://www.cricket-arena.example/users/")) {
                    DashboardFragment.this.userPrefs = DashboardFragment.this.getActivity().getSharedPreferences("UserTypeValues", Context.MODE_PRIVATE);
                    DashboardFragment.this.userPrefsEditor = DashboardFragment.this.userPrefs.edit();
                    DashboardFragment.this.userPrefsEditor.putString("login", "yes");
                    DashboardFragment.this.userPrefsEditor.apply();
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity.class);
                    DashboardFragment.this.startActivity(intent);
                    return true;
                }
                else if (url.equals("https://www.cricket-arena.example/teams.php")) {
                    MainActivity.selectedIndex = 4;
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    navigateListener.onNavigate();
                    return true;
                }
                else if (url.equals("https://www.cricket-arena.example/faceoff.php")) {
                    MainActivity.selectedIndex = 3;
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    navigateListener.onNavigate();
                    return true;
                }
                else if (url.equals("https://www.cricket-arena.example/match.php")) {
                    MainActivity.selectedIndex = 2;
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    navigateListener.onNavigate();
                    return true;
                }
                else if (url.contains("https://www.cricket-arena.example/play.php?") &&
                        url.contains("bid") && !userId.equals("")) {
                    AppState.currentPage = 0;
                    AppState.startAction = "book";
                    AppState.pageUrl = url;
                    DashboardFragment.this.userPrefs = DashboardFragment.this.getActivity().getSharedPreferences("UserTypeValues", Context.MODE_PRIVATE);
                    DashboardFragment.this.userPrefsEditor = DashboardFragment.this.userPrefs.edit();
                    DashboardFragment.this.userPrefsEditor.putString("login", "yes");
                    DashboardFragment.this.userPrefsEditor.apply();
                    Intent intent = new Intent(DashboardFragment.this.getActivity(), MainActivity.class);
                    DashboardFragment.this.startActivity(intent);
                    return true;
                } else {
                    // load the url anyway since you know it's a web url
                    AppState.currentPage = 0;
                    AppState.startAction = "no";
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        webView.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != imageChooserCode) {
            if (requestCode == 7) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // parseResult returns null when the user cancels or returns no data, and the
                    // WebView treats a null answer as no file chosen. The callback is cleared
                    // afterwards so it cannot be answered twice.
                    pendingFileCallback.onReceiveValue(WebChromeClient.FileChooserParams
                            .parseResult(resultCode, data));
                }
                pendingFileCallback = null;
                return;
            }

            if (requestCode == 12) {
                if (uploadCallback == null) {
                    return;
                }
                Uri result = null;
                // Only RESULT_OK with data gives a Uri; a cancel answers the callback with null.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
                return;
            }

            if (requestCode == 71) {
                if (uploadCallback == null) {
                    return;
                }
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                uploadCallback.onReceiveValue(result);
                // There is no return here, so code 71 leaves the outer block and ends at the super
                // call at the bottom of the method.
                pendingFileCallback = null;
            }
            else {
                // back from the app settings screen
                if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int camPermission=getActivity().checkSelfPermission(permissions[0]);
                    int storagePermission =getActivity().checkSelfPermission(permissions[1]);
                    if ((camPermission==PackageManager.PERMISSION_GRANTED)&&(storagePermission==PackageManager.PERMISSION_GRANTED))  {
                        if (pickerMode.equals("no")) {
                            if (acceptType.contains("image")) {
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                }
                                filePathCallback = pendingFileCallback;

                                Intent takePictureIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    // Create the File where the photo should go
                                    File photoFile = null;

                                    try {
                                        photoFile = createImageFile();
                                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                                    } catch (IOException ex) {
                                        // Error occurred while creating the File
                                        Log.e(logTag, "Unable to create Image File", ex);
                                    }

                                    // Continue only if the File was successfully created
                                    if (photoFile != null) {
                                        cameraPhotoPath = "file:"
                                                + photoFile.getAbsolutePath();
                                        takePictureIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(photoFile));
                                    } else {
                                        takePictureIntent = null;
                                    }
                                }

                                Intent contentSelectionIntent = new Intent(
                                        Intent.ACTION_GET_CONTENT);
                                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                                contentSelectionIntent.setType("image/*");

                                Intent[] intentArray;
                                if (takePictureIntent != null) {
                                    intentArray = new Intent[]{takePictureIntent};
                                } else {
                                    intentArray = new Intent[0];
                                }

                                Intent chooserIntent = new Intent(
                                        Intent.ACTION_CHOOSER);
                                chooserIntent.putExtra(Intent.EXTRA_INTENT,
                                        contentSelectionIntent);
                                chooserIntent.putExtra(Intent.EXTRA_TITLE,
                                        "Image Chooser");
                                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                        intentArray);

                                DashboardFragment.this.startActivityForResult(chooserIntent, imageChooserCode);
                            } else {
                                try {
                                    Intent intent = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        intent=fileChooserParams.createIntent();
                                    }
                                    DashboardFragment.this.startActivityForResult(intent, 7);
                                } catch (Exception e) {
                                }
                            }
                        }
                        else {
                            try {
                                DownloadManager.Request request = new DownloadManager.Request(
                                        Uri.parse(downloadUrl));

                                request.allowScanningByMediaScanner();
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Fitform");
                                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                                assert dm != null;
                                dm.enqueue(request);
                                Toast.makeText(getActivity(), "Downloading File", //To notify the Client that the file is being downloaded
                                        Toast.LENGTH_LONG).show();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        answerChooserWithNothing();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        // The camera writes to EXTRA_OUTPUT and may return RESULT_OK with no data, so the saved
        // cameraPhotoPath becomes the single result. A gallery pick returns its content Uri as the
        // data string. A cancel or any other result code leaves results null, which tells the
        // WebView no file was chosen.
        if (requestCode == imageChooserCode && filePathCallback != null) {
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // Cleared after answering so that the next chooser starts without a stale callback.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.wtf("PERMISSION_CALLBACK_CONSTANT", "dds100");
        // Only code 100, the code used by both requestPermissions calls, is handled; other codes
        // are ignored.
        if (requestCode == 100)  {
            // An empty result array, which Android can deliver when the request is interrupted,
            // counts as denied. Otherwise every entry must be granted. Example: results {0, -1}
            // give true, then true, then false, because PERMISSION_DENIED is -1 and
            // PERMISSION_GRANTED is 0.
            boolean allowed = grantResults.length > 0;
            for (int res : grantResults) {
                allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
            }
            if (allowed) {
                // Same continuation as the granted branch of checkPermissionsAndProceed: a waiting
                // file chooser opens, or the stored download starts.
                if (pickerMode.equals("no")) {
                    if (acceptType.contains("image")) {
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                        }
                        filePathCallback = pendingFileCallback;

                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;

                            try {
                                photoFile = createImageFile();
                                takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                                Log.e(logTag, "Unable to create Image File", ex);
                            }

                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                cameraPhotoPath = "file:"
                                        + photoFile.getAbsolutePath();
                                takePictureIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                            } else {
                                takePictureIntent = null;
                            }
                        }

                        Intent contentSelectionIntent = new Intent(
                                Intent.ACTION_GET_CONTENT);
                        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        contentSelectionIntent.setType("image/*");

                        Intent[] intentArray;
                        if (takePictureIntent != null) {
                            intentArray = new Intent[]{takePictureIntent};
                        } else {
                            intentArray = new Intent[0];
                        }

                        Intent chooserIntent = new Intent(
                                Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT,
                                contentSelectionIntent);
                        chooserIntent.putExtra(Intent.EXTRA_TITLE,
                                "Image Chooser");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                                intentArray);

                        DashboardFragment.this.startActivityForResult(chooserIntent, imageChooserCode);
                    }
                    else {
                        try {
                            Intent intent = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent=fileChooserParams.createIntent();
                            }
                            DashboardFragment.this.startActivityForResult(intent, 7);
                        } catch (Exception e) {
                        }
                    }
                }
                else {
                    try {
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(downloadUrl));

                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Fitform");
                        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

                        assert dm != null;
                        dm.enqueue(request);
                        Toast.makeText(getActivity(), "Downloading File", //To notify the Client that the file is being downloaded
                                Toast.LENGTH_LONG).show();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                // On denial a waiting chooser gets no file and a toast is shown.
                answerChooserWithNothing();
                Toast.makeText(getActivity(), "Unable to get Permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            navigateListener = (OnNavigateListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnButtonSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("ul") && !opening) output.append("\n");
        if (tag.equals("li") && opening) output.append("\n\t\u2022");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Implemented by the host. It is called after shouldOverrideUrlLoading has set
     * MainActivity.selectedIndex and reset AppState for a tab page link.
     */
    public interface OnNavigateListener {
        void onNavigate();
    }
}
