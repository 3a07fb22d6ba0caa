package com.bilibili.bbq.baseui.widget.swipe;

import android.widget.BaseAdapter;

/**
 * Adapter of a SwipeMenuListView. A row whose position answers false here cannot be swiped open.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {
    public boolean getSwipeEnableByPosition(int position) {
        return true;
    }
}
