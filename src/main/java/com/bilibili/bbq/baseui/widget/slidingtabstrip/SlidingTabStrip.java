/*
 * Renders a horizontally scrollable row of tab views held in tabContainer and draws a selection
 * bar along the bottom edge. The click listener and the inset code read each tab's position back
 * from its Integer tag. A click passes through reselect handling and an optional interceptor, and
 * then selectTab marks the new tab selected. The bar then jumps to the new tab, or onDraw
 * interpolates it between the old and new tab bounds. The bar width is either a fixed width or the
 * measured tab content, and selectedIndex survives instance state saving.
 */
package com.bilibili.bbq.baseui.widget.slidingtabstrip;

import com.bilibili.qing.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ColorUtils;
import app.common.IntKeyMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SlidingTabStrip extends HorizontalScrollView {

    /**
     * Not called when the clicked tab is already selected or while an indicator animation runs.
     */
    public interface TabClickInterceptor {
        /**
         * Return false to keep the current tab selected.
         */
        boolean onTabClick(int position);
    }

    /**
     * Called instead of the interceptor when the already selected tab is clicked.
     */
    public interface OnPageReselectedListener {
        void onPageReselected(int position);
    }

    protected LinearLayout tabContainer;
    private List<Object> tabs = new ArrayList<>();
    private int tabCount;
    /**
     * selectedIndex is the tab the bar rests on, and nextPosition is the target of the latest
     * selectTab; they differ while an animated move is pending.
     */
    private int selectedIndex = 0, nextPosition = 0;
    /**
     * A fraction from 0 to 1 of the move from selectedIndex to nextPosition, which onDraw uses to
     * blend the two tabs' bounds.
     */
    private float indicatorOffset = 0;
    /**
     * Given in dp here; the constructor converts it to pixels and truncates it, so 1.5 dp at
     * density 1.5 becomes 2 px.
     */
    private float indicatorRadius = 1.5f;

    private int indicatorColor = 0xFFFFDC14;
    private int indicatorColorResId;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private TabClickInterceptor tabClickInterceptor;
    private OnPageReselectedListener pageReselectedListener;

    public void setOnPageReselectedListener(OnPageReselectedListener pageReselectedListener) {
        this.pageReselectedListener = pageReselectedListener;
    }

    public void setOnTabClickListener(TabClickInterceptor tabClickInterceptor) {
        this.tabClickInterceptor = tabClickInterceptor;
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport lets the tab row stretch to the strip width when the tabs are narrower in
        // total; setWillNotDraw(false) is needed because onDraw paints the bar on this scroll
        // view.
        setFillViewport(true);
        setWillNotDraw(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tabContainer.setClipChildren(false);
        addView(tabContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Field initializers declared further down still run before this body, so these lines turn
        // their dp values into pixels; the styled attributes read next are already in pixels and
        // override them.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabTextSize, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        indicatorRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorRadius, dm);

        // In the layout editor only the dp defaults are applied; attributes, paint and layout
        // params stay unset.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip);

        try {
            indicatorColorResId = a.getResourceId(R.styleable.SlidingTabStrip_stsIndicatorColor, 0);
            // A zero resource id keeps the default color.
            indicatorColor = indicatorColorResId != 0 ? ColorUtils.getColor(context, indicatorColorResId) : indicatorColor;
            // The stsIndicatorWidth attribute is stored in tabTextSize, which getIndicatorInset
            // uses as the bar width when not wrapping content.
            tabTextSize = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsIndicatorWidth, tabTextSize);
            indicatorHeight = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsIndicatorHeight, indicatorHeight);
            tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsTabPaddingLeftRight,
                    tabPaddingLeftRight);
            tabBackground = a.getResourceId(R.styleable.SlidingTabStrip_stsTabBackground, tabBackground);
            shouldExpand = a.getBoolean(R.styleable.SlidingTabStrip_stsShouldExpand, shouldExpand);
            scrollOffset = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsScrollOffset, scrollOffset);
            allCaps = a.getBoolean(R.styleable.SlidingTabStrip_stsTextAllCaps, allCaps);
            tabMaxWidth = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsTabMaxWidth, tabMaxWidth);
            // Falls back to TextAppearance_SlidingTab_Title when no textAppearance is given.
            tabTextAppearance = a.getResourceId(R.styleable.SlidingTabStrip_android_textAppearance,
                    R.style.TextAppearance_SlidingTab_Title);
            int tabLayoutPadding = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsTabLayoutPadding, 0);
            // Horizontal padding only, applied equally at both ends of the tab row.
            tabContainer.setPadding(tabLayoutPadding, 0, tabLayoutPadding, 0);
            indicatorWrapContent = a.getBoolean(R.styleable.SlidingTabStrip_stsIndicatorWrapContent, indicatorWrapContent);
            indicatorWrapOffset = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsIndicatorWrapOffset, 0);
            indicatorRadius = a.getDimensionPixelSize(R.styleable.SlidingTabStrip_stsIndicatorRadius, (int) indicatorRadius);

        } finally {
            // The finally block recycles the TypedArray even if a lookup throws.
            a.recycle();
        }

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Zero width with weight 1 makes expanded tabs share the row equally.
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setCurrentItem(int nextPosition) {
        selectTab(nextPosition, false);
    }

    private boolean scrolling = false;

    /**
     * Does nothing for an index with no child. The selected state of every tab is updated at once;
     * only the bar's move is animated.
     */
    public void selectTab(int targetIndex, boolean animated) {
        View targetTab = tabContainer.getChildAt(targetIndex);
        if (targetTab == null) {
            return;
        }
        this.nextPosition = targetIndex;
        clearSelection();
        targetTab.setSelected(true);
        if (animated) {
            scrolling = true;
            // Only the animated fraction is read on each frame, so the int range does not change
            // the bar's path.
            ValueAnimator scrollAnimator = ValueAnimator.ofInt(0, targetTab.getLeft());
            scrollAnimator.addUpdateListener(animation -> onScrollAnimationUpdate(animation));
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // selectedIndex moves only when the animation completes, so onDraw keeps
                    // blending from the old tab until then.
                    selectedIndex = targetIndex;
                    scrolling = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    scrolling = false;
                }
            });
            scrollAnimator.start();
        } else {
            // With no animation indicatorOffset is left as it is; because selectedIndex now equals
            // nextPosition, onDraw skips blending.
            this.selectedIndex = targetIndex;
        }
    }

    private void onScrollAnimationUpdate(ValueAnimator animation) {
        // At fraction 0.25 the bar sits a quarter of the way from the old tab's bounds to the new
        // tab's bounds.
        indicatorOffset = animation.getAnimatedFraction();
        invalidate();
    }

    private void clearSelection() {
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = tabContainer.getChildAt(i);
            if (child != null) {
                child.setSelected(false);
            }
        }
    }

    private IntKeyMap<Float> tabWidthCache = new IntKeyMap<>();
    private int scrollOffset = 52;
    private int tabTextSize = 16;
    private int indicatorHeight = 3;
    private int tabTextAppearance;
    private int tabPaddingLeftRight = 24;
    private int tabMaxWidth = Integer.MAX_VALUE;
    private int defaultTabTextSize = 18;
    private int tabBackground = 0;
    private boolean shouldExpand = false;
    private boolean allCaps = true;
    private boolean indicatorWrapContent = false;
    private int indicatorWrapOffset = 0;

    public int getTabTextMaxWidth() {
        return tabMaxWidth;
    }

    /**
     * Returns the text width for a TextView, the drawable's intrinsic width for an ImageView, and
     * -1 otherwise, capped at tabMaxWidth; with wrapped bars both side paddings come off the cap,
     * so a 200 max and 24 padding give 152.
     */
    protected float measureTabWidth(View view) {
        float tabTextWidth = -1;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            tabTextWidth = textView.getPaint().measureText(textView.getText(), 0, textView.length());
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                tabTextWidth = drawable.getIntrinsicWidth();
            }
        }
        float tabMaxWidth = indicatorWrapContent ? this.tabMaxWidth - tabPaddingLeftRight * 2 : this.tabMaxWidth;
        return Math.min(tabTextWidth, tabMaxWidth);
    }

    public int getTabCount() {
        // Refreshes the stored tabCount from the container on each call.
        tabCount = tabContainer.getChildCount();
        return tabCount;
    }

    public int getTabTextAppearance() {
        return tabTextAppearance;
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks during an indicator animation are dropped.
            if (scrolling) {
                return;
            }
            // Precondition: the clicked view's tag is its Integer position.
            int position = (int) v.getTag();
            int indexDiff = position - selectedIndex;
            if (indexDiff == 0) {
                if (pageReselectedListener != null) {
                    pageReselectedListener.onPageReselected(position);
                }
                return;
            }
            // Without an interceptor every click switches tabs.
            boolean result = tabClickInterceptor != null ? tabClickInterceptor.onTabClick(position) : true;
            if (result) {
                // Targets fewer than three positions away animate the bar; from tab 1, a click on
                // tab 3 animates while a click on tab 4 jumps straight there.
                boolean immediately = Math.abs(indexDiff) < 3;
                selectTab(position, immediately);
            }
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        // The early return skips touching every child when the state is unchanged.
        if (isEnabled() == enabled) {
            return;
        }
        tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Each child's enabled state mirrors the strip; the touch overrides below also refuse
            // events while disabled.
            tabContainer.getChildAt(i).setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private LinearLayout.LayoutParams tabLayoutParams;
    private LinearLayout.LayoutParams expandedTabLayoutParams;
    private Paint indicatorPaint;

    //Tab style change.
    private void updateTabStyles() {
        tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View v = tabContainer.getChildAt(i);
            // Each direct child gets the background resource, and then its title text is restyled,
            // searched recursively when the child is a container.
            v.setBackgroundResource(tabBackground);

            if (v instanceof TextView) {
                applyTabTextStyle((TextView) v);
            } else if (v instanceof ViewGroup) {
                updateTabStylesInGroup((ViewGroup) v);
            }
        }
    }

    private void updateTabStylesInGroup(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View potentialTextView = group.getChildAt(j);
            if (potentialTextView instanceof TextView) {
                applyTabTextStyle((TextView) potentialTextView);
            } else if (potentialTextView instanceof ViewGroup) {
                updateTabStylesInGroup((ViewGroup) potentialTextView);
            }
        }
    }

    private void applyTabTextStyle(TextView tv) {
        // Only TextViews with the id tab_title are styled, so other labels inside a tab keep their
        // own appearance.
        if (tv.getId() != R.id.tab_title) {
            return;
        }
        tv.setTextAppearance(tv.getContext(), tabTextAppearance);
        // allCaps can only turn caps on; a false value leaves the view's current setting.
        if (allCaps) {
            tv.setAllCaps(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, the strip neither intercepts nor scrolls.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        tabCount = tabContainer.getChildCount();
        // Nothing is drawn when there are no tabs, or in edit mode, where indicatorPaint was never
        // created.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // draw indicator line
        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab
        final View currentTab = tabContainer.getChildAt(selectedIndex);
        final int parentLeft = tabContainer.getLeft();
        float currentTabInset = getIndicatorInset(currentTab);
        // Tab bounds are relative to tabContainer, so its left is added to place the bar in this
        // view's coordinates.
        float lineLeft = currentTab.getLeft() + parentLeft + currentTabInset;
        float lineRight = currentTab.getRight() + parentLeft - currentTabInset;

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (indicatorOffset > 0f && nextPosition < tabCount && selectedIndex != nextPosition) {
            final View nextTab = tabContainer.getChildAt(nextPosition);
            final float nextTabInset = getIndicatorInset(nextTab);
            final float nextTabLeft = nextTab.getLeft() + parentLeft + nextTabInset;
            final float nextTabRight = nextTab.getRight() + parentLeft - nextTabInset;
            final float individualOffset = indicatorOffset;
            final float offsetReverse = 1.0f - individualOffset;
            // Linear blend: with offset 0.25, an old left of 100 and a next left of 300, the bar's
            // left is 150; the right edge is blended the same way.
            lineLeft = (individualOffset * nextTabLeft + offsetReverse * lineLeft);
            lineRight = (individualOffset * nextTabRight + offsetReverse * lineRight);
        }
        // The float drawRoundRect overload needs API 21; on older versions, or with radius 0, a
        // square bar is drawn instead.
        if (indicatorRadius > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canvas.drawRoundRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorRadius,
                    indicatorRadius, indicatorPaint);
        } else {
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
        }
    }

    /**
     * -1 marks a tab without an Integer tag.
     */
    private int getTabPosition(View target) {
        Object value = target.getTag();
        if (value instanceof Integer) {
            return (int) value;
        }
        return -1;
    }

    private float getIndicatorInset(View tab) {
        final int position = getTabPosition(tab);

        // Untagged tabs use the side padding as their inset.
        if (position < 0) {
            return tabPaddingLeftRight;
        }

        if (!indicatorWrapContent) {
            // Centers a bar of width tabTextSize: a 120 px tab with a 40 px width gives an inset
            // of 40. Integer division drops odd half pixels.
            return (tab.getMeasuredWidth() - tabTextSize) / 2;
        } else {
            // Measured widths are cached by position; a non-positive cached value is measured
            // again, and a non-positive measurement falls back to the padding inset.
            Float tabWidth = tabWidthCache.get(position);
            if (tabWidth == null || tabWidth <= 0) {
                tabWidth = measureTabWidth(tab);
            }
            if (tabWidth <= 0) {
                return tabPaddingLeftRight;
            }
            tabWidthCache.put(position, tabWidth);
            // Centers the content width and widens the bar by indicatorWrapOffset on each side; a
            // 120 px tab with 80 px of text and an offset of 4 gives an inset of 16.
            return (tab.getMeasuredWidth() - tabWidth) / 2f - indicatorWrapOffset;
        }
    }

    /**
     * @deprecated use setIndicatorColorResource(int)
     */
    @Deprecated()
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColorResId = resId;
        // Resolves the color at once and repaints.
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // The setting changes layout rather than drawing, so a relayout is requested.
        requestLayout();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public void setAllCaps(boolean allCaps) {
        // Takes effect on the next updateTabStyles run, for example through setTabTextAppearance.
        this.allCaps = allCaps;
    }

    public void setTabTextAppearance(int textAppearancePx) {
        this.tabTextAppearance = textAppearancePx;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        // Applied to tabs the next time updateTabStyles runs.
        this.tabBackground = resId;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        // getIndicatorInset and measureTabWidth read the new padding on later draws.
        updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Precondition: the state came from onSaveInstanceState of this class; any other
        // Parcelable fails the cast.
        SavedState savedState = (SavedState) state;
        selectedIndex = savedState.position;
        Parcelable superState = savedState.getSuperState();
        try {
            // Reflectively clears a field named isLayoutRtl on the parent's state when that class
            // declares one; any reflection failure is ignored and restoring continues.
            Field isLayoutRtl = superState.getClass().getDeclaredField("isLayoutRtl");
            isLayoutRtl.setBoolean(superState, false);
        } catch (Exception e) {
        }
        super.onRestoreInstanceState(superState);
        // A relayout follows so the restored selectedIndex is shown.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Only the resting index is saved, not the target of a pending animation.
        savedState.position = selectedIndex;
        return savedState;
    }

    static class SavedState extends BaseSavedState {

        int position;

        /**
         * Lets the framework rebuild SavedState from a parcel; the read order must match
         * writeToParcel, with the parent state first and then position.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read after the parent's fields, matching the write order in writeToParcel.
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }

}
