/*
 * Shows a verification code image loaded from a URL, with an input for the typed code. Children
 * come from the inflated layout, and the image loads when the view attaches. Tapping the image or
 * the request text loads it again, and getCode returns the typed text. setUrl has to be called
 * before the view is attached or tapped.
 */
package com.bilibili.bbq.comment.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.qing.R;

import com.bilibili.lib.image.ScalableImageView;

public class VerifyCodeView extends LinearLayout {

    private ScalableImageView codeImage;

    private TextView requestView;

    private EditText codeInput;

    private String url;

    public VerifyCodeView(Context context) {
        super(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout, since the click listener and
        // onAttachedToWindow use the views without null checks.
        codeImage = findViewById(R.id.verify_code_img);
        requestView = findViewById(R.id.verify_request);
        codeInput = findViewById(R.id.verify_code_input);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                codeImage.setImageURI(builder.build());
            }
        };
        requestView.setOnClickListener(onClickListener);
        codeImage.setOnClickListener(onClickListener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Uri.Builder builder = Uri.parse(url).buildUpon();
        codeImage.setImageURI(builder.build());
    }

    public String getCode() {
        // Returns the input as typed, possibly empty and untrimmed.
        return codeInput.getText().toString();
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
