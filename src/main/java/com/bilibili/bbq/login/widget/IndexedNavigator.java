/*
 * Draws a vertical strip of 27 labels, A to Z and then '#', each centred in an equal-height slot.
 * Touch down and move events map the finger's y position to a slot and report that index to every
 * listener, newest registered first. The preferred size is 11dp wide and 14dp per label tall, plus
 * padding, adjusted by the measure spec.
 */
package com.bilibili.bbq.login.widget;

import app.common.DensityUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bilibili.qing.R;

import java.util.ArrayList;

public class IndexedNavigator extends View {
    /**
     * The index reported to listeners is a position in this string, so 0 to 25 are letters and 26
     * is '#'.
     */
    private static final String NAVS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private int itemWidth;
    private int itemHeight;
    private Paint paint;
    private Rect textBounds;
    private ArrayList<OnIndexSelectedListener> listeners;

    public IndexedNavigator(Context context) {
        this(context, null);
    }

    public IndexedNavigator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexedNavigator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemWidth = DensityUtils.dpToPx(context, 11.0F);
        // itemHeight is the whole column's height, not one slot: if dpToPx gives 42px, it is 42 ×
        // 27 = 1134px.
        itemHeight = DensityUtils.dpToPx(context, 14.0F) * NAVS.length();
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.bbq_text_color_primary_dark));
        paint.setTextSize(DensityUtils.spToPx(context, 11.0F));
        textBounds = new Rect();
        listeners = new ArrayList<>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An EXACTLY spec is used as given, an AT_MOST spec caps the preferred size, and any other
        // mode takes the preferred size unchanged.
        int preferredWidth = itemWidth + getPaddingLeft() + getPaddingRight();
        int preferredHeight = itemHeight + getPaddingTop() + getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0, height = 0;
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(preferredWidth, widthSize);
                break;
            default:
                width = preferredWidth;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(preferredHeight, heightSize);
                break;
            default:
                height = preferredHeight;
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startY = getPaddingTop();
        int startX = getPaddingLeft();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Slot height uses integer division, so leftover pixels stay empty at the bottom: 1000px
        // of content gives 37px slots, using 999px.
        int height = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / NAVS.length();
        for (int i = 0; i < NAVS.length(); i++) {
            String navItem = NAVS.substring(i, i + 1);
            paint.getTextBounds(navItem, 0, navItem.length(), textBounds);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // Centres the measured glyph bounds of each letter within the content width.
            int finalX = (width - textBounds.width()) / 2 + startX;
            // Places the baseline so the font's top-to-bottom span is centred in the slot. With a
            // slot of 37, top -30 and bottom 8, (37 + 30 - 8) / 2 = 29.5, which becomes 29.
            int finalY = (int) ((height - metrics.top - metrics.bottom) / 2) + startY + height * i;
            canvas.drawText(navItem, finalX, finalY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move both select, so dragging along the strip keeps reporting new slots.
        // Returning true for every action keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = indexAt(event.getX(), event.getY());
                if (index != -1) {
                    notifyListeners(index);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void notifyListeners(int index) {
        // Walks the list backwards, so the listener added last is notified first.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).onIndexSelected(this, index);
        }
    }

    public void addListener(OnIndexSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * The x check uses the full measured width, padding included. The y offset below the top
     * padding is divided by the slot height: with 37px slots and 10px padding, y = 100 gives 90 /
     * 37 = 2.43, which yields index 2, 'C'.
     */
    private int indexAt(float x, float y) {
        int width = getMeasuredWidth();
        int height = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / NAVS.length();
        if (x > 0 && x < width) {
            int index = (int) ((y - getPaddingTop()) / height);
            if (index >= 0 && index < NAVS.length()) {
                return index;
            }
        }
        return -1;
    }

    public interface OnIndexSelectedListener {
        void onIndexSelected(View view, int index);
    }
}
