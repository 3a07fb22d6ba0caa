/*
 * Shows the loading icon spinning while the view is on screen. The animator is built once in the
 * constructor, started when the view attaches to a window and cancelled when it detaches.
 */
package com.bilibili.bbq.comment.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.bilibili.qing.R;

public class LoadingImageView extends AppCompatImageView {

    private ObjectAnimator animator;

    public LoadingImageView(Context context) {
        this(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(R.drawable.bbq_comment_loading_icon);
        // Rotation runs from 0 to 360, whatever rotation a cancel left. It turns once per 1000 ms
        // at a linear rate and repeats without end.
        animator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps a repeated attach from restarting a spin that is already running.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the endless animator, which would otherwise keep updating a view that
        // is no longer shown.
        if (animator.isRunning()) {
            animator.cancel();
        }
    }
}
