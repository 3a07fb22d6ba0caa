package com.bilibili.bbq.baseui.widget.swipe;

/**
 * Fills the swipe menu of a row. SwipeMenuListView calls it once for each row view it builds.
 */
public interface MenuCreator {
    void create(SwipeMenu menu);
}
