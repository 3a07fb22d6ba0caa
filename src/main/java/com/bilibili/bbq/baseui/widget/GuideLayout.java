/*
 * Overlay that reports the first touch of each gesture to a TouchDownListener and swallows every
 * touch that reaches it, so views behind it do not react.
 */
package com.bilibili.bbq.baseui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GuideLayout extends FrameLayout {

  private TouchDownListener listener;

  public GuideLayout(Context context) {
    this(context, null);
  }

  public GuideLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressLint("ClickableViewAccessibility")
  public GuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (listener != null) {
          listener.onTouchDown();
        }
      }
      // Returning true for every action, not only ACTION_DOWN, keeps the whole gesture here even
      // when no listener is set.
      return true;
    });
  }

  public void setListener(TouchDownListener listener) {
    this.listener = listener;
  }

  public interface TouchDownListener {
    void onTouchDown();
  }
}
