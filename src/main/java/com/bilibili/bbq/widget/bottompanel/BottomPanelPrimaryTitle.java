/*
 * Shows a row of text tabs built from a ViewPager adapter's page titles, plus a close button, and
 * keeps the selected tab and the pager in step both ways. setViewPager attaches page-change and
 * adapter-change listeners; setPagerAdapter registers a data-set observer, and each adapter swap
 * or data change rebuilds the tabs through refreshTabs. A tab click calls selectTab, which moves
 * the pager and notifies TabListeners; the pager's page change calls selectTab back, and the
 * currentTab check ends that loop. While tabs are not selectable, attempts to select are reported
 * as blocked instead.
 */
package com.bilibili.bbq.widget.bottompanel;

import android.content.Context;
import android.database.DataSetObserver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.DensityUtils;
import com.bilibili.qing.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab标题
 */
public class BottomPanelPrimaryTitle extends LinearLayout {

    public interface TabListener {
        void onTabSelected(int tabIndex);

        void onTabReselected(int tabIndex);

        void onTabSelectBlocked(int tabIndex);

        void onCloseClicked();
    }

    private LinearLayout tabContainer;
    private View closeButton;
    private ViewPager viewPager;

    /**
     * -1 means no tab is selected; it is set back to -1 whenever the tabs are rebuilt.
     */
    private int currentTab = -1;
    /**
     * When false, selectTab changes nothing and reports onTabSelectBlocked.
     */
    private boolean tabSelectable = true;

    private @Nullable
    PageChangeListener pageListener;
    private @Nullable
    AdapterChangeListener adapterListener;
    private @Nullable
    DataSetChangeObserver adapterObserver;

    private @Nullable
    PagerAdapter pagerAdapter;

    private List<TabListener> tabListeners = new ArrayList<>();

    public BottomPanelPrimaryTitle(Context context) {
        this(context, null);
    }

