/*
 * Builds unstarted view animators: translation, scale, alpha and rotation through ObjectAnimator,
 * layout width and height through ValueAnimator update listeners, and three-keyframe pulses that
 * call view setters directly. Short overloads fill in defaults and funnel into one full method per
 * family: delay 0, a new LinearInterpolator and, where duration is omitted, -1. Only non-negative
 * durations are applied, so -1 keeps the animator's default. Callers must start the returned
 * animator themselves.
 */
package com.bilibili.bbq.utils.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class ViewAnimations {
    /**
     * Passes -1 so no duration is set and the animator keeps its default length.
     */
    public static ObjectAnimator translateX(View target,
                                            float x1,
                                            float x2) {
        return translateX(target, x1, x2, -1);
    }

    public static ObjectAnimator translateX(View target,
                                            float x1,
                                            float x2,
                                            long duration) {
        return translateX(target, x1, x2, duration, 0);
    }

    /**
     * The overload chain supplies a fresh LinearInterpolator, so omitted curves are linear rather
     * than the animator's default accelerate-decelerate curve.
     */
    public static ObjectAnimator translateX(View target,
                                            float x1,
                                            float x2,
                                            long duration,
                                            long delay) {
        return translateX(target, x1, x2, duration, delay, new LinearInterpolator());
    }

    public static ObjectAnimator translateX(View target,
                                            float x1,
                                            float x2,
                                            long duration,
                                            long delay,
                                            Interpolator interpolator) {
        // The name must match a float setter on View; "translationX" resolves to setTranslationX,
        // an offset in pixels from the laid-out position.
        return animateFloatProperty(target, "translationX", x1, x2, duration, delay, interpolator);
    }

    /**
     * Same default chain as translateX: duration -1, delay 0, linear.
     */
    public static ObjectAnimator translateY(View target,
                                            float y1,
                                            float y2) {
        return translateY(target, y1, y2, -1);
    }

    public static ObjectAnimator translateY(View target,
                                            float y1,
                                            float y2,
                                            long duration) {
        return translateY(target, y1, y2, duration, 0);
    }

    public static ObjectAnimator translateY(View target,
                                            float y1,
                                            float y2,
                                            long duration,
                                            long delay) {
        return translateY(target, y1, y2, duration, delay, new LinearInterpolator());
    }

    public static ObjectAnimator translateY(View target,
                                            float y1,
                                            float y2,
                                            long duration,
                                            long delay,
                                            Interpolator interpolator) {
        // "translationY" resolves to setTranslationY, a vertical pixel offset where positive
        // values move down.
        return animateFloatProperty(target, "translationY", y1, y2, duration, delay, interpolator);
    }

    /**
     * Shared end point for translateX and translateY. propertyName must name a float setter on the
     * target. For example, translateX(v, 0, 100, 300) moves the view 100 px right over 300 ms.
     */
    public static ObjectAnimator animateFloatProperty(View target,
                                                      String propertyName,
                                                      float x1,
                                                      float x2,
                                                      long duration,
                                                      long delay,
                                                      Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, x1, x2);
        // A null interpolator from a direct caller still gets a linear curve, so the curve is
        // never left to the animator's default.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setStartDelay(delay);
        // Negative durations, such as the -1 default, skip setDuration.
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        return animator;
    }

    /**
     * Scale factors are relative to natural size: 1 is unchanged and 0.5 is half width.
     */
    public static ObjectAnimator scaleX(View target,
                                        float from,
                                        float to) {
        return scaleX(target, from, to, -1);
    }

    public static ObjectAnimator scaleX(View target,
                                        float from,
                                        float to,
                                        long duration) {
        return scaleX(target, from, to, duration, 0);
    }

    public static ObjectAnimator scaleX(View target,
                                        float from,
                                        float to,
                                        long duration,
                                        long delay) {
        return scaleX(target, from, to, duration, delay, new LinearInterpolator());
    }

    public static ObjectAnimator scaleX(View target,
                                        float from,
                                        float to,
                                        long duration,
                                        long delay,
                                        Interpolator interpolator) {
        // "scaleX" resolves to View.setScaleX, which scales around the view's pivot point.
        return animateScaleProperty(target, "scaleX", from, to, duration, delay, interpolator);
    }

    public static ObjectAnimator scaleY(View target,
                                        float from,
                                        float to) {
        return scaleY(target, from, to, -1);
    }

    public static ObjectAnimator scaleY(View target,
                                        float from,
                                        float to,
                                        long duration) {
        return scaleY(target, from, to, duration, 0);
    }

    public static ObjectAnimator scaleY(View target,
                                        float from,
                                        float to,
                                        long duration,
                                        long delay) {
        return scaleY(target, from, to, duration, delay, new LinearInterpolator());
    }

    public static ObjectAnimator scaleY(View target,
                                        float from,
                                        float to,
                                        long duration,
                                        long delay,
                                        Interpolator interpolator) {
        // "scaleY" resolves to View.setScaleY, scaling vertically around the pivot.
        return animateScaleProperty(target, "scaleY", from, to, duration, delay, interpolator);
    }

    /**
     * Same steps as animateFloatProperty, reached from scaleX and scaleY. For example, scaleY(v,
     * 1, 0, 250) collapses the view vertically over 250 ms.
     */
    public static ObjectAnimator animateScaleProperty(View target,
                                                      String propertyName,
                                                      float x1,
                                                      float x2,
                                                      long duration,
                                                      long delay,
                                                      Interpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, x1, x2);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setStartDelay(delay);
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        return animator;
    }

    /**
     * Unlike the other families, fade has no overload without a duration.
     */
    public static ObjectAnimator fade(View target,
                                      float a1,
                                      float a2,
                                      long duration) {
        return fade(target, a1, a2, duration, 0);
    }

    public static ObjectAnimator fade(View target,
                                      float a1,
                                      float a2,
                                      long duration,
                                      long delay) {
        return fade(target, a1, a2, duration, delay, new LinearInterpolator());
    }

    public static ObjectAnimator fade(View target,
                                      float a1,
                                      float a2,
                                      long duration,
                                      long delay,
                                      Interpolator interpolator) {
        // Alpha 0 is fully transparent and 1 is opaque. fade(v, 1, 0, 200) fades out over 200 ms,
        // while the view keeps its layout space and its visibility is not changed.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", a1, a2);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setStartDelay(delay);
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        return animator;
    }

    /**
     * The values are keyframes in degrees; rotate(v, 1000, 0f, 360f) makes one full turn in a
     * second. With a single value, ObjectAnimator starts from the view's current rotation.
     */
    public static ObjectAnimator rotate(View target, long duration, float... values) {
        return rotate(target, duration, 0, values);
    }

    public static ObjectAnimator rotate(View target, long duration, long delay, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", values);
        // The identity curve gives constant angular speed. No overload lets a caller pick another
        // interpolator.
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        animator.setStartDelay(delay);
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        return animator;
    }

    /**
     * Like every width overload, this returns null when activity or view is null.
     */
    public static Animator animateWidth(final Activity activity, final View view, int from, int to, boolean autoReset) {
        return animateWidth(activity, view, from, to, -1, autoReset);
    }

    public static Animator animateWidth(Activity activity, View view, int from, int to, long duration, boolean autoReset) {
        return animateWidth(activity, view, from, to, duration, 0, autoReset);
    }

    public static Animator animateWidth(Activity activity, View view, int from, int to, long duration, long delay, boolean autoReset) {
        return animateWidth(activity, view, from, to, duration, delay, new LinearInterpolator(), autoReset);
    }

    /**
     * Animates the layout width in pixels by rewriting LayoutParams.width on each frame. Unlike
     * the property animators, this changes how much room the view takes, so siblings are laid out
     * again.
     */
    public static Animator animateWidth(final Activity activity,
                                        final View view,
                                        int from,
                                        int to,
                                        long duration,
                                        long delay,
                                        Interpolator interpolator,
                                        boolean autoReset) {
        // Callers must null-check the result before starting it.
        if (activity == null || view == null) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setStartDelay(delay);
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        // Each frame writes the animated value into the view's current LayoutParams and sets them
        // back, which requests a new layout. Frames are ignored once the activity is finishing,
        // and a view with no LayoutParams is left untouched.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (activity != null && !activity.isFinishing()) {
                    // ValueAnimator.ofInt produces Integer values, so the cast unboxes.
                    int value = (int) animation.getAnimatedValue();
                    if (view != null) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (layoutParams != null) {
                            layoutParams.width = value;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });
        // The original width is captured when the animator is built, not when it starts. On end it
        // is restored: a WRAP_CONTENT view animated 0→200 goes back to WRAP_CONTENT (-2). Here the
        // view must already have LayoutParams, since they are dereferenced without a check. The
        // reset runs even if the activity is finishing.
        if (autoReset) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            final int originWidth = layoutParams.width;
            // onAnimationEnd also fires after cancel, so a cancelled animation restores the width
            // too.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layoutParams.width = originWidth;
                    view.setLayoutParams(layoutParams);
                }
            });
        }
        return animator;
    }

    /**
     * Height counterpart of animateWidth: null when activity or view is null, otherwise duration
     * -1, delay 0, linear.
     */
    public static Animator animateHeight(Activity activity, View view, int from, int to, boolean autoReset) {
        return animateHeight(activity, view, from, to, -1, autoReset);
    }

    public static Animator animateHeight(Activity activity, View view, int from, int to, long duration, boolean autoReset) {
        return animateHeight(activity, view, from, to, duration, 0, autoReset);
    }

    public static Animator animateHeight(Activity activity, View view, int from, int to, long duration, long delay, boolean autoReset) {
        return animateHeight(activity, view, from, to, duration, delay, new LinearInterpolator(), autoReset);
    }

    /**
     * Mirrors animateWidth but writes LayoutParams.height. For example, 0→300 over 200 ms expands
     * the view to 300 px while the layout reflows each frame.
     */
    public static Animator animateHeight(final Activity activity,
                                         final View view,
                                         int from,
                                         int to,
                                         long duration,
                                         long delay,
                                         Interpolator interpolator,
                                         boolean autoReset) {
        if (activity == null || view == null) {
            return null;
        }
        // Integer keyframes keep heights in whole pixels.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        animator.setStartDelay(delay);
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once the activity is finishing, no height is written.
                if (activity != null && !activity.isFinishing()) {
                    int value = (int) animation.getAnimatedValue();
                    if (view != null) {
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        if (layoutParams != null) {
                            // The view's own current params are reused, so other layout fields are
                            // kept.
                            layoutParams.height = value;
                            view.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        });
        // Restores the height captured now, when the animator is built; a MATCH_PARENT (-1) view
        // returns to MATCH_PARENT. The view must already have LayoutParams here.
        if (autoReset) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            final int originHeight = layoutParams.height;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layoutParams.height = originHeight;
                    view.setLayoutParams(layoutParams);
                }
            });
        }
        return animator;
    }


    /**
     * X轴放缩：start → mid → end
     */
    public static ValueAnimator pulseScaleX(final View view, float start, float mid, float end, long duration, int repeatCount) {
        // Defaults the delay to 0.
        return pulseScaleX(view, start, mid, end, duration, repeatCount, 0);
    }

    public static ValueAnimator pulseScaleX(final View view, float start, float mid, float end, long duration, int repeatCount, long delay) {
        return pulseScaleX(view, start, mid, end, duration, repeatCount, delay, new LinearInterpolator());
    }

    /**
     * Three evenly spaced keyframes put mid at the halfway point; start 1, mid 1.2, end 1 over 400
     * ms peaks at 200 ms. The value goes straight to setScaleX, with no property lookup. The view
     * must be non-null, since it is used unchecked on each frame.
     */
    public static ValueAnimator pulseScaleX(final View view, float start, float mid, float end, long duration, int repeatCount, long delay, Interpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, mid, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null) {
                    Object value = animation.getAnimatedValue();
                    // ofFloat yields Float values; the instanceof check guards the cast.
                    if (value instanceof Float) {
                        view.setScaleX((float) value);
                    }
                }
            }
        });
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        // Total runs are repeatCount + 1; repeatCount 2 at 300 ms runs 900 ms after the delay.
        // ValueAnimator.INFINITE is -1, so negatives including INFINITE leave the default of no
        // repeats.
        if (repeatCount >= 0) {
            animator.setRepeatCount(repeatCount);
        }
        animator.setStartDelay(delay);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        return animator;
    }

    /**
     * Y轴放缩：start → mid → end
     */
    public static ValueAnimator pulseScaleY(final View view, float start, float mid, float end, long duration, int repeatCount) {
        // Delay defaults to 0 and the curve to linear through the chained overloads.
        return pulseScaleY(view, start, mid, end, duration, repeatCount, 0);
    }

    public static ValueAnimator pulseScaleY(final View view, float start, float mid, float end, long duration, int repeatCount, long delay) {
        return pulseScaleY(view, start, mid, end, duration, repeatCount, delay, new LinearInterpolator());
    }

    /**
     * Same keyframe and repeat rules as pulseScaleX, applied through setScaleY.
     */
    public static ValueAnimator pulseScaleY(final View view, float start, float mid, float end, long duration, int repeatCount, long delay, Interpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, mid, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null) {
                    Object value = animation.getAnimatedValue();
                    if (value instanceof Float) {
                        view.setScaleY((float) value);
                    }
                }
            }
        });
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        if (repeatCount >= 0) {
            // Each repeat restarts from start, since the repeat mode is left at its default.
            animator.setRepeatCount(repeatCount);
        }
        animator.setStartDelay(delay);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        return animator;
    }

    /**
     * 透明度：start → mid → end
     */
    public static ValueAnimator pulseAlpha(final View view, float start, float mid, float end, long duration, int repeatCount) {
        // Delay defaults to 0, then a linear curve is supplied by the next overload.
        return pulseAlpha(view, start, mid, end, duration, repeatCount, 0);
    }

    public static ValueAnimator pulseAlpha(final View view, float start, float mid, float end, long duration, int repeatCount, long delay) {
        return pulseAlpha(view, start, mid, end, duration, repeatCount, delay, new LinearInterpolator());
    }

    /**
     * Same rules as the scale pulses but drives setAlpha. For example, 1, 0.3, 1 with repeatCount
     * 1 blinks twice.
     */
    public static ValueAnimator pulseAlpha(final View view, float start, float mid, float end, long duration, int repeatCount, long delay, Interpolator interpolator) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, mid, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != null) {
                    Object value = animation.getAnimatedValue();
                    if (value instanceof Float) {
                        // Alpha only changes drawing; visibility and layout are untouched.
                        view.setAlpha((float) value);
                    }
                }
            }
        });
        if (duration >= 0) {
            animator.setDuration(duration);
        }
        if (repeatCount >= 0) {
            // Negative counts leave the single default run.
            animator.setRepeatCount(repeatCount);
        }
        animator.setStartDelay(delay);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        } else {
            animator.setInterpolator(new LinearInterpolator());
        }
        return animator;
    }
}
