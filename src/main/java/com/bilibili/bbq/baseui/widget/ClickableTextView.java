/*
 * Shows text with tappable spans, cut to two lines ending in "...". Calling setMaxLines or
 * setEllipsisText raises mNeedsEllipsize, and the next onDraw then draws nothing. Instead it
 * rebuilds the text, either shortened or restored in full, and the setText call in that rebuild
 * triggers a fresh draw with the flag cleared. mFullText keeps the uncut text, so each pass cuts
 * from the original.
 */
package com.bilibili.bbq.baseui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import tv.danmaku.android.log.BLog;

public class ClickableTextView extends AppCompatTextView {

  protected boolean mNeedsEllipsize;

  protected CharSequence mFullText;

  public ClickableTextView(Context context) {
    this(context, null);
  }

  public ClickableTextView(Context context,
      AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ClickableTextView(Context context,
      AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // A transparent highlight hides the selection that LinkTouchMovementMethod places over a
    // pressed span.
    setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
    setMovementMethod(new LinkTouchMovementMethod());
    // setMovementMethod turns focusability and clickability on, so these calls must follow it to
    // switch them off again; otherwise this view would claim taps that miss every span.
    setFocusable(false);
    setClickable(false);
    setLongClickable(false);
  }

  @Override public void setMaxLines(int maxLines) {
    super.setMaxLines(maxLines);
    mNeedsEllipsize = true;
  }

  @Override protected void onDraw(Canvas canvas) {
    if (mNeedsEllipsize) {
      super.setEllipsize(null);
      applyEllipsis();
    } else {
      super.onDraw(canvas);
    }
  }

  @Override public int getMaxLines() {
    return 2;
  }

  @Override public void setEllipsize(TextUtils.TruncateAt where) {
    // Do nothing here
  }

  @Override public void setText(CharSequence text, TextView.BufferType type) {
    try {
      super.setText(text, type);
    } catch (Exception e) {
      BLog.e(e.getMessage());
    }
  }

  protected void applyEllipsis() {
    CharSequence fullText = mFullText != null ? mFullText : getText();
    if (getLineCount() > 2) {
      setEllipsizedText(truncateText(fullText));
    } else {
      setText(fullText);
    }
    // This must run after the setText path, because setEllipsizedText calls setMaxLines, which
    // raises the flag again; leaving it raised would make every draw rebuild the text.
    mNeedsEllipsize = false;
  }

  public void setEllipsisText(SpannableString text) {
    this.mFullText = text;
    setMaxLines(2);
    setText(mFullText);
  }

  private CharSequence truncateText(CharSequence cs) {
    Layout layout = getLayout();
    if (layout.getLineCount() > 2) {
      int start = layout.getLineStart(1);
      int end = layout.getLineEnd(1);

      TextPaint paint = getPaint();
      String expandedText = getExpandString() + "  ";
      float expandedTextWidth = paint.measureText(expandedText);
      // Example: with layout width 300 and "...  " measuring 24 px, end steps back from the end of
      // the second line until the text from start to end fits in 276 px.
      while (--end >= start) {
        if (layout.getWidth() - Layout.getDesiredWidth(cs, start, end, paint) >= expandedTextWidth) {
          break;
        }
      }
      // The result is the whole first line plus the shortened second line, followed by "...".
      cs = new SpannableStringBuilder(cs.subSequence(0, end))
          .append(getExpandString());
    }
    return cs;
  }

  private void setEllipsizedText(CharSequence text) {
    setMaxLines(2);
    setText(text);
  }

  private String getExpandString() {
    return "...";
  }
}
