/*
 * Robolectric tests for three custom views on a plain Activity: the privacy line's coloured,
 * clickable titles, the two-GIF background with its back tap, and FlowLayout's params, measuring
 * and row placement. Each view is set as the activity's content, so it is attached before the
 * checks run.
 */
package com.telderix.gamebody.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.by.h5game.R;
import com.telderix.gamebody.PayWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void privacyTitlesAreColouredAndOpenTheWebScreenWithTheirUrls() {
        PrivacyView privacy = new PrivacyView(activity);
        activity.setContentView(privacy);
        TextView text = privacy.findViewById(R.id.privacy_text);
        Spanned line = (Spanned) text.getText();
        // The first colour span covers both titles together.
        ForegroundColorSpan colour = line.getSpans(0, line.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), colour.getForegroundColor());
        assertEquals("《用户注册协议》《橙子游戏个人信息保护协议》",
                line.subSequence(line.getSpanStart(colour), line.getSpanEnd(colour)).toString());

        String[] urls = {"https://sdk.gameportal.example//H5sdk/register_agreement.html",
                "https://sdk.gameportal.example//H5sdk/message_protect.html"};
        // Each offset lies inside one title. getSpans with equal start and end returns the
        // clickable span that covers that point.
        int[] titleOffsets = {9, 20};
        for (int i = 0; i < 2; i++) {
            // Clicking a title starts PayWebViewActivity with that title's URL as the url extra.
            line.getSpans(titleOffsets[i], titleOffsets[i], ClickableSpan.class)[0].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PayWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
    }

    /**
     * Reads the middle pixel of the bitmap the ImageView shows, which is enough to tell the two
     * GIFs apart.
     */
    private static int centrePixel(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void oneKeyGifPlaysOnekey1OnceThenOnekey2AndPassesBackTaps() {
        OneKeyGifBgView gifBg = new OneKeyGifBgView(activity);
        activity.setContentView(gifBg);
        ImageView gif = gifBg.findViewById(R.id.gifImageView);
        // The centre colours the test expects for the two GIFs.
        int onekey1 = 0xFFFF8C00;
        int onekey2 = 0xFF1E6FD9;
        assertEquals(onekey1, centrePixel(gif));
        // Advancing the main looper's clock by one second runs the posted frame changes; by then
        // the second GIF is shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(onekey2, centrePixel(gif));
        // Three more seconds do not bring back the first GIF, so it plays only once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(onekey2, centrePixel(gif));

        View back = gifBg.findViewById(R.id.onekey_back);
        // A tap with no back listener set must not fail.
        back.performClick();
        boolean[] tapped = new boolean[1];
        gifBg.setBackClick(() -> tapped[0] = true);
        back.performClick();
        assertTrue(tapped[0]);
    }

    @Test
    public void flowLayoutGivesMarginParamsAndPlacesChildrenInRows() {
        FlowLayout flow = new FlowLayout(activity, null);
        View plain = new View(activity);
        flow.addView(plain);
        View sized = new View(activity);
        flow.addView(sized, new ViewGroup.LayoutParams(40, 20));
        assertTrue(plain.getLayoutParams() instanceof ViewGroup.MarginLayoutParams);
        assertEquals(40, ((ViewGroup.MarginLayoutParams) sized.getLayoutParams()).width);
        // These are inflation-style attributes; a 5px layout_margin sets every side.
        ViewGroup.MarginLayoutParams inflated = (ViewGroup.MarginLayoutParams) flow.generateLayoutParams(
                Robolectric.buildAttributeSet()
                        .addAttribute(android.R.attr.layout_width, "40px")
                        .addAttribute(android.R.attr.layout_height, "20px")
                        .addAttribute(android.R.attr.layout_margin, "5px").build());
        assertEquals(5, inflated.leftMargin);
        assertEquals(5, inflated.bottomMargin);

        flow.removeAllViews();
        View[] children = new View[3];
        for (int i = 0; i < 3; i++) {
            children[i] = new View(activity);
            flow.addView(children[i], inflated);
        }
        // Each child takes 40+5+5 = 50 wide by 20+5+5 = 30 high. In 120px the first two fit (100),
        // but the third would need 150, so it wraps. Two rows of 30 give a height of 60.
        flow.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(60, flow.getMeasuredHeight());
        flow.layout(0, 0, 120, 60);
        // Children sit inside their margins: the second starts at 50+5 = 55, and the third starts
        // row two at 30+5 = 35 down.
        assertEquals(5, children[0].getLeft());
        assertEquals(55, children[1].getLeft());
        assertEquals(5, children[1].getTop());
        assertEquals(5, children[2].getLeft());
        assertEquals(35, children[2].getTop());
        // The wrapped child keeps its 40 by 20 size.
        assertEquals(40, children[2].getWidth());
        assertEquals(20, children[2].getHeight());
    }
}
