/*
 * Collects padding, tabs, a listener and the first tab through chained setters; build then makes a
 * new TabStripLayout from the current settings each time it is called. The listener is wrapped so
 * that a switch the OnTabSelectedListener does not intercept also tells it which tab was left.
 * Tabs are set last, after the listener and the container are in place.
 */
package app.common;

import android.content.Context;
import android.view.ViewGroup;

import com.bilibili.bbq.baseui.widget.tabstrip.view.TabStripLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the TabStripLayout of a BottomNavigationView: its tabs, padding, listener and first tab.
 */
public class NavigationPaddingBuilder {
    private int paddingTop;
    private int paddingBottom;
    /**
     * 0, the first tab, unless setInitialTab is called.
     */
    private int initialTab;
    private final List<TabItem> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;

    public NavigationPaddingBuilder setPadding(int top, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
        return this;
    }

    public NavigationPaddingBuilder addTab(TabItem tab) {
        tabs.add(tab);
        return this;
    }

    public NavigationPaddingBuilder setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public NavigationPaddingBuilder setInitialTab(int index) {
        initialTab = index;
        return this;
    }

    public TabStrip build(Context context, ViewGroup container) {
        TabStripLayout layout = new TabStripLayout(context);
        // Only top and bottom padding are used; left and right stay 0.
        layout.setPadding(0, paddingTop, 0, paddingBottom);
        if (listener != null) {
            // Copied to a final local, so a later setOnTabSelectedListener does not change a
            // layout already built.
            final OnTabSelectedListener tabListener = listener;
            layout.addListeners(Collections.singletonList(new TabSelectListener() {
                @Override
                public boolean onTabSelected(int newPosition, int oldPosition) {
                    boolean intercepted = tabListener.onTabSelected(newPosition, oldPosition);
                    // Returning true from onTabSelected intercepts the switch and skips
                    // onTabUnselected; a negative oldPosition, with no tab selected before, skips
                    // it too. Example: 0 to 2 not intercepted calls onTabSelected(2, 0), then
                    // onTabUnselected(0).
                    if (!intercepted && oldPosition >= 0) {
                        tabListener.onTabUnselected(oldPosition);
                    }
                    return intercepted;
                }

                @Override
                public void onTabReselected(int position) {
                    tabListener.onTabReselected(position);
                }
            }));
        }
        // With a null container the layout is returned without a parent, for the caller to attach.
        if (container != null) {
            container.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        layout.setItems(initialTab, tabs, false);
        return layout;
    }
}
