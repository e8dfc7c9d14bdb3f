/*
 * Inflates a layout with a GIF view and a back button, plays one raw GIF and then swaps in a
 * second, and passes back taps to a listener set by the owner. Both GIFs are read whole from raw
 * resources into byte arrays. The end-of-animation callback uses gifIndex so that the swap happens
 * only when the first GIF ends. Every constructor runs initView, so the view is built the same way
 * from code or from XML.
 */
package com.telderix.gamebody.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.by.h5game.R;
import com.telderix.gamebody.view.GifImageView.GifImageView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OneKeyGifBgView extends LinearLayout {
    private GifImageView mGifImageView;
    private ImageView mBackImageView;
    private Context mContext;
    private OnBackClick onBackClickCallback;

    /**
     * 0 while the first GIF plays, 1 after the swap; the end callback checks it so the swap and
     * restart run just once.
     */
    private int gifIndex = 0;
    /**
     * Bytes of the second GIF, read after the first animation starts and handed to the GIF view in
     * the end callback.
     */
    byte[] secondGifBuffer;

    public OneKeyGifBgView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public OneKeyGifBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public OneKeyGifBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public OneKeyGifBgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // With this view as the root, the inflated children become children of this LinearLayout.
        LayoutInflater.from(this.mContext).inflate(R.layout.layout_onekey_gifbg, this);
        mGifImageView = findViewById(R.id.gifImageView);
        // The GIF view and the back button are each null-checked before they are set up.
        if (mGifImageView != null) {
            InputStream imageStream = getResources().openRawResource(R.raw.onekey1);
            try {
                DataInputStream stream = new DataInputStream(imageStream);
                // available() is taken as the full length; readFully fills exactly that many bytes
                // or throws EOFException, an IOException, if the stream ends sooner. Closing the
                // DataInputStream also closes the raw stream under it.
                byte[] firstGifBuffer = new byte[imageStream.available()];
                stream.readFully(firstGifBuffer);
                stream.close();
                mGifImageView.setBytes(firstGifBuffer);
                mGifImageView.setOnAnimationStop(new GifImageView.OnAnimationStop() {
                    @Override
                    public void onAnimationStop() {
                        // 动画停止的逻辑
                        Log.d("","");
                    }
                });
                mGifImageView.setOnAnimationEnd(new GifImageView.OnAnimationEnd() {
                    @Override
                    public void onAnimationEnd() {
                        // When the first GIF ends, gifIndex moves to 1 before the second buffer is
                        // set and the animation is restarted. Any later end leaves gifIndex at 1
                        // and does nothing here.
                        if (gifIndex == 0) {
                            gifIndex = 1;
                            mGifImageView.setBytes(secondGifBuffer);
                            mGifImageView.resetAnimation();
                        }
                    }
                });
                // The first GIF starts before the second file is read; secondGifBuffer is read by
                // the end callback only when that first animation ends.
                gifIndex = 0;
                mGifImageView.startAnimation();
                InputStream imageStream2 = getResources().openRawResource(R.raw.onekey2);
                DataInputStream stream2 = new DataInputStream(imageStream2);
                secondGifBuffer = new byte[imageStream2.available()];
                stream2.readFully(secondGifBuffer);
                stream2.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mBackImageView = findViewById(R.id.onekey_back);
        if (mBackImageView != null) {
            mBackImageView.setClickable(true);
            mBackImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setBackClick is called, or after it is called with null, do
                    // nothing.
                    if (onBackClickCallback != null) {
                        onBackClickCallback.onBackClick();
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setBackClick(OnBackClick listener) {
        this.onBackClickCallback = listener;
    }

    /**
     * Called on the UI thread each time the back image is tapped.
     */
    public interface OnBackClick {
        void onBackClick();
    }

}
