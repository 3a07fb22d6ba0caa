/*
 * Image view that shows the loading drawable spinning, running its rotation animator only while
 * the view is attached and visible and cancelling it otherwise.
 */
package com.bilibili.bbq.widget;

import com.bilibili.qing.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;


/**
 * 定义loading
 */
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
        setImageResource(R.drawable.ic_general_loading);
        // Each start animates from 0 to 360, whatever rotation a cancel left. One second per run,
        // linear, repeating forever.
        animator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching starts the spin, and the check keeps an animator that is already running from
        // being restarted.
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator.isRunning()) {
            // Cancelling on detach stops the infinite animator while the view is out of the
            // window.
            animator.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This check covers calls that arrive before the constructor has assigned the animator.
        if (animator == null) {
            return;
        }
        // visibility belongs to changedView, which may be an ancestor, so hiding a parent also
        // stops the spin.
        if (visibility == View.VISIBLE) {
            if (!animator.isRunning()) {
                animator.start();
            }
        } else {
            if (animator.isRunning()) {
                animator.cancel();
            }
        }
    }
}
