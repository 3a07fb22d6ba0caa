/*
 * Base for touch gesture detectors: handleEvent sends each action to onStartAction until a
 * subclass sets inProgress, and to onProgressAction after that. It keeps pooled copies of the
 * start and latest events, plus the pressure and elapsed time between them. reset recycles both
 * copies.
 */
package app.common;

import android.content.Context;
import android.view.MotionEvent;

public abstract class TouchGestureDetector {

  final protected Context context;

  protected boolean inProgress;
  protected MotionEvent startEvent;
  protected MotionEvent lastEvent;
  protected float currentPressure;
  protected float startPressure;
  protected long timeDelta;

  public TouchGestureDetector(Context context) {
    this.context = context;
  }

  /**
   * startEvent must be set first, since time and start pressure are read from it; the previous
   * latest copy is recycled before a new one is taken.
   */
  protected void updateEvents(MotionEvent event) {
    MotionEvent ev1 = startEvent;
    MotionEvent ev2 = lastEvent;
    if (ev2 != null) {
      ev2.recycle();
      ev2 = null;
    }
    ev2 = MotionEvent.obtain(event);
    lastEvent = ev2;
    timeDelta = event.getEventTime() - ev1.getEventTime();
    currentPressure = event.getPressure(event.getActionIndex());
    startPressure = ev1.getPressure(ev1.getActionIndex());
  }

  protected void reset() {
    MotionEvent ev1 = startEvent;
    if (ev1 != null) {
      ev1.recycle();
      startEvent = null;
    }
    ev1 = lastEvent;
    if (ev1 != null) {
      ev1.recycle();
      lastEvent = null;
    }
    inProgress = false;
  }

  protected abstract void onStartAction(int action, MotionEvent event);

  protected abstract void onProgressAction(int action, MotionEvent event);

  public boolean handleEvent(MotionEvent event) {
    // Masking with 255 drops the pointer index bits, so a second or third finger going down both
    // arrive as ACTION_POINTER_DOWN.
    int i = event.getAction() & 255;
    if (!inProgress) {
      onStartAction(i, event);
    } else {
      onProgressAction(i, event);
    }
    return true;
  }
}
