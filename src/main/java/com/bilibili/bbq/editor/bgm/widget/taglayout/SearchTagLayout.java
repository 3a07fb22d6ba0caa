/*
 * A ViewGroup that turns a list of tag providers into rounded TagView labels and places them left
 * to right. It starts a new row when the next label would pass the content width. setData and
 * setHasDelete rebuild every child from the stored list. onMeasure and onLayout apply the same
 * wrap rule, so measured rows match laid-out rows. Clicks on a label or its delete mark reach the
 * single OnTagSelectedListener with the tag and the position it had when built.
 */
package com.bilibili.bbq.editor.bgm.widget.taglayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags (search words) laid out in rows that wrap, each a rounded label; with delete on, a tag
 * carries a "×" that asks to remove it.
 */
public class SearchTagLayout<T extends SearchTagLayout.TagProvider> extends ViewGroup {

    /** What a tag shows. */
    public interface TagProvider {
        String getTagName();
    }

    /**
     * Tags currently shown; replaced by setData and read by rebuild, which creates one TagView for
     * each.
     */
    private final List<T> data = new ArrayList<>();
    private boolean hasDelete;
    /**
     * Gap in pixels between tags in a row and between rows; 8dp unless set.
     */
    private int spacing;
    private TagView.OnTagSelectedListener<T> listener;

    public SearchTagLayout(Context context) {
        this(context, null);
    }

    public SearchTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = dp(8);
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
        // Rebuilds the views because each TagView fixes its delete mark's visibility when it is
        // made.
        rebuild();
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        // Only the layout changes, so the existing views are kept and just re-measured.
        requestLayout();
    }

    public void setOnTagSelectedListener(TagView.OnTagSelectedListener<T> listener) {
        this.listener = listener;
    }

    /**
     * A null list clears the tags; the given list's items are copied in, so later changes to that
     * list are not shown.
     */
    public void setData(List<T> tags) {
        data.clear();
        if (tags != null) {
            data.addAll(tags);
        }
        rebuild();
    }

    /**
     * Returns the stored list itself; changing it does not rebuild the views, while setData does.
     */
    public List<T> getData() {
        return data;
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            // position and tag are captured now, so they stay tied to this build's order until the
            // next rebuild.
            final int position = i;
            final T tag = data.get(i);
            final TagView view = new TagView(getContext(), tag.getTagName(), hasDelete);
            view.setOnClickListener(v -> {
                // The listener is read at click time, so it may be set before or after the data.
                if (listener != null) {
                    listener.onTagClick(view, position, tag);
                }
            });
            view.deleteView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTagDelete(view, position, tag);
                }
            });
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width used for wrapping; with an UNSPECIFIED width spec onMeasure keeps all tags
        // on one row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 keeps a tag wider than the row at the start of its own row instead of leaving
            // an empty row before it. Example: with width 300, spacing 16 and tags 100, 120, 90,
            // the first two end at x 252; 252 + 90 > 300, so the third starts a second row.
            if (bounded && x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w + spacing;
            // Subtracting the spacing added after the last tag gives each row's true width, which
            // is the content width when unbounded.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        // y is the top of the last row, so adding its height gives the content height; zero tags
        // give just the padding.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge of the content area in this view's coordinates, matching onMeasure's width
        // minus padding.
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap test as onMeasure, shifted by the left padding, so the rows here match the
            // measured height.
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /**
     * Converts dp to pixels by the display density, truncating the fraction.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** One tag: its name, and a delete mark when the layout allows deleting. */
    public static class TagView extends LinearLayout {
        final TextView nameView;
        final TextView deleteView;

        public interface OnTagSelectedListener<T> {
            void onTagClick(TagView view, int position, T tag);

            void onTagDelete(TagView view, int position, T tag);
        }

        TagView(Context context, String name, boolean hasDelete) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            // 12dp of horizontal padding, half of it vertically, and a corner radius of twice it
            // for a pill shape.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#FF2A2A2A"));
            bg.setCornerRadius(pad * 2);
            setBackground(bg);
            nameView = new TextView(context);
            nameView.setText(name);
            nameView.setTextColor(Color.WHITE);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            addView(nameView);
            deleteView = new TextView(context);
            // The mark stays in the view even when hidden; GONE takes it out of the width and out
            // of clicks.
            deleteView.setText(" ×");
            deleteView.setTextColor(Color.LTGRAY);
            deleteView.setVisibility(hasDelete ? VISIBLE : GONE);
            addView(deleteView);
        }

        /**
         * The shown text, as set from the provider when the view was built.
         */
        public String getName() {
            return nameView.getText().toString();
        }
    }
}
