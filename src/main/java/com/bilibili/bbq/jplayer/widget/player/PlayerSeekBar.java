/*
 * A seek bar that always starts with no thumb, whichever constructor builds it.
 */
package com.bilibili.bbq.jplayer.widget.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class PlayerSeekBar extends AppCompatSeekBar {

    public PlayerSeekBar(Context context) {
        super(context);
        removeThumb();
    }

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        removeThumb();
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        removeThumb();
    }

    private void removeThumb() {
        // A null thumb removes the draggable handle; callers can still set one later with
        // setThumb.
        setThumb(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
