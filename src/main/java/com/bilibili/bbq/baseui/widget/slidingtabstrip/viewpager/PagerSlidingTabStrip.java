/*
 * Shows one clickable title per adapter page in a horizontally scrolling LinearLayout and paints a
 * short bar under the current page's title. setViewPager attaches pageListener, which records the
 * scroll position and offset for onDraw and recolours the tabs on selection. It also forwards
 * every pager event to an optional delegate listener. Tabs are rebuilt from the adapter only in
 * notifyDataSetChanged, so after the page count or titles change the caller must call it again.
 * The selected tab is scrolled towards the middle of the strip as far as the scroll range allows.
 */
package com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bilibili.qing.R;

/**
 * Tab titles of a ViewPager's pages with an indicator line that follows the paging; a tab click
 * pages there, a click on the current tab goes to the reselect listener. Each tab can show a dot.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnPageReselectedListener {
        void onPageReselected(int position);
    }

    /**
     * Holds one FrameLayout per page, in page order; the child index equals the page index, which
     * updateSelection, setTabDotVisible and onDraw rely on.
     */
    protected final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    private OnPageReselectedListener reselectedListener;
    /**
     * Page the indicator starts from and, in currentPositionOffset, the fraction of the way to the
     * next page, both taken from onPageScrolled; onDraw interpolates between them.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int indicatorWidth;
    private final int tabPadding;
    private int textColor = Color.parseColor("#99FFFFFF");
    private int selectedTextColor = Color.WHITE;

    /**
     * A single instance, so setViewPager can remove it from the previous pager before adding it to
     * a new one.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // Redraws on every scroll frame so the indicator follows the finger between pages.
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Title colours and the strip's scroll change only on selection, not on each scroll
            // frame.
            updateSelection(position);
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport stretches the tab row to the strip width when the tabs are narrower, and
        // the row's centre gravity then centres them. setWillNotDraw(false) is needed because a
        // ViewGroup otherwise skips onDraw, and the indicator with it.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(3);
        indicatorWidth = dp(16);
        tabPadding = dp(12);
        indicatorPaint.setColor(0xFFFFDC14);
    }

    /**
     * Converts dp to px for this display, truncated; for example 3 dp on a density of 3 gives 9
     * px.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the old pager first, so it no longer drives this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        // A null pager only detaches; the existing tabs stay until notifyDataSetChanged runs.
        if (pager == null) {
            return;
        }
        if (pager.getAdapter() == null) {
            // Tabs are built from the adapter, so a pager without one is rejected at attach time.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegateListener = listener;
    }

    public void setOnPageReselectedListener(OnPageReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setTextColors(int normal, int selected) {
        textColor = normal;
        selectedTextColor = selected;
        // Recolours the titles at once; this also scrolls to the current tab.
        updateSelection(currentPosition);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        // A null adapter yields an empty strip.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Resynchronises the indicator with the pager's page, starting with no scroll offset.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateSelection(currentPosition);
    }

    private void addTab(final int position, CharSequence title) {
        FrameLayout tab = new FrameLayout(getContext());
        tab.setTag(position);
        TextView text = new TextView(getContext());
        // These ids let updateSelection and setTabDotVisible find the title and the dot inside
        // each tab.
        text.setId(R.id.tab_title);
        text.setText(title);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setSingleLine();
        tab.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View dot = new View(getContext());
        dot.setId(R.id.tab_dot);
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(Color.parseColor("#FF3B30"));
        dot.setBackground(oval);
        dot.setVisibility(View.GONE);
        // A 6 dp dot in the tab's top end corner, 8 dp below its top; it stays hidden until
        // setTabDotVisible shows it.
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(6), dp(6), Gravity.TOP | Gravity.END);
        dotParams.topMargin = dp(8);
        tab.addView(dot, dotParams);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // position is final and captured, so each tab pages to its own index.
        tab.setOnClickListener(v -> onTabClick(position));
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void onTabClick(int position) {
        if (pager == null) {
            return;
        }
        // Clicking the page already shown only notifies the reselect listener and does not page.
        if (pager.getCurrentItem() == position) {
            if (reselectedListener != null) {
                reselectedListener.onPageReselected(position);
            }
        } else {
            pager.setCurrentItem(position);
        }
    }

    /** Shows or hides the dot of the tab at index; an index without a tab is ignored. */
    public void setTabDotVisible(int index, boolean visible) {
        // getChildAt returns null for an index outside the tabs, so such a call does nothing.
        View tab = tabsContainer.getChildAt(index);
        if (tab != null) {
            tab.findViewById(R.id.tab_dot).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            TextView text = tab.findViewById(R.id.tab_title);
            text.setTextColor(selected ? selectedTextColor : textColor);
        }
        // Centres the tab: scroll = tab left minus half the leftover width. For example, a 100 px
        // tab at 400 px in a 300 px strip gives 300, so the tab shows at 100..200. Negative values
        // clamp to 0, and smoothScrollTo caps the far end.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar sits at the centre of the current tab, moved towards the next tab's centre by
        // the page offset; for example, centres 50 and 150 with offset 0.25 give 75.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float center = (current.getLeft() + current.getRight()) / 2f;
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // On the last page there is no next tab, so the bar stays under the current one.
        if (next != null && currentPositionOffset > 0f) {
            float nextCenter = (next.getLeft() + next.getRight()) / 2f;
            center += (nextCenter - center) * currentPositionOffset;
        }
        // Tab bounds are relative to tabsContainer, so its left is added; onDraw already draws in
        // scrolled content coordinates, so no scroll term is needed.
        center += tabsContainer.getLeft();
        int height = getHeight();
        // A bar of indicatorWidth by indicatorHeight, flush with the strip's bottom edge.
        canvas.drawRect(center - indicatorWidth / 2f, height - indicatorHeight, center + indicatorWidth / 2f,
                height, indicatorPaint);
    }
}
