/*
 * Wraps child views into rows. onMeasure does all the placement work and sizes the layout, while
 * onLayout only positions each child at its stored offset plus its margins. Because lines and
 * offsets are rebuilt only in onMeasure, layout relies on a measure pass having run first. Each
 * child's params are cast to FlowLayoutParams, which the check and generate overrides make
 * ViewGroup supply.
 */
package com.bilibili.bbq.tag.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right, starting a new line when the next child does not fit.
 * Measuring fills {@link #lines} and gives each child its offset in its layout params.
 */
public class FlowLayout extends ViewGroup {

    protected final List<FlowLine> lines = new ArrayList<>();
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // 12dp rounded to the nearest pixel: at density 3 this is 36.5, which truncates to 36, and
        // at density 1.5 it is 18.5, which truncates to 18.
        horizontalSpacing = (int) (12 * density + 0.5f);
        verticalSpacing = (int) (12 * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The right edge a child may reach. With no width limit it is Integer.MAX_VALUE, so every
        // child stays on one line.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        lines.clear();
        FlowLine line = null;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child wraps only when the current line already holds a child, so a child wider
            // than the space still gets a line of its own. Example: width 300, no padding, spacing
            // 12, three children 100 wide. The first sits at x 0 and the second at 112, ending at
            // 212. The third would end at 324, which is more than 300, so it starts a new line at
            // x 0.
            if (line != null && x + childWidth > maxRight) {
                y += lineHeight + verticalSpacing;
                x = getPaddingLeft();
                lineHeight = 0;
                line = null;
            }
            if (line == null) {
                line = new FlowLine();
                lines.add(line);
            }
            line.add(child);
            lp.offsetX = x;
            lp.offsetY = y;
            x += childWidth + horizontalSpacing;
            // The right edge of this child, not counting the spacing just added; in the example
            // above widest ends at 212.
            widest = Math.max(widest, x - horizontalSpacing);
            lineHeight = Math.max(lineHeight, childHeight);
        }
        int height = y + lineHeight + getPaddingBottom();
        // Unless the width is exact, the layout shrinks to its widest line plus the right padding,
        // and widest already includes the left padding. resolveSize then caps the result at an
        // AT_MOST limit. With no visible children, the height is just the top and bottom padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : widest + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (FlowLine line : lines) {
            for (int j = 0; j < line.count; j++) {
                View view = line.views[j];
                FlowLayoutParams lp = (FlowLayoutParams) view.getLayoutParams();
                // The offsets are in this view's own coordinates and already include padding, so
                // only the margin is added here to reach the child's own bounds.
                view.layout(lp.offsetX + lp.leftMargin, lp.offsetY + lp.topMargin,
                        lp.offsetX + lp.leftMargin + view.getMeasuredWidth(),
                        lp.offsetY + lp.topMargin + view.getMeasuredHeight());
            }
        }
    }

    protected FlowLayoutParams createLayoutParams(int width, int height) {
        return new FlowLayoutParams(width, height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlowLayoutParams;
    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p);
    }

    /**
     * The views of one line, in order.
     */
    public static class FlowLine {
        public View[] views = new View[4];
        public int count;

        /**
         * Doubles the array when it is full (4, 8, 16 slots); only the first count entries are
         * valid.
         */
        void add(View view) {
            if (count == views.length) {
                View[] grown = new View[count * 2];
                System.arraycopy(views, 0, grown, 0, count);
                views = grown;
            }
            views[count++] = view;
        }
    }

    /**
     * Margins plus the offset that measuring gave the child.
     */
    public static class FlowLayoutParams extends MarginLayoutParams {
        public int offsetX;
        public int offsetY;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlowLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
