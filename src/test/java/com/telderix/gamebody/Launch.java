/*
 * Two Robolectric runs that render app screens into PNG files under target. webScreen builds the
 * web activity from an Intent whose url extra comes from a system property and prints the
 * WebView's last loaded URL. views puts custom views into a FlowLayout on a plain Activity. Both
 * end in save, which drains the main looper, draws the window's decor view into a bitmap and
 * writes it out.
 */
package com.telderix.gamebody;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.by.h5game.R;
import com.telderix.gamebody.view.FlowLayout;
import com.telderix.gamebody.view.OneKeyGifBgView;
import com.telderix.gamebody.view.PrivacyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start under Robolectric, its host here; not a test, so `mvn test` skips it.
 * `mvn -q test -Dtest=Launch -Durl=https://...` starts the web screen with that "url" extra, prints
 * the URL its WebView loaded and saves the screen, then shows the three views in a FlowLayout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void webScreen() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayWebViewActivity.class)
                .putExtra("url", System.getProperty("url", "https://example.org/"));
        // setup() takes the activity through create, start and resume, so the URL has been handed
        // to the WebView before the shadow is read.
        Activity activity = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
        System.out.println("loaded: " + shadowOf((WebView) activity.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        save(activity, "target/web-screen.png");
    }

    @Test
    public void views() throws IOException {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FlowLayout flow = new FlowLayout(activity, null);
        // FlowLayout still gives its children margin params when added with these, as ViewsTest
        // checks.
        ViewGroup.LayoutParams wrap = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flow.addView(new PrivacyView(activity), wrap);
        flow.addView(new OneKeyGifBgView(activity), wrap);
        activity.setContentView(flow);
        save(activity, "target/views.png");
    }

    private static void save(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Pending main-thread work, such as layout, runs first, and Bitmap.createBitmap rejects a
        // width or height of zero.
        ShadowLooper.idleMainLooper();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + path);
    }
}
