/*
 * Span that draws its text in the given color with no underline and a zero background; subclasses
 * supply onClick.
 */
package com.bilibili.bbq.baseui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 超链接类
 */
public abstract class HighlightClickableSpan extends ClickableSpan {
  private boolean pressed;
  private int color;

  public HighlightClickableSpan(int color) {
    this.color = color;
  }

  public void setPressed(boolean pressed) {
    this.pressed = pressed;
  }

  @Override
  public void updateDrawState(TextPaint ds) {
    ds.setColor(color);
    if (pressed) {
      // Both branches set a zero background, so pressed and released spans look the same.
      ds.bgColor = 0;
    } else {
      ds.bgColor = 0;
    }
    ds.setUnderlineText(false);
  }
}
