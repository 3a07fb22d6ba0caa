package com.bilibili.bbq.baseui.widget.tabstrip.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import app.common.TabItem;
import app.common.TabSelectListener;
import app.common.TabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用TabItem的TabStrip
 */
public class TabStripLayout extends ViewGroup implements TabStrip {
    /**
     * Indexes here match selectedIndex, and -1 means nothing is selected.
     */
    private final List<TabItem> items;
    private final List<TabSelectListener> listeners;
    private int selectedIndex;
    private long lastSwitchTime;

    public TabStripLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
        listeners = new ArrayList<>();
        selectedIndex = -1;
    }

    public TabStripLayout(Context context) {
        this(context, null);
    }

    public TabStripLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every item starts unchecked. Its click handler looks up its index at click time, and the
     * initial selection is posted so it runs on a later UI loop pass.
     */
    public void setItems(int selectIndex, List<TabItem> tabItems, boolean hasAnim) {
        items.clear();
        removeAllViews();
        selectedIndex = -1;
        items.addAll(tabItems);
        if (hasAnim) {
            setLayoutTransition(new LayoutTransition());
        }

        final int N = items.size();
        for (int i = 0; i < N; i++) {
            TabItem tabItem = items.get(i);
            tabItem.setChecked(false, false);
            addView(tabItem);
            tabItem.setOnClickListener(view -> onItemClick(tabItem, view));
        }

        // Goes through selectTab with notification, so listeners are told and the 450 ms switch
        // throttle applies.
        post(() -> restoreSelection(selectIndex));
    }

    private void onItemClick(TabItem tabItem, View view) {
        // -1 when the item is no longer in the list; the click is then ignored.
        int index = items.indexOf(tabItem);
        if (index >= 0) {
            setSelect(index);
        }
    }

    private void restoreSelection(int selectIndex) {
        setSelectWithoutAnimation(selectIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int N = getChildCount();
        int count = 0;
        for (int i = 0; i < N; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                count++;
            }
        }

        if (count == 0) {
            // a View must set its measured dimension even when empty
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Each visible child gets an exact equal share of the width; for example, 1000 px across 3
        // tabs gives 333 each and leaves 1 px unused.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        width /= count;
        // Vertical padding is taken out of the height and clamped at 0.
        height = Math.max(0, height - getPaddingBottom() - getPaddingTop());
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        for (int i = 0; i < N; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                view.measure(childWidthSpec, childHeightSpec);
            }
        }

        // Sets this view's own size from the specs, not from the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int N = getChildCount();
        int width = (r - l);
        int height = (b - t);
        // icLeft is the running width of the visible children already placed; in RTL the same
        // offset is measured from the right edge.
        int icLeft = 0;
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        for (int i = 0; i < N; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != View.GONE) {
                if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
                    view.layout(width - icLeft - view.getMeasuredWidth(), top, width - icLeft, height - bottom);
                } else {
                    view.layout(icLeft, top, icLeft + view.getMeasuredWidth(), height - bottom);
                }
                icLeft += view.getMeasuredWidth();
            }
        }
    }

    /**
     * 不带动画的将选中项切换为index
     */
    public void setSelectWithoutAnimation(int index) {
        selectTab(index, true, false);
    }

    /**
     * 带动画、通知其他组件将选中的项拦截为index
     */
    @Override
    public void setSelect(int index) {
        selectTab(index, true, true);
    }

    /**
     * 切换tab
     */
    public void selectTab(int index, boolean needNotify, boolean withAnim) {
        // Reselecting the current tab only fires onTabReselected and skips the throttle.
        if (index == selectedIndex) {
            if (needNotify) {
                for (TabSelectListener listener : listeners) {
                    listener.onTabReselected(selectedIndex);
                }
            }
            return;
        }
        long now = System.currentTimeMillis();
        // A switch within 450 ms of the last accepted one is dropped, even when it comes from
        // code.
        if (now - lastSwitchTime <= 450) {
            return;
        }
        // The timestamp is taken before listeners run, so an intercepted switch still starts a new
        // 450 ms window.
        lastSwitchTime = now;

        int oldIndex = selectedIndex;
        // Selection and check state only change inside this branch, so needNotify=false leaves
        // both untouched.
        if (needNotify) {
            boolean isIntercept = false;
            for (TabSelectListener listener : listeners) {
                // With |= every listener is asked even after one intercepts, and any true blocks
                // the change.
                isIntercept |= listener.onTabSelected(index, oldIndex);
            }
            if (!isIntercept) {
                selectedIndex = index;
                if (oldIndex >= 0) {
                    items.get(oldIndex).setChecked(false, false);
                }
                // The index is not range-checked; an out-of-range value throws after listeners
                // have already been told.
                items.get(selectedIndex).setChecked(true, withAnim);
            }
        }
    }

    @Override
    public void setMessageNumber(int index, int number) {
        items.get(index).setMessageNumber(number);
    }

    @Override
    public void setHasMessage(int index, boolean hasMessage) {
        items.get(index).setHasMessage(hasMessage);
    }

    @Override
    public int getSelected() {
        return selectedIndex;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Listeners are appended and never removed; one added twice is notified twice.
     */
    public void addListeners(List<TabSelectListener> listeners) {
        this.listeners.addAll(listeners);
    }
}
