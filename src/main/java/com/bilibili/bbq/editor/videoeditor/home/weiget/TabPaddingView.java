/*
 * Measures a view whose width follows its parent and whose height is chosen by bit flags in type.
 * Without bit 4 it is always 0 tall. With bit 4 the height is paddingHeight or 0, depending on
 * whether the activity's visible window, minus the top height, is narrower than 9:16. Bit 2
 * decides which of those cases gets the padding, and bit 8 adds the tab background. A listener
 * hears the new height and narrow state each time that state flips during measuring.
 */
package com.bilibili.bbq.editor.videoeditor.home.weiget;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;


public class TabPaddingView extends View {
    public interface OnPaddingChangeListener {
        void onPaddingChanged(int height, int mode);
    }

    private int type = 0;// 位标志：2-窄屏时显示padding，4-动态padding，8-底部tab背景
    /**
     * Stays -1 until the first measure with bit 4 set, so that pass always counts as a change and
     * notifies the listener; after that it is 1 for narrow and 0 otherwise.
     */
    private int paddingState = -1;
    private int paddingHeight = 0;
    private OnPaddingChangeListener paddingListener;

    public TabPaddingView(Context context) {
        this(context, null);
    }

    public TabPaddingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPaddingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /*
		 * Read parameters from attributes
		 */
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabPaddingView);
            type = ta.getInteger(R.styleable.TabPaddingView_type, 0);
            // Falls back to the bar-height dimension when the attribute is absent. When no attrs
            // are given at all, paddingHeight stays 0, so the view measures 0 tall in every case.
            paddingHeight = (int) ta.getDimension(
                    R.styleable.TabPaddingView_height
                    , getResources().getDimension(R.dimen.bbq_editor_activity_bar_height)
            );
            ta.recycle();
        }
    }

    public void setType(int type) {
        this.type = type;
        // invalidate only redraws; a new type changes the height at the next measure pass.
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        if (type != 0 && (type & 4) != 0) {
            int lastPaddingState = paddingState;

            boolean isSmallOnScreen = false;
            if (getContext() instanceof Activity) {
                isSmallOnScreen = isNarrowScreen((Activity) getContext(), paddingHeight);
            }

            if (isSmallOnScreen) {
                paddingState = 1;
            } else {
                paddingState = 0;
            }

            // Without bit 2 the test is inverted, so the padding goes to wide screens: with type 4
            // a narrow screen measures 0 and a wide one paddingHeight, while type 6 does the
            // opposite.
            if ((type & 2) == 0) {
                isSmallOnScreen = !isSmallOnScreen;
            }
            height = isSmallOnScreen ? paddingHeight : 0;
            // The background and listener are touched only when narrow/wide flips, not on every
            // measure. The background is cleared first, then replaced when bit 8 is set.
            if (lastPaddingState != paddingState) {
                setBackgroundColor(0);
                if ((type & 8) != 0) {
                    setBackground(getResources().getDrawable(R.drawable.bbq_bg_bottom_tab));
                }
                notifyPaddingChanged(height, paddingState);
            }
        }
        // The height ignores heightMeasureSpec entirely.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec), height);
    }

    public TabPaddingView setPaddingListener(OnPaddingChangeListener paddingListener) {
        this.paddingListener = paddingListener;
        return this;
    }

    private void notifyPaddingChanged(int height, int mode) {
        if (paddingListener != null) {
            paddingListener.onPaddingChanged(height, mode);
        }
    }

    public static boolean isNarrowScreen(Activity activity, int topHeight) {
        boolean isNarrow = false;
        try {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

            int frameWidth = frame.width();
            // Example: a 1080×2340 frame with topHeight 144 gives 1080/2196 ≈ 0.49, which is under
            // 0.5625, so it is narrow; a 1080×1920 frame gives 1080/1776 ≈ 0.61, which is not.
            // With a nonzero width, a zero remaining height makes the ratio infinite, which counts
            // as not narrow.
            int frameHeight = frame.height() - topHeight;
            float ratio = frameWidth * 1.0f / frameHeight;
            if (ratio < (9f / 16f)) {
                isNarrow = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNarrow;
    }
}
