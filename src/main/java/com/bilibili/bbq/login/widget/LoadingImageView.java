/*
 * Image view that spins a loading drawable, one full turn per second, repeating without end. It
 * runs only while the view is attached and visible, and stops when detached or hidden.
 */
package com.bilibili.bbq.login.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.bilibili.qing.R;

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
        setImageResource(R.drawable.ic_general_loading);

        // 无限旋转动画
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0.0F, 360.0F);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRunning guard keeps the attach and visibility callbacks from restarting the spin
        // from 0 when both fire.
        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The field is assigned only after the superclass constructor returns, so a visibility
        // callback arriving before then sees null.
        if (rotationAnimator != null) {
            if (visibility == View.VISIBLE) {
                if (!rotationAnimator.isRunning()) {
                    rotationAnimator.start();
                }
            } else {
                if (rotationAnimator.isRunning()) {
                    rotationAnimator.cancel();
                }
            }
        }
    }
}
