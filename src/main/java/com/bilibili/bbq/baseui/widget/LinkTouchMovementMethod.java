/*
 * Fires a HighlightClickableSpan's onClick only when the finger goes down on that span and lifts
 * inside the view. pressedSpan carries the span from ACTION_DOWN to later events, so each TextView
 * needs its own instance. While a span is pressed, its range is selected and its pressed flag is
 * set. Moving off the span, lifting outside the view, or any other action clears both, and the
 * superclass handling is never called.
 */
package com.bilibili.bbq.baseui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 超链接切换方法
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {
  private HighlightClickableSpan pressedSpan;

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      pressedSpan = findSpanAt(widget, buffer, event);
      if (pressedSpan != null) {
        pressedSpan.setPressed(true);
        Selection.setSelection(buffer,
            buffer.getSpanStart(pressedSpan),
            buffer.getSpanEnd(pressedSpan));
        // Returning true claims the gesture, so the MOVE and UP events keep arriving here.
        return true;
      }
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      HighlightClickableSpan touchedSpan = findSpanAt(widget, buffer, event);
      // The press is cancelled once the finger slides onto other text or another span, and it is
      // not restored if the finger comes back.
      if (pressedSpan != null && touchedSpan != pressedSpan) {
        pressedSpan.setPressed(false);
        pressedSpan = null;
        Selection.removeSelection(buffer);
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      if (pressedSpan != null) {
        pressedSpan.setPressed(false);
        if (isInsideView(widget, event)) {
          pressedSpan.setPressed(false);
          pressedSpan.onClick(widget);
        } else {
          pressedSpan = null;
          Selection.removeSelection(buffer);
          return false;
        }
        pressedSpan = null;
        Selection.removeSelection(buffer);
      }
    } else {
      if (pressedSpan != null) {
        pressedSpan.setPressed(false);
        pressedSpan = null;
        Selection.removeSelection(buffer);
      }
    }
    return false;
  }

  private HighlightClickableSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    // Converts the touch point into layout coordinates by removing padding and adding scroll.
    x -= widget.getTotalPaddingLeft();
    y -= widget.getTotalPaddingTop();
    x += widget.getScrollX();
    y += widget.getScrollY();
    Layout layout = widget.getLayout();
    int line = layout.getLineForVertical(y);
    int off = layout.getOffsetForHorizontal(line, x);
    HighlightClickableSpan touchedSpan = null;
    // getOffsetForHorizontal snaps to the nearest character, so a tap past the end of a line would
    // match the last span on it; this check rejects that. Example: if the line's right edge is at
    // 200, a tap at x 250 finds no span.
    if (layout.getLineRight(line) > x) {
      HighlightClickableSpan[] link = buffer.getSpans(off, off, HighlightClickableSpan.class);
      if (link.length > 0) {
        touchedSpan = link[0];
      }
    }
    return touchedSpan;
  }

  private boolean isInsideView(View view, MotionEvent event) {
    int x = (int) event.getRawX();
    int y = (int) event.getRawY();
    if (view == null) {
      return false;
    } else {
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      int left = location[0];
      int top = location[1];
      int width = view.getMeasuredWidth();
      int height = view.getMeasuredHeight();
      // Points on the edges count as inside.
      return y >= top && y <= top + height && x >= left && x <= left + width;
    }
  }
}
