/*
 * A TextView that reports itself as focused at all times, which lets its marquee text keep
 * scrolling without holding real focus.
 */
package com.bilibili.bbq.editor.capture.custom;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

/*
    界面字幕滚动
 */
public class ScrollTextView extends AppCompatTextView {

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Returns true whatever the actual focus; requesting and clearing real focus is still left
        // to the superclass.
        return true;
    }
}
