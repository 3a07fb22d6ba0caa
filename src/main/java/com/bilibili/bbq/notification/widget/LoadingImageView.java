/*
 * Shows a loading icon that spins without end while the view is attached to a window and stops
 * when it is detached. The animator is built once in the constructor, and only the attach and
 * detach callbacks start or cancel it.
 */
package com.bilibili.bbq.notification.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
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
        setImageResource(R.drawable.bbq_notification_loading_icon);

        // Both values are given, so each start animates from 0 to 360 whatever rotation a cancel
        // left.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        // Linear timing keeps the speed even, and each turn takes 1000 ms; restarting at 0 after
        // 360 looks seamless because both angles draw the same.
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling on detach keeps the endless animator from running for a view that is no
        // longer shown.
        if (rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
        }
    }
}
