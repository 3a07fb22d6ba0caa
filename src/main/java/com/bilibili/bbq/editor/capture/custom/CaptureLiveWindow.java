/*
 * A camera preview surface that turns touches into capture gestures. onTouch sends multi-finger
 * events to a pinch detector and single-finger events to a gesture detector. Taps move the focus
 * view and report a focus rectangle, drags are forwarded to the focus view's exposure handling,
 * and flings are reported as swipe codes. A pinch is passed on as zoom only when the current
 * camera supports it. lastGestureTime is set during and at the end of a zoom pinch, and taps and
 * flings within 100 ms of it are ignored.
 */
package com.bilibili.bbq.editor.capture.custom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import common.CameraCapability;
import common.CameraManager;
import common.CaptureGestureCallback;
import common.CaptureSessionHolder;

import com.meicam.sdk.NvsLiveWindow;

public class CaptureLiveWindow  extends NvsLiveWindow implements GestureDetector.OnGestureListener, View.OnTouchListener {
    private CaptureGestureCallback captureCallback;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private CaptureFocusExposureView focusView;
    /**
     * Set on each handled zoom step and at pinch end; onSingleTapUp and onFling compare against it
     * so a finger lifting after a pinch is not read as a tap or swipe.
     */
    private long lastGestureTime;

    public CaptureLiveWindow(Context context) {
        super(context);
        initGestures(context);
    }

    public CaptureLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures(context);
    }

    public CaptureLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestures(context);
    }

    private void initGestures(Context context) {
        setOnTouchListener(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, this);
    }

    public CaptureLiveWindow setCaptureCallback(CaptureGestureCallback callback) {
        this.captureCallback = callback;
        return this;
    }

    public void setFocusView(View focusView) {
        // The cast requires a CaptureFocusExposureView; a non-null view of any other type throws
        // ClassCastException.
        this.focusView = (CaptureFocusExposureView) focusView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While two or more fingers are down, only the scale detector sees the events, so a pinch
        // feeds no scroll or fling data to the gesture detector.
        if(event.getPointerCount() > 1){
            if (null != scaleDetector) {
                scaleDetector.onTouchEvent(event);
            }
            return true;
        } else if (null != gestureDetector){
            return gestureDetector.onTouchEvent(event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (System.currentTimeMillis() - lastGestureTime < 100) {
            return false;
        }
        CameraManager manager = CameraManager.getInstance();
        if (manager == null) {
            return true;
        }
        // Capabilities are looked up for the camera id the session holder reports at tap time, so
        // they follow camera switches.
        CameraCapability capability = manager.getCapability(CaptureSessionHolder.getInstance().getCameraId());
        if (capability == null) {
            return true;
        }
        if (capability.isFocusSupported() || capability.isExposureSupported()) {
            if (null != focusView) {
                float len = focusView.getWidth();
                float halfLength = len/2;
                float x = e.getX();
                float y = e.getY();
                RectF rect = new RectF();
                // If a ring centred on the tap would stick out of this view, the ring is not
                // moved, showAt gets -1,-1 and the callback receives an empty RectF. Example: with
                // a 100 px ring, a tap at x = 30 takes this path, since 30 - 50 < 0.
                if (x - halfLength < 0 || x + halfLength > getWidth() || y - halfLength < 0 || y + halfLength > getHeight()) {
                    focusView.showAt(-1,-1);
                } else {
                    focusView.setX(x - halfLength);
                    focusView.setY(y - halfLength);
                    // Reading back getX and getY gives the ring's top-left corner, so the reported
                    // rectangle is exactly the square the ring covers.
                    x = focusView.getX();
                    y = focusView.getY();
                    rect.set(x,y,x+len,y+len);
                    focusView.showAt(x,y);
                }

                if (null != captureCallback) {
                    captureCallback.onTapFocus(rect);
                }
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (null != focusView) {
            focusView.handleScroll(e1, e2, distanceX, distanceY);
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true here lets the GestureDetector go on to deliver tap, scroll and fling
        // callbacks for this gesture.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (System.currentTimeMillis() - lastGestureTime < 100) {
            return false;
        }

        // A fling counts on an axis once its start and end differ by more than 150 px there and
        // the velocity on that axis is nonzero. Both axes are tested, so a diagonal fling can
        // report two swipes.
        if (e1.getX()-e2.getX() > 150 && Math.abs(velocityX) > 0) {
            if (null != captureCallback) captureCallback.onSwipe(2);//左滑
        } else if(e2.getX()-e1.getX() > 150 && Math.abs(velocityX) > 0) {
            if (null != captureCallback) captureCallback.onSwipe(1);//右滑
        }

        if (e1.getY()-e2.getY() > 150 && Math.abs(velocityY) > 0){
            if (null != captureCallback) captureCallback.onSwipe(4);//上滑
        } else if (e2.getY()-e1.getY() > 150 && Math.abs(velocityY) > 0) {
            if (null != captureCallback) captureCallback.onSwipe(3);//下滑
        }
        return false;
    }

    /**
     * 捏合缩放手势
     */
    class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            CameraManager manager = CameraManager.getInstance();
            if (null == manager) {
                return true;
            }
            CameraCapability capability = manager.getCapability(CaptureSessionHolder.getInstance().getCameraId());
            if(null!=capability && capability.isZoomSupported()){
                lastGestureTime = System.currentTimeMillis();
                if (null != captureCallback) captureCallback.onScale(detector);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Begin is forwarded without checking zoom support, so the callback sees begin and end
            // even for a camera that cannot zoom.
            if (null != captureCallback) captureCallback.onScaleBegin(detector);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (null != captureCallback) captureCallback.onScaleEnd(detector);
            // Stamped at the end so the lift that ends a pinch falls inside the 100 ms window
            // checked by taps and flings.
            lastGestureTime = System.currentTimeMillis();
        }
    }
}
