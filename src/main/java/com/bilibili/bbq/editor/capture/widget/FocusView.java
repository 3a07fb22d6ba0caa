/*
 * Overlays a focus indicator, a circle plus an exposure slider inflated from a layout, which
 * starts hidden. The circle can animate between full and 0.8 scale. The whole overlay either fades
 * out over 1.5 s and then hides, or is shown or hidden at once through setRootHidden. Each
 * animation type keeps a single animator, and starting a new one cancels the running one first.
 */
package com.bilibili.bbq.editor.capture.widget;

import com.bilibili.qing.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;


public class FocusView extends FrameLayout {

    private View rootView;
    private ImageView focusCircle;
    private RelativeLayout exposureContainer;
    private ExposureSeekBar exposureSeekBar;
    private ValueAnimator scaleAnimator;
    private ValueAnimator fadeAnimator;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent and added as the only child, so it gets FrameLayout's default
        // match-parent params.
        rootView = LayoutInflater.from(context).inflate(R.layout.bbq_editor_layout_focus_view, null);
        focusCircle = rootView.findViewById(R.id.capture_focus_circle);
        exposureContainer = rootView.findViewById(R.id.capture_focus_exposure_container);
        exposureSeekBar = rootView.findViewById(R.id.capture_focus_exposure_seek_bar);
        addView(rootView);
        // Starts invisible; isShowing reports false until setRootHidden(false).
        rootView.setVisibility(View.INVISIBLE);
    }

    public void animateScale(boolean smaller) {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.removeAllListeners();
            scaleAnimator.cancel();
        }
        if (smaller) {
            // Each call starts from a fixed endpoint, so reversing mid-animation makes the circle
            // jump to 1 or 0.8 first.
            scaleAnimator = ValueAnimator.ofFloat(1f, 0.8f).setDuration(400L);
        } else {
            scaleAnimator = ValueAnimator.ofFloat(0.8f, 1f).setDuration(400L);
        }
        scaleAnimator.addUpdateListener(animation -> onScaleUpdate(animation));
        scaleAnimator.start();
    }

    private void onScaleUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        focusCircle.setScaleX(value);
        focusCircle.setScaleY(value);
    }

    public void fadeOut() {
        // Only a visible overlay fades; otherwise the call does nothing.
        if (rootView.getVisibility() == View.VISIBLE) {
            if (fadeAnimator != null && fadeAnimator.isRunning()) {
                // The end listener must be removed first: cancel still calls onAnimationEnd, which
                // would hide the overlay.
                fadeAnimator.removeAllListeners();
                fadeAnimator.cancel();
            }
            fadeAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(1500L);
            fadeAnimator.addUpdateListener(animation -> onFadeUpdate(animation));
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Leaves alpha at 0; setRootHidden(false) restores alpha 1 before the next
                    // showing.
                    rootView.setVisibility(View.INVISIBLE);
                }
            });
            fadeAnimator.start();
        }
    }

    private void onFadeUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        rootView.setAlpha(value);
    }

    /**
     * Snaps the circle back to full size at once, cancelling any scale animation in progress.
     */
    public void resetScale() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.removeAllListeners();
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        focusCircle.setScaleX(1f);
        focusCircle.setScaleY(1f);
    }

    public void setRootHidden(boolean hidden) {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            // As in fadeOut, dropping the end listener stops the cancelled fade from hiding the
            // overlay right after it is shown.
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
            fadeAnimator = null;
        }
        if (hidden) {
            rootView.setVisibility(View.INVISIBLE);
            rootView.setAlpha(0f);
        } else {
            rootView.setVisibility(View.VISIBLE);
            rootView.setAlpha(1f);
        }
    }

    public void setProgress(float value) {
        // Forwards to the seek bar, which clamps to 0..1 and notifies its listener only on change.
        exposureSeekBar.setProgress(value);
    }

    public void setLeftLayout(boolean left){
        if (left) {
            // Aligns the exposure slider within its container to the start or end edge.
            exposureContainer.setGravity(Gravity.START);
        } else {
            exposureContainer.setGravity(Gravity.END);
        }
    }

    /**
     * Zero until the circle has been laid out.
     */
    public int getFocusWidth() {
        return focusCircle.getWidth();
    }

    public int getFocusHeight() {
        return focusCircle.getHeight();
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }
}
