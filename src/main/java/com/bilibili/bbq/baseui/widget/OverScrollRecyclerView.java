/*
 * Tells an OverScrollListener whenever a nested pre-scroll arrives for a direction the list can no
 * longer scroll, before normal nested-scroll handling runs. Both overloads do the same thing. The
 * one taking a type also gets non-touch passes such as flings, so the callback can fire many times
 * in one gesture.
 */
package com.bilibili.bbq.baseui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollRecyclerView extends RecyclerView {
  private OverScrollListener overScrollListener;

  public OverScrollRecyclerView(Context context) {
    super(context);
  }

  public OverScrollRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public OverScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    if (overScrollListener != null) {
      // The sign of dy picks the direction, negative for up. Example: at the top, dy -15 makes
      // canScrollVertically return false, so the listener receives -15.
      if (!canScrollVertically(dy)){
        overScrollListener.onOverScroll(this, dy);
      }
    }
    return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
    if (overScrollListener != null) {
      if (!canScrollVertically(dy)){
        overScrollListener.onOverScroll(this, dy);
      }
    }
    return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
  }

  public void setOverScrollListener(OverScrollListener overScrollListener) {
    this.overScrollListener = overScrollListener;
  }

  public interface OverScrollListener {
    void onOverScroll(OverScrollRecyclerView view, int dy);
  }
}
