/*
 * Draws a single filter overlay row: an icon at the center, a tiled track strip that shifts with
 * the scroll offset, a filled area across the view bounds, and the filter's name. A tap anywhere
 * inside that area calls the listener, but only after the view has drawn with show set to true.
 * setFilterInfo replaces the name and remeasures its height for vertical centering.
 */
package com.bilibili.bbq.editor.help.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.util.DimenUtils;

public class ObFilterView extends BaseOverlayView {


    int viewLeft, viewRight;
    public boolean show = false;
    int padding = 0;
    Paint textPaint;
    Bitmap icon;
    int iconHeight;
    int iconWidth;
    BitmapDrawable iconDrawable;
    BitmapDrawable trackDrawable;
    OnFilterClickListener clickListener;

    /**
     * Shown until setFilterInfo supplies a name. The constructor measures it to set the initial
     * textHeight.
     */
    String filterName = "filter";

    /**
     * Set only by onDraw, so taps are ignored while hidden or before the first draw.
     */
    boolean active;

    /**
     * Set from onScrollOffset. It shifts the track tiles left as the row scrolls.
     */
    int trackOffset;

    int textHeight;

    public ObFilterView(@NonNull Context context) {
        this(context, null);
    }

    public ObFilterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObFilterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // Measured after init because textPaint is created there.
        Rect rect = new Rect();
        textPaint.getTextBounds(filterName, 0, filterName.length(), rect);
        textHeight = rect.height();
    }


    @Override
    public void init(Context context) {
        super.init(context);
        iconHeight = DimenUtils.dpToPx(15);
        iconWidth = DimenUtils.dpToPx(15);

        areaPaint.setColor(filterColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DimenUtils.dpToPx(10));


        icon = decodeBitmap(R.drawable.ic_upper_edit_filter, iconWidth, iconHeight);
        iconDrawable = new BitmapDrawable(icon);

        Bitmap trackBitmap = decodeTileBitmap(R.drawable.sound_track, iconHeight);

        trackDrawable = new BitmapDrawable(trackBitmap);
        trackDrawable.setTileModeX(Shader.TileMode.REPEAT);

        padding = DimenUtils.dpToPx(6);
    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        if (active) {
            float x = event.getX();
            // Compares against areaRect as last set by onDraw, in screen x with inclusive bounds.
            if (x >= areaRect.left && x <= areaRect.right) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }

        }
    }

    public void setFilterInfo(FilterInfo info) {
        // A null info is ignored and the previous name stays.
        if (info == null) return;
        filterName = info.filter_name;
        Rect rect = new Rect();
        textPaint.getTextBounds(filterName, 0, filterName.length(), rect);
        int textWidth = rect.width();
        // The height is remeasured so the new name stays vertically centered.
        textHeight = rect.height();
        invalidate();
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!show) {
            active = false;
            return;
        }
        active = true;


        int center = timeline.toScreenX(getWidth() / 2 - padding);
        int start = timeline.toScreenX(viewLeft);
        int end = timeline.toScreenX(viewRight);


        areaRect.left = start + 2;
        areaRect.right = end;

        if (areaRect == null) return;
        int top = (int) ((areaRect.height() - iconHeight) / 2f);

        int iconLeft = center - iconWidth;

        iconDrawable.setBounds(iconLeft, top, iconLeft + iconWidth, top + iconHeight);
        iconDrawable.draw(canvas);

        // The strip spans the view bounds at icon height. Translating by viewLeft − trackOffset
        // moves the tiles with the scroll; for example, viewLeft 0 with offset 30 starts the strip
        // at −30.
        trackDrawable.setBounds(0, 0, viewRight - viewLeft, iconHeight);
        // save and restore confine the translation to the track, so the area and text draw
        // untranslated.
        canvas.save();
        canvas.translate(viewLeft - trackOffset, top);
        trackDrawable.draw(canvas);
        canvas.restore();

        // Painted after the track, so the area fill lies over it.
        canvas.drawRect(areaRect, areaPaint);

        int textTop = (int) ((areaRect.height() - textHeight) / 2f);
        int textBottom = areaRect.bottom - textTop;
        // The name is drawn from the area's start plus textLeftPadding, on a baseline textOffsetY
        // above textBottom.
        canvas.drawText(filterName, start + textLeftPadding, textBottom - textOffsetY, textPaint);
    }

    @Override
    public void onScrollOffset(int offset) {
        super.onScrollOffset(offset);
        trackOffset = offset;
        invalidate();
    }

    @Override
    public void setViewBounds(int left, int right) {
        super.setViewBounds(left, right);
        viewLeft = left;
        viewRight = right;
        invalidate();
    }


    public void setOnFilterAreaClickListener(OnFilterClickListener listener) {
        this.clickListener = listener;
    }


    public interface OnFilterClickListener {
        void onClick();
    }

}
