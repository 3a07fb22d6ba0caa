/*
 * Drives the short-lived visual effects of the capture screen: a focus indicator that hides itself
 * after a delay, a pulsing scale on a circular progress view, and flash, slide, fade and blink
 * effects on any view. Each effect family owns one animator field; starting an effect cancels
 * whatever that field is running and strips its listeners first, so an interrupted effect never
 * runs its end-of-animation steps. Multi-phase effects start the next phase from the previous
 * phase's end callback and reassign the field each time, so a later cancel reaches the phase
 * currently playing.
 */
package com.bilibili.bbq.editor.capture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bilibili.bbq.editor.capture.widget.CircleProgressView;
import com.bilibili.bbq.editor.capture.widget.FocusView;

public class FocusAnimator {
    private ValueAnimator scaleAnimator;
    /**
     * fadeScaleAnimator is shared by flashView, flashViewSlow and hideImmediately, so any of them
     * interrupts the others.
     */
    private ValueAnimator fadeScaleAnimator;
    /**
     * The X and Y slide animators are each shared by the in and out methods of their axis, so
     * sliding in cancels a running slide out and vice versa, including the listener passed to
     * slideOutToBottom.
     */
    private ValueAnimator slideXAnimator;
    private ValueAnimator slideYAnimator;
    private ValueAnimator focusAlphaAnimator;
    private ValueAnimator blinkAnimator;

    /**
     * Pending fadeOut posted on the focus view, kept so a newer show or cancel can remove it and
     * restart the 1500 ms countdown.
     */
    private Runnable hideFocusTask;

    public void showFocus(FocusView focusView) {
        // Resetting the scale before animateScale makes each call replay the scale animation from
        // the reset state.
        focusView.resetScale();
        focusView.setRootHidden(false);
        focusView.animateScale(true);
        // Removing the older task before posting a new one restarts the countdown: a second tap
        // 1000 ms after the first hides the view 1500 ms after that second tap, not 500 ms later.
        focusView.removeCallbacks(hideFocusTask);
        hideFocusTask = new Runnable() {
            @Override
            public void run() {
                focusView.fadeOut();
                hideFocusTask = null;
            }
        };
        focusView.postDelayed(hideFocusTask, 1500);
    }

    /**
     * Same show-and-hide timing as showFocus, but the scale is left as it is and not animated.
     */
    public void showFocusTemporarily(FocusView focusView) {
        focusView.setRootHidden(false);
        focusView.removeCallbacks(hideFocusTask);
        hideFocusTask = new Runnable() {
            @Override
            public void run() {
                focusView.fadeOut();
                hideFocusTask = null;
            }
        };
        focusView.postDelayed(hideFocusTask, 1500);
    }

    public void cancelFocus(FocusView focusView) {
        // Hides at once and drops any pending fadeOut so it cannot run later on an already hidden
        // view.
        focusView.setRootHidden(true);
        focusView.removeCallbacks(hideFocusTask);
        hideFocusTask = null;
    }

    public void startScalePulse(CircleProgressView camScrollView) {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        // Ping-pongs the scale between 0.8 and 0.96, 600 ms each way, with no end; only
        // resetScalePulse or another startScalePulse stops it.
        scaleAnimator = ValueAnimator.ofFloat(0.8f, 0.96f);
        scaleAnimator.setDuration(600);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleAnimator.addUpdateListener((ValueAnimator animation) -> updateScale(camScrollView, animation));
        scaleAnimator.start();
    }

    private static void updateScale(CircleProgressView camScrollView, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        camScrollView.setScale(value);
    }

    public void resetScalePulse(@NonNull CircleProgressView camScrollView) {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        // 0.8 is the pulse's start value, so the view rests where a new pulse begins.
        camScrollView.setScale(0.8f);
    }

