/*
 * Hosts web payment pages in a WebView that works with native apps, the file chooser and screen
 * orientation. The intent's "url" extra is loaded first, and one host prefix gets a Referer
 * header. The WebViewClient routes navigation: custom schemes open installed apps or outside
 * handlers, and http links stay in the WebView. mLoadUrl, the last real page URL, is shared by the
 * back button, the error-retry overlay and page events. A page's file request passes through
 * onShowFileChooser, an optional camera permission prompt, wvOpenFileChooser, and finally
 * onActivityResult, which always answers the stored callback.
 */
package com.telderix.gamebody;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.by.h5game.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PayWebViewActivity extends AppCompatActivity
{

    private ImageView backBtn;
    /**
     * Callback held from onShowFileChooser until onActivityResult answers it; the WebView expects
     * exactly one onReceiveValue per chooser request, so it is nulled once used.
     */
    private ValueCallback<Uri[]> mValueCallback;
    private TextView titleTv;
    private RelativeLayout titlelayout;

    private WebView mWebView;
    private RelativeLayout mLoadingErrorLayout;
    private AVLoadingIndicatorView mAvLoadingIndicatorView = null;

    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 2;

    //WebChromeClient.FileChooserParams的作用是判断上传文件的文件类型
    private WebChromeClient.FileChooserParams mFileChooserParams;
    //记录当前加载URL
    private String mLoadUrl = "";
    private boolean mNeedReferer = false;
    /**
     * Set once a page starts on the identity-check host prefix and never cleared here, so it lasts
     * for the rest of this activity.
     */
    private boolean mIsIDA = false;
    /**
     * Target file for a camera photo, made fresh on each wvOpenFileChooser call; onActivityResult
     * treats a file of more than 10 bytes as a finished capture.
     */
    private File mImageFile = null;
    private Uri mImageUri = null;

    /**
     * Written from JavaScript through ShowTitleView; onPageFinished and onConfigurationChanged
     * check it before showing the title bar again.
     */
    boolean isTitleViewShow = true;

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_singleweb);

        backBtn = findViewById(R.id.back_btn);
        if (backBtn != null)
        {
            backBtn.setClickable(true);
            backBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Inside the payment domain the button steps back through WebView history
                    // instead of closing, so the user returns to the previous payment page.
                    if (mLoadUrl.contains("alipay.com"))
                    {
                        mWebView.goBack();
                    }
                    else
                    {
                        finish();
                    }
                }
            });
        }

        titleTv = findViewById(R.id.title);
        titlelayout = findViewById(R.id.title_layout);
        mLoadingErrorLayout = findViewById(R.id.loading_error);
        if (mLoadingErrorLayout != null)
        {
            mLoadingErrorLayout.setVisibility(View.GONE);

            mLoadingErrorLayout.setClickable(true);
            mLoadingErrorLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
					// Retry reloads the last recorded URL, which still holds the failed page
					// because onPageStarted ignores the about:blank page shown on error; with no
					// URL recorded it falls back to reload().
					if (mWebView != null)
        			{
            			
            			if (mLoadUrl != null && mLoadUrl.length() > 0)
            			{
                            if (mLoadUrl.startsWith("https://wx.tenpay.com"))
                            {
                                // The same Referer branching as the first load in onCreate: most
                                // releases send the header directly, while the two listed releases
                                // load a small redirect page whose base URL is the game host.
                                if (!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE))
                                {
									Map<String, String> extraHeaders = new HashMap<String, String>();
									extraHeaders.put("Referer", "http://www.gamehost.example");
                
									mWebView.loadUrl(mLoadUrl, extraHeaders);
                                }
                                else
                                {
                                    // JSONObject.quote escapes the URL into a JavaScript string
                                    // literal, so quotes or backslashes in it cannot break the
                                    // inline script.
                                    mWebView.loadDataWithBaseURL("http://www.gamehost.example", "<script>window.location.href=" + JSONObject.quote(mLoadUrl) + ";</script>", "text/html", "utf-8", null);
                                }
                            } else
            				mWebView.loadUrl(mLoadUrl);
            			}
            			else
        				    mWebView.reload();
        			}
                    // The overlay is hidden after the reload starts; if the load fails again,
                    // onReceivedError shows it once more.
                    mLoadingErrorLayout.setVisibility(View.GONE);
                }
            });
        }

        mWebView = findViewById(R.id.wv_webview);
        if (mWebView != null)
        {
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            settings.setAllowFileAccess(true);// 设置允许访问文件数据

            settings.setSupportZoom(true); // 支持缩放

            settings.setBuiltInZoomControls(true); // 设置是否显示缩放按钮

            settings.setUseWideViewPort(true);

            // 设置WebView是否支持多窗口

            settings.setSupportMultipleWindows(true);

            // 缓存
            settings.setAppCacheEnabled(true);
            // DOM Storage
            settings.setDomStorageEnabled(true);

            // 开启定位功能

            settings.setGeolocationEnabled(true);
            // 最大缓存数量
            settings.setAppCacheMaxSize(Long.MAX_VALUE);


            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            settings.setJavaScriptCanOpenWindowsAutomatically(true);

            // 自动加载图片
            settings.setLoadsImagesAutomatically(true);

            CookieManager.getInstance().setAcceptCookie(true);


            // Mixed-content and third-party cookie settings exist only from API 21. Insecure
            // subresources are blocked on https pages, and cookies from other domains are
            // accepted, as embedded payment pages may need.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            // The client token is prepended to the default user agent, so pages can detect this
            // app and still see the stock WebView string.
            settings.setUserAgentString("OrangeGamesClient Android " + settings.getUserAgentString());
            Log.d("", settings.getUserAgentString());

            mWebView.setVerticalScrollbarOverlay(true);

            // Exposes the @JavascriptInterface methods of this activity, here ShowTitleView, to
            // page scripts as the global AppObj.
            mWebView.addJavascriptInterface(this,"AppObj");

            mWebView.setDownloadListener(new DownloadListener()
            {
                @Override
                public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            	{
            		
            		// A download is sent to an outside viewer only when the URL passes both
            		// URLUtil's syntax check and the WEB_URL pattern; other URLs are dropped
            		// without a message.
            		boolean validUrl = URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
                    //前者不包含空格，中文等其他非法字符；后者满足此正则表达式。
                    if (validUrl)
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    	
                    	startActivity(intent);
                    }
            	}
            });

            mWebView.setWebChromeClient(new WebChromeClient()
            {
                @Override
                public void onPermissionRequest(final PermissionRequest request)
                {
                    // The dialog is built on the UI thread. It cannot be cancelled, so every
                    // request ends in exactly one grant or deny.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            new AlertDialog.Builder(PayWebViewActivity.this)
                                    .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风，是否允许？")
                                    .setCancelable(false)
                                    .setPositiveButton("允许", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Grants every resource the page asked for, camera and
                                            // microphone alike; there is no per-resource choice.
                                            request.grant(request.getResources());
                                        }
                                    })
                                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            request.deny();
                                        }
                                    }).show();
                        }
                    });
                }
                public void onProgressChanged(WebView view, int newProgress)
                {
                    super.onProgressChanged(view, newProgress);
                }

                @Override
                public void onReceivedTitle(WebView view, String title)
                {
                    super.onReceivedTitle(view, title);

                    titleTv.setText(title);
                    // Below API 23 the resource-error callback with a WebResourceRequest is never
                    // called, so error pages are detected here by title keywords. On these
                    // versions the title is then always cleared, overwriting the text set above.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        // 6.0以下执行
                        if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("找不到网页") || title.contains("网页无法打开"))
                        {
                            view.loadUrl("about:blank");// 避免出现默认的错误界面
                            mLoadingErrorLayout.setVisibility(View.VISIBLE);
                        }
                        titleTv.setText("");
                    }
                    else
                    {
                        // 6.0及以上执行
                        if (title.startsWith("http") || title.startsWith("about:blank"))
                        {
                            // On API 23+ a title that is only a URL or about:blank is hidden, so
                            // the raw address never shows as a heading.
                            titleTv.setText("");
                        }
                        else
                        {
                            titleTv.setText(title);
                        }
                    }
                }

                //选择文件回调
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
                {
                    // Both are kept because the chooser may open only after the asynchronous
                    // permission result, in onRequestPermissionsResult.
                    mValueCallback = filePathCallback;
                    mFileChooserParams = fileChooserParams;
                    // 判断是否有权限
                    if (ActivityCompat.checkSelfPermission(PayWebViewActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    {
                        // 有权限，直接打开文件选择
                        wvOpenFileChooser();
                    }
                    else
                    {
                        // The chooser opens from onRequestPermissionsResult whether or not
                        // permission is granted; wvOpenFileChooser just leaves out the capture
                        // options when it is not.
                        ActivityCompat.requestPermissions(PayWebViewActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                    }
                    // Returning true means this activity owns the callback and must call
                    // onReceiveValue, which onActivityResult does on every path.
                    return true;
                }
            });

            mWebView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    mNeedReferer = false;
                    
                    Log.d("urlurlurl", url);
                	
                    // Scheme handling is skipped for game-host URLs after the identity flow and
                    // for the payment open-API prefix; those URLs fall through and load in this
                    // WebView.
                    if (!(mIsIDA && url.startsWith("https://m.gamehost.example")) &&
                            !url.startsWith("https://openapi.alipay.com/"))
                    {
                        // 启动已安装的应用
                        if (url.startsWith("gamebox://"))
                        {
                            // The prefix is ten characters, so the package name runs from there to
                            // the last colon; the URL must have a colon after the package name.
                            // Nothing launches if the package is missing, and true is returned
                            // either way.
                            String packageName = url.substring(10, url.lastIndexOf(":"));
                            if (checkPackInfo(packageName))
                            {
                                Intent runIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                                startActivity(runIntent);
                            }
                            return true;
                        }
                        // 非http链接交给外部应用打开
                        else if (!url.startsWith("http"))
                        {
                                // Other schemes, such as payment app deep links, go to whatever
                                // activity handles them, and this page closes once the handoff
                                // succeeds.
                                try
                                {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                    finish();
                                    return true;
                                }
                                catch (Exception e)
                                {
                                    // startActivity throws when no app can handle the scheme; the
                                    // dialog says no client is installed and closes the page when
                                    // confirmed.
                                    new AlertDialog.Builder(PayWebViewActivity.this)
                                            .setMessage("未检测到客户端，请安装后重试。")
                                            .setNegativeButton("确认", new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    finish();
                                                }
                                            }).show();
                                    return true;
                                }
                        }
                    }
                    // 处理URL
                    view.loadUrl(url);
                    // http(s) links are loaded by hand and true returned, so every link, including
                    // redirects, stays in this WebView and is never handed to a browser.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    Log.d("", "");

                    // about:blank is not recorded, so the error overlay's retry and the back
                    // button still see the last real page.
                    if (!url.contains("about:blank"))
                    mLoadUrl = url;
                    if (url.startsWith("https://ida.webank.com"))
                        mIsIDA = true;

                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    Log.d("", "");

                    // Title bar hidden on identity-check and game-host pages; elsewhere it returns
                    // only in portrait with the page flag on. orientation is 0 until the first
                    // configuration change, which counts as not landscape.
                    if (url.startsWith("https://ida.webank.com/") ||
                            url.startsWith("https://m.gamehost.example"))
                    {
                        titlelayout.setVisibility(View.GONE);
                    }
                    else if (orientation != Configuration.ORIENTATION_LANDSCAPE && isTitleViewShow)
                    {
                        titlelayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
                {
                    // Every certificate error aborts the load; no page with an invalid certificate
                    // is shown.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                {
                    // Subresource failures such as images or scripts are ignored; only a failed
                    // top-level page blanks the view and shows the retry overlay.
                    if (request.isForMainFrame())
                    {
                        if (mLoadingErrorLayout != null)
                        {
                            view.loadUrl("about:blank");// 避免出现默认的错误界面
                            mLoadingErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
                {
                    errorResponse.getStatusCode();
                }

                @Override
                public void onLoadResource(WebView view, String url)
                {
                }
            });

            // First load from the launching intent; if the "url" extra is missing or empty,
            // nothing loads.
            String loadUrl = getIntent().getStringExtra("url");
            if (loadUrl != null && loadUrl.length() > 0)
            {
                // Pages on the payment host prefix are loaded with a Referer of the game host,
                // sent as a header on most releases and through a script redirect from a page
                // based on the game host on the two listed ones.
                if (loadUrl.startsWith("https://wx.tenpay.com"))
                {
                    if (!"4.4.3".equals(Build.VERSION.RELEASE) && !"4.4.4".equals(Build.VERSION.RELEASE))
                    {
            			Map<String, String> extraHeaders = new HashMap<String, String>();
            			extraHeaders.put("Referer", "http://www.gamehost.example");

            			mWebView.loadUrl(loadUrl, extraHeaders);
                    }
                    else
                    {
                        mWebView.loadDataWithBaseURL("http://www.gamehost.example", "<script>window.location.href=" + JSONObject.quote(loadUrl) + ";</script>", "text/html", "utf-8", null);
                    }
                }
            	else
            		mWebView.loadUrl(loadUrl);
            }
        }

    };

    @Override
    protected void onDestroy()
    {
        // Removes the fullscreen flags a landscape change may have set, so leaving the activity
        // restores the normal window.
        quitFullScreen();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Last orientation seen in onConfigurationChanged; it is never read from the current
     * configuration, so it stays 0 until a change happens while the activity lives.
     */
    int orientation;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        //横屏时隐藏标题栏并全屏，竖屏时恢复
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (titlelayout != null)
            {
                titlelayout.setVisibility(View.GONE);
            }
            setFullScreen();
        }
        else
        {
            if (titlelayout != null && isTitleViewShow)
            {
                titlelayout.setVisibility(View.VISIBLE);
            }
            quitFullScreen();
        }
        // Stored after the views are updated so onPageFinished decides by the same orientation.
        orientation = newConfig.orientation;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST_CODE)
        {
            // Any result for the camera request opens the chooser, so the pending file callback is
            // always answered even when permission is refused.
            wvOpenFileChooser();
        }
    }


    //判断是否安装了对应的应用
    private boolean checkPackInfo(String packname)
    {
        // getPackageInfo throws NameNotFoundException for an uninstalled package, which leaves
        // packageInfo null and the result false.
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return packageInfo != null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        //拒绝时一定要调用一次onReceiveValue，防止之前打开选择相册界面无法再次打开相册，不调用会导致下一次申请权限时没有界面显示
        if (mValueCallback != null && requestCode == FILE_CHOOSER_RESULT_CODE)
        {
            // Checked first because a camera capture returns no data intent; the photo is written
            // to mImageUri. The size test tells a real photo from an empty file.
            if (mImageFile != null && mImageFile.length() > 10) {
                //拍摄完成后直接执行回调(intent为空，因为mImageUri已经包含数据)
                mValueCallback.onReceiveValue(new Uri[]{mImageUri});
            } //调取相册返回后
            else if (intent != null && intent.getData() != null) {
                mValueCallback.onReceiveValue(new Uri[]{intent.getData()});
            } else if (intent != null && intent.getClipData() != null)
            {
                // Multiple selection arrives as ClipData: with three picked files the loop fills a
                // three-element array, index 0 to 2.
                Uri[] fileUris = new Uri[intent.getClipData().getItemCount()];
                for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                    fileUris[i] = intent.getClipData().getItemAt(i).getUri();
                }
                mValueCallback.onReceiveValue(fileUris);
            } else
            {
                // Cancelling still answers with an empty array; leaving the callback unanswered
                // would stop the page from opening the chooser again.
                mValueCallback.onReceiveValue(new Uri[]{});
            }
            // Cleared so a later result with the same request code cannot call a callback already
            // used.
            mValueCallback = null;
            mFileChooserParams = null;
        }
    }

    public void wvOpenFileChooser()
    {
        // The accept types are joined into one string for substring tests, e.g. an image/png
        // accept type gives "[image/png]", which matches the image branch; no accept types give
        // "[]", which falls to the all-types branch. Requires mFileChooserParams, set in
        // onShowFileChooser.
        String acceptTypeStr = Arrays.toString(mFileChooserParams.getAcceptTypes());
        int mode = mFileChooserParams.getMode();
        String filenameHint = mFileChooserParams.getFilenameHint();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is allowed only when the page's input asks for it
        // (MODE_OPEN_MULTIPLE).
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);

        // 拍照，照片存入缓存目录
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp makes each photo's name distinct in the external cache
        // directory.
        mImageFile = new File(getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mImageUri = FileProvider.getUriForFile(this, getApplicationInfo().packageName + ".fileProvider", mImageFile);
        } else {
            mImageUri = Uri.fromFile(mImageFile);
        }
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        // 录像
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        Parcelable[] intentArray = null;

        // Image accept types give an image picker plus a photo option, video types a video picker
        // plus a recording option, and anything else all files plus both capture options.
        if (acceptTypeStr.contains("image/"))
        {
            intent.setType("image/*");

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                intentArray = new Intent[]{imageCaptureIntent};
            }
        }
        else if (acceptTypeStr.contains("video/"))
        {
            intent.setType("video/*");

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                intentArray = new Intent[]{videoCaptureIntent};
            }
        }
        else
        {
            // Capture options are added only with camera permission; without it the chooser offers
            // just the content picker.
            intent.setType("*/*");
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                intentArray = new Intent[]{imageCaptureIntent, videoCaptureIntent};
            }

        }
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择操作");

        // EXTRA_INITIAL_INTENTS puts the capture intents beside the picker in one system chooser
        // titled by EXTRA_TITLE.
        if (intentArray != null)
        {
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        }
        // The result returns to onActivityResult under FILE_CHOOSER_RESULT_CODE, which finishes
        // the pending file callback.
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    private void setFullScreen()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void quitFullScreen() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears only the fullscreen bit and leaves other window flags as they were, then drops
        // LAYOUT_NO_LIMITS as well.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    void startLoading()
    {
        // Show and hide run only when an indicator has been assigned to the field.
        if (mAvLoadingIndicatorView != null)
            mAvLoadingIndicatorView.show();
    }

    void stopLoading()
    {
        if (mAvLoadingIndicatorView != null)
            mAvLoadingIndicatorView.hide();
    }


    @JavascriptInterface  // sdk 17版本以上加上注解
    public void ShowTitleView(final boolean b)
    {
        // Called from page JavaScript on a WebView background thread; the flag is written here so
        // later page loads and rotations respect it.
        isTitleViewShow = b;
        // View changes must happen on the UI thread, so the visibility update is posted there.
        PayWebViewActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                //界面更新需要在UI线程执行
                titlelayout.setVisibility(isTitleViewShow ? View.VISIBLE : View.GONE);
            }
        });
    }
}
