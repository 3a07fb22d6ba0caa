/*
 * Draws a speed row on the editing timeline, one coloured block for each clip whose playRate is
 * not 1, and reports which clip was tapped. A block's times come from adding up the durations of
 * the clips before its clip in the list. timeline.timeToPosition turns those times into track
 * positions, and timeline.toViewX turns positions into screen x. Positions are computed when the
 * list is set and again in setVisibleRange. onDraw trims blocks so that neighbours keep a small
 * gap and labels each one with its rate.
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

import common.ClipFrameManager;

import com.bilibili.bbq.bean.BClip;
import com.bilibili.bbq.util.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class ObSpeedView extends BaseOverlayView {

    Bitmap bitmap;
    BitmapDrawable iconDrawable;
    int iconWidth;
    int iconHeight;
    Paint paint;
    Rect textBounds;
    float charWidth;
    boolean drawing;
    /**
     * Built by setBClipList in the same order as clips, and onDraw's gap trimming relies on that
     * order.
     */
    List<SpeedArea> speedAreas = new ArrayList<>();
    List<BClip> clips;
    public boolean visible = false;
    int visibleLeft;
    int visibleRight;
    int scrollOffset;
    int padding = 0;
    int textWidth;
    int textHeight;
    OnSpeedAreaClickListener speedClickListener;

    public ObSpeedView(@NonNull Context context) {
        this(context, null);
    }

    public ObSpeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObSpeedView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from the constructor after the base setup, then recolours the inherited fillPaint with
     * the speed colour.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);

        iconHeight = DimenUtils.dpToPx(15);
        iconWidth = DimenUtils.dpToPx(15);

        fillPaint.setColor(speedColor);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DimenUtils.dpToPx(10));

        bitmap = loadBitmap(R.drawable.ic_upper_edit_speed_off,
                iconWidth, iconHeight);
        iconDrawable = new BitmapDrawable(bitmap);

        padding = DimenUtils.dpToPx(6);

        textBounds = new Rect();
        // Only the height of this glyph is used, for centring the label.
        paint.getTextBounds("w", 0, "w".length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }

    /**
     * Stops at the first block containing x, but only when a listener is set; without one the loop
     * just runs to the end.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        super.handleTouchEvent(event);
        if (drawing) {
            float x = event.getX();
            for (SpeedArea speedArea : speedAreas) {
                if (x >= timeline.toViewX(speedArea.startX) && x <= timeline.toViewX(speedArea.endX)) {
                    if (speedClickListener != null) {
                        speedClickListener.onSpeedAreaClick(speedArea.clip);
                        return;
                    }
                }
            }
        }
    }

    /**
     * clips must be assigned before any SpeedArea is built, because the SpeedArea constructor
     * walks clips to find its start time.
     */
    public void setBClipList(List<BClip> clips) {
        speedAreas.clear();
        this.clips = clips;
        // Clips at normal speed get no block.
        for (BClip clip: clips) if (clip.playRate != 1) {
            speedAreas.add(new SpeedArea(clip));
        }
    }

    public void setShow(boolean isShow) {
        visible = isShow;
        invalidate();
    }

    /**
     * Paints the icon before the blocks, so it shows even when no clip has a changed speed.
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
        int visibleLeft = timeline.toViewX(this.visibleLeft);
        int visibleRight = timeline.toViewX(this.visibleRight);

        clipRect.left = visibleLeft + 2;
        clipRect.right = visibleRight;

        if (clipRect == null) {
            return;
        }

        int top = (int) ((clipRect.height() - iconHeight) / 2f);
        int left = center - iconWidth;
        iconDrawable.setBounds(left, top,
                left + iconWidth, top + iconHeight);
        iconDrawable.draw(canvas);

        // Each block's end is pulled back to 3dp before the next block's start when they would
        // meet. Example: with 3dp as 9px, end 500 and next start 505, the end becomes 496.
        for (int i = 0; i < speedAreas.size(); i++) {
            SpeedArea speedArea = speedAreas.get(i);
            int end = timeline.toViewX(speedArea.endX);
            if (i + 1 <= speedAreas.size() - 1) {
                SpeedArea next = speedAreas.get(i + 1);
                int nextStart = timeline.toViewX(next.startX);
                if (end > nextStart - DimenUtils.dpToPx(3)) {
                    end = nextStart - DimenUtils.dpToPx(3);
                }
            }
            clipRect.left = timeline.toViewX(speedArea.startX) + 1;
            clipRect.right = end;
            canvas.drawRect(clipRect, fillPaint);

            float textY;
            float textX;
            String speedText = "";
            float playRate = speedArea.clip.playRate;
            // Exact float comparison maps known rates to labels. A block with any other rate keeps
            // its rectangle but gets no text.
            if (playRate == 0.25f) {
                speedText = "1/4x 速";
            } else if (playRate == 0.5f) {
                speedText = "1/2x 速";
            } else if (playRate == 1f) {
                speedText = "1x 速";
            } else if (playRate == 1.5) {
                speedText = "1.5x 速";
            } else if (playRate == 2f) {
                speedText = "2x 速";
            } else if (playRate == 8f) {
                speedText = "8x 速";
            }
            if (TextUtils.isEmpty(speedText)) {
                continue;
            }
            top = (int) ((clipRect.height() - textHeight) / 2f);
            textY = clipRect.bottom - top + textOffsetY;
            textX = clipRect.left + textOffsetX;
            float speedTextWidth = paint.measureText(speedText);
            charWidth = paint.measureText("宽");

            // Draws the label in full when it fits in the block width minus 10.
            if (speedTextWidth < clipRect.width() - 10f) {
                canvas.drawText(speedText, textX, textY, paint);
            } else {
                // Keeps floor(width / charWidth) − 2 characters, at least 1, then adds dots.
                // Example: width 100 and charWidth 25 keep 2 characters.
                if (speedText.length() >= 2) {
                    speedText = speedText.substring(0, Math.max(1, (int) Math.floor(clipRect.width() / charWidth) - 2)) + "...";
                }
                canvas.drawText(speedText, textX, textY, paint);
            }
        }
    }

    @Override
    public void setScrollOffset(final int scrollOffset) {
        super.setScrollOffset(scrollOffset);
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    /**
     * Recomputes every block's startX and endX from the current timeline mapping, using the same
     * start sum as the SpeedArea constructor.
     */
    @Override
    public void setVisibleRange(final int left, final int right) {
        super.setVisibleRange(left, right);
        visibleLeft = left;
        visibleRight = right;
        for (int i = 0; i < speedAreas.size(); i++) {
            SpeedArea speedArea = speedAreas.get(i);
            int speedStartRelativeTime = 0;
            for (BClip clip: clips) {
                if (clip != speedArea.clip) {
                    speedStartRelativeTime += clip.getDuration(false);
                } else {
                    break;
                }
            }
            long startTime = speedStartRelativeTime;
            long endTime = startTime + speedArea.clip.getDuration(false);
            int trackDefaultRow = ClipFrameManager.defaultRow;
            int lane = clips.indexOf(speedArea.clip);
            speedArea.startX = timeline.timeToPosition(startTime);
            speedArea.endX = timeline.timeToPosition(endTime);
        }
        invalidate();
    }

    public void setOnSpeedAreaClickListener(OnSpeedAreaClickListener speedClickListener) {
        this.speedClickListener = speedClickListener;
    }

    /**
     * Holds one sped-up clip with its track start and end positions; touch and drawing convert
     * these to view x.
     */
    class SpeedArea {

        BClip clip;
        int startX;
        int endX;

        public SpeedArea(BClip clip) {
            this.clip = clip;

            // Start time is the sum of the durations of the clips before this one, matched by
            // identity. Example: with durations 3000, 2000 and 4000, the third clip spans 5000 to
            // 9000.
            int speedStartRelativeTime = 0;
            for (BClip bClip: clips) {
                if (bClip != clip) {
                    speedStartRelativeTime += bClip.getDuration(false);
                } else {
                    break;
                }
            }
            long startTime = speedStartRelativeTime;
            long endTime = startTime + clip.getDuration(false);
            int trackDefaultRow = ClipFrameManager.defaultRow;
            int lane = clips.indexOf(clip);
            startX = timeline.timeToPosition(startTime);
            endX = timeline.timeToPosition(endTime);
        }
    }

    public interface OnSpeedAreaClickListener {
        void onSpeedAreaClick(BClip clip);
    }
}
