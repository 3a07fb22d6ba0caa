package com.bilibili.bbq.jplayer.widget;

import android.graphics.Rect;
import android.view.View;

/**
 * One panel of a SlideLayout: its view, its measured size and its current bounds in the layout.
 */
class SlidePanel {
    private final View view;
    private int width;
    private int height;

    SlidePanel(View view) {
        this.view = view;
    }

    View getView() {
        return view;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getPanelHeight() {
        return height;
    }

    /** Where the panel stands now: it is moved by setY, so its bounds follow getX/getY. */
    Rect getBounds() {
        int left = (int) view.getX();
        int top = (int) view.getY();
        return new Rect(left, top, left + width, top + height);
    }
}
