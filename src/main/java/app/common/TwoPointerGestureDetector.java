/*
 * Adds two-finger geometry to the touch detector. Each updateEvents call also records the vector
 * from pointer 0 to pointer 1, in both the start event and the current event, for subclasses such
 * as RotateGestureDetector to compare.
 */
package app.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoPointerGestureDetector extends TouchGestureDetector {

  private float lastFocusX;
  private float lastFocusY;

  protected float currentDx;
  protected float currentDy;
  protected float startDx;
  protected float startDy;

  private final float edgeSlop;

  public TwoPointerGestureDetector(Context context) {
    super(context);

    edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
  }

  @Override
  protected void updateEvents(MotionEvent event) {
    super.updateEvents(event);

    MotionEvent motionEvent = this.startEvent;

    lastFocusX = -1f;
    lastFocusY = -1f;

    // Vector from the first to the second pointer, in the start and the current event.
    float sX1 = motionEvent.getX(0);
    float sY1 = motionEvent.getY(0);
    // Both the start and the current event must hold at least two pointers, or index 1 is out of
    // range.
    float sX2 = motionEvent.getX(1);
    float sY2 = motionEvent.getY(1);

    startDx = sX2 - sX1;
    startDy = sY2 - sY1;

    float curX1 = event.getX(0);
    float curY1 = event.getY(0);
    float curX2 = event.getX(1);
    float curY2 = event.getY(1);

    currentDx = curX2 - curX1;
    currentDy = curY2 - curY1;
  }

  @Override
  protected abstract void onStartAction(int action, MotionEvent event);

  @Override
  protected abstract void onProgressAction(int action, MotionEvent event);

}
