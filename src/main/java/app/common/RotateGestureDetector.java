/*
 * Detects a two-finger rotation and reports it to a RotateListener. Before a gesture starts, a
 * second pointer going down snapshots the start event and asks the listener whether to begin. Once
 * the gesture has begun, moves report rotation, and a pointer lifting or a cancel ends the gesture
 * and releases the stored events. getRotation compares the finger-to-finger angle in the start
 * event with that in the latest event.
 */
package app.common;

import android.content.Context;
import android.view.MotionEvent;

public class RotateGestureDetector extends TwoPointerGestureDetector {

  private final RotateListener listener;
  private boolean rotationStarted;

  // Rotation angle is calculated from the arctangents of the two pointer vectors.

  public RotateGestureDetector(Context context, RotateListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  protected void onStartAction(int action, MotionEvent event) {
    switch (action) {
      case MotionEvent.ACTION_POINTER_DOWN:
        // Must be 2 finger gesture
        reset();

        {
          // reset has already recycled any events left from an earlier gesture. The start copy
          // must exist before updateEvents, which reads its time and pointers.
          MotionEvent startEvent = MotionEvent.obtain(event);
          this.startEvent = startEvent;
        }

        timeDelta = 0;

        updateEvents(event);
        // The listener's answer decides whether later events go to onProgressAction.
        inProgress = listener.onRotationStart(this);
        break;

      case MotionEvent.ACTION_MOVE:
        if (rotationStarted) {
          inProgress = listener.onRotationStart(this);
        }
        break;

      case MotionEvent.ACTION_POINTER_UP:
        boolean started = rotationStarted;
        break;
    }
  }

  @Override
  protected void onProgressAction(int action, MotionEvent event) {
    switch (action) {
      case MotionEvent.ACTION_POINTER_DOWN: {
        break;
      }

      case MotionEvent.ACTION_POINTER_UP: {
        updateEvents(event);
        listener.onRotationEnd(this);
        reset();
        break;
      }

      case MotionEvent.ACTION_MOVE:
        updateEvents(event);

        float maxFingerDiameter = 0.67f;

        // Rotation is reported only while current pressure stays above 0.67 of the start pressure.
        if (this.currentPressure / this.startPressure > maxFingerDiameter) {
          boolean updatePrevious = listener.onRotate(this);
          // A true result rebases the start event on the current one, so the next getRotation is
          // measured from here rather than from the gesture's start. The old copy is recycled
          // first.
          if (updatePrevious) {
            startEvent.recycle();
            startEvent = MotionEvent.obtain(event);
          }
        }
        break;

      case MotionEvent.ACTION_CANCEL:
        listener.onRotationEnd(this);
        reset();
        break;
    }
  }


  @Override
  protected void reset() {
    super.reset();
    rotationStarted = false;
  }

  public float getRotation(){
    // Start angle minus current angle, in degrees: a start vector (100, 0) has angle 0 and a
    // current vector (0, 100) has angle pi/2, giving -90.
    double rot_arc = Math.atan2(startDy, startDx) - Math.atan2(currentDy, currentDx);
    double initial = rot_arc * 180.0 / Math.PI;
    return (float) initial;
  }

  public interface RotateListener {

    boolean onRotate(RotateGestureDetector detector);

    boolean onRotationStart(RotateGestureDetector detector);

    void onRotationEnd(RotateGestureDetector detector);
  }

  /**
   * Default listener: always starts, never rebases, ignores the end.
   */
  public static class SimpleRotateListener implements RotateListener {

    @Override
    public boolean onRotate(RotateGestureDetector detector) {
      return false;
    }

    @Override
    public boolean onRotationStart(RotateGestureDetector detector) {
      return true;
    }

    @Override
    public void onRotationEnd(RotateGestureDetector detector) {
      // Do nothing, overridden implementation may be used
    }

  }

}
