/*
 * Shows a horizontal row of text tabs built from a PagerAdapter's page titles, followed by a close
 * button, all inflated from one layout. setPagerAdapter registers a shared data-set observer, so
 * each adapter change rebuilds the row through refreshTabs, which then re-selects the pager's
 * current page. Tab taps and programmatic selection both go through selectTab, which keeps
 * currentTab, the views' selected state and the optional ViewPager in step and then reports the
 * outcome to the TabListeners; the close button reports onClose.
 */
package com.bilibili.bbq.jplayer.bottompanel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.DensityUtils;
import app.common.R;

import java.util.ArrayList;
import java.util.List;

public class BottomPanelPrimaryTitle extends LinearLayout {

    /**
     * Each notify method calls these from the last entry to the first.
     */
    private List<TabListener> tabListeners;

    /**
     * Index of the selected child in tabContainer, or -1 when none is selected, as right after
     * refreshTabs clears the row.
     */
    private int currentTab = -1;
    /**
     * When false, selectTab changes nothing and only fires onTabUnselectable.
     */
    private boolean tabSelectable = true;

    private ViewPager pager;

    private View closeButton;
    private LinearLayout tabContainer;

    private DataSetObserver pagerObserver;
    private PagerAdapter pagerAdapter;

    public BottomPanelPrimaryTitle(Context context) {
        this(context, null);
    }

    public BottomPanelPrimaryTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPanelPrimaryTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        tabListeners = new ArrayList<>();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the container and close button children of this
        // view, so the findViewById calls below find them.
        inflater.inflate(R.layout.bbq_player_bottom_pannel_title_primary, this, true);

        tabContainer = findViewById(R.id.bottom_primary_container);

        closeButton = findViewById(R.id.bottom_primary_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyClose();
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

    private void notifyTabSelected(int tab) {
        // Walking backwards lets a listener remove itself from the list during its callback
        // without the next listener being skipped.
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onTabSelected(tab);
        }
    }

    private void notifyTabReselected(int tab) {
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onTabReselected(tab);
        }
    }

    private void notifyTabUnselectable(int tab) {
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onTabUnselectable(tab);
        }
    }

    private void notifyClose() {
        for (int i = tabListeners.size() - 1; i >= 0; i--) {
            tabListeners.get(i).onClose();
        }
    }

    /**
     * With selection enabled and an index in range, a new index moves the selected state, syncs
     * the pager and fires onTabSelected, while the current index fires onTabReselected. With
     * selection disabled only onTabUnselectable fires, even for an out-of-range index, and an
     * out-of-range index with selection enabled is ignored. Example: with three tabs and tab 1
     * selected, index 1 reselects, index 2 selects and index 5 does nothing.
     */
    void selectTab(int index, boolean smooth) {
        if (tabSelectable && index >= 0 && index < getTabCount()) {
            if (index != currentTab) {
                // Skipped when nothing is selected yet, because -1 has no child to deselect.
                if (currentTab != -1) {
                    tabContainer.getChildAt(currentTab).setSelected(false);
                }
                currentTab = index;
                tabContainer.getChildAt(index).setSelected(true);
                if (pager != null) {
                    // smooth is true for a tap and false when tabs are rebuilt, so only taps
                    // animate the page change.
                    pager.setCurrentItem(index, smooth);
                }
                notifyTabSelected(index);
            } else {
                notifyTabReselected(index);
            }
        } else if (!tabSelectable) {
            notifyTabUnselectable(index);
        }
    }

    void refreshTabs() {
        // currentTab is reset together with the views so a later selectTab never deselects a child
        // that no longer exists.
        tabContainer.removeAllViews();
        currentTab = -1;
        // 添加标签
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                final TabTextView tab = new TabTextView(getContext());
                // Width follows the title text and height fills the row.
                tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tab.tabIndex = i;
                tab.setText(pagerAdapter.getPageTitle(i));
                tabContainer.addView(tab);
            }
            // Re-selects the pager's current page in the new row; an index beyond the new tab
            // count leaves the row unselected. Because this goes through selectTab, a row with
            // selection disabled fires onTabUnselectable here instead.
            if (pager != null && count > 0) {
                int index = pager.getCurrentItem();
                if (index != currentTab && index < getTabCount()) {
                    selectTab(index, false);
                }
            }
        }
    }

    void setPagerAdapter(PagerAdapter adapter) {
        // The old adapter is detached first so its later changes stop rebuilding this row.
        if (pagerAdapter != null && pagerObserver != null) {
            pagerAdapter.unregisterDataSetObserver(pagerObserver);
        }
        pagerAdapter = adapter;
        if (adapter != null) {
            // One observer instance is created lazily and reused across adapters.
            if (pagerObserver == null) {
                pagerObserver = new PagerObserver();
            }
            adapter.registerDataSetObserver(pagerObserver);
        }
        // Also runs for a null adapter, which leaves the row empty with nothing selected.
        refreshTabs();
    }

    public interface TabListener {

        /**
         * 标签被选中
         */
        void onTabSelected(int tab);

        /**
         * 已被选中的标签被再次选中
         */
        void onTabReselected(int tab);

        /**
         * {@link BottomPanelPrimaryTitle#setTabSelectable(boolean)} 为 false 时，标签被点击的回调
         */
        void onTabUnselectable(int tab);

        /**
         * 关闭标签
         */
        void onClose();
    }

    /**
     * Both callbacks rebuild the whole row, so titles and tab count follow the adapter after each
     * notification.
     */
    private class PagerObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            refreshTabs();
        }

        @Override
        public void onInvalidated() {
            refreshTabs();
        }
    }

    private class TabTextView extends AppCompatTextView {

        int tabIndex = -1;

        public TabTextView(Context context) {
            super(context);
            int padding = DensityUtils.dpToPx(context, 12.0F);
            setPadding(padding, 0, padding, 0);
            setGravity(Gravity.CENTER_VERTICAL);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTextColor(getResources().getColorStateList(R.color.bbq_player_menu_clickable_text_color));
            setClickable(true);
        }

        @Override
        public void setSelected(boolean isSelected) {
            super.setSelected(isSelected);
            // A selected tab is drawn at 16sp and an unselected one at 14sp, the size set in the
            // constructor.
            if (isSelected) {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }

        @Override
        public boolean performClick() {
            // Taps go through selectTab with smooth scrolling, so the selectable flag and the
            // listeners apply to them; returning true marks the click handled.
            super.performClick();
            selectTab(tabIndex, true);
            return true;
        }
    }
}
