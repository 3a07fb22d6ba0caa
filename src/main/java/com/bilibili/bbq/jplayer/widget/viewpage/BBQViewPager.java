/*
 * Adds an elastic edge pull to the pager. When a direction is enabled and a horizontal move from
 * the down point exceeds the paging touch slop, the pager takes the gesture, shifts its own layout
 * by 40% of the distance and stops feeding moves to the base pager. On release or cancel it
 * animates back to the rectangle recorded at the last layout made while not dragging, and the base
 * pager receives a cancel instead of the release. A NotificationListener hears when such a pull
 * begins, and exceptions from the base touch handlers are logged and treated as unhandled.
 */
package com.bilibili.bbq.jplayer.widget.viewpage;

import android.content.Context;
import android.graphics.Rect;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;

import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager;

import tv.danmaku.android.log.BLog;

public class BBQViewPager extends DoveViewPager {
  private float lastTouchX;
  private int touchSlop;
  /**
   * Always this pager, so the pull moves the pager itself.
   */
  private View contentView;
  /**
   * Resting position before any pull, and the target of animateBack.
   */
  private Rect originalRect = new Rect();
  private boolean leftSwipeEnabled = false;
  private boolean rightSwipeEnabled = false;
  private boolean dragging = false;

  private NotificationListener notificationListener;

  public BBQViewPager(@NonNull Context context) {
    super(context);
    init();
  }

  public BBQViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // The paging slop, not the general touch slop, is the threshold for a pull.
    this.touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
    contentView = this;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // No update is made while dragging, so the pulled offset is never recorded as the resting
    // position.
    if (!dragging) {
      originalRect.set(
          contentView.getLeft(),
          contentView.getTop(),
          contentView.getRight(),
          contentView.getBottom()
      );
    }
  }

  public BBQViewPager setLeftSwipeEnabled(boolean enabled) {
    leftSwipeEnabled = enabled;
    return this;
  }

  public BBQViewPager setRightSwipeEnabled(boolean enabled) {
    rightSwipeEnabled = enabled;
    return this;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      // The down X is recorded here so it exists even when a child consumes the down and
      // onTouchEvent never sees it.
      lastTouchX = ev.getX();
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_MOVE && (rightSwipeEnabled || leftSwipeEnabled)) {
      // Distance is measured from the down point, not from the previous move; with a slop of 16, a
      // move 20 px to the right intercepts only if right swipe is enabled.
      int deltaX = (int) (ev.getX() - lastTouchX);
      if ((rightSwipeEnabled && deltaX > touchSlop)
          || (leftSwipeEnabled && deltaX < -touchSlop)) {
        return true;
      }
    }
    try {
      return super.onInterceptTouchEvent(ev);
    } catch (Exception e) {
      BLog.e("BBQViewPager", "onInterceptTouchEvent error:" + e.getMessage());
      return false;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // With pulls disabled, an unfinished pull still snaps back and the event goes to the base
    // pager.
    if (!leftSwipeEnabled && !rightSwipeEnabled) {
      if (dragging) {
        animateBack();
      }
    } else {
      switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastTouchX = ev.getX();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (dragging) {
            // A copy marked CANCEL replaces the release. Because animateBack then clears dragging,
            // the base pager receives this cancel and drops the gesture.
            ev = MotionEvent.obtain(ev);
            ev.setAction(MotionEvent.ACTION_CANCEL);
          }
          animateBack();
          lastTouchX = 0;
          break;
        case MotionEvent.ACTION_MOVE:
          if (!rightSwipeEnabled && !leftSwipeEnabled) {
            lastTouchX = ev.getX();
            break;
          }
          int deltaX = (int) (ev.getX() - lastTouchX);
          if ((rightSwipeEnabled && deltaX > touchSlop)
              || (leftSwipeEnabled && deltaX < -touchSlop)) {
            if (!dragging && notificationListener != null) {
              if (leftSwipeEnabled || rightSwipeEnabled) {
                notificationListener.onDragStart();
              }
            }
            dragging = true;
            // A 100 px move shifts the layout by 40 px, which gives the pull its resistance.
            int offsetX = (int) (deltaX * 0.4f);
            contentView.layout(originalRect.left + offsetX, originalRect.top,
                originalRect.right + offsetX, originalRect.bottom);
          }
          break;
        default:
          break;
      }
      // During a pull the base pager gets no events and the move is reported as unhandled.
      if (dragging) {
        return false;
      }
    }
    try {
      return super.onTouchEvent(ev);
    } catch (Exception e) {
      BLog.e("BBQViewPager", "onTouchEvent error:" + e.getMessage());
      return false;
    }
  }

  private void animateBack() {
    if (!dragging) {
      return;
    }
    // Starts a 300 ms translate animation, then lays the view back at the recorded rectangle at
    // once and ends the pull.
    TranslateAnimation ta = new TranslateAnimation(
        contentView.getLeft(),
        originalRect.left, 0, 0);
    ta.setDuration(300);
    contentView.startAnimation(ta);
    contentView.layout(originalRect.left,
        originalRect.top,
        originalRect.right,
        originalRect.bottom);
    dragging = false;
  }

  public void setSmoothCurrentItem(int item) {
    setCurrentItem(item, true, 1000);
  }

  public void setNotificationListener(NotificationListener listener) {
    notificationListener = listener;
  }

  public interface NotificationListener {
    void onDragStart();
  }
}
