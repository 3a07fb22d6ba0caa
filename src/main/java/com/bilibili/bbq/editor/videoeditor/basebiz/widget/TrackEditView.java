/*
 * Shows a horizontal strip of audio track entries drawn over a scrolling frame list. The user can
 * select an entry, drag its two edge handles to trim it, or long-press and drag the whole entry,
 * and listeners receive the resulting times. onInterceptTouchEvent always returns true, so every
 * touch reaches onTouchEvent, which routes it by touchMode to entry dragging, to handle dragging,
 * or to the recyclerView. The list's scroll callback adds each dx to scrollX and recentres the
 * indicator. Entry rects and the handle and indicator tags are content positions, and subtracting
 * scrollX turns them into screen x. While a finger stays near a screen edge, a Scroller started in
 * autoScrollAtEdge is advanced from onDraw through continueScroll, which moves the list and the
 * active handle or entry by the same clamped amount.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.widget;

import com.bilibili.qing.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.SpanFrameAdapter;
import app.common.TimeListener;

import com.bilibili.bbq.editor.videoeditor.basebiz.utils.DisplayUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.editdata.TrackEditEntry;
import com.bilibili.bbq.utils.misc.CountFormatter;

import java.util.ArrayList;

/**
 * Shared state: selectedIndex is the entry the handles follow, or NONE. touchMode is reset to NONE
 * on every ACTION_DOWN and then says which drag, if any, owns the gesture.
 */
public class TrackEditView extends FrameLayout {
    /**
     * ARGB colours. The selected fill and border are used only for the entry being long-press
     * dragged (touchMode TOUCH_MODE_SELECTED_ENTRY); every other entry uses the normal pair.
     */
    private int normalFillColor = 0x813CA6FF;
    private int selectedFillColor = 0x833CA6FF;
    private int normalBorderColor = 0xFFFFFFFF;
    private int selectedBorderColor = getResources().getColor(R.color.video_editor_theme_pink);

    /**
     * Sizes in dp, converted with DisplayUtil.dp2px where they are used. borderWidthDp / 2 is
     * integer division, giving 1 dp.
     */
    private float strokeWidthDp = 1.6f;
    private int timeTextSizeDp = 10;
    private int tagTextSizeDp = 12;
    private int handleWidthDp = 18;
    private int handleHeightDp = 74;
    private int indicatorWidthDp = 2;
    private int indicatorTextOffsetDp = 0x6;
    private int indicatorTextGapDp = 5;
    private int borderWidthDp = 2;
    private int timeTextRightMarginDp = 5;
    private int timeTextTopMarginDp = 15;

    private Context context;
    private ImageView leftHandle, rightHandle, indicator;
    private RecyclerView recyclerView;
    private SpanFrameAdapter videoTimeline;
    private Paint timeTextPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private Paint durationTextPaint;
    /**
     * Source rect into audioTrackBitmap. drawTiledTrackIcon narrows it for partial tiles and
     * restores it to the full bitmap before returning.
     */
    private Rect bitmapSrcRect;
    private Bitmap audioTrackBitmap;
    /**
     * Half the border width. drawSegmentBorder pulls the stroke in by this much on the left and
     * right.
     */
    private int borderInset;
    private TimeListener videoControlListener;
    /**
     * Overlap checks compare only with index - 1 and index + 1, so the list must stay ordered left
     * to right with no overlapping rects.
     */
    private ArrayList<TrackEditEntry> entries;
    private GestureDetector gestureDetector;
    /**
     * The edge auto-scroll zone is screenWidth / screenSegments, for example 1080 / 6 = 180 px at
     * each side.
     */
    private int screenSegments = 6;
    private int screenWidth, edgeScrollZone;
    private TextView timeText;
    private static final int NONE = -1;
    private static final int TOUCH_MODE_LEFT_HANDLE = 1;
    private static final int TOUCH_MODE_RIGHT_HANDLE = 2;
    private static final int TOUCH_MODE_SELECTED_ENTRY = 3;
    // Where updateIndicator places the indicator
    private static final int INDICATOR_AT_LEFT_HANDLE = 17;
    private static final int INDICATOR_AT_CENTER = 18;
    private static final int INDICATOR_AT_RIGHT_HANDLE = 19;
    /**
     * Drives edge auto-scroll. Its x values are list offsets, and continueScroll consumes them
     * frame by frame.
     */
    private Scroller scroller;
    /**
     * scrollX is the list's accumulated horizontal offset and is changed only in onScrolled.
     * scrollStartX is the last scroller x already applied.
     */
    private int touchMode = NONE, selectedIndex = NONE, scrollStartX, scrollX;
    /**
     * Set on the first event of a drag so lastTouchX gets seeded once, and cleared on UP or
     * CANCEL.
     */
    private boolean isDragging;
    private float lastTouchX;

    private Rect tempRect;
    private RecyclerView.OnScrollListener scrollListener;
    private OnTrackEditViewListener trackEditListener;

    public TrackEditView(Context context) {
        this(context, null);
    }

    public TrackEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public interface OnTrackEditViewListener {
        void onIndexChanged(int index, boolean isHasNext);

        void onTouchStateChanged(int index, boolean isTouchStart);

        void onEntryTimesChanged(int index, long start, long end, long trimIn, long trimOut);
    }

