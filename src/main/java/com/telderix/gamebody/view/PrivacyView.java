/*
 * Fills one TextView with the consent sentence in smaller gray text, colors its two bracketed
 * titles and makes each title tappable. The span ranges are character offsets into the literal
 * sentence, so any change to its wording means recounting them. Each tap starts the activity from
 * mContext, the context given to the constructor. Taps reach the spans because LinkMovementMethod
 * is set on the view after the text.
 */
package com.telderix.gamebody.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.by.h5game.R;
import com.telderix.gamebody.PayWebViewActivity;

/**
 * Shows the login consent line with two tappable agreement titles. Each title opens
 * PayWebViewActivity with a fixed "url" extra.
 */
public class PrivacyView extends LinearLayout {

    /**
     * Kept so the span click handlers can build and start the Intent.
     */
    private Context mContext;
    private TextView mPrivacyTextView;

    public PrivacyView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public PrivacyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public PrivacyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    public PrivacyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(this.mContext).inflate(R.layout.layout_privacy, this);
        mPrivacyTextView = findViewById(R.id.privacy_text);
        mPrivacyTextView.setClickable(true);
        if (mPrivacyTextView != null) {
            // The size is in sp; 0xff84888f has a full alpha byte, so the gray is opaque.
            mPrivacyTextView.setTextSize(11);
            mPrivacyTextView.setTextColor(0xff84888f);
            SpannableString spannableString = new SpannableString("登录即表示你同意《用户注册协议》《橙子游戏个人信息保护协议》，未注册帐号完成登陆后自动创建登录帐号");
            // The first 8 characters are the lead-in, indexes 8 to 15 are the first bracketed
            // title including its brackets, and 16 to 29 the second, so the range 8 to 30 colors
            // both titles.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 8, 30, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, PayWebViewActivity.class);
                    intent.putExtra("url", "https://sdk.gameportal.example//H5sdk/register_agreement.html");
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super is not called, so the paint keeps the ForegroundColorSpan color
                    // instead of the link color, and only the underline is turned off.
                    ds.setUnderlineText(false);
                }
            };
            // Indexes 8 to 15: the first title, brackets included.
            spannableString.setSpan(clickableSpan, 8, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(mContext, PayWebViewActivity.class);
                    intent.putExtra("url", "https://sdk.gameportal.example//H5sdk/message_protect.html");
                    mContext.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            // Indexes 16 to 29: the second title up to and including its closing bracket.
            spannableString.setSpan(clickableSpan2, 16, 30, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            mPrivacyTextView.setText(spannableString);
            // Without LinkMovementMethod, touches on the text are not dispatched to the
            // ClickableSpan handlers.
            mPrivacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

}
