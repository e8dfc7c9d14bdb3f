package com.wang.avi;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the loading indicator view of the com.wang.avi library, which no registry here
 * serves: only the members PayWebViewActivity calls, show and hide setting the view's visibility.
 */
public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
