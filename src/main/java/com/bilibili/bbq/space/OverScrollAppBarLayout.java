/*
 * App bar that works with OverScrollAppBarBehavior. It reaches that behavior through its
 * CoordinatorLayout layout params to set or read the vertical offset, and it holds a flag that the
 * behavior checks on each touch and nested scroll callback. It also keeps its own copy of the
 * offset listeners, so the behavior can notify them through dispatchOffsetChanged. Outside a
 * CoordinatorLayout, or with another behavior, the scroll helpers do nothing and return 0.
 */
package com.bilibili.bbq.space;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持滚动到顶部回弹的AppBarLayout
 */
public class OverScrollAppBarLayout extends AppBarLayout {

    public OverScrollAppBarLayout(Context context) {
        super(context);
    }

    public OverScrollAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * dy is passed on as an absolute target offset, clamped to the scroll range, and the distance
     * moved is returned.
     */
    public int scrollByOffset(int dy) {
        // 处理AppBarLayout
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof OverScrollAppBarBehavior) {
                return ((OverScrollAppBarBehavior) behavior).scrollByInverse((CoordinatorLayout) getParent(), this, dy);
            }
        }
        return 0;
    }

    public int getScrollOffset() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
            CoordinatorLayout.Behavior behavior = lp.getBehavior();
            if (behavior instanceof OverScrollAppBarBehavior) {
                return ((OverScrollAppBarBehavior) behavior).getTopAndBottomOffset();
            }
        }
        return 0;
    }

    /**
     * When true, the behavior's touch and nested scroll callbacks return at once and don't call
     * the base behavior.
     */
    private boolean overScrollEnabled;


    /**
     * Returns the value just set.
     */
    public boolean setOverScrollEnabled(boolean overScrollEnabled) {
        this.overScrollEnabled = overScrollEnabled;
        return overScrollEnabled;
    }

    boolean isOverScrollEnabled() {
        return overScrollEnabled;
    }



    // 加个中转处理
    private List<OnOffsetChangedListener> offsetListeners;

    /**
     * Each listener is held both by the base class and by this list, and so can be called through
     * either path; null and duplicate listeners are kept out of this list, which is created on
     * first use.
     */
    @Override
    public void addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener listener) {
        super.addOnOffsetChangedListener(listener);

        if (offsetListeners == null) {
            offsetListeners = new ArrayList<>();
        }
        if (listener != null && !offsetListeners.contains(listener)) {
            offsetListeners.add(listener);
        }
    }

    @Override
    public void removeOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener listener) {
        super.removeOnOffsetChangedListener(listener);
        if (offsetListeners != null && listener != null) {
            offsetListeners.remove(listener);
        }
    }

    /**
     * Calls the listeners in the order they were added, with the offset the behavior just applied.
     */
    void dispatchOffsetChanged(int verticalOffset) {
        if (offsetListeners != null) {
            for (int i = 0, z = offsetListeners.size(); i < z; i++) {
                final OnOffsetChangedListener listener = offsetListeners.get(i);
                if (listener != null) {
                    listener.onOffsetChanged(this, verticalOffset);
                }
            }
        }
    }

}
