/*
 * Shows a fixed loading icon and spins it without end while the view is attached to a window. One
 * rotation animator is built in the constructor, started on attach and cancelled on detach, so the
 * spin runs only while the view is part of a window.
 */
package com.bilibili.bbq.editor.cloudclip.weigets;

import com.bilibili.qing.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;


public class LoadingImageView extends AppCompatImageView {

    private ObjectAnimator rotationAnimator;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setImageResource(R.drawable.bbq_cloud_clip_loading_icon);

        // Each turn runs from 0 to 360 degrees, also after a cancel. Each turn takes 1000 ms at
        // constant speed and restarts without end.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The running check keeps a repeated attach from restarting a spin that is already in
        // progress.
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the endless animator once the view leaves the window; the next attach
        // starts a fresh turn.
        if (rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
    }
}
