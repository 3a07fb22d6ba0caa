/*
 * Holds the settings of one swipe menu button, which SwipeMenuListView reads when it builds a
 * row's menu. For background, icon and layoutRes, the default 0 means not set, and the list then
 * skips that setting. titleSize is applied only when it is above 0.
 */
package com.bilibili.bbq.baseui.widget.swipe;

import android.content.Context;

/**
 * One button of a swipe menu. Background, icon and layout are resource ids; a layout, when set,
 * is inflated as the button instead of the title and icon.
 */
public class SwipeMenuItem {
    private final Context context;
    private int background;
    /**
     * Button width in px. A row's menu width is the sum of its items' widths, and a total of 0
     * makes the row unswipeable.
     */
    private int width;
    private String title;
    private int titleSize;
    /**
     * A colour value, not a resource id; the default 0 is fully transparent.
     */
    private int titleColor;
    private int icon;
    private int layoutRes;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }
}
