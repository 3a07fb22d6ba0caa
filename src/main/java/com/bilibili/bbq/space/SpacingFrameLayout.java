/*
 * Frame layout that measures its children in the height it is offered minus a top spacing read
 * from the spacePaddingTop attribute, which defaults to 0.
 */
package com.bilibili.bbq.space;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;


public class SpacingFrameLayout extends FrameLayout {
    private int spacePaddingTop;

    public SpacingFrameLayout(Context context) {
        this(context, null);
    }

    public SpacingFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacingFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpacingFrameLayout);
        spacePaddingTop = typedArray.getDimensionPixelSize(R.styleable.SpacingFrameLayout_spacePaddingTop, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height given to children drops by the spacing but never below 0, and the measure
        // mode is kept: 800 offered with 120 spacing measures at 680, and 100 with 120 spacing
        // measures at 0.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int old = MeasureSpec.getMode(heightMeasureSpec);
        if (height > spacePaddingTop) {
            height = height - spacePaddingTop;
        } else {
            height = 0;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, old);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
