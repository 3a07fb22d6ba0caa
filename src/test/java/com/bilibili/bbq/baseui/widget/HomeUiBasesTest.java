/*
 * Builds the home screen's tab widgets directly in a plain FragmentActivity and drives them the
 * way a user would. It covers the bottom bar's selection, veto, switch throttling and red dot, the
 * top tabs paging a pager, reselection and the tab dot, an ImageTabItem's check animations, and
 * TabStripLayout.setItems when it is called again. Shared helpers make tabs with fixed icons,
 * pager pages with a fixed title and position, and find a visible view by id. Real-time sleeps
 * keep switches from being dropped by the bar's 450 ms window.
 */
package com.bilibili.bbq.baseui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager.PagerSlidingTabStrip;
import com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager.SlidingTabAdapter;
import com.bilibili.bbq.baseui.widget.tabstrip.view.BottomNavigationView;
import com.bilibili.bbq.baseui.widget.tabstrip.view.TabStripLayout;
import com.bilibili.bbq.baseui.widget.viewpage.TouchControlledViewPager;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.common.ImageTabItem;
import app.common.OnTabSelectedListener;
import app.common.TabStrip;

/** The home screen's tab bars as the home builds them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeUiBasesTest {

    /** Bottom bar: the first tab is selected once posted; a listener's veto keeps the old tab; badges show. */
    @Test
    public void bottomTabsSelectVetoAndBadge() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomNavigationView bottom = new BottomNavigationView(activity);
        activity.setContentView(bottom);
        List<String> calls = new ArrayList<>();
        // Builds three tabs whose listener logs each call, starts on tab 0 and attaches the strip
        // to the bottom view.
        TabStrip strip = bottom.buildPadding()
                .addTab(tab(activity)).addTab(tab(activity)).addTab(tab(activity))
                .setOnTabSelectedListener(new OnTabSelectedListener() {
                    @Override
                    public boolean onTabSelected(int newPosition, int oldPosition) {
                        calls.add("select " + newPosition);
                        return newPosition == 2;
                    }

                    @Override
                    public void onTabUnselected(int position) {
                        calls.add("leave " + position);
                    }
                }).setInitialTab(0).build(activity, bottom);
        // The initial selection is posted, so getSelected is 0 only after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, strip.getSelected());

        // Waits past the 450 ms window the later assertion names, so the next switch is not
        // dropped as too soon.
        Thread.sleep(460);
        strip.setSelect(2);
        // The veto kept tab 0, and no leave 0 was logged for it.
        assertEquals(0, strip.getSelected());
        Thread.sleep(460);
        // Selecting 1 passes. The immediate switch back to 0 falls within the window, is dropped
        // and never reaches the listener, so the log ends with leave 0 from the switch to 1.
        strip.setSelect(1);
        strip.setSelect(0);
        assertEquals("a switch within 450 ms is dropped", 1, strip.getSelected());
        assertEquals(List.of("select 0", "select 2", "select 1", "leave 0"), calls);

        // Turning on tab 1's red dot must leave some oval view visible under the bar.
        strip.setRedDotVisible(1, true);
        assertTrue(new ViewGroupFinder(bottom).anyVisible(R.id.oval));
    }

    /** Top tabs: a tab click pages the pager; a click on the current tab goes to the reselect listener; dots show. */
    @Test
    public void pagerTabsPageAndReselect() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        TouchControlledViewPager pager = new TouchControlledViewPager(activity);
        pager.setId(R.id.view_pager);
        PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity);
        root.addView(pager);
        root.addView(tabs);
        activity.setContentView(root);
        SlidingTabAdapter adapter = new SlidingTabAdapter(activity, activity.getSupportFragmentManager());
        // The tabs are added in the order 1, then 0. Page 0 is titled 关注, which shows the adapter
        // orders pages by getPosition and not by the order they were added.
        adapter.addTab(page("推荐", 1));
        adapter.addTab(page("关注", 0));
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        List<Integer> reselected = new ArrayList<>();
        tabs.setOnPageReselectedListener(reselected::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("关注", adapter.getPageTitle(0));
        // The first click on tab 1 moves the pager. The second click on the now-current tab goes
        // to the reselect listener with index 1.
        tabAt(tabs, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        tabAt(tabs, 1).performClick();
        assertEquals(List.of(1), reselected);

        tabs.setTabDotVisible(0, true);
        assertEquals(View.VISIBLE, tabAt(tabs, 0).findViewById(R.id.tab_dot).getVisibility());
    }

    /** A tab checked and then unchecked, each with its animation, ends showing the unselected icon. */
    @Test
    public void imageTabUncheckedAfterCheckShowsUnselectedIcon() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageTabItem item = tab(activity);
        activity.setContentView(item);
        item.setChecked(true, true);
        // A one-second idle lets the check animation finish before the uncheck starts, so the
        // final alphas are exactly 1 and 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        item.setChecked(false, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, item.findViewById(R.id.unselected_icon).getAlpha(), 0f);
        assertEquals(0f, item.findViewById(R.id.selected_icon).getAlpha(), 0f);
    }

    /** A second setItems refreshes the bar: only the new list's tabs are its children. */
    @Test
    public void setItemsAgainReplacesTheTabs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabStripLayout strip = new TabStripLayout(activity);
        ImageTabItem kept = tab(activity);
        // kept is in both lists. After the second call it is the first of only two children, so
        // the old tabs are gone and the shared one is reused.
        strip.setItems(0, List.of(tab(activity), kept, tab(activity)), false);
        strip.setItems(0, List.of(kept, tab(activity)), false);
        assertEquals(2, strip.getChildCount());
        assertEquals(kept, strip.getChildAt(0));
    }

    /** A refresh to a shorter list, made while the last tab is selected, selects the new first tab. */
    @Test
    public void setItemsAgainSelectsInTheNewList() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabStripLayout strip = new TabStripLayout(activity);
        activity.setContentView(strip);
        strip.setItems(2, List.of(tab(activity), tab(activity), tab(activity)), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, strip.getSelected());
        // Sleeps past the switch window so the refresh's selection is not dropped.
        Thread.sleep(460);
        // Tab 2 does not exist in the two-tab list. The refresh selects index 0, as it asks.
        strip.setItems(0, List.of(tab(activity), tab(activity)), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, strip.getSelected());
    }

    /**
     * The strip's first child is the container that holds the tab views, in order.
     */
    private static View tabAt(PagerSlidingTabStrip tabs, int index) {
        return ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(index);
    }

    /**
     * Both icons use the same drawable. The tests only need a tab that can be built and checked.
     */
    private static ImageTabItem tab(Context context) {
        ImageTabItem item = new ImageTabItem(context);
        item.setIcons(R.drawable.bbq_round_message_dot, R.drawable.bbq_round_message_dot);
        return item;
    }

    /**
     * The Fragment is created once here, so every getContent call returns the same one.
     */
    private static SlidingTabAdapter.TabItem page(String title, int position) {
        Fragment fragment = new Fragment();
        return new SlidingTabAdapter.TabItem() {
            public CharSequence getTitle(Context context) { return title; }
            public int getPosition() { return position; }
            public SlidingTabAdapter.TabContent getContent() {
                return new SlidingTabAdapter.FragmentTabContent() {
                    public Fragment getFragment() { return fragment; }
                };
            }
        };
    }

    /**
     * A depth-first search for a view with the given id that is itself VISIBLE. The visibility of
     * its ancestors is not checked.
     */
    private static final class ViewGroupFinder {
        private final View root;

        ViewGroupFinder(View root) { this.root = root; }

        boolean anyVisible(int id) { return visit(root, id); }

        private static boolean visit(View v, int id) {
            if (v.getId() == id && v.getVisibility() == View.VISIBLE) return true;
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) if (visit(g.getChildAt(i), id)) return true;
            }
            return false;
        }
    }
}