    public TrackEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.entries = new ArrayList<>();
        // Screen width from the display metrics, not this view's width. The indicator's resting
        // place is half of it.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        borderInset = DisplayUtil.dp2px(this.context, borderWidthDp / 2);
        edgeScrollZone = screenWidth / screenSegments;
        // ViewGroups skip onDraw by default. Without this call no entries would be drawn and
        // continueScroll would never run.
        setWillNotDraw(false);
        // initHandles must run after screenWidth is set, because it places the indicator at
        // screenWidth / 2. initScrollListener creates the scroller used by the touch handlers.
        initHandles();
        initPaints();
        initBitmap();
        initGestureDetector();
        initScrollListener();
        tempRect = new Rect();
    }

    /**
     * Builds the two trim handles, the playhead indicator and its time label. Each handle is
     * handleWidthDp by handleHeightDp.
     */
    private void initHandles() {
        leftHandle = new ImageView(context);
        leftHandle.setBackgroundResource(R.drawable.ic_upper_video_hand_edge_left);
        leftHandle.setLayoutParams(new LayoutParams(DisplayUtil.dp2px(context, handleWidthDp),
                DisplayUtil.dp2px(context, handleHeightDp)));
        rightHandle = new ImageView(context);
        rightHandle.setBackgroundResource(R.drawable.ic_upper_video_hand_edge_right);
        rightHandle.setLayoutParams(new LayoutParams(DisplayUtil.dp2px(context, handleWidthDp),
                DisplayUtil.dp2px(context, handleHeightDp)));
        indicator = new ImageView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            indicator.setTranslationZ(VideoEditUtils.dpToPx(5));
        }
        LayoutParams lp = new LayoutParams(DisplayUtil.dp2px(context, indicatorWidthDp), 0);
        indicator.setLayoutParams(lp);
        indicator.setBackgroundResource(R.drawable.upper_shape_roundrect_white);
        // Screen x and content position match at this point because scrollX is still 0.
        indicator.setX(screenWidth / 2);
        indicator.setTag(screenWidth / 2);
        timeText = new TextView(context);
        // TextView.setTextSize(float) takes sp. The Paints below take pixels, hence dp2px there.
        timeText.setTextSize(tagTextSizeDp);
        timeText.setTextColor(Color.WHITE);
        timeText.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        timeText.setY(DisplayUtil.dp2px(context, 5.0F));
    }

    private void initPaints() {
        timeTextPaint = new Paint();
        timeTextPaint.setTextAlign(Paint.Align.CENTER);
        timeTextPaint.setStrokeWidth(DisplayUtil.dp2px(context, strokeWidthDp));
        timeTextPaint.setTextSize(DisplayUtil.dp2px(context, timeTextSizeDp));
        timeTextPaint.setColor(getResources().getColor(R.color.video_editor_theme_pink));
        timeTextPaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DisplayUtil.dp2px(context, borderWidthDp));
        durationTextPaint = new Paint();
        durationTextPaint.setAntiAlias(true);
        durationTextPaint.setTextSize(DisplayUtil.dp2px(context, tagTextSizeDp));
        // Right alignment makes the x passed to drawText the text's right edge, so the duration
        // hugs the entry's right side.
        durationTextPaint.setTextAlign(Paint.Align.RIGHT);
        durationTextPaint.setColor(Color.WHITE);
    }

    private void initBitmap() {
        audioTrackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_upper_edit_audio_track);
        bitmapSrcRect = new Rect(0, 0, audioTrackBitmap.getWidth(), audioTrackBitmap.getHeight());
    }

    private void initGestureDetector() {
        // Receives only events that onTouchEvent forwards to the list, so taps and long presses
        // are detected only outside handle and entry drags.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = NONE;
                // A tap on a visible handle keeps the current selection. Any other tap hit-tests
                // the content position under the finger.
                if (isPointInView(leftHandle, e.getX()) || isPointInView(rightHandle, e.getX())) {
                    index = selectedIndex;
                } else {
                    int touchPosition = (int) e.getX() + getXScrolled();
                    index = findEntryIndexAt(touchPosition);
                }
                // Taps on empty track leave the selection as it was.
                if (index >= 0) {
                    selectedIndex = index;
                    syncLeftHandle(selectedIndex);
                    syncRightHandle(selectedIndex);
                    // Scrolls so the left edge lands at screen centre. The resulting onScrolled
                    // callback recentres the indicator and reports the new index.
                    scrollToLeftHandle();
                    setHandlesVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                int touchPosition = (int) e.getX() + getXScrolled();
                int index = findEntryIndexAt(touchPosition);
                if (index >= 0) {
                    selectedIndex = index;
                    touchMode = TOUCH_MODE_SELECTED_ENTRY;
                    setHandlesVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void initScrollListener() {
        scroller = new Scroller(getContext(), new LinearInterpolator());
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps scrollX equal to the list's total scrolled distance, which every
                // content-to-screen conversion relies on.
                scrollX += dx;
                // While idle, the selection follows whichever entry lies under the indicator.
                // During handle or entry drags the current selection is kept.
                if (touchMode == NONE) {
                    selectedIndex = findEntryIndexAt((int) (indicator.getX() + getXScrolled()));
                }
                setHandlesVisibility((touchMode != TOUCH_MODE_SELECTED_ENTRY && selectedIndex != NONE) ? View.VISIBLE : View.INVISIBLE);
                if (selectedIndex != NONE) {
                    syncLeftHandle(selectedIndex);
                    syncRightHandle(selectedIndex);
                }
                // Recentres the indicator on screen and re-derives its content position from the
                // new scrollX.
                updateIndicator(INDICATOR_AT_CENTER, true);
                // Not reported during an entry drag. commitIndicatorSelection reports the index
                // once the drag ends.
                if (trackEditListener != null && touchMode != TOUCH_MODE_SELECTED_ENTRY) {
                    trackEditListener.onIndexChanged(selectedIndex, hasRoomForNextEdit());
                }
                invalidate();
            }
        };
    }

    /**
     * True only when no entry is selected and the free gap after the indicator converts to more
     * than 1000000 time units. For example, with total width 3000 px and duration 30000000, the
     * gap must exceed 100 px.
     */
    private boolean hasRoomForNextEdit() {
        int distance = getDistanceForNextEditArea();
        if (distance == -1) {
            return false;
        }
        return positionToTime(distance) > 1000000L;
    }


    /**
     * Returns -1 whenever an entry is selected. Otherwise it returns the pixels from the indicator
     * to the next entry's left edge, or to the end of the last frame (posInRv + indicRight) when
     * no entry follows.
     */
    private int getDistanceForNextEditArea() {
        if (selectedIndex != -1) {
            return -1;
        }
        int nearestIndex = getIndicatorNextEditIndex();
        int indicatorPosition = getIndicatorPosition();
        return (nearestIndex == NONE ? videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight :
                entries.get(nearestIndex).rect.left) - indicatorPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < entries.size(); i++) {
            TrackEditEntry entry = entries.get(i);
            Rect editRect = entry.rect;
            int viewLeft = positionToViewX(editRect.left);
            int viewRight = positionToViewX(editRect.right);
            // Only x is shifted by scrollX. Top and bottom come straight from the entry rect.
            setRect(tempRect, viewLeft, editRect.top, viewRight, editRect.bottom);
            drawSegmentFill(canvas, tempRect, i == selectedIndex);
            drawDurationText(canvas, tempRect, editRect.right - editRect.left);
            drawTiledTrackIcon(canvas, tempRect, editRect, entry);
            // Restores the bounds that drawTiledTrackIcon narrowed to the icon row.
            resetRect(tempRect, viewLeft, editRect.top, viewRight, editRect.bottom);
            drawEntryTrimInfo(canvas, entry, viewLeft, viewRight);
            resetRect(tempRect, viewLeft, editRect.top, viewRight, editRect.bottom);
            drawSegmentBorder(canvas, tempRect, i == selectedIndex);
        }
        // Advances any running edge auto-scroll once per frame. continueScroll's postInvalidate
        // brings the next frame.
        continueScroll();
    }

    private void setRect(final Rect rect, final int left, final int top, final int right, final int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    private void drawSegmentFill(Canvas canvas, Rect rect, boolean isSelected) {
        if (touchMode == TOUCH_MODE_SELECTED_ENTRY && isSelected) {
            fillPaint.setColor(selectedFillColor);
        } else {
            fillPaint.setColor(normalFillColor);
        }
        canvas.drawRect(rect, fillPaint);
    }

    private void drawSegmentBorder(Canvas canvas, Rect rect, boolean isSelected) {
        if (touchMode == TOUCH_MODE_SELECTED_ENTRY && isSelected) {
            borderPaint.setColor(selectedBorderColor);
        } else {
            borderPaint.setColor(normalBorderColor);
        }
        // The stroke is centred on the rect edge. Insetting left and right by half the stroke
        // width (1 dp of 2 dp) keeps the stroke's outer side on the entry's screen edges.
        canvas.drawRect(rect.left + borderInset, rect.top, rect.right - borderInset, rect.bottom, borderPaint);
    }

    private void drawEntryTrimInfo(Canvas canvas, TrackEditEntry entry, int viewLeft, int viewRight) {
        // save/restore keeps this clip from limiting the entries drawn after it.
        canvas.save();
        canvas.clipRect(viewLeft, entry.rect.top, viewRight, entry.rect.bottom);
        long currentTime = positionToTime(entry.getHandleOffsetPosition());
        long start = entry.defaultTrimIn;
        int lineGap = (tempRect.bottom - tempRect.top) / 3;
        canvas.restore();
    }


    private void drawDurationText(Canvas canvas, Rect rect, int entryWidth) {
        // Zero-width entries get no label.
        if (rect.left == rect.right) {
            return;
        }
        // The label is the entry width in pixels converted to time. It is drawn
        // timeTextRightMarginDp inside the right edge and timeTextTopMarginDp below the top.
        String timeText = CountFormatter.formatTime(positionToTime(entryWidth));
        canvas.drawText(timeText,
                rect.right - DisplayUtil.dp2px(context, timeTextRightMarginDp),
                rect.top + DisplayUtil.dp2px(this.context, timeTextTopMarginDp),
                durationTextPaint);
    }


    // Tiles the audio track icon across the entry, aligned to the start of the timeline
    private void drawTiledTrackIcon(Canvas canvas, Rect rect, Rect originalRect, TrackEditEntry entry) {
        // Offset that centres the bitmap vertically. For example, a 60 px rect and a 20 px bitmap
        // give 20, so the row spans top + 20 to top + 40.
        int iconTop = (rect.bottom - rect.top - audioTrackBitmap.getHeight()) / 2;
        rect.top += iconTop;
        rect.bottom = rect.top + audioTrackBitmap.getHeight();
        int originalWidth = rect.right - rect.left;
        int startX = videoTimeline.getFirstFrame().posInRv;
        // Distance from the first frame to the entry's left edge, minus its accumulated drag
        // offset. A dragged entry carries its pattern along, while a trimmed edge shows the
        // pattern's fixed alignment.
        int trimOffset = (int) (originalRect.left - startX - entry.longPressDragOffsetPosition);
        // Pixels left until the next tile boundary. With a 40 px bitmap, a trimOffset of 100 gives
        // (40 - 20) % 40 = 20, and a trimOffset of 80 gives 0, meaning no partial tile.
        int offsetRemainder = (audioTrackBitmap.getWidth() - trimOffset % audioTrackBitmap.getWidth()) % audioTrackBitmap.getWidth();
        // The partial first tile is the right-hand offsetRemainder pixels of the bitmap. When the
        // remainder is 0, left equals the width and the draw is empty.
        bitmapSrcRect.left = audioTrackBitmap.getWidth() - offsetRemainder;
        // If the entry is narrower than the partial piece, only originalWidth pixels of it are
        // taken.
        if (offsetRemainder > originalWidth) {
            bitmapSrcRect.right = bitmapSrcRect.left + originalWidth;
        }
        // The destination width equals the source width, so tiles are never scaled horizontally.
        rect.right = rect.left + (bitmapSrcRect.right - bitmapSrcRect.left);
        canvas.drawBitmap(audioTrackBitmap, bitmapSrcRect, rect, null);
        bitmapSrcRect.left = 0;
        bitmapSrcRect.right = audioTrackBitmap.getWidth();
        int cardWidth = audioTrackBitmap.getWidth();
        // Width still to fill after the partial tile, taken from the unshifted entry rect.
        int leftWidth = originalRect.right - originalRect.left - offsetRemainder;
        if (leftWidth <= 0) {
            return;
        }
        // Whole tiles laid end to end. For example, leftWidth 100 with 40 px tiles gives 2 tiles
        // and a remaining 20 px.
        int count = leftWidth / cardWidth;
        for (int i = 0; i < count; i++) {
            rect.left = rect.right;
            rect.right = rect.left + cardWidth;
            canvas.drawBitmap(audioTrackBitmap, bitmapSrcRect, rect, null);
        }
        int remain = leftWidth % cardWidth;
        if (remain <= 0) {
            return;
        }
        rect.left = rect.right;
        rect.right = rect.left + remain;
        // The trailing partial tile uses the left-hand remain pixels of the bitmap. The full width
        // is restored afterwards for the next call.
        bitmapSrcRect.right = remain;
        canvas.drawBitmap(audioTrackBitmap, bitmapSrcRect, rect, null);
        bitmapSrcRect.right = audioTrackBitmap.getWidth();
    }

    private void resetRect(Rect rect, int left, int top, int right, int bottom) {
        setRect(rect, left, top, right, bottom);
    }

    /**
     * Linear pixel-to-time mapping over the whole strip. With width 3000 and duration 30000000,
     * position 150 gives 1500000.
     */
    private long positionToTime(final int position) {
        return (long) (position * 1.0f / videoTimeline.getTotalWidth() * videoTimeline.getVideoInfo().duration);
    }

    /**
     * Inverse of positionToTime, with the same float scaling.
     */
    private int timeToPosition(final long timeMill) {
        return (int) (timeMill * 1.0f / videoTimeline.getVideoInfo().duration * videoTimeline.getTotalWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each gesture starts idle, and videoControlListener.onFinished is called before
            // routing.
            touchMode = NONE;
            if(videoControlListener != null){
                videoControlListener.onFinished();
            }
        }
        // Entered only through onLongPress, so these are the later events of a gesture whose long
        // press selected an entry.
        if (touchMode == TOUCH_MODE_SELECTED_ENTRY) {
            handleIndicatorTouch(event);
            return true;
        } else if (touchMode == TOUCH_MODE_LEFT_HANDLE || touchMode == TOUCH_MODE_RIGHT_HANDLE || event.getAction() == MotionEvent.ACTION_DOWN && (isPointInView(leftHandle, event.getX()) || isPointInView(rightHandle, event.getX()))) {
            handleHandleTouch(event);
            return true;
        } else {
            // Everything else scrolls the list. UP or CANCEL clears any mode, and only this path
            // reaches gestureDetector.
            recyclerView.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchMode = NONE;
            }
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Moves the long-pressed entry with the finger. onTouchStateChanged(..., true) is sent for
     * every event, including the final UP.
     */
    private void handleIndicatorTouch(MotionEvent event) {
        if (trackEditListener != null) {
            trackEditListener.onTouchStateChanged(getEditIndexFromIndicator(), true);
        }
        setHandlesVisibility(View.INVISIBLE);
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchStart(event);
                break;
            case MotionEvent.ACTION_MOVE:
                recordTouchStart(event);
                // Movement since the previous event. If an edge auto-scroll is running or starts,
                // the finger delta is ignored, and a move that would cross bounds or a neighbour
                // is dropped whole rather than clamped.
                int deltaX = (int) (touchX - lastTouchX);
                if (!autoScrollAtEdge(touchX, lastTouchX)) {
                    if (canDragEntry(deltaX)) {
                        moveSelectedEntry(deltaX);
                    }
                }
                lastTouchX = touchX;
                invalidate();
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the next gesture re-seeds lastTouchX.
                isDragging = false;
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                // Settles the selection on the entry under the indicator before touchMode returns
                // to NONE.
                commitIndicatorSelection();
                touchMode = NONE;
                break;
            default:
                break;
        }
        lastTouchX = touchX;
        invalidate();
    }

    private void handleHandleTouch(MotionEvent event) {
        float touchX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchStart(event);
                // Decides which handle the gesture drags. If both handles contain x, the left one
                // wins.
                if (isPointInView(leftHandle, touchX)) {
                    touchMode = TOUCH_MODE_LEFT_HANDLE;
                } else if (isPointInView(rightHandle, touchX)) {
                    touchMode = TOUCH_MODE_RIGHT_HANDLE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                recordTouchStart(event);
                int deltaX = (int) (touchX - lastTouchX);
                if (!autoScrollAtEdge(touchX, lastTouchX)) {
                    if (touchMode == TOUCH_MODE_LEFT_HANDLE && canMoveLeftHandle(deltaX)) {
                        // The handle tag moves first and the entry's rect edge copies it. The
                        // indicator then jumps to that edge and reports its time.
                        moveLeftHandleBy(deltaX);
                        updateLeftTrimFromTag();
                        updateIndicator(INDICATOR_AT_LEFT_HANDLE, true);
                    } else if (touchMode == TOUCH_MODE_RIGHT_HANDLE && canMoveRightHandle(deltaX)) {
                        moveRightHandleBy(deltaX);
                        updateRightTrimFromTag();
                        updateIndicator(INDICATOR_AT_RIGHT_HANDLE, true);
                    }
                }
                lastTouchX = touchX;
                invalidate();
                return;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                // On release the list scrolls so the trimmed edge sits at screen centre, and the
                // indicator is recentred there.
                if (touchMode == TOUCH_MODE_LEFT_HANDLE) scrollToLeftHandle();
                if (touchMode == TOUCH_MODE_RIGHT_HANDLE) scrollToRightHandle();
                updateIndicator(INDICATOR_AT_CENTER, true);
                // Posted so the entry times are read after the scroll triggered above has been
                // processed.
                postSelectionUpdate();
                touchMode = NONE;
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            default:
                break;
        }
        lastTouchX = touchX;
        invalidate();
    }

    /**
     * The handle tags hold content positions, so the selected rect edge is copied directly from
     * the left handle's tag.
     */
    private void updateLeftTrimFromTag() {
        TrackEditEntry entry = entries.get(selectedIndex);
        entry.rect.left = (int) leftHandle.getTag();
    }

    private void updateRightTrimFromTag() {
        TrackEditEntry entry = entries.get(selectedIndex);
        entry.rect.right = (int) rightHandle.getTag();
    }


    /**
     * Returns true when the finger delta should be ignored. A running scroll stops once the finger
     * re-enters the middle area, but this move still counts as consumed. A new scroll starts only
     * when the finger is inside an edge zone and moving toward that edge.
     */
    private boolean autoScrollAtEdge(float touchX, float lastTouchX) {
        if (!scroller.isFinished()) {
            if (touchX > getLeft() + edgeScrollZone && touchX < getRight() - edgeScrollZone) {
                scroller.forceFinished(true);
            }
            return true;
        }
        if (getRight() - touchX <= edgeScrollZone && touchX > lastTouchX) {
            scrollStartX = scrollX;
            // The right scroll covers the distance from the current offset to the strip's end.
            int targetX = videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight - scrollStartX;
            // Speed is one view width per second. For example, 2160 px on a 1080 px view takes
            // 2000 ms.
            int duration = (int) (1000f * targetX / getWidth());
            scroller.startScroll(scrollStartX, 0, targetX, 0, duration);
            return true;
        } else if (touchX <= edgeScrollZone && touchX < lastTouchX) {
            scrollStartX = scrollX;
            // The left scroll returns the list to offset 0.
            int targetX = -scrollStartX;
            int duration = Math.abs((int) (1000f * targetX / getWidth()));
            scroller.startScroll(scrollStartX, 0, targetX, 0, duration);
            return true;
        }
        return false;
    }

    /**
     * Reports times for the previous selection first, then reselects the entry under the
     * indicator, shows its handles and posts a second report. Finally it tells the listener the
     * touch ended and which index the indicator is on.
     */
    private void commitIndicatorSelection() {
        int index = getEditIndexFromIndicator();
        notifyEntryTimes();
        if (index != NONE) {
            selectedIndex = index;
            syncLeftHandle(index);
            syncRightHandle(index);
            setHandlesVisibility(View.VISIBLE);
        }
        postSelectionUpdate();
        if (trackEditListener != null) {
            trackEditListener.onTouchStateChanged(getEditIndexFromIndicator(), false);
            trackEditListener.onIndexChanged(getEditIndexFromIndicator(), hasRoomForNextEdit());
        }
    }

    private void recordTouchStart(MotionEvent event) {
        if (!isDragging) {
            isDragging = true;
            lastTouchX = event.getX();
        }
    }

    public void setHandlesVisibility(final int visibility) {
        leftHandle.setVisibility(visibility);
        rightHandle.setVisibility(visibility);
    }

    /**
     * Hidden or invisible views never match. Only x is tested, with both bounds inclusive.
     */
    public boolean isPointInView(final View view, float x) {
        if (view.getVisibility() != View.VISIBLE) return false;
        return x >= view.getX() && x <= view.getX() + view.getWidth();
    }

    /**
     * Scans from last to first, so on a shared edge the later entry wins. With [0,100] and
     * [100,200], position 100 returns 1. Null rects are skipped.
     */
    private int findEntryIndexAt(int position) {
        if (entries != null) {
            for (int i = entries.size() - 1; i >= 0; i--) {
                TrackEditEntry entry = entries.get(i);
                if (entry.rect == null) continue;
                if (entry.rect.left <= position && entry.rect.right >= position) {
                    return i;
                }
            }
        }
        return NONE;
    }

    private int getEditIndexFromIndicator() {
        return findEntryIndexAt((int) (indicator.getX() + getXScrolled()));
    }

    /**
     * First entry whose left edge is strictly right of the indicator's content position. This
     * depends on entries being ordered left to right.
     */
    private int getIndicatorNextEditIndex() {
        if (entries != null) {
            int position = getIndicatorPosition();
            for (int i = 0; i < entries.size(); i++) {
                TrackEditEntry entry = entries.get(i);
                if (entry.rect == null) continue;
                if (position < entry.rect.left) return i;
            }
        }
        return NONE;
    }

    /**
     * A negative index hides the handle instead of positioning it.
     */
    private void syncLeftHandle(final int index) {
        if (index < 0) {
            leftHandle.setVisibility(View.INVISIBLE);
            return;
        }
        TrackEditEntry entry = entries.get(index);
        setLeftHandlePosition(entry.rect.left);
    }

    private void syncRightHandle(final int index) {
        if (index < 0) {
            rightHandle.setVisibility(View.INVISIBLE);
            return;
        }
        TrackEditEntry entry = entries.get(index);
        setRightHandlePosition(entry.rect.right);
    }

    /**
     * Applies the scroller's progress since the last frame. The list scrolls by that delta, and
     * the dragged handle or entry moves by the same delta so it stays under the finger.
     */
    protected void continueScroll() {
        if (scroller == null || recyclerView == null || scroller.isFinished()) {
            return;
        }
        scroller.computeScrollOffset();
        int currentX = scroller.getCurrX();
        int delta = currentX - scrollStartX;
        scrollStartX = currentX;
        // When the full delta would cross a limit, it is reduced to the largest allowed step
        // instead of being dropped.
        if (isMoveBlocked(delta)) {
            delta = clampScrollDelta(delta);
        }
        if (delta != 0) {
            recyclerView.scrollBy(delta, 0);
            switch (touchMode) {
                case TOUCH_MODE_LEFT_HANDLE:
                    moveLeftHandleBy(delta);
                    updateLeftTrimFromTag();
                    updateIndicator(INDICATOR_AT_LEFT_HANDLE, true);
                    break;
                case TOUCH_MODE_RIGHT_HANDLE:
                    moveRightHandleBy(delta);
                    updateRightTrimFromTag();
                    updateIndicator(INDICATOR_AT_RIGHT_HANDLE, true);
                    break;
                case TOUCH_MODE_SELECTED_ENTRY:
                    moveSelectedEntry(delta);
                    updateIndicator(INDICATOR_AT_CENTER, true);
                    break;
                default:
                    break;
            }
            // Schedules the next onDraw, which calls this method again. A frame with zero delta
            // schedules nothing.
            this.postInvalidate();
        }
    }

    private boolean isMoveBlocked(int delta) {
        if (delta == 0) {
            return false;
        }
        switch (touchMode) {
            case TOUCH_MODE_LEFT_HANDLE:
                return !canMoveLeftHandle(delta);
            case TOUCH_MODE_RIGHT_HANDLE:
                return !canMoveRightHandle(delta);
            case TOUCH_MODE_SELECTED_ENTRY:
                return !canDragEntry(delta);
            default:
                return false;
        }
    }

    private int clampScrollDelta(int delta) {
        if (delta == 0) {
            return 0;
        }
        switch (touchMode) {
            case TOUCH_MODE_LEFT_HANDLE:
                return clampLeftHandleDelta(delta);
            case TOUCH_MODE_RIGHT_HANDLE:
                return clampRightHandleDelta(delta);
            case TOUCH_MODE_SELECTED_ENTRY:
                return clampDragDelta(delta);
            default:
                return delta;
        }
    }

    /**
     * Checks the limits in order: strip end, next entry, end of the source audio, then minimum
     * length. Each limit returns the delta that stops just short of it. For example, right at 900,
     * next left at 950 and delta 80 give 950 - 900 - 1 = 49.
     */
    private int clampRightHandleDelta(int delta) {
        if (delta == 0) {
            return 0;
        }
        int minMove = 1;
        int maxX;
        if (getRightHandlePosition() + delta >= videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight) {
            maxX = videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight;
            return maxX - getRightHandlePosition() - minMove;
        }
        if (wouldOverlapNext(selectedIndex, delta)) {
            maxX = entries.get(selectedIndex + 1).rect.left;
            return maxX - entries.get(selectedIndex).rect.right - minMove;
        }
        if (isRightTrimBeyondEnd(delta)) {
            return getMusicEndPointOffset();
        }
        long startMs = positionToTime(getLeftHandlePosition());
        long endMs = positionToTime(getRightHandlePosition() + delta);
        if (endMs - startMs < 1000000L) {
            // Keeps the length one pixel over the minimum. For example, left 100, right 300 and a
            // 100 px minimum give -99, putting the right edge at 201.
            return getLeftHandlePosition() - getRightHandlePosition() + timeToPosition(1000000L) + minMove;
        }
        return delta;
    }

    /**
     * Mirror of clampRightHandleDelta for the left edge. For example, first frame at 180, left at
     * 200 and delta -50 give 180 - 200 + 1 = -19, leaving the left edge at 181.
     */
    private int clampLeftHandleDelta(int delta) {
        int minMove = 1;
        int minX;
        if (getLeftHandlePosition() + delta <= videoTimeline.getFirstFrame().posInRv) {
            minX = videoTimeline.getFirstFrame().posInRv;
            return minX - getLeftHandlePosition() + minMove;
        }
        if (wouldOverlapPrevious(selectedIndex, delta)) {
            minX = entries.get(selectedIndex - 1).rect.right;
            return minX - entries.get(selectedIndex).rect.left + minMove;
        }
        if (isLeftTrimBeyondStart(delta)) {
            return getMusicStartPointOffset();
        }
        long newStartMs = positionToTime(getLeftHandlePosition() + delta);
        long endMs = positionToTime(getRightHandlePosition());
        if (endMs - newStartMs < 1000000L) {
            return getRightHandlePosition() - getLeftHandlePosition() - timeToPosition(1000000L) - minMove;
        }
        return delta;
    }

    /**
     * Shifts the whole entry. The first violated limit (strip start, strip end, previous entry,
     * next entry) decides the result, always with a one-pixel margin.
     */
    private int clampDragDelta(int delta) {
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            TrackEditEntry entry = entries.get(selectedIndex);
            int newLeft = entry.rect.left + delta;
            int newRight = entry.rect.right + delta;
            int minMove = 1;
            if (newLeft <= videoTimeline.getFirstFrame().posInRv) {
                return videoTimeline.getFirstFrame().posInRv - entry.rect.left + minMove;
            }
            if (newRight >= videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight) {
                return videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight - entry.rect.right - minMove;
            }
            if (wouldOverlapPrevious(selectedIndex, delta)) {
                TrackEditEntry previous = entries.get(selectedIndex - 1);
                return previous.rect.right - entry.rect.left + minMove;
            }
            if (wouldOverlapNext(selectedIndex, delta)) {
                TrackEditEntry next = entries.get(selectedIndex + 1);
                return next.rect.left - entry.rect.right - minMove;
            }
        }
        return delta;
    }

    /**
     * Strict comparisons, so an entry may touch the strip bounds or its neighbours here. The clamp
     * paths stop one pixel short.
     */
    private boolean canDragEntry(int delta) {
        if (selectedIndex < 0 || selectedIndex >= entries.size()) {
            return false;
        }
        TrackEditEntry entry = entries.get(selectedIndex);
        int newLeft = entry.rect.left + delta;
        int newRight = entry.rect.right + delta;
        if (newLeft < videoTimeline.getFirstFrame().posInRv) {
            return false;
        }
        if (newRight > videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight) {
            return false;
        }
        if (wouldOverlapPrevious(selectedIndex, delta)) {
            return false;
        }
        if (wouldOverlapNext(selectedIndex, delta)) {
            return false;
        }
        return true;
    }

    /**
     * Rejects a move past the first frame, into the previous entry, or before the start of the
     * source audio. It also rejects a move that would leave less than 1000000 between the edges,
     * measured with the video info's position2time.
     */
    private boolean canMoveLeftHandle(int delta) {
        if (delta == 0) {
            return true;
        }
        int newLeft = getLeftHandlePosition() + delta;
        if (newLeft < videoTimeline.getFirstFrame().posInRv) {
            return false;
        }
        if (wouldOverlapPrevious(selectedIndex, delta)) {
            return false;
        }
        if (isLeftTrimBeyondStart(delta)) {
            return false;
        }
        long newPositionTime = videoTimeline.getVideoInfo().position2time(getLeftHandlePosition() + delta);
        long endPositionTime = videoTimeline.getVideoInfo().position2time(getRightHandlePosition());
        if (endPositionTime - newPositionTime < 1000000L) {
            return false;
        }
        return true;
    }

    /**
     * Mirror of canMoveLeftHandle: strip end, next entry, end of the source audio and the same
     * minimum length.
     */
    private boolean canMoveRightHandle(int delta) {
        if (delta == 0) {
            return true;
        }
        int newRight = getRightHandlePosition() + delta;
        if (newRight > videoTimeline.getLastFrame().posInRv + videoTimeline.getLastFrame().indicRight) {
            return false;
        }
        if (wouldOverlapNext(selectedIndex, delta)) {
            return false;
        }
        if (isRightTrimBeyondEnd(delta)) {
            return false;
        }
        long startPositionTime = videoTimeline.getVideoInfo().position2time(getLeftHandlePosition());
        long newPositionTime = videoTimeline.getVideoInfo().position2time(getRightHandlePosition() + delta);
        if (newPositionTime - startPositionTime < 1000000L) {
            return false;
        }
        return true;
    }

    /**
     * Times are measured from the first frame's posInRv, so an entry starting there reports 0.
     * NONE or an out-of-range index gives 0.
     */
    private long getEntryStartTime(int index) {
        if (entries != null && index != NONE && entries.size() > index) {
            TrackEditEntry entry = entries.get(index);
            return positionToTime(entry.rect.left - videoTimeline.getFirstFrame().posInRv);
        }
        return 0L;
    }

    private long getEntryEndTime(int index) {
        if (entries != null && index != NONE && entries.size() > index) {
            TrackEditEntry entry = entries.get(index);
            return positionToTime(entry.rect.right - videoTimeline.getFirstFrame().posInRv);
        }
        return 0L;
    }

    /**
     * Source trim-in is defaultTrimIn plus the entry's handle offset converted to time.
     */
    private long getEntryTrimIn(int index) {
        if (entries != null && index != NONE && entries.size() > index) {
            TrackEditEntry entry = entries.get(index);
            return entry.defaultTrimIn + positionToTime(entry.getHandleOffsetPosition());
        }
        return 0L;
    }

    /**
     * Trim-out is trim-in plus the entry's current width converted to time.
     */
    private long getEntryTrimOut(int index) {
        if (entries != null && index != NONE && entries.size() > index) {
            TrackEditEntry entry = entries.get(index);
            return getEntryTrimIn(index) + positionToTime(entry.rect.right - entry.rect.left);
        }
        return 0L;
    }


    /**
     * The first entry has nothing before it. Touching the previous right edge is allowed because
     * the test is strict.
     */
    private boolean wouldOverlapPrevious(int index, int delta) {
        if (entries != null) {
            if (index == 0) return false;
            if (index > 0 && entries.size() > index) {
                Rect targetRect = entries.get(index).rect;
                Rect previousRect = entries.get(index - 1).rect;
                int targetNewLeft = targetRect.left + delta;
                return targetNewLeft < previousRect.right;
            }
        }
        return false;
    }

    /**
     * The last entry has nothing after it. Touching the next left edge is allowed.
     */
    private boolean wouldOverlapNext(int index, int delta) {
        if (entries != null) {
            if (entries.size() == index + 1) return false;
            if (index >= 0 && entries.size() > index + 1) {
                Rect targetRect = entries.get(index).rect;
                Rect nextRect = entries.get(index + 1).rect;
                int targetNewRight = targetRect.right + delta;
                return targetNewRight > nextRect.left;
            }
        }
        return false;
    }

    public void moveLeftHandleBy(int offset) {
        if (offset == 0) return;
        setLeftHandlePosition(getLeftHandlePosition() + offset);
    }

    public void moveRightHandleBy(int offset) {
        if (offset == 0) return;
        setRightHandlePosition(getRightHandlePosition() + offset);
    }

    /**
     * The tag holds the handle's content position. It reads 0 until a position has been set.
     */
    public int getLeftHandlePosition() {
        Object tag = leftHandle.getTag();
        if (tag instanceof Integer) {
            return (int) tag;
        }
        return 0;
    }

    public int getRightHandlePosition() {
        Object tag = rightHandle.getTag();
        if (tag instanceof Integer) {
            return (int) tag;
        }
        return 0;
    }

    /**
     * The left handle is drawn entirely left of the edge. For example, position 500, scrollX 200
     * and a 54 px handle give x 246, so the handle's right side meets the entry's left edge.
     */
    private void setLeftHandlePosition(int position) {
        leftHandle.setTag(position);
        leftHandle.setX(position - scrollX - leftHandle.getLayoutParams().width);
    }

    /**
     * The right handle starts exactly at the entry's right edge on screen.
     */
    private void setRightHandlePosition(int position) {
        rightHandle.setTag(position);
        rightHandle.setX(position - scrollX);
    }

    /**
     * longPressDragOffsetPosition accumulates the total shift so drawTiledTrackIcon keeps the
     * pattern attached to the moved entry.
     */
    private void moveSelectedEntry(int delta) {
        TrackEditEntry entry = entries.get(selectedIndex);
        entry.rect.left += delta;
        entry.rect.right += delta;
        entry.longPressDragOffsetPosition += delta;
    }

    /**
     * True when moving the left edge by delta would take the source trim-in below zero.
     */
    private boolean isLeftTrimBeyondStart(int delta) {
        TrackEditEntry entry = entries.get(selectedIndex);
        long startMs = positionToTime(entry.getHandleOffsetPosition() + delta);
        return entry.defaultTrimIn + startMs < 0;
    }

    /**
     * True when trim-in plus the new width's time would run past the entry's totalTime.
     */
    private boolean isRightTrimBeyondEnd(int delta) {
        TrackEditEntry entry = entries.get(selectedIndex);
        long defaultTrimInTime = entry.defaultTrimIn;
        long trimInTime = positionToTime(entry.getHandleOffsetPosition());
        long defaultDuration = positionToTime(entry.rect.right - entry.rect.left + delta);
        return defaultTrimInTime + trimInTime + defaultDuration > entry.totalTime;
    }

    /**
     * Delta that brings the source trim-in exactly to 0, that is, the current trim-in negated and
     * converted to pixels.
     */
    private int getMusicStartPointOffset() {
        TrackEditEntry entry = entries.get(selectedIndex);
        long trimIn = positionToTime(entry.getHandleOffsetPosition());
        return timeToPosition(0 - (entry.defaultTrimIn + trimIn));
    }

    /**
     * Unused source time after the current trim-out, converted to pixels. This is how far the
     * right edge may still grow.
     */
    private int getMusicEndPointOffset() {
        TrackEditEntry entry = entries.get(selectedIndex);
        long trimIn = positionToTime(entry.getHandleOffsetPosition());
        long trimOut = entry.defaultTrimIn + trimIn
                + positionToTime(entry.rect.right - entry.rect.left);
        long remainingTime = entry.totalTime - trimOut;
        return timeToPosition(remainingTime);
    }

    /**
     * Sets both the indicator's content position (tag) and its screen x. At the left handle it
     * sits on the entry's left edge. At the right handle it sits one indicator width inside the
     * right edge. At centre its position is scrollX plus half the screen.
     */
    public void updateIndicator(int direction, boolean loadFrame) {
        switch (direction) {
            case INDICATOR_AT_LEFT_HANDLE:
                indicator.setTag(getLeftHandlePosition());
                indicator.setX(leftHandle.getX() + leftHandle.getLayoutParams().width);
                break;
            case INDICATOR_AT_RIGHT_HANDLE:
                indicator.setTag(getRightHandlePosition());
                indicator.setX(rightHandle.getX() - indicator.getLayoutParams().width);
                break;
            case INDICATOR_AT_CENTER:
                indicator.setTag((getXScrolled() + screenWidth / 2));
                indicator.setX(screenWidth / 2);
                break;
        }
        // The time label sits just right of the indicator, with the gap measured in dp.
        timeText.setX(indicator.getX() + DisplayUtil.dp2px(context, indicatorWidthDp + indicatorTextGapDp));
        String timeString = CountFormatter.formatTime(getIndicatorTime());
        timeText.setText(timeString);
        if (loadFrame) notifyIndicatorTime();
    }

    private void notifyIndicatorTime() {
        if (videoControlListener != null) {
            videoControlListener.onProgress(getIndicatorTime());
        }
    }

    /**
     * Queued on the view's message queue, so it runs after the current event has been fully
     * handled.
     */
    private void postSelectionUpdate() {
        post(this::notifyEntryTimes);
    }

    /**
     * Sends nothing while no entry is selected.
     */
    private void notifyEntryTimes() {
        if (trackEditListener != null && selectedIndex != -1) {
            trackEditListener.onEntryTimesChanged(
                    selectedIndex,
                    getEntryStartTime(selectedIndex),
                    getEntryEndTime(selectedIndex),
                    getEntryTrimIn(selectedIndex),
                    getEntryTrimOut(selectedIndex)
            );
        }
    }

    /**
     * Scroll amount that brings the left edge to screen centre. For example, left 1500, scrollX
     * 400 and a 1080 px screen give 1500 - (400 + 540) = 560.
     */
    private void scrollToLeftHandle() {
        int targetX = getLeftHandlePosition() - (scrollX + screenWidth / 2);
        recyclerView.scrollBy(targetX, 0);
    }

    /**
     * Also subtracts the indicator width, matching where updateIndicator puts the indicator at the
     * right handle.
     */
    private void scrollToRightHandle() {
        int targetX = getRightHandlePosition() - (scrollX + screenWidth / 2 + indicator.getLayoutParams().width);
        recyclerView.scrollBy(targetX, 0);
    }

    public int positionToViewX(int position) {
        return position - scrollX;
    }

    /**
     * Converts the handle position minus half the screen width. This differs from
     * getEntryStartTime, which measures from the first frame.
     */
    private long getLeftHandleTime() {
        int offset = (int) (getLeftHandlePosition() - screenWidth / 2);
        return positionToTime(offset);
    }

    private long getRightHandleTime() {
        int offset = (int) (getRightHandlePosition() - screenWidth / 2);
        return positionToTime(offset);
    }

    public void setOnVideoControlListener(TimeListener videoControlListener) {
        this.videoControlListener = videoControlListener;
    }

    /**
     * Inset by borderWidthDp / 2 (1 dp) from the list's top. It is 0 while no list is set.
     */
    public int getDrawRectTop() {
        return recyclerView != null ? recyclerView.getTop() + DisplayUtil.dp2px(context, borderWidthDp / 2) : 0;
    }

    public int getDrawRectBottom() {
        return recyclerView != null ? recyclerView.getBottom() - DisplayUtil.dp2px(context, borderWidthDp / 2) : 0;
    }

    private int getIndicatorPosition() {
        Object tag = indicator.getTag();
        if (tag instanceof Integer) {
            return (int) tag;
        }
        return 0;
    }

    /**
     * Time at the indicator, measured from the first frame's position.
     */
    public long getIndicatorTime() {
        return positionToTime(getIndicatorPosition() - videoTimeline.getFirstFrame().posInRv);
    }

    public int getXScrolled() {
        return scrollX;
    }

    public void setOnTrackEditViewListener(OnTrackEditViewListener entryListener) {
        this.trackEditListener = entryListener;
    }

    /**
     * Always intercepting keeps child views from getting touches. onTouchEvent forwards scroll
     * gestures to the recyclerView itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