    public void flashView(@NonNull final View view) {
        if (fadeScaleAnimator != null && fadeScaleAnimator.isRunning()) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise start the hold phase of the interrupted flash.
            fadeScaleAnimator.removeAllListeners();
            fadeScaleAnimator.cancel();
        }
        // Phase one grows the view from 77% to full size while fading it in over 200 ms, making it
        // visible as it starts.
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.77f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.77f, 1f);
        fadeScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alphaHolder, scaleXHolder, scaleYHolder);
        fadeScaleAnimator.setDuration(200);
        fadeScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Phase two holds alpha at 1 for 1000 ms only as a timer; phase three fades out
                // over 200 ms and then sets INVISIBLE, so a full flash lasts 1400 ms.
                fadeScaleAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 1f);
                fadeScaleAnimator.setDuration(1000);
                fadeScaleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeScaleAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
                        fadeScaleAnimator.setDuration(200);
                        fadeScaleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        });
                        fadeScaleAnimator.start();
                    }
                });
                fadeScaleAnimator.start();
            }
        });
        fadeScaleAnimator.start();
    }

    /**
     * Same three phases as flashView but with a 600 ms hold, for 1000 ms in all.
     */
    public void flashViewSlow(@NonNull final View view) {
        if (fadeScaleAnimator != null && fadeScaleAnimator.isRunning()) {
            fadeScaleAnimator.removeAllListeners();
            fadeScaleAnimator.cancel();
        }
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
        PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.77f, 1f);
        PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.77f, 1f);
        fadeScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view, alphaHolder, scaleXHolder, scaleYHolder);
        fadeScaleAnimator.setDuration(200);
        fadeScaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeScaleAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 1f);
                fadeScaleAnimator.setDuration(600);
                fadeScaleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeScaleAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
                        fadeScaleAnimator.setDuration(200);
                        fadeScaleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        });
                        fadeScaleAnimator.start();
                    }
                });
                fadeScaleAnimator.start();
            }
        });
        fadeScaleAnimator.start();
    }

    public void hideImmediately(@NonNull final View v) {
        // Cancelling without listeners stops the remaining flash phases from starting after the
        // view is hidden.
        if (fadeScaleAnimator != null && fadeScaleAnimator.isRunning()) {
            fadeScaleAnimator.removeAllListeners();
            fadeScaleAnimator.cancel();
        }
        v.setVisibility(View.INVISIBLE);
    }

    public void slideInFromRight(@NonNull final View v) {
        if (slideXAnimator != null && slideXAnimator.isRunning()) {
            slideXAnimator.removeAllListeners();
            slideXAnimator.cancel();
        }
        // Slide distance is the measured width, so the view enters from exactly one width to the
        // right; before the first measure pass this is 0 and the view just appears.
        int startX = v.getMeasuredWidth();
        int endX = 0;
        slideXAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, startX, endX);
        slideXAnimator.setDuration(300);
        slideXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }
        });
        slideXAnimator.start();
    }

    public void slideOutToRight(@NonNull final View v) {
        if (slideXAnimator != null && slideXAnimator.isRunning()) {
            slideXAnimator.removeAllListeners();
            slideXAnimator.cancel();
        }
        int startX = 0;
        int endX = v.getMeasuredWidth();
        slideXAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, startX, endX);
        slideXAnimator.setDuration(300);
        slideXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes only when the slide finishes, and not at all if another X
                // slide cancels it first, since its listener is removed.
                v.setVisibility(View.INVISIBLE);
            }
        });
        slideXAnimator.start();
    }

    public void slideInFromBottom(@NonNull final View v) {
        if (slideYAnimator != null && slideYAnimator.isRunning()) {
            slideYAnimator.removeAllListeners();
            slideYAnimator.cancel();
        }
        int startY = v.getMeasuredHeight();
        int endY = 0;
        slideYAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, startY, endY);
        slideYAnimator.setDuration(200);
        slideYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }
        });
        slideYAnimator.start();
    }

    public void slideOutToBottom(@NonNull final View v, @Nullable final AnimatorListenerAdapter listener) {
        if (slideYAnimator != null && slideYAnimator.isRunning()) {
            slideYAnimator.removeAllListeners();
            slideYAnimator.cancel();
        }
        int startY = 0;
        int endY = v.getMeasuredHeight();
        slideYAnimator = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, startY, endY);
        slideYAnimator.setDuration(200);
        slideYAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.INVISIBLE);
                // The caller's listener runs after the view is hidden and only for a completed
                // slide; a newer Y slide removes it before cancelling, so it is never called for
                // an interrupted one.
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        slideYAnimator.start();
    }

    public void fadeInAndOut(@NonNull final View view) {
        if (focusAlphaAnimator != null && focusAlphaAnimator.isRunning()) {
            focusAlphaAnimator.removeAllListeners();
            focusAlphaAnimator.cancel();
        }
        // Fades in over 300 ms, holds fully opaque for 1500 ms, fades out over 300 ms, then sets
        // INVISIBLE: 2100 ms in all, chained through focusAlphaAnimator like flashView's phases.
        focusAlphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        focusAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                focusAlphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 1f);
                focusAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        focusAlphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
                        focusAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        });
                        focusAlphaAnimator.setDuration(300);
                        focusAlphaAnimator.start();
                    }
                });
                focusAlphaAnimator.setDuration(1500);
                focusAlphaAnimator.start();
            }
        });
        focusAlphaAnimator.setDuration(300);
        focusAlphaAnimator.start();
    }

    public void blink(@NonNull final View view) {
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            blinkAnimator.removeAllListeners();
            blinkAnimator.cancel();
        }
        // One forward run plus 6 reversed repeats of 350 ms each makes 7 passes and 2450 ms,
        // alternating alpha between 0.2 and 1 and ending on 1 before the view is hidden.
        blinkAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0.2f, 1f);
        blinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        blinkAnimator.setDuration(350);
        blinkAnimator.setRepeatCount(6);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.start();
    }

    public void cancelFadeAnimations() {
        // Covers the fadeInAndOut and blink animators only, so flash and slide effects keep
        // running; because listeners go first, a cancelled effect leaves the view at its current
        // alpha and visibility.
        if (focusAlphaAnimator != null && focusAlphaAnimator.isRunning()) {
            focusAlphaAnimator.removeAllListeners();
            focusAlphaAnimator.cancel();
        }
        if (blinkAnimator != null && blinkAnimator.isRunning()) {
            blinkAnimator.removeAllListeners();
            blinkAnimator.cancel();
        }
    }
}
