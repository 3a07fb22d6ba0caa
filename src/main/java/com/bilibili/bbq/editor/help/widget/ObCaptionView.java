/*
 * Draws an overlay row of caption segments along the timeline, each labeled with its caption text,
 * and reports taps on a segment. Each caption's in and out points are converted to timeline time
 * and then to x positions in a CaptionRect2. setViewBounds recomputes those positions against the
 * current bounds. onDraw draws the icon at the center, fills every segment, then writes each
 * label, shortened when it does not fit. Drawing with show set to true also sets
 * captionAreaActive, which onTouch requires before any tap is reported.
 */
package com.bilibili.bbq.editor.help.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.bbq.caption.CaptionInfo;
import com.bilibili.bbq.util.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ObCaptionView extends BaseOverlayView {

    /**
     * While false, onDraw draws only the base layer and clears captionAreaActive, which disables
     * taps.
     */
    public boolean show = false;

    OnCaptionClickListener clickListener;

    /**
     * Set to the width of one full-width character on each draw. It is used to estimate how many
     * characters fit in a segment.
     */
    float charWidth;
    /**
     * Kept in caption id order, so when segments overlap a tap reports the first one in that
     * order.
     */
    List<CaptionRect2> captionRects = new ArrayList<>();

    int viewLeft, viewRight;
    int padding = 0;
    Paint textPaint;
    Bitmap icon;
    int iconHeight;
    int iconWidth;
    int scrollOffset;
    BitmapDrawable iconDrawable;
    /**
     * Updated only in onDraw. Until the view has drawn with show set to true, taps are ignored.
     */
    boolean captionAreaActive;

    Rect textBounds;
    int textHeight;
    int textWidth;

    public ObCaptionView(@NonNull Context context) {
        this(context, null);
    }

    public ObCaptionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObCaptionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    @Override
    public void init(Context context) {
        super.init(context);
        iconHeight = DimenUtils.dpToPx(15);
        iconWidth = DimenUtils.dpToPx(15);

        areaPaint.setColor(captionColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DimenUtils.dpToPx(10));


        icon = decodeBitmap(R.drawable.ic_upper_edit_cap, iconWidth, iconHeight);
        iconDrawable = new BitmapDrawable(icon);

        padding = DimenUtils.dpToPx(6);
        textBounds = new Rect();
        // Measures a single "w" to get a text height, which is used for vertical centering in
        // onDraw.
        textPaint.getTextBounds("w", 0, "w".length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();

    }

    @Override
    public void onTouch(MotionEvent event) {
        super.onTouch(event);
        if (captionAreaActive) {
            float x = event.getX();
            for (CaptionRect2 rect : captionRects) {
                // The hit test uses screen x and inclusive bounds. The break sits inside the
                // listener check, so with no listener the loop runs on but reports nothing.
                if (x >= timeline.toScreenX(rect.startX) && x <= timeline.toScreenX(rect.endX)) {
                    if (clickListener != null) {
                        clickListener.onCaptionClick(rect.captionInfo);
                        break;
                    }
                }
            }
        }
    }

    public void setCaptionRectList(List<CaptionInfo> captionList){
        if (captionList == null){
            return;
        }

        // Cleared only after the null check, so a null list keeps the previous segments.
        captionRects.clear();


        // Sorts the caller's list in place, in ascending id order.
        Collections.sort(captionList, new Comparator<CaptionInfo>() {
            @Override
            public int compare(CaptionInfo o1, CaptionInfo o2) {
                return (int) (o1.id- o2.id);
            }
        });

        for (CaptionInfo captionInfo : captionList) {
            // Each CaptionRect2 needs timeline to be set, because it converts its positions as
            // soon as it is built.
            captionRects.add(new CaptionRect2(captionInfo));
        }

    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!show) {
            captionAreaActive = false;
            return;
        }
        captionAreaActive = true;


        // The icon's right edge sits at half the view width minus padding, converted to screen x.
        int center = timeline.toScreenX(getWidth()/2 - padding);
        int start = timeline.toScreenX(viewLeft);
        int end = timeline.toScreenX(viewRight);


        areaRect.left = start + 2;
        areaRect.right = end;

        if (areaRect == null) return;
        // Centers the icon vertically. For example, an area 40px tall with a 15px icon gives a top
        // of 12.
        int top = (int) ((areaRect.height() - iconHeight) / 2f);

        int iconLeft = center - iconWidth;

        iconDrawable.setBounds(iconLeft, top, iconLeft + iconWidth, top + iconHeight);
        iconDrawable.draw(canvas);


        // All fills are drawn before any text, so a later segment's fill cannot cover an earlier
        // segment's label.
        for (CaptionRect2 rect : captionRects) {
            areaRect.left = timeline.toScreenX(rect.startX) + 1;
            areaRect.right = timeline.toScreenX(rect.endX);
            canvas.drawRect(areaRect, areaPaint);
        }

        for (CaptionRect2 rect : captionRects) {
            areaRect.left = timeline.toScreenX(rect.startX) + 1;
            areaRect.right = timeline.toScreenX(rect.endX);
            String text = rect.captionInfo.text;
            if (!TextUtils.isEmpty(text)) {
                // Centers the text vertically. For example, a 40px area with text 8px tall gives
                // textTop 16, and the baseline sits 16px above the bottom plus textOffsetY.
                int textTop = (int) ((areaRect.height() - textHeight) / 2f);
                int textBottom = areaRect.bottom - textTop;
                float textY = (textBottom + textOffsetY);
                float textX = areaRect.left + textLeftPadding;
                float textWidthF = textPaint.measureText(text);
                charWidth = textPaint.measureText("宽");
                // The label must fit with a 10px margin to be drawn whole.
                if (textWidthF < areaRect.width() - 10) {
                    // 容得下的完整标题
                    canvas.drawText(text, textX, textY, textPaint);
                } else {
                    // 非完整标题
                    if (text.length()>= 2){
                        // Keeps floor(width / charWidth) − 2 characters, with at least 1, then
                        // adds "...". For example, a width of 100 with charWidth 12 keeps 6. A
                        // one-character label is drawn whole even when it overflows.
                        text = text.substring(0, Math.max(1, (int) Math.floor(areaRect.width() / charWidth) - 2)) + "...";
                    }
                    canvas.drawText(text, textX, textY, textPaint);
                }
            }
        }


    }

    @Override
    public void onScrollOffset(int offset) {
        super.onScrollOffset(offset);
        scrollOffset = offset;
        invalidate();
    }

    @Override
    public void setViewBounds(int left, int right) {
        super.setViewBounds(left, right);
        viewLeft = left;
        viewRight = right;

        // Recomputes every segment's x range from its in and out points, so drawing and hit tests
        // follow the new bounds.
        for (CaptionRect2 rect : captionRects) {
            long startPos = rect.captionInfo.inPoint;
            long endPos = rect.captionInfo.outPoint;

            startPos = timeline.toTimelineTime(startPos);
            endPos = timeline.toTimelineTime(endPos);
            rect.startX = timeline.timeToPosition(startPos);
            rect.endX = timeline.timeToPosition(endPos);
        }

        invalidate();
    }


    public void setOnCaptionAreaClickListener(OnCaptionClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Pairs a caption with its start and end x in timeline positions. toScreenX is applied only
     * when drawing and hit-testing.
     */
    class CaptionRect2 {
        CaptionInfo captionInfo;
        int startX;
        int endX;

        public CaptionRect2(CaptionInfo captionInfo) {
            this.captionInfo = captionInfo;
            long startPos = captionInfo.inPoint;
            long endPos = captionInfo.outPoint;

            startPos = timeline.toTimelineTime(startPos);
            endPos = timeline.toTimelineTime(endPos);
            startX = timeline.timeToPosition(startPos);
            endX = timeline.timeToPosition(endPos);
        }
    }


    public interface OnCaptionClickListener {
        void onCaptionClick(CaptionInfo info);
    }

}
