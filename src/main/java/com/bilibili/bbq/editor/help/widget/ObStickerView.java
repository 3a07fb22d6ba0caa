/*
 * Draws the sticker row of the editing timeline, one coloured block for each sticker clip,
 * labelled with the sticker's name or a default label, and reports which clip was tapped.
 * setEditClips wraps each clip in a StickerClipInfo and sorts the list by clip id. Block positions
 * start from the clip's stand-time trims and are replaced with its speed-time trims whenever
 * setVisibleRange runs. onDraw sets currentLabel for each block before its text is shortened, and
 * ellipsize reads that field. onDraw also sets the drawing flag that gates handleTouchEvent.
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

import com.bilibili.bbq.editdata.Size;
import com.bilibili.bbq.eidtor.sticker.EditFxStickerClip;
import com.bilibili.bbq.util.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ObStickerView extends BaseOverlayView {

    private List<StickerClipInfo> stickerClips;
    private Size iconSize;
    private int padding;
    /**
     * Static, so all instances share these labels, and each initView overwrites them from
     * resources.
     */
    private static String stickerLabel;
    private static String customizeLabel;
    private Size textSize;
    private float charWidth;
    private float labelWidth;
    /**
     * Changed during drawing for each block; ellipsize reads whatever label the current iteration
     * set.
     */
    private String currentLabel;

    private int iconLeft;
    private int iconTop;
    private BitmapDrawable iconDrawable;
    private Paint paint;
    private boolean drawing = false;
    private boolean visible = false;
    private int clipLeft;
    private int clipRight;
    private OnAreaClickedListener clickListener;

    public ObStickerView(@NonNull Context context) {
        this(context, null);
    }

    public ObStickerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObStickerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Clears the list before rebuilding it, so calling it again replaces the clips rather than
     * adding to them.
     */
    public void setEditClips(List<EditFxStickerClip> clips) {
        stickerClips.clear();
        for (EditFxStickerClip clip: clips) {
            stickerClips.add(new StickerClipInfo(clip));
        }
        // Sorts by clip id, which decides the hit-test order and the drawing order.
        Collections.sort(stickerClips);
    }


    public void setShow(boolean isShow) {
        visible = isShow;
        invalidate();
    }

    public void setOnAreaClickedListener(OnAreaClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnAreaClickedListener {
        void onAreaClicked(EditFxStickerClip clip);
    }

    /**
     * Pairs a sticker clip with its left and right track positions.
     */
    private class StickerClipInfo implements Comparable {
        private EditFxStickerClip clip;
        private int left;
        private int right;

        public StickerClipInfo(EditFxStickerClip clip) {
            this.clip = clip;
            BLog.e("ObStickerView", "fxSticker stand trim in: " +
                clip.getStandTimeTrimIn() + " trim out: " + clip.getStandTimeTrimOut());
            // The first positions come from the stand-time trims; setVisibleRange later overwrites
            // them from the speed-time trims.
            left = timeline.timeToPosition(clip.getStandTimeTrimIn());
            right = timeline.timeToPosition(clip.getStandTimeTrimOut());
            BLog.e("ObStickerView", "StickerClipInfo left: " + left + " right: " + right);
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getLeft() {
            return left;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getRight() {
            return right;
        }

        public EditFxStickerClip getClip() {
            return clip;
        }

        /**
         * Orders by the difference of the two clip ids, cast to int.
         */
        public int compareByClipId(@NonNull StickerClipInfo o) {
            return (int)(clip.getClipId() - o.getClip().getClipId());
        }

        @Override
        public int compareTo(@NonNull Object o) {
            return compareByClipId((StickerClipInfo) o);
        }
    }

    /**
     * Runs from the constructor: creates the clip list, sizes and loads the icon, and measures
     * text so that ellipsize has charWidth.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);
        stickerClips = new ArrayList<>();
        iconSize = new Size(DimenUtils.dpToPx(15), DimenUtils.dpToPx(15));
        padding = DimenUtils.dpToPx(6);

        stickerLabel = context.getResources().getString(R.string.edit_video_func_sticker);
        customizeLabel = context.getResources().getString(R.string.video_editor_customize_sticker);
        currentLabel = stickerLabel;
        Bitmap bitmap = loadBitmap(R.drawable.ic_upper_edit_sticker, iconSize.getWidth(), iconSize.getHeight());
        iconDrawable = new BitmapDrawable(bitmap);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DimenUtils.dpToPx(10));

        Rect rect = new Rect();
        paint.getTextBounds("w", 0, "w".length(), rect);
        textSize = new Size(rect.width(), rect.height());
        // Width of one wide glyph, which ellipsize uses to estimate how many characters fit.
        charWidth = paint.measureText("宽");
        labelWidth = paint.measureText(currentLabel);

        fillPaint.setColor(stickerColor);
    }

    /**
     * Returns after the first block containing x when a listener is set, so with overlapping
     * blocks the one earlier in the id order wins.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        super.handleTouchEvent(event);

        if (drawing) {
            float x = event.getX();
            for (StickerClipInfo stickerClip: stickerClips) {
                if ((x >= timeline.toViewX(stickerClip.getLeft()))
                    && (x <= timeline.toViewX(stickerClip.getRight()))) {
                    if (clickListener != null) {
                        clickListener.onAreaClicked(stickerClip.getClip());
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void setScrollOffset(final int scrollOffset) {
        super.setScrollOffset(scrollOffset);
        invalidate();
    }

    /**
     * Recomputes every block's edges from its speed-time trims using the current timeline mapping,
     * then redraws.
     */
    @Override
    public void setVisibleRange(final int left, final int right) {
        super.setVisibleRange(left, right);
        clipLeft = left;
        clipRight = right;
        for (StickerClipInfo clipInfo: stickerClips) {
            long trimIn = clipInfo.getClip().getSpeedTimeTrimIn();
            long trimOut = clipInfo.getClip().getSpeedTimeTrimOut();
            clipInfo.setLeft(timeline.timeToPosition(trimIn));
            clipInfo.setRight(timeline.timeToPosition(trimOut));
        }
        invalidate();
    }

    /**
     * Paints the icon just left of centre, then each block with its label clipped to the block's
     * width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            drawing = false;
            return;
        }
        drawing = true;
        int center = timeline.toViewX(getWidth() / 2 - padding);
        clipRect.left = timeline.toViewX(clipLeft) + 2;
        clipRect.right = timeline.toViewX(clipRight);

        if (clipRect != null) {
            iconTop = (int) ((clipRect.height() - iconSize.getHeight()) / 2f);
            iconLeft = center - iconSize.getWidth();
            iconDrawable.setBounds(iconLeft, iconTop,
                    iconLeft + iconSize.getWidth(), iconTop + iconSize.getHeight());
            iconDrawable.draw(canvas);
            for (StickerClipInfo clipInfo: stickerClips) {
                clipRect.left = timeline.toViewX(clipInfo.getLeft()) + 1;
                clipRect.right = timeline.toViewX(clipInfo.getRight());
                canvas.drawRect(clipRect, fillPaint);
                // Label priority: the fx sticker's name, then the customize label, then the
                // default sticker label.
                if (clipInfo.getClip().getEditFxSticker() != null) {
                    currentLabel = clipInfo.getClip().getEditFxSticker().getName();
                } else if (clipInfo.getClip().getEditCustomizeSticker() != null) {
                    currentLabel = customizeLabel;
                } else {
                    currentLabel = stickerLabel;
                }
                if (TextUtils.isEmpty(currentLabel)) {
                    continue;
                }

                int top = (int) ((clipRect.height() - textSize.getHeight()) / 2f);
                float textY = clipRect.bottom - top + textOffsetY;
                float textX = clipRect.left + textOffsetX;
                // The usable width leaves textOffsetX on both sides of the label.
                float useableWidth = clipRect.width() - textOffsetX * 2;
                labelWidth = paint.measureText(currentLabel);
                if (labelWidth < useableWidth) {
                    canvas.drawText(currentLabel, textX, textY, paint);
                } else {
                    // ellipsize reads the currentLabel set above, so these two steps must stay in
                    // this order.
                    canvas.drawText(ellipsize(useableWidth),
                            textX, textY, paint);
                }
            }
        }
    }

    /**
     * Returns an empty string when even the dots do not fit. Otherwise it keeps as many leading
     * characters as the remaining width allows at charWidth each.
     */
    private String ellipsize(float useableWidth) {
        if (useableWidth < paint.measureText("...")) {
            return "";
        } else {
            // Example: usable width 60, dots width 12 and charWidth 12 keep floor(48 / 12) = 4
            // characters.
            int count = (int)Math.floor((useableWidth - paint.measureText("...")) / charWidth);
            return currentLabel.substring(0, count) + "...";
        }
    }
}
