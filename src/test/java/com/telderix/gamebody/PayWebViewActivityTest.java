/*
 * Robolectric tests for PayWebViewActivity, the screen that shows a URL in a WebView. start builds
 * the activity from an Intent carrying a url extra and keeps the WebView, its shadow, and the
 * WebViewClient and WebChromeClient the activity set on it. Each test then calls those client
 * callbacks directly, as a real WebView would. It then checks what the shadow recorded (loads,
 * headers, go-back and reload calls), the title bar, started activities and dialogs. A test that
 * calls start again replaces all six fields, so later checks concern only the newer activity.
 */
package com.telderix.gamebody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.by.h5game.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class PayWebViewActivityTest {
    /**
     * A payment URL that the activity loads in a special way: with a Referer header, or through
     * loadDataWithBaseURL when the OS version string is 4.4.4.
     */
    private static final String TENPAY = "https://wx.tenpay.com/cgi-bin/pay?id=1";

    /**
     * Kept so a test can push configuration changes to the same activity.
     */
    private ActivityController<PayWebViewActivity> controller;
    private PayWebViewActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;
    private WebViewClient client;
    private WebChromeClient chrome;

    /**
     * The clients are read from the shadow after setup() because the activity installs them while
     * it is created; calling methods on them runs the activity's own handlers.
     */
    private void start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWebViewActivity.class).putExtra("url", url);
        controller = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.wv_webview);
        shadowWebView = shadowOf(webView);
        client = shadowWebView.getWebViewClient();
        chrome = shadowWebView.getWebChromeClient();
    }

    /**
     * Visibility of the title bar, the value most tests check after a change.
     */
    private int titleVisibility() {
        return activity.findViewById(R.id.title_layout).getVisibility();
    }

    @Test
    public void opensThePageWithJavaScriptUserAgentAndAppObj() {
        start("https://example.org/game");

        assertEquals("https://example.org/game", shadowWebView.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Mixed content is never allowed, so http resources are blocked on an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Only the prefix is checked; whatever follows it is not fixed by this test.
        assertTrue(webView.getSettings().getUserAgentString().startsWith("OrangeGamesClient Android "));
        // The activity object itself is exposed to page script as AppObj, which makes methods such
        // as ShowTitleView reachable from the page's JavaScript.
        assertSame(activity, shadowWebView.getJavascriptInterface("AppObj"));
    }

    @Test
    public void opensTenpayWithTheReferer() {
        start(TENPAY);
        assertEquals(TENPAY, shadowWebView.getLastLoadedUrl());
        // The Referer goes in as an extra header on loadUrl.
        assertEquals("http://www.gamehost.example", shadowWebView.getLastAdditionalHttpHeaders().get("Referer"));

        // Changing Build.VERSION.RELEASE sends the second activity down the other branch, which
        // loads HTML data under the host as base URL.
        ShadowBuild.setVersionRelease("4.4.4");
        start(TENPAY);
        ShadowWebView.LoadDataWithBaseURL data = shadowWebView.getLastLoadDataWithBaseURL();
        assertEquals("http://www.gamehost.example", data.baseUrl);
        // The data holds the URL in the quoted form that JSONObject.quote produces.
        assertTrue(data.data.contains(JSONObject.quote(TENPAY)));
    }

    @Test
    public void titleBarShowsTitlesHidesOnIdaAndBackDependsOnThePage() {
        start("https://example.org/game");
        TextView title = activity.findViewById(R.id.title);
        chrome.onReceivedTitle(webView, "Pay");
        assertEquals("Pay", title.getText().toString());
        // A title that equals the loaded URL is shown as an empty string.
        chrome.onReceivedTitle(webView, "https://example.org/game");
        assertEquals("", title.getText().toString());

        // When this host's page finishes, the bar hides; the next finished page from another host
        // shows it again.
        client.onPageFinished(webView, "https://ida.webank.com/face");
        assertEquals(View.GONE, titleVisibility());
        client.onPageFinished(webView, "https://example.org/game");
        assertEquals(View.VISIBLE, titleVisibility());

        // Two history entries make canGoBack true, so the back button has a page to return to.
        shadowWebView.pushEntryToHistory("https://example.org/game");
        shadowWebView.pushEntryToHistory("https://mclient.alipay.com/cashier");
        // With the cashier page reported as started, back calls goBack on the WebView and the
        // activity stays open.
        client.onPageStarted(webView, "https://mclient.alipay.com/cashier", null);
        activity.findViewById(R.id.back_btn).performClick();
        assertEquals(1, shadowWebView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once onPageStarted reports the game page, the same back button finishes the activity
        // instead.
        client.onPageStarted(webView, "https://example.org/game", null);
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorLayoutAndATapLoadsTheLastPageAgain() {
        start("https://example.org/game");
        View error = activity.findViewById(R.id.loading_error);
        // Before any error, a tap on the error layout reloads the WebView.
        error.performClick();
        assertEquals(1, shadowWebView.getReloadInvocations());

        client.onPageStarted(webView, TENPAY, null);
        // Every method of this proxy returns true, so isForMainFrame reports a main-frame error;
        // only methods that return boolean can be called on it.
        WebResourceRequest mainFrame = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> true);
        client.onReceivedError(webView, mainFrame, null);
        // The activity replaces the failed page with about:blank. The start of that blank page
        // must not replace TENPAY as the page to retry.
        client.onPageStarted(webView, "about:blank", null);
        assertEquals("about:blank", shadowWebView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, error.getVisibility());

        // The retry loads the remembered URL again with its Referer and hides the error layout.
        error.performClick();
        assertEquals(TENPAY, shadowWebView.getLastLoadedUrl());
        assertEquals("http://www.gamehost.example", shadowWebView.getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void linksLaunchInstalledAppsOpenOtherAppsOrLoadInTheScreen() {
        start("https://example.org/game");
        ShadowActivity shadowActivity = shadowOf(activity);
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Main");
        // Registers an installed package with an ACTION_MAIN / CATEGORY_LAUNCHER activity, so the
        // package has a launch activity to start.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);

        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebox://com.example.game:start"));
        assertEquals(game, shadowActivity.getNextStartedActivity().getComponent());
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebox://com.example.missing:start"));
        assertNull(shadowActivity.getNextStartedActivity());

        // An ordinary https link is loaded in this screen's WebView.
        client.shouldOverrideUrlLoading(webView, "https://example.org/next");
        assertEquals("https://example.org/next", shadowWebView.getLastLoadedUrl());

        // From here on, startActivity throws when no activity matches the intent. The setting
        // holds for the whole test, including the second start below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://pay"));
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = shadowOf(activity.getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.example.wechat", "com.example.wechat.Pay"));
        // Only the VIEW intent for this exact URI resolves, to the registered activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, wechat);
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://pay"));
        assertEquals(Uri.parse("weixin://pay"), shadowActivity.getNextStartedActivity().getData());
        // Handing a link to another app also finishes this screen.
        assertTrue(activity.isFinishing());

        start("https://example.org/game");
        // No activity matches this scheme, so the launch fails and the activity shows a dialog
        // rather than finishing.
        client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("未检测到客户端，请安装后重试。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click is handled through the main looper, so the looper is drained before
        // checking that the screen finishes.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsWithAValidUrlOpenInTheBrowser() {
        start("https://example.org/game");
        // A string that does not parse as a URL starts nothing.
        shadowWebView.getDownloadListener().onDownloadStart("not a url", "", "", "", 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowWebView.getDownloadListener().onDownloadStart("https://example.org/game.apk", "", "", "", 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/game.apk"), intent.getData());
        // A valid download URL goes to a browser through a VIEW intent in the BROWSABLE category.
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * The last array the file-chooser callback received; it stays null until a result is
     * delivered.
     */
    private Uri[] received;

    /**
     * Opens the activity's file chooser with one accept type and capture off, storing what comes
     * back in received. It returns the intent started for a result: the permission request on the
     * first call, and the chooser once CAMERA is granted.
     */
    private Intent showFileChooser(int mode, String acceptType) {
        chrome.onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{acceptType}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // Activity.requestPermissions is itself recorded as an intent started for a result, which
        // is why the first call returns REQUEST_PERMISSIONS.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void fileUploadAsksForTheCameraThenHandsBackEachResult() throws Exception {
        start("https://example.org/game");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                showFileChooser(WebChromeClient.FileChooserParams.MODE_OPEN, "image/png").getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Granting in the shadow application first and then passing the result lets the activity
        // go on to open the chooser.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", content.getType());
        assertFalse(content.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        // The first extra choice is a camera capture whose output is a content URI from the app's
        // file provider.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.by.h5game.fileProvider", photo.getAuthority());

        // Request code 1 with a cancel hands the page an empty array, not null.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(0, received.length);

        assertEquals("video/*", showFileChooser(WebChromeClient.FileChooserParams.MODE_OPEN, "video/mp4")
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        Uri picked = Uri.parse("content://media/external/video/7");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        // A single pick arrives through the result Intent's data.
        assertEquals(picked, received[0]);

        Intent any = showFileChooser(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "");
        assertEquals("*/*", any.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertTrue(any.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(2, any.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        Intent several = new Intent();
        several.setClipData(clip);
        // Several picks arrive as ClipData and are handed on in order, so the second item is at
        // index 1.
        activity.onActivityResult(1, Activity.RESULT_OK, several);
        assertEquals(Uri.parse("content://media/2"), received[1]);

        photo = ((Intent) showFileChooser(WebChromeClient.FileChooserParams.MODE_OPEN, "image/*")
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes 64 bytes at the external cache path named by the URI's last segment, so the
        // captured photo exists there before the result arrives.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), photo.getLastPathSegment()))) {
            out.write(new byte[64]);
        }
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        // RESULT_OK with no data hands back the camera's output URI.
        assertEquals(photo, received[0]);
    }

    @Test
    public void landscapeHidesTheTitleBarFullScreenAndPortraitBringsItBack() {
        start("https://example.org/game");
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // assertSame shows that the running activity handles the change rather than being
        // recreated.
        controller.configurationChange(config);
        assertSame(activity, controller.get());
        // Landscape hides the title bar and sets FLAG_FULLSCREEN; portrait undoes both.
        assertEquals(View.GONE, titleVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, titleVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void javaScriptShowTitleViewShowsAndHidesTheTitleBar() {
        start("https://example.org/game");
        // This is the same object the page sees as AppObj, so these calls act as page script
        // would.
        PayWebViewActivity appObj = (PayWebViewActivity) shadowWebView.getJavascriptInterface("AppObj");
        appObj.ShowTitleView(false);
        assertEquals(View.GONE, titleVisibility());

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        // Returning to portrait keeps the bar hidden, as the script left it.
        assertEquals(View.GONE, titleVisibility());

        appObj.ShowTitleView(true);
        assertEquals(View.VISIBLE, titleVisibility());
    }

    @Test
    public void mediaPermissionIsGrantedWhenTheUserAllowsAndSslErrorCancels() {
        start("https://example.org/game");
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        // One-element arrays let the anonymous PermissionRequest record its grant and deny calls.
        String[][] granted = new String[1][];
        boolean[] denied = new boolean[1];
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://example.org/"); }
            public String[] getResources() { return resources; }
            public void grant(String[] res) { granted[0] = res; }
            public void deny() { denied[0] = true; }
        };
        chrome.onPermissionRequest(request);
        // Nothing is granted until the user answers the dialog.
        assertNull(granted[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button grants exactly the array that was requested.
        assertSame(resources, granted[0]);
        chrome.onPermissionRequest(request);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(denied[0]);

        boolean[] cancelled = new boolean[1];
        // Here the SSL error is answered by cancelling through the handler.
        client.onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }
}
