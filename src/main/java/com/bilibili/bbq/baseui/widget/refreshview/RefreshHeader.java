/*
 * Shows a Lottie loading animation in a pull-to-refresh header and sizes it through view scale
 * rather than layout. startAnimation starts from a near-zero scale and plays the animation.
 * setProgress grows the scale with the pull. hide collapses the header to zero and stops the
 * animation.
 */
package com.bilibili.bbq.baseui.widget.refreshview;

import com.bilibili.qing.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;


import com.airbnb.lottie.LottieAnimationView;

public class RefreshHeader extends FrameLayout {
    private LottieAnimationView loadingView;

    public RefreshHeader(Context context) {
        this(context, null);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.bbq_view_refresh_header, this, true);
        loadingView = findViewById(R.id.loading_image);
        // Routes animation load failures to onLoadError.
        loadingView.setFailureListener(e -> onLoadError(e));
    }

    private static void onLoadError(Throwable e) {
    }

    public void startAnimation() {
        setScaleX(0.001f);
        setScaleY(0.001f);
        loadingView.playAnimation();
    }

    public void setProgress(float progress) {
        // Values above 1 are clamped, so pulling past the header height never enlarges it beyond
        // full size; for example, 1.4 becomes 1.
        progress = Math.min(progress, 1f);
        setScaleX(progress);
        setScaleY(progress);
    }

    public void hide() {
        setScaleX(0f);
        setScaleY(0f);
        loadingView.cancelAnimation();
    }
}
