/*
 * Keeps TabItems sorted by getPosition and serves each page's fragment and title from the item at
 * that index. FragmentPagerAdapter calls getItem only for pages it has no fragment for yet.
 * Because of the cast there, every tab's content must be a FragmentTabContent.
 */
package com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter of a PagerSlidingTabStrip: each tab gives its title, its place and its content.
 */
public class SlidingTabAdapter extends FragmentPagerAdapter {

    public interface TabItem {
        CharSequence getTitle(Context context);

        int getPosition();

        TabContent getContent();
    }

    public interface TabContent {
    }

    public abstract static class FragmentTabContent implements TabContent {
        public abstract Fragment getFragment();
    }

    private final Context context;
    private final List<TabItem> tabs = new ArrayList<>();

    public SlidingTabAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /** Tabs stand in the order of their getPosition(). */
    public void addTab(TabItem tab) {
        // Linear scan to the first tab with a larger position. Using <= puts a new tab after tabs
        // with an equal position, so ties keep insertion order. For example, positions 1 and 3
        // plus a new 2 give 1, 2, 3.
        int i = 0;
        while (i < tabs.size() && tabs.get(i).getPosition() <= tab.getPosition()) {
            i++;
        }
        tabs.add(i, tab);
    }

    @Override
    public Fragment getItem(int position) {
        return ((FragmentTabContent) tabs.get(position).getContent()).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle(context);
    }
}
