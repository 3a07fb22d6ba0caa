/*
 * Turns raw touch events into GestureListener callbacks with plain coordinates, distances,
 * velocities and scale factors. Events with more than one pointer go to a ScaleGestureDetector
 * first. Anything it does not handle goes to SingleFingerDetector, a GestureDetector that also
 * reports when a touch that stayed single-finger is lifted. Flings are forwarded only after more
 * than 150 px of travel, and with no listener set the callbacks report unhandled.
 */
package com.bilibili.bbq.editor.capture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class GestureView extends View {

    private GestureListener gestureListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (gestureListener != null) {
                // Returning true tells the detector the factor was applied, so the next factor is
                // measured from this event.
                return gestureListener.onScale(detector.getScaleFactor());
            }
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (gestureListener != null) {
                // If this returns false, the detector ignores the rest of the pinch.
                return gestureListener.onScaleBegin(detector.getScaleFactor());
            }
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (gestureListener != null) {
                // The listener's boolean result is dropped because the detector's end callback
                // returns nothing.
                gestureListener.onScaleEnd(detector.getScaleFactor());
            }
        }
    };
    private GestureDetector.OnGestureListener gestureCallback = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (gestureListener != null) {
                return gestureListener.onSingleTapUp(e.getX(), e.getY());
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureListener != null) {
                // The distances are the movement since the previous scroll callback, not since the
                // touch went down.
                return gestureListener.onScroll(distanceX, distanceY);
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts when it travels more than 150 px horizontally at a nonzero horizontal
            // speed, or else more than 150 px vertically at a nonzero vertical speed. A 200 px
            // sideways swipe at 800 px/s passes the first test; 100 px sideways and 300 px down
            // passes the second.
            if (Math.abs(e1.getX() - e2.getX()) > 150 && Math.abs(velocityX) > 0) {
                if (gestureListener != null) {
                    return gestureListener.onFling(velocityX, velocityY);
                }
            } else if (Math.abs(e1.getY() - e2.getY()) > 150 && Math.abs(velocityY) > 0) {
                if (gestureListener != null) {
                    return gestureListener.onFling(velocityX, velocityY);
                }
            }
            // Short flings, and any fling when no listener is set, report unhandled.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (gestureListener != null) {
                // This result matters: if it is false, onTouchEvent returns false for ACTION_DOWN
                // and the view receives no further events of that touch.
                return gestureListener.onDown(e.getX(), e.getY());
            }
            return false;
        }
    };

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        // gestureCallback supplies the standard gestures, and SingleFingerDetector's own ACTION_UP
        // handling adds onSingleTouchUp.
        gestureDetector = new SingleFingerDetector(context, gestureCallback);
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // A second finger marks the touch as multi-finger, so lifting it later does not fire
        // onSingleTouchUp.
        if (event.getPointerCount() > 1) {
            ((SingleFingerDetector) gestureDetector).singleTouch = false;
            handled = scaleDetector.onTouchEvent(event);
        }
        // Single-pointer events, and multi-pointer events the scale detector rejects, go to the
        // gesture detector.
        if (!handled) {
            handled = gestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Callbacks return whether the gesture was consumed; onDown's answer decides whether later
     * events of a touch arrive.
     */
    public interface GestureListener {
        boolean onSingleTapUp(float x, float y);
        boolean onScale(float scaleFactor);
        boolean onScroll(float distanceX, float distanceY);
        boolean onFling(float velocityX, float velocityY);
        boolean onScaleBegin(float scaleFactor);
        boolean onScaleEnd(float scaleFactor);
        boolean onDown(float x, float y);
        boolean onSingleTouchUp(float x, float y);
    }

    // 记录单指按下，单指抬起时回调
    private class SingleFingerDetector extends GestureDetector {

        /**
         * True from a one-pointer ACTION_DOWN until ACTION_UP, or until a multi-pointer event
         * clears it.
         */
        private boolean singleTouch = false;

        public SingleFingerDetector(Context context, OnGestureListener listener) {
            super(context, listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean handled = super.onTouchEvent(ev);
            // getAction is compared without masking, so secondary pointer down and up events have
            // other codes and match neither case; GestureView.onTouchEvent handles the
            // multi-pointer case.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (ev.getPointerCount() > 1) {
                        singleTouch = false;
                    } else {
                        singleTouch = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Runs after the base detector has processed the up event, so onSingleTapUp
                    // fires first. It fires for any single-finger lift, including after a scroll
                    // or fling, and the listener's answer replaces the base result.
                    if (singleTouch)  {
                        singleTouch = false;
                        if (gestureListener != null) {
                            return gestureListener.onSingleTouchUp(ev.getX(), ev.getY());
                        }
                    }
                    break;
            }
            return handled;
        }
    }
}
