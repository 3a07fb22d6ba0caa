/*
 * Draws a horizontal row of filled dots for a ViewPager and highlights the dot for the current
 * page, taken modulo realSize, so a pager whose adapter repeats its pages can show a shorter row.
 * setViewPager registers the view as the pager's page-change listener. onPageSelected then updates
 * currentPage and redraws, and every callback is passed on to an optional external listener. Width
 * and height come from the dot radius, the gap and the dot count, and the current page survives
 * save and restore through SavedState. A pager with an adapter must be bound before setCurrentItem
 * is called.
 */
package com.bilibili.bbq.editor.bgm.widget.cardgallery;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.common.ColorUtils;

/**
 * Dot indicator for the pages of a ViewPager
 */
public class CardGalleryIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Number of dots actually drawn; while it is 0 nothing is drawn, though measured width falls
     * back to the adapter count.
     */
    private int realSize;
    private int currentPage = 0;
    private int scrollState;

    private int normalColorResId;
    private int selectedColorResId;
    private Paint normalPaint;
    private Paint selectedPaint;
    private int dotRadius;
    /**
     * The gap is between the edges of neighbouring dots, so centres are 2 * dotRadius + dotOffset
     * apart.
     */
    private int dotOffset; //two dot's offset

    public CardGalleryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardGalleryIndicator);
        if (null != typedArray) {
            // The 3dp default is converted to pixels; the radius defaults to it and the gap to
            // twice it, e.g. at density 2 the radius is 6px and the gap 12px.
            int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            dotRadius = (int) typedArray.getDimension(R.styleable.CardGalleryIndicator_radius, defaultSize);
            dotOffset = (int) typedArray.getDimension(R.styleable.CardGalleryIndicator_offset, defaultSize * 2);

            // Only resource ids are kept; the constructor resolves them into the two paints below.
            normalColorResId = typedArray.getResourceId(R.styleable.CardGalleryIndicator_normalColorId, R.color.white_alpha50);
            selectedColorResId =typedArray.getResourceId(R.styleable.CardGalleryIndicator_selectedColorId, R.color.white);

            typedArray.recycle();
        }

        normalPaint = new Paint();
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(ColorUtils.getColor(getContext(), normalColorResId));
        normalPaint.setAntiAlias(true);
        selectedPaint = new Paint();
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(ColorUtils.getColor(getContext(), selectedColorResId));
        selectedPaint.setAntiAlias(true);
    }

    public void setRealSize(int realSize) {
        this.realSize = realSize;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == pager) {
            return;
        }

        int count = pager.getAdapter().getCount();

        if (count == 0 || realSize == 0) {
            return;
        }

        // If the adapter shrank below the tracked page, clamp to the last page; setCurrentItem
        // invalidates, so the dots are drawn on the next pass instead.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        float cy = getPaddingTop() + dotRadius;
        float cx;

        // normal 画点
        for (int i = 0; i < realSize; i++) {
            cx = getCenterX(i);
            // A fully transparent normal paint skips drawing the unselected dots.
            if (normalPaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, dotRadius, normalPaint);
            }
        }

        // 画高亮点
        int index = realSize != 0 ? (currentPage % realSize) : currentPage;
        cx = getCenterX(index);
        canvas.drawCircle(cx, cy, dotRadius, selectedPaint);
    }

    private int getCenterX(int index) {
        // With no left padding, radius 6 and gap 12, dot 2 is centred at 2 * (12 + 12) + 6 = 54.
        return getPaddingLeft() + index * (dotRadius * 2 + dotOffset) + dotRadius;
    }

    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so the listener is never added twice.
        if (pager == view) {
            return;
        }
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager = view;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (pager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // currentPage still holds the old page here, so only a move to an adjacent page animates:
        // 2 to 3 scrolls smoothly, 2 to 5 jumps.
        pager.setCurrentItem(item, Math.abs(currentPage - item) == 1);
        currentPage = item;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Track the selection and redraw before forwarding to the external listener.
        currentPage = position;
        invalidate();
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (pager != null) {
            int count = realSize == 0 ? pager.getAdapter().getCount() : realSize;
            // For 3 dots, radius 6, gap 12 and no padding: 3 * 12 + 2 * 12 = 60 pixels.
            int desired = (getPaddingLeft() + getPaddingRight() + (count * 2 * dotRadius)) + (count - 1) * dotOffset;
            if (mode == MeasureSpec.AT_MOST) {
                size = Math.min(desired, size);
            } else {
                size = desired;
            }
        }

        return size;
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        // Height is one dot diameter plus vertical padding, regardless of the dot count.
        int desired = (2 * dotRadius) + getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.AT_MOST) {
            size = Math.min(desired, size);
        } else {
            size = desired;
        }
        return size;
    }

    public void setNormalColorId(int resId) {
        this.normalColorResId = resId;
        // A resource id of 0 is stored but leaves the paint colour as it was.
        if (normalColorResId != 0) {
            normalPaint.setColor(ColorUtils.getColor(getContext(), normalColorResId));
            invalidate();
        }
    }

    public void setSelectedColorId(int resId) {
        this.selectedColorResId = resId;
        if (selectedColorResId != 0) {
            selectedPaint.setColor(ColorUtils.getColor(getContext(), selectedColorResId));
            invalidate();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only the page index is restored; the pager binding and realSize are not part of the
        // saved state and must be set again by the owner.
        currentPage = ss.savedPage;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.savedPage = currentPage;
        return ss;
    }

    /**
     * Parcels the superclass state followed by the page index; the Parcel constructor must read
     * fields in the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int savedPage;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            savedPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPage);
        }

        /**
         * The framework uses this creator to rebuild the saved state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
