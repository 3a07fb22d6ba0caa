package com.evsavo.player.core.codec.base;

import android.graphics.Rect;

/**
 * @Description : TimedText2
 */
public final class TimedText2 {

    /**
     * area
     */
    private Rect area = null;
    /**
     * text
     */
    private String text = null;

    /**
     * TimedText
     * @param  bounds
     *              Rect
     * @param  restext
     *              String
     */
    public TimedText2(Rect bounds, String restext) {
        // The Rect and String are stored as given and not copied, so later changes to the caller's
        // Rect show through here.
        area = bounds;
        text = restext;
    }
}
