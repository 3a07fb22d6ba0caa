/*
 * Shows a Fresco drawee image as a square whose side is the width granted by the parent. onMeasure
 * passes that width as an EXACTLY spec for both dimensions, so the height spec is ignored.
 */
package com.bilibili.bbq.editor.mediapicker.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class SquareSimpleDraweeView extends SimpleDraweeView {
    public SquareSimpleDraweeView(Context context) {
        super(context);
    }

    public SquareSimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // Setting the dimension here only lets getMeasuredWidth read the width back.
        // super.onMeasure sets the final size.
        setMeasuredDimension(width, height);
        width = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
