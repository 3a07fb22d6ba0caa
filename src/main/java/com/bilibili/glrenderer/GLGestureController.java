/*
 * Turns raw touch events into two callbacks: one-finger drags, and flings when enabled, become
 * scroll deltas, and two-finger pinches become a clamped scale factor. onTouchEvent first updates
 * the pinch state from the action type, then hands the same event to a GestureDetector whose
 * scroll and fling handlers ignore input while a pinch is active. The pinch path and the scroll
 * path share the scale state, because every scroll or fling delta is divided by the current scale,
 * so panning slows as the view zooms in.
 */
package com.bilibili.glrenderer;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

/**
 *  处理手势事件
 */
public class GLGestureController  {

    /**
     * onScale receives the absolute clamped scale, not a ratio, and onScroll receives deltas
     * already divided by scale and density.
     */
    public static interface GLGestureListener {

        void onScale(float scale);

        void onScroll(float distanceX, float distanceY);

    }

    private GLGestureListener listener;
    private GestureDetector gestureDetector;
    private boolean scaling = false;
    private boolean flingEnabled = false;
    private ValueAnimator flingAnimator;

    private float initialSpan = 0.0f;
    private float startScale = 1.0f;
    /**
     * Current zoom, kept within minScale..maxScale by updateScale.
     */
    private float scale = 1.0f;
    private float scaleSensitivity = 2.0f;
    /**
     * Multiplier applied in scaleDelta after dividing by scale and density.
     */
    private float scrollFactor = 0.2f;
    private final float maxScale = 2.5f;

    private final float minScale = 0.85f;
    /**
     * System display density, so scroll deltas in pixels become roughly density-independent units.
     */
    private float density = 0.0f;

    /**
     * The listener is required; the context only feeds the GestureDetector.
     */
    public GLGestureController(Context context, GLGestureListener listener) {
        if (listener == null) {
            throw new NullPointerException("GLGestureListener is null");
        }
        this.listener = listener;
        density = Resources.getSystem().getDisplayMetrics().density;

        // Scroll and fling come from the detector, while pinch is handled by hand in onTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A pinch sets scaling, so two-finger movement doesn't also pan.
                if (scaling) return false;
                if (GLGestureController.this.listener != null) {
                    GLGestureController.this.listener
                            .onScroll(scaleDelta(distanceX), scaleDelta(distanceY));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are dropped during a pinch and unless flingEnabled is set; otherwise the
                // release velocity is replayed as decaying scroll steps.
                if (scaling) {
                    return false;
                }
                if (!flingEnabled) {
                    return false;
                }
                startFling(velocityX, velocityY);
                return true;
            }
        });
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture. Pinch state changes
     * here before the detector sees the event, so its callbacks read the updated scaling flag.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling still running.
                cancelFling();
                break;
            case MotionEvent.ACTION_UP:
                // scaling stays true until the last finger is up or the gesture is cancelled, even
                // while only one finger remains.
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                // On the second finger down, the current span becomes the reference and the
                // current scale the base, so the zoom continues from where it was instead of
                // jumping.
                updateSpan(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_CANCEL:
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (!scaling) break;
                // With only two pointers before the lift, no new pair exists, so the reference is
                // kept.
                if (event.getPointerCount() <= 2) break;
                // The bits above the low byte give the index of the lifted pointer. If pointer 1
                // leaves, pointers 0 and 2 form the new pair; if pointer 0 leaves, pointers 1 and
                // 2 do. Lifting any other pointer keeps the reference.
                if ((event.getAction() >> 8) == 1) {
                    updateSpan(event.getX(0), event.getY(0), event.getX(2), event.getY(2));
                    break;
                }
                if (!((event.getAction() >> 8) == 0)) break;
                updateSpan(event.getX(1), event.getY(1), event.getX(2), event.getY(2));
                break;

            case MotionEvent.ACTION_MOVE:
                if (!scaling) break;
                if (event.getPointerCount() <= 1) break;
                // Only the first two pointers define the span.
                updateScale(spanBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                listener.onScale(scale);
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }


    private void cancelFling() {
        if (flingAnimator != null)
            flingAnimator.cancel();
    }

    //startFling ： 开始滑屏效果的动画
    private void startFling(final float velocityX, final float velocityY) {
        // A new fling replaces any earlier one.
        cancelFling();
        // Velocity in pixels per second decays from the release value to zero over 400 ms.
        flingAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("vx", velocityX, 0.0f),
                PropertyValuesHolder.ofFloat("vy", velocityY, 0.0f))
                .setDuration(400);
        flingAnimator.setInterpolator(new DecelerateInterpolator());
        flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Starts at 0 for each fling, since every fling gets its own listener.
            private long lastPlayTime = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long currentPlayTime = animation.getCurrentPlayTime();
                long timeElapsed = currentPlayTime - lastPlayTime;
                // The distance since the last frame is elapsed ms times velocity over 1000,
                // negated to match the detector's scroll sign, which is previous minus current
                // position. Example: vy 2000 px/s over 16 ms gives dy = -32.
                float dy = timeElapsed * ((float) animation.getAnimatedValue("vy")) / -1000.0f;
                float dx = timeElapsed * ((float) animation.getAnimatedValue("vx")) / -1000.0f;
                lastPlayTime = currentPlayTime;
                if (listener != null) {
                    listener.onScroll(scaleDelta(dx), scaleDelta(dy));
                }
            }
        });

        flingAnimator.start();
    }

    /**
     * Example: 30 px at scale 1.5 and density 2 gives 30 / 1.5 / 2 * 0.2 = 2.
     */
    private float scaleDelta(float delta) {
        return delta / scale / density * scrollFactor;
    }

    /**
     * The new scale is the base plus the relative span change times scaleSensitivity. Example:
     * initialSpan 200, span 250 and startScale 1 give 1 + 0.25 * 2 = 1.5. A span of 400 gives 3,
     * clamped to 2.5, and a span of 100 gives 0, raised to 0.85.
     */
    private void updateScale(float span) {
        // A zero reference, from two pointers at the same spot, is replaced by the first measured
        // span so the ratio stays defined.
        if (initialSpan == 0) {
            initialSpan = span;
        }
        float part = (span / initialSpan - 1);
        float change = startScale + part * scaleSensitivity;
        // a NaN change is clamped to maxScale
        if (!(change <= maxScale)) {
            change = maxScale;
        } else if (change < minScale) {
            change = minScale;
        }
        scale = change;
    }

    private void updateSpan(float x0, float y0, float x1, float y1) {
        initialSpan = spanBetween(x0, y0, x1, y1);
        startScale = scale;
    }

    private float spanBetween(float x0, float y0, float x1, float y1) {
        float dx = (x0 - x1);
        float dy = (y0 - y1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
