/*
 * Draws the music row of an editing timeline overlay and reports taps on it. When currentMode is
 * 17, each BMusic in the list gets its own coloured segment, placed from its in and out points. In
 * every other mode, one segment spans from time 0 to the duration set through setDuration,
 * labelled with the first music's name. The track shared with BaseOverlayView maps times to x
 * positions through timeToX and timeline.toViewX. onDraw sets the drawing flag, and
 * handleTouchEvent checks that flag, so a hidden view ignores taps.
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

import com.bilibili.bbq.bean.BMusic;
import com.bilibili.bbq.editdata.Size;
import com.bilibili.bbq.ms.music.EditorMusicInfo;
import com.bilibili.bbq.util.DimenUtils;

public class ObMusicView extends BaseOverlayView {

    private Size textBounds;
    Bitmap bitmap;
    BitmapDrawable iconDrawable;
    int iconWidth;
    int iconHeight;
    Paint paint;
    /**
     * Set by onDraw: true after a visible draw and false after a hidden one, so handleTouchEvent
     * only reacts once the segments have been painted.
     */
    boolean drawing;
    public boolean visible = false;
    /**
     * Visible range in track coordinates, stored by setVisibleRange and converted to view x in
     * onDraw.
     */
    int clipLeft;
    int clipRight;
    int padding = 0;
    int scrollOffset;
    OnMusicAreaClickListener clickListener;
    private EditorMusicInfo musicInfo;
    /**
     * Total length that timeToX scales against. If it is 0, every time maps to x 0.
     */
    private long duration;

    public ObMusicView(@NonNull Context context) {
        this(context, null);
    }

    public ObMusicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObMusicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from the constructor after the base class has set up its state, then recolours the
     * inherited fillPaint with the music colour.
     */
    @Override
    public void initView(Context context) {
        super.initView(context);
        padding = DimenUtils.dpToPx(6);
        iconHeight = DimenUtils.dpToPx(15);
        iconWidth = DimenUtils.dpToPx(15);

        fillPaint.setColor(musicColor);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DimenUtils.dpToPx(10));

        bitmap = loadBitmap(R.drawable.ic_upper_edit_music,
                iconWidth, iconHeight);
        iconDrawable = new BitmapDrawable(bitmap);

        Rect rect = new Rect();
        // Measures one sample glyph at the 10dp text size, and onDraw uses its height to centre
        // each label vertically.
        paint.getTextBounds("宽", 0, "宽".length(), rect);
        textBounds = new Size(rect.width(), rect.height());
    }

    /**
     * Hit-tests the tap x against the same segment edges onDraw uses, converted to view
     * coordinates.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        super.handleTouchEvent(event);
        if (drawing && musicInfo != null) {
            float x = event.getX();

            // There is no return after a hit, so if segments overlap the listener fires once for
            // each segment that contains x.
            if (musicInfo.currentMode == 17) {
                for (BMusic bMusic : musicInfo.bMusicList) {
                    if (x >= timeline.toViewX(timeToX(timeline.toTrackTime(bMusic.inPoint)))
                            && x <= timeline.toViewX(timeToX(timeline.toTrackTime(bMusic.outPoint)))) {
                        if (clickListener != null) {
                            clickListener.onMusicAreaClick();
                        }
                    }
                }
            } else {
                // The +1 matches the one-pixel inset of the drawn segment's left edge.
                if (x >= ((timeline.toViewX(timeToX(0)) + 1))
                        && x <= timeline.toViewX(timeToX(duration))) {
                    if (clickListener != null) {
                        clickListener.onMusicAreaClick();
                    }
                }
            }
        }
    }

    public void setEditMusicInfo(EditorMusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public void setShow(boolean isShow) {
        visible = isShow;
        invalidate();
    }

    /**
     * Paints the icon first and then the segments, so the icon still shows when there is no music
     * info or the list is empty.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible) {
            drawing = false;
            return;
        }

        // clip view.
        int useWidth = timeline.toViewX(timeline.track.startOffset +
                timeline.track.distance);
        // Limits all later drawing to the end of the track, startOffset plus distance, so segments
        // never paint past it.
        canvas.clipRect(0, 0, useWidth, getHeight());

        drawing = true;
        // Puts the icon just left of the view's middle, shifted by the padding and then by one
        // icon width.
        int center = timeline.toViewX(getWidth() / 2 - padding);
        int visibleLeft = timeline.toViewX(clipLeft);
        int visibleRight = timeline.toViewX(clipRight);

        // Sets clipRect's horizontal extent only as a starting value; its height, which the icon
        // and text centring use, comes from the base class.
        clipRect.left = visibleLeft + 2;
        clipRect.right = visibleRight;
        int top = (int) ((clipRect.height() - iconHeight) / 2f);
        int left = center - iconWidth;
        iconDrawable.setBounds(left, top,
                left + iconWidth, top + iconHeight);
        iconDrawable.draw(canvas);

        if (musicInfo == null || musicInfo.bMusicList == null
                || musicInfo.bMusicList.size() <= 0) {
            return;
        }

        String musicName;
        float textY;
        float textX;
        // Each BMusic's in and out points go through toTrackTime before timeToX, so they are
        // scaled in track time.
        if (musicInfo.currentMode == 17) {
            for (BMusic bMusic : musicInfo.bMusicList) {
                clipRect.left = timeline.toViewX(timeToX(timeline.toTrackTime(bMusic.inPoint))) + 1;
                clipRect.right = timeline.toViewX(timeToX(timeline.toTrackTime(bMusic.outPoint)));
                canvas.drawRect(clipRect, fillPaint);

                musicName = bMusic.musicName;
                if (TextUtils.isEmpty(musicName)) {
                    continue;
                }
                // Vertical margin around the text; the baseline is the bottom minus this margin,
                // shifted by textOffsetY.
                top = (int) ((clipRect.height() - textBounds.getHeight()) / 2f);
                textY = clipRect.bottom - top + textOffsetY;
                textX = clipRect.left + textOffsetX;
                float useableWidth = clipRect.width() - 10f;
                if (paint.measureText(musicName) < useableWidth) {
                    canvas.drawText(musicName, textX, textY, paint);
                } else {
                    canvas.drawText(ellipsize(clipRect.width(), musicName, paint),
                            textX, textY, paint);
                }
            }
        } else {
            // Single segment from time 0 to the full duration; only the first list entry's name is
            // shown.
            clipRect.left = timeline.toViewX(timeToX(0)) + 1;
            clipRect.right = timeline.toViewX(timeToX(duration));
            canvas.drawRect(clipRect, fillPaint);

            musicName = musicInfo.bMusicList.get(0).musicName;
            if (TextUtils.isEmpty(musicName)) {
                return;
            }
            top = (int) ((clipRect.height() - textBounds.getHeight()) / 2f);
            textY = clipRect.bottom - top + textOffsetY;
            textX = clipRect.left + textOffsetX;
            float useableWidth = clipRect.width() - 10f;
            if (paint.measureText(musicName) < useableWidth) {
                canvas.drawText(musicName, textX, textY, paint);
            } else {
                canvas.drawText(ellipsize(clipRect.width(), musicName, paint),
                        textX, textY, paint);
            }
        }
    }

    /**
     * Clamps time to the duration, then maps it linearly onto the track. Example: with duration
     * 10000, startOffset 100 and distance 800, time 2500 gives 100 + 0.25 × 800 = 300, and time
     * 15000 is clamped to give 900.
     */
    private int timeToX(long time) {
        if (duration != 0) {
            time = time > duration ? duration : time;
            return (int) (timeline.track.startOffset +
                    (time * 1f / duration) * (timeline.track.distance));
        } else {
            return 0;
        }
    }

    /**
     * Drops one trailing character at a time until the text plus the dots fits within the width
     * minus 10. If every character is removed, only the dots remain.
     */
    private String ellipsize(float useableWidth, String text, Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return "...";
        } else {
            while (paint.measureText(text + "...") > useableWidth - 10 && text.length() > 0) {
                text = text.substring(0, text.length() -1);
            }
            return text + "...";
        }
    }

    @Override
    public void setScrollOffset(final int scrollOffset) {
        super.setScrollOffset(scrollOffset);
        this.scrollOffset = scrollOffset;
        invalidate();
    }

    /**
     * Stores the new range and redraws; positions are recomputed during onDraw, not here.
     */
    @Override
    public void setVisibleRange(final int left, final int right) {
        super.setVisibleRange(left, right);
        clipLeft = left;
        clipRight = right;
        invalidate();
    }

    public void setOnMusicAreaClickListener(OnMusicAreaClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Does not call invalidate, so the new duration only shows on the next redraw.
     */
    public void setDuration(long totalDuration) {
        this.duration = totalDuration;
    }

    public interface OnMusicAreaClickListener {
        void onMusicAreaClick();
    }
}
