package com.telderix.gamebody.view.GifImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Shows a GIF given as bytes and plays it once: each frame for its own delay, posted on the view's
 * UI thread. The play stops at the last frame and then tells OnAnimationStop and OnAnimationEnd.
 */
public class GifImageView extends ImageView {
    private GifDecoder mDecoder;
    private OnAnimationStop mOnAnimationStop;
    private OnAnimationEnd mOnAnimationEnd;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (mDecoder.getCurrentFrameIndex() >= mDecoder.getFrameCount() - 1) {
                if (mOnAnimationStop != null) {
                    mOnAnimationStop.onAnimationStop();
                }
                if (mOnAnimationEnd != null) {
                    mOnAnimationEnd.onAnimationEnd();
                }
                return;
            }
            showNextFrame();
            startAnimation();
        }
    };

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a whole GIF file and shows its first frame.
     */
    public void setBytes(byte[] bytes) {
        mDecoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }

            @Override
            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            @Override
            public void release(byte[] bytes) {
            }

            @Override
            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            @Override
            public void release(int[] array) {
            }
        });
        mDecoder.read(bytes);
        showNextFrame();
    }

    /**
     * Plays on from the frame shown, the next frame after the shown one's delay.
     */
    public void startAnimation() {
        removeCallbacks(mNextFrame);
        postDelayed(mNextFrame, mDecoder.getNextDelay());
    }

    /**
     * Goes back to the first frame of the bytes held now and plays them.
     */
    public void resetAnimation() {
        mDecoder.resetFrameIndex();
        showNextFrame();
        startAnimation();
    }

    public void setOnAnimationStop(OnAnimationStop listener) {
        mOnAnimationStop = listener;
    }

    public void setOnAnimationEnd(OnAnimationEnd listener) {
        mOnAnimationEnd = listener;
    }

    private void showNextFrame() {
        mDecoder.advance();
        setImageBitmap(mDecoder.getNextFrame());
    }

    public interface OnAnimationStop {
        void onAnimationStop();
    }

    public interface OnAnimationEnd {
        void onAnimationEnd();
    }
}