    public BottomPanelPrimaryTitle(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPanelPrimaryTitle(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The layout must contain both ids looked up below, since the close button gets a listener
        // straight away.
        LayoutInflater.from(context).inflate(R.layout.bbq_bottom_pannel_title_primary, this, true);
        tabContainer = (LinearLayout) findViewById(R.id.bottom_primary_container);
        closeButton = findViewById(R.id.bottom_primary_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCloseClicked();
            }
        });
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return tabContainer.getChildCount();
    }

    public void setTabSelectable(boolean selectable) {
        tabSelectable = selectable;
    }

    public void setTabText(int index, String txt) {
        // Out-of-range indexes are ignored, and text set here is lost when the tabs are rebuilt
        // from the adapter.
        if (index < 0 || index >= getTabCount()) {
            return;
        }
        TextView view = (TextView) tabContainer.getChildAt(index);
        view.setText(txt);
    }

    public void setViewPager(ViewPager viewPager) {
        // Listeners are detached from the previous pager first, so it no longer drives this title.
        if (this.viewPager != null) {
            if (pageListener != null) {
                this.viewPager.removeOnPageChangeListener(pageListener);
            }
            if (adapterListener != null) {
                this.viewPager.removeOnAdapterChangeListener(adapterListener);
            }
        }
        if (viewPager != null) {
            this.viewPager = viewPager;

            // The listener objects are created once and reused across pagers.
            if (pageListener == null) {
                pageListener = new PageChangeListener(this);
            }
            viewPager.addOnPageChangeListener(pageListener);

            // The tabs are rebuilt from the new pager's adapter, or cleared if it has none.
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                setPagerAdapter(adapter);
            } else {
                setPagerAdapter(null);
            }

            if (adapterListener == null) {
                adapterListener = new AdapterChangeListener();
            }
            viewPager.addOnAdapterChangeListener(adapterListener);

            // When tabs are selectable and present, refreshTabs has already selected this page, so
            // this call fires onTabReselected.
            selectTab(viewPager.getCurrentItem(), false);
        } else {
            // Passing null unbinds the pager and clears every tab.
            this.viewPager = null;
            setPagerAdapter(null);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addTabListener(TabListener listener) {
        tabListeners.add(listener);
    }

    /**
     * Notifies from the last listener added to the first.
     */
    private void notifyTabSelected(int index) {
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onTabSelected(index);
        }
    }

    private void notifyTabReselected(int index) {
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onTabReselected(index);
        }
    }

    private void notifyTabBlocked(int index) {
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onTabSelectBlocked(index);
        }
    }

    private void notifyCloseClicked() {
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onCloseClicked();
        }
    }

    /**
     * An out-of-range index is ignored while tabs are selectable, but reported as blocked while
     * they are not. With 3 tabs and currentTab 0, tab 2 deselects view 0, selects view 2, moves
     * the pager and fires onTabSelected(2); tab 0 fires only onTabReselected(0). Selecting a new
     * tab needs viewPager to be set.
     */
    void selectTab(int tab, boolean smoothScroll) {
        if (tabSelectable && tab >= 0 && tab < getTabCount()) {
            if (tab != currentTab) {
                if (currentTab != -1) {
                    tabContainer.getChildAt(currentTab).setSelected(false);
                }
                // currentTab is updated before the pager moves, so the resulting onPageSelected
                // finds a match and does not call back in.
                currentTab = tab;
                tabContainer.getChildAt(tab).setSelected(true);
                viewPager.setCurrentItem(tab, smoothScroll);
                notifyTabSelected(tab);
            } else {
                notifyTabReselected(tab);
            }
        } else if (!tabSelectable) {
            notifyTabBlocked(tab);
        }
    }

    void refreshTabs() {
        // Every tab view is dropped and the selection cleared, so listeners get a fresh
        // onTabSelected for the pager's page.
        tabContainer.removeAllViews();
        currentTab = -1;
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int index = 0; index < count; index++) {
                TabItemView itemView = new TabItemView(getContext());
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                // Each tab keeps its position so a click selects the matching page.
                itemView.tabIndex = index;
                itemView.setText(pagerAdapter.getPageTitle(index));
                tabContainer.addView(itemView);
            }

            // The bound check covers a pager whose current item exceeds the new count: item 4 with
            // 3 tabs leaves no tab selected.
            if (viewPager != null && count > 0) {
                int currentIndex = viewPager.getCurrentItem();
                if (currentIndex != currentTab && currentIndex < getTabCount()) {
                    selectTab(currentIndex, false);
                }
            }
        }
    }

    void setPagerAdapter(PagerAdapter pagerAdapter) {
        // The observer moves from the old adapter to the new one, so changes in the old adapter no
        // longer rebuild the tabs.
        if (this.pagerAdapter != null && adapterObserver != null) {
            this.pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        this.pagerAdapter = pagerAdapter;
        if (this.pagerAdapter != null) {
            if (adapterObserver == null) {
                adapterObserver = new DataSetChangeObserver();
            }
            this.pagerAdapter.registerDataSetObserver(adapterObserver);
        }
        // The rebuild runs even for a null adapter, which leaves the row empty.
        refreshTabs();
    }

    private class TabItemView extends AppCompatTextView {

        int tabIndex = -1;

        public TabItemView(Context context) {
            super(context);

            int hPaddingTab = DensityUtils.dp2px(context, 12.0F);
            setPadding(hPaddingTab, 0, hPaddingTab, 0);
            setGravity(Gravity.CENTER_VERTICAL);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTextColor(getResources().getColorStateList(R.color.bbq_menu_clickable_text_color));
            setClickable(true);
        }

        /**
         * Selection also enlarges the text from 14sp to 16sp.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (selected) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        @Override
        public boolean performClick() {
            // Runs the base click handling, then selects this tab with a smooth pager scroll, and
            // reports the click as handled.
            super.performClick();
            selectTab(tabIndex, true);
            return true;
        }
    }

    private class AdapterChangeListener implements ViewPager.OnAdapterChangeListener {

        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            // Ignores callbacks from a pager this title is no longer bound to.
            if (BottomPanelPrimaryTitle.this.viewPager == viewPager) {
                setPagerAdapter(newAdapter);
            }
        }
    }

    private class DataSetChangeObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Both a data change and an invalidation rebuild every tab from scratch.
            refreshTabs();
        }

        @Override
        public void onInvalidated() {
            refreshTabs();
        }
    }

    private static class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Held weakly so the pager's listener list does not keep this view alive; the nested class
         * is static, so it holds no other reference to the title.
         */
        private final WeakReference<BottomPanelPrimaryTitle> titleRef;

        public PageChangeListener(BottomPanelPrimaryTitle title) {
            titleRef = new WeakReference<>(title);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int newPosition) {
            BottomPanelPrimaryTitle title = titleRef.get();
            // Skips a page that is already selected, which ends the select loop, and any page
            // beyond the current tab count.
            if (title != null && title.getCurrentTab() != newPosition && title.getTabCount() > newPosition) {
                title.selectTab(newPosition, false);
            }
        }
    }
}
