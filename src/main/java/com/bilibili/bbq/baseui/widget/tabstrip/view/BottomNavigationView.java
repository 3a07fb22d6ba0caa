package com.bilibili.bbq.baseui.widget.tabstrip.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.NavigationPaddingBuilder;
import app.common.R;

/**
 * Sizes itself to at least the size given in each spec, grown to its largest visible child, and
 * stacks every visible child over its whole area.
 */
public class BottomNavigationView extends ViewGroup {
    private int paddingTop;
    private int paddingBottom;

    public BottomNavigationView(@NonNull Context context) {
        this(context, null);
    }

    public BottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Real padding is cleared; the top and bottom values read below are not applied here and
        // only reach callers through buildPadding.
        setPadding(0, 0, 0, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigationView);
        // An attribute left unset keeps its field at 0.
        if (a.hasValue(R.styleable.BottomNavigationView_NavigationPaddingTop)) {
            paddingTop = a.getDimensionPixelSize(R.styleable.BottomNavigationView_NavigationPaddingTop, 0);
        }
        if (a.hasValue(R.styleable.BottomNavigationView_NavigationPaddingBottom)) {
            paddingBottom = a.getDimensionPixelSize(R.styleable.BottomNavigationView_NavigationPaddingBottom, 0);
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // The spec mode is ignored, so the spec size acts as a floor; for example, a 300
                // px spec with a 360 px child gives 360.
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                // Each visible child fills the full bounds, and later children draw over earlier
                // ones.
                child.layout(0, 0, width, height);
            }
        }
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return BottomNavigationView.class.getName();
    }

    /**
     * Each call returns a new builder seeded with the XML top and bottom values, 0 when absent.
     */
    public NavigationPaddingBuilder buildPadding() {
        return new NavigationPaddingBuilder().setPadding(paddingTop, paddingBottom);
    }
}
