/*
 * Stand-in for the tinting widget library's TintToolbar (outside code that can't be had): a plain
 * AndroidX Toolbar; the library's theme tinting is not reproduced.
 */
package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class TintToolbar extends Toolbar {
    public TintToolbar(Context context) {
        super(context);
    }

    public TintToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
