/*
 * Inflates the placeholder layout into itself and looks up its loading, empty, error and retry
 * child views once, so later calls work on cached references. Only the retry button is wired from
 * outside, through setRetryListener.
 */
package com.bilibili.bbq.notification.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bilibili.qing.R;

public class LoadingPlaceHolder extends ConstraintLayout {

    private View loadingIcon, emptyText, errorText, retryButton;

    public LoadingPlaceHolder(Context context) {
        this(context, null);
    }

    public LoadingPlaceHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingPlaceHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaching the inflated layout to this view makes its children descendants, so the
        // lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.bbq_notification_place_holder, this, true);

        loadingIcon = findViewById(R.id.comment_placeholder_loading_icon);
        emptyText = findViewById(R.id.comment_placeholder_empty_text);
        errorText = findViewById(R.id.comment_placeholder_error_text);
        retryButton = findViewById(R.id.comment_placeholder_error_retry);
    }

    /**
     * Each call replaces the retry button's previous listener.
     */
    public void setRetryListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
    }
}
