/*
 * Draws an editing overlay on top of a horizontally scrolling RecyclerView track, showing each of
 * the presenter's clips as a filled, outlined band, with a centered indicator, a time label, a
 * bubble that counts overlapping clips, and two drag handles around the selected clip. Track
 * positions map to view x through scrolledX, which the RecyclerView scroll listener keeps current,
 * so that scrolledX always lands at halfScreenWidth. A drag on a handle runs in order: touch-down
 * snapshots the clip, each move resizes it through moveHandle, and touch-up snaps the edge under
 * the center and then commits or restores the snapshot. Near a screen edge, a Scroller starts
 * auto-scrolling, and each onDraw advances it one step. The recycler view and presenter must be
 * set before layout, drawing or touch.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.widget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.TimeListener;
import app.common.TimelineClip;
import app.common.ToastUtils;
import app.common.TrackClipPresenter;
import app.common.TrackMaskConfig;
import app.common.TypeChecks;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BFrame;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.ViewBoundsUtils;

import tv.danmaku.android.log.BLog;

public class EditTrackMaskView extends FrameLayout {
    private static final String TAG = "EditTrackMaskView";

    /**
     * How updateIndicator places the indicator: SCROLL at the left handle's right edge, MOVE at
     * the right handle's left edge, NONE centered on the screen.
     */
    private static final int INDICATOR_MEASURE_SCROLL = 0;
    private static final int INDICATOR_MEASURE_NONE = 1;
    private static final int INDICATOR_MEASURE_MOVE = 2;

    private final int screenWidth = VideoEditUtils.getScreenWidth(getContext());
    private final int halfScreenWidth = screenWidth / 2;
    /**
     * Width of the edge zone that starts auto-scroll; the integer division runs first, so a 1080
     * px screen gives 180.
     */
    private final float edgeThreshold = screenWidth / 6;

    /**
     * Sum of every dx the scroll listener has reported; toViewX(scrolledX) equals halfScreenWidth,
     * so this is the track position under the view's center.
     */
    private int scrolledX;

    /**
     * Recycler top and bottom inset by half the border width so the stroked outline stays inside
     * the band; set in onLayout.
     */
    private int clipTop;
    private int clipBottom;
    /**
     * Reused on every draw so onDraw allocates no rectangles.
     */
    private Rect clipRect = new Rect();
    private Rect textBounds = new Rect();
    private Paint paint;

    private View leftHandleView;
    private View rightHandleView;

    private TextView timeText;
    private ImageView indicatorView;
    private View switcherView;
    private TextView switcherText;
    private TextView tempTimeText;

    /**
     * X of the previous touch event, written after each event is handled, so a move delta is
     * measured from the last event and not from touch-down.
     */
    private float lastTouchX;
    /**
     * -1 when no drag is active, 0 while the left handle is dragged, 1 while the right handle is
     * dragged; canMove, the scroll listener and the scroller step all branch on it.
     */
    private int touchMode = -1;

    /**
     * Last state passed to onStateChanged; a touch-down replaces it with 2 when
     * TypeChecks.isTypeOne accepts it.
     */
    private int videoState = -1;
    /**
     * Copied each frame from hasSelection by updateHandleVisibility; touch-down starts a handle
     * drag only when it is true.
     */
    private boolean supportDragClip = true;

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Drives edge auto-scroll with constant speed; lastScrollX holds its previous x so each frame
     * can derive a step.
     */
    private Scroller scroller = new Scroller(getContext(), new LinearInterpolator());
    private int lastScrollX;

    private TimeListener timeListener;
    private TrackClipPresenter trackPresenter;
    private TrackMaskConfig trackConfig;

    public EditTrackMaskView(Context context) {
        this(context, null);
    }

    public EditTrackMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTrackMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Replaces the config built in initBase; the switcher icon and the first time-text position
     * were already read from the earlier config during construction.
     */
    public void setViewConfig(TrackMaskConfig config) {
        this.trackConfig = config;
    }

    public void setTrackClipPresenter(TrackClipPresenter presenter) {
        this.trackPresenter = presenter;
    }

    public void setVideoControllerListener(TimeListener listener) {
        this.timeListener = listener;
    }

    /**
     * Selects the presenter's clip at index; -1, or an index outside the list, clears the
     * selection. Selecting 10 units past the in point places the point inside that clip.
     */
    public void setSelectedIndex(int index) {
        if (trackPresenter == null) {
            return;
        }
        java.util.List<TimelineClip> clips = trackPresenter.getClips();
        if (clips == null || index < 0 || index >= clips.size()) {
            trackPresenter.clearSelection();
        } else {
            trackPresenter.selectByTime(clips.get(index).getTimelineInPoint() + 10, false);
        }
        // Redraws so the selection border and duration label follow the new selection.
        invalidate();
    }

    /**
     * Stores the state and repositions the handles; needs the presenter to be set.
     */
    public void onStateChanged(int state) {
        videoState = state;
        updateHandlePositions();
    }

    /**
     * Selects the clip at the time, shows the switcher only when several clips overlap there, and
     * reports progress unless isTypeOne accepts the current video state.
     */
    private void selectAndNotify(long timelinePoint) {
        trackPresenter.selectAtTime(timelinePoint);
        updateSwitcher(timelinePoint);
        if (timeListener != null && !TypeChecks.isTypeOne(videoState)) {
            timeListener.onProgress(timelinePoint);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places the overlay pieces relative to the attached recycler view; without one, only the
        // log line runs.
        super.onLayout(changed, left, top, right, bottom);
        if (recyclerView == null) {
            BLog.e(TAG, "layout failed attach a recycler view first");
            return;
        }
        clipTop = recyclerView.getTop() + trackConfig.getClipBorderSize() / 2;
        clipBottom = recyclerView.getBottom() - trackConfig.getClipBorderSize() / 2;

        // The indicator is taller than the track by the extra size and moved up by half of it, so
        // a 100 px track with extra 20 gets a 120 px indicator from 10 px above to 10 px below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                trackConfig.getIndicatorWidth(),
                recyclerView.getHeight() + trackConfig.getIndicatorExtraSize());
        params.gravity = Gravity.CENTER_VERTICAL;
        indicatorView.setLayoutParams(params);
        indicatorView.setY(recyclerView.getY() - trackConfig.getIndicatorExtraSize() / 2);

        // Recomputed here because during construction the text had no height and clipTop was still
        // 0.
        timeText.setY(clipTop - timeText.getHeight() - trackConfig.getIndicatorTimeMarginBottom());

        // Centers the switcher bubble horizontally on the indicator and puts it above the
        // indicator, separated by the configured margin.
        switcherView.setX(indicatorView.getX() + indicatorView.getWidth() / 2
                - switcherView.getWidth() / 2);
        switcherView.setY(indicatorView.getY() - switcherView.getHeight()
                - trackConfig.getClipSwitchMarginBottom());

        // Pads each handle so its content lines up with the track band; with an overlay 300 px
        // tall and the recycler from 100 to 250, the top padding is 100 and the bottom padding 50.
        int topPadding = recyclerView.getTop();
        int bottomPadding = (bottom - top) - recyclerView.getBottom();
        leftHandleView.setPadding(leftHandleView.getPaddingLeft(), topPadding,
                leftHandleView.getPaddingRight(), bottomPadding);
        rightHandleView.setPadding(rightHandleView.getPaddingLeft(), topPadding,
                rightHandleView.getPaddingRight(), bottomPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Also drives the edge auto-scroll: updateScrollAnimation moves the track one step per
        // frame and asks for the next frame.
        super.onDraw(canvas);
        if (trackPresenter == null || !trackPresenter.hasClips()) {
            updateHandleVisibility(false);
            return;
        }
        updateHandleVisibility(trackPresenter.hasSelection());
        updateScrollAnimation();

        for (TimelineClip clip : trackPresenter.getClips()) {
            if (clip == trackPresenter.getSelectedClip()) {
                continue;
            }
            drawClip(canvas, clip);
        }
        // draw selection clip seperately so that selection clip can on top of the list.
        drawClip(canvas, trackPresenter.getSelectedClip());
    }

    /**
     * Takes the gesture away from child views when the touch x lies within either handle; only the
     * horizontal position is tested.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return ViewBoundsUtils.isPointInView(leftHandleView, ev.getX())
                || ViewBoundsUtils.isPointInView(rightHandleView, ev.getX());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        BLog.e(TAG, "onTouchEvent: " + e.getAction() + " x: " + e.getX());
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(e);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(e);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleActionUp();
                break;
            default:
                break;
        }
        // Saved after dispatch so the next move computes its delta against this event.
        lastTouchX = e.getX();
        // Returning false when no handle was hit gives up the rest of the gesture.
        return touchMode != -1;
    }

    private void handleActionDown(MotionEvent e) {
        // When isTypeOne accepts the state, the listener is told it has finished before the drag
        // begins.
        if (TypeChecks.isTypeOne(videoState) && timeListener != null) {
            videoState = 2;
            timeListener.onFinished();
        }
        touchMode = -1;
        // A handle drag relies on a selected clip, which supportDragClip reflects from the last
        // frame's hasSelection.
        if (supportDragClip) {
            if (ViewBoundsUtils.isPointInView(leftHandleView, (int) e.getX())) {
                touchMode = 0;
                // Selects 10 units past the in point so the time falls inside the clip, and saves
                // a snapshot that restoreLeftClip can bring back.
                selectAndNotify(
                        trackPresenter.getSelectedClip().getTimelineInPoint() + 10);
                trackPresenter.getSelectedClip().saveSnapshot();
            } else if (ViewBoundsUtils.isPointInView(rightHandleView, (int) e.getX())) {
                touchMode = 1;
                long tpoint = trackPresenter.getSelectedClip().getTimelineOutPoint();
                BLog.e(TAG, "onTouchActionDown hand right position: "
                        + getClipDragHandRightPosition() + " timeline point: " + tpoint);
                // The right edge is selected exactly at the out point; the snapshot lets
                // restoreRightClip undo the drag.
                selectAndNotify(tpoint);
                trackPresenter.getSelectedClip().saveSnapshot();
            }
        }
    }

    private void handleActionMove(MotionEvent e) {
        BLog.e(TAG, "onTouchActionMove touch mode: " + touchMode + " currX: " + e.getX()
                + " last touch x: " + lastTouchX);
        // The handle moves by the distance between this event's x and the previous event's x.
        switch (touchMode) {
            case 0:
                moveHandleOnTouch(leftHandleView, e.getX(), lastTouchX);
                break;
            case 1:
                moveHandleOnTouch(rightHandleView, e.getX(), lastTouchX);
                break;
            default:
                break;
        }
        invalidate();
    }

    private void handleActionUp() {
        // Captured before any delay, so a later restore acts on the clip that was dragged.
        TimelineClip clip = trackPresenter.getSelectedClip();

        long selectPoint = 0;
        if (touchMode == 0) {
            // bring the dragged edge back under the center indicator
            int adsorb_pos = (int) (leftHandleView.getX() + leftHandleView.getWidth() - halfScreenWidth);
            recyclerView.smoothScrollBy(adsorb_pos, 0);

            // Commits the new in point when the presenter's overlap check passes; otherwise the
            // snapshot comes back after 200 ms.
            if (trackPresenter.isWithinOverlapLimit()) {
                selectPoint = trackPresenter.getSelectedClip().getTimelineInPoint();
                trackPresenter.updateSelectedStart(selectPoint);
                notifyProgress(selectPoint);
                updateHandlePositions();
            } else {
                postDelayed(()-> restoreLeftClip(clip), 200);
            }
        } else if (touchMode == 1) {
            // bring the dragged edge back under the center indicator
            int adsorb_pos = (int) (rightHandleView.getX() - halfScreenWidth);
            recyclerView.smoothScrollBy(adsorb_pos, 0);

            if (trackPresenter.isWithinOverlapLimit()) {
                selectPoint = trackPresenter.getSelectedClip().getTimelineOutPoint();
                notifyProgress(selectPoint);
                trackPresenter.updateSelectedEnd(selectPoint);
                updateHandlePositions();
            } else {
                postDelayed(()-> restoreRightClip(clip), 200);
            }
        }
        // Cleared after the snap scroll starts, so the scroll callbacks from that scroll select by
        // time again.
        touchMode = -1;
    }

    private void restoreLeftClip(TimelineClip clip) {
        // Brings back the snapshot from touch-down, then scrolls by the restored start minus the
        // center position; with scrolledX 800 and an in point of 500, it scrolls by -300.
        clip.restoreSnapshot();
        long inPointPosition = clip.getTrackInPoint();
        recyclerView.scrollBy((int) (inPointPosition - scrolledX), 0);
        long selectPoint = clip.getTimelineInPoint();
        notifyProgress(selectPoint);
        trackPresenter.updateSelectedStart(selectPoint);
        updateHandlePositions();
        showModifyFailedToast();
        postInvalidate();
    }

    private void restoreRightClip(TimelineClip clip) {
        // Same as restoreLeftClip, but for the clip end: the restored out point is scrolled under
        // the center and committed as the selected end.
        clip.restoreSnapshot();
        long outPointPosition = clip.getTrackOutPoint();
        recyclerView.scrollBy((int) (outPointPosition - scrolledX), 0);
        long selectPoint = clip.getTimelineOutPoint();
        notifyProgress(selectPoint);
        trackPresenter.updateSelectedEnd(selectPoint);
        updateHandlePositions();
        showModifyFailedToast();
        postInvalidate();
    }

    private void showModifyFailedToast() {
        ToastUtils.show(getContext(), R.string.video_editor_sticker_reset_after_modify_failed);
    }

    /**
     * Reports the point and moves the indicator back to the center, labelled with that point.
     */
    private void notifyProgress(long newPoint) {
        if (timeListener != null) {
            timeListener.onProgress(newPoint);
        }
        updateIndicator(INDICATOR_MEASURE_NONE, newPoint);
    }

    private void init(Context context) {
        // initBase must run first because the views read trackConfig while they are built.
        initBase(context);
        initViews(context);
    }

    private void initBase(Context context) {
        // Clears the flag that makes a ViewGroup skip onDraw; without this, no clips are drawn.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackConfig = new TrackMaskConfig(context);
    }

    private void initViews(Context context) {
        // Order of addView sets the drawing order: the handles are added first, so later children
        // paint over them.
        initHandles(context);
        initIndicator(context);
        initTimeText(context);
        initSwitcher(context);
        initTempTimeText(context);
    }

    private void initSwitcher(Context context) {
        switcherView = LayoutInflater.from(context).inflate(R.layout.layout_bili_app_editor_track_clip_switcher, this, false);
        switcherView.setOnClickListener(this::onSwitcherClick);
        switcherView.setVisibility(GONE);
        switcherText = switcherView.findViewById(R.id.tv_switcher);
        ImageView imageView = switcherView.findViewById(R.id.iv_switcher_bg);
        imageView.setImageResource(trackConfig.getStickerBubbleIcon());
        elevate(switcherView);
        addView(switcherView);
    }

    private void onSwitcherClick(View v) {
        // Asks the presenter to select at the track position under the indicator's center.
        trackPresenter.selectClipAt(getIndicatorTrackPoint());
    }

    private void initHandles(Context context) {
        leftHandleView = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_left, this, false);
        leftHandleView.setVisibility(GONE);
        rightHandleView = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_right, this, false);
        rightHandleView.setVisibility(GONE);
        addView(leftHandleView);
        addView(rightHandleView);
    }

    private void initIndicator(Context context) {
        indicatorView = new ImageView(context);
        indicatorView.setBackgroundResource(R.drawable.upper_shape_roundrect_white);
        // The indicator has no width yet, so it starts at half the screen width; updateIndicator
        // with NONE recenters it later.
        indicatorView.setX((screenWidth - indicatorView.getWidth()) / 2);
        elevate(indicatorView);
        addView(indicatorView);
    }

    private void initTimeText(Context context) {
        timeText = (TextView) LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_time, this, false);
        timeText.setX(indicatorView.getX() + indicatorView.getWidth() + trackConfig.getIndicatorTimeMarginLeft());
        timeText.setY(clipTop - timeText.getHeight() - trackConfig.getIndicatorTimeMarginBottom());
        addView(timeText);
    }

    private void initTempTimeText(Context context) {
        // Inflated with the same layout as the time label, but never added to the view.
        tempTimeText = (TextView) LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_time, this, false);
        tempTimeText.setVisibility(GONE);
    }

    private void updateIndicator(int measureFrom, long currentPoint) {
        // An unrecognised mode leaves the indicator parked far off screen at -1000.
        float x = -1000;
        switch (measureFrom) {
            case INDICATOR_MEASURE_SCROLL:
                x = leftHandleView.getX() + leftHandleView.getWidth();
                break;
            case INDICATOR_MEASURE_MOVE:
                x = rightHandleView.getX();
                break;
            case INDICATOR_MEASURE_NONE:
                x = (screenWidth - indicatorView.getWidth()) / 2;
                break;
        }
        indicatorView.setX(x);
        // The bubble and the time label follow the indicator, and the point is divided by 1000
        // before formatting.
        switcherView.setX(indicatorView.getX() + indicatorView.getWidth() / 2 - switcherView.getWidth() / 2);
        timeText.setX(indicatorView.getX() + indicatorView.getWidth() + trackConfig.getIndicatorTimeMarginLeft());
        timeText.setY(clipTop - timeText.getHeight() - trackConfig.getIndicatorTimeMarginBottom());
        timeText.setText(VideoEditUtils.formatDuration(currentPoint / 1000));
    }

    private void updateSwitcher(long timelinePoint) {
        // With three overlapping clips, the bubble shows "3"; with one or none it is hidden,
        // though its text is still updated.
        int c = trackPresenter.getClipCountAt(timelinePoint);
        int visibility = c > 1 ? VISIBLE : GONE;
        switcherView.setVisibility(visibility);
        switcherText.setText(String.valueOf(c));
    }

    /**
     * Called on every draw, so handle visibility and the ability to drag both follow the
     * presenter's selection.
     */
    private void updateHandleVisibility(boolean supportClipDrag) {
        BLog.e(TAG, "updateClipDragHandPosition supportDragClip: " + supportClipDrag);
        supportDragClip = supportClipDrag;
        int visibility = supportDragClip ? VISIBLE : GONE;
        leftHandleView.setVisibility(visibility);
        rightHandleView.setVisibility(visibility);
    }

    public void updateHandlePositions() {
        TimelineClip clip = trackPresenter.getSelectedClip();
        if (clip != null) {
            // The left handle is placed a drag width before the clip start, so it sits against the
            // start; with scrolledX 1000, half 540, an in point of 1200 and a width of 40, x
            // becomes 700.
            leftHandleView.setX(toViewX(clip.getTrackInPoint() - trackConfig.getClipDragWidth()));
            // The right handle starts exactly at the clip end.
            rightHandleView.setX(toViewX(clip.getTrackOutPoint()));
            invalidate();
        }
    }

    private RecyclerView.OnScrollListener getAttachViewScrollListener() {
        // Created once and reused, so registering it twice does not add two listeners.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Counted even during a drag so the position mapping stays correct while the
                    // scroller moves the track.
                    scrolledX += dx;
                    if (touchMode != -1) {
                        return;
                    }
                    // The time under the center comes from the scroll offset plus half the screen
                    // width, the same offset that moveHandle and canMove add before calling
                    // positionToTime.
                    long timelinePoint = trackPresenter.positionToTime(scrolledX + halfScreenWidth);
                    BLog.e(TAG, " on scrolled mXScrolled: " + scrolledX
                            + " timeline time: " + timelinePoint);
                    timeText.setText(VideoEditUtils.formatDuration(timelinePoint / 1000));
                    selectAndNotify(timelinePoint);
                }
            };
        }
        return scrollListener;
    }

    private void drawClip(Canvas canvas, TimelineClip clip) {
        // Returns early for a null clip, which covers the onDraw call when nothing is selected.
        if (canvas == null || clip == null) {
            return;
        }
        clipRect.top = clipTop;
        clipRect.left = toViewX(clip.getTrackInPoint());
        clipRect.bottom = clipBottom;
        clipRect.right = toViewX(clip.getTrackOutPoint());

        // First fills the band with the mask color, then strokes it with the color returned by
        // getActiveTrackIndex at the border width; the shared paint is reset each time.
        paint.setColor(trackConfig.getMaskColor());
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(clipRect, paint);
        paint.setColor(trackConfig.getActiveTrackIndex());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(trackConfig.getClipBorderSize());
        canvas.drawRect(clipRect, paint);

        boolean selected = clip == trackPresenter.getSelectedClip();
        if (!selected) {
            return;
        }
        // Only the selected clip is labelled: the duration is drawn right-aligned inside its end,
        // so with right 600, text width 80 and margin 10, the text starts at 510.
        String text = clip.formatDuration();
        paint.setColor(trackConfig.getIndicatorIndex());
        paint.setTextSize(trackConfig.getClipTimeTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, clipRect.right
                        - textBounds.width() - trackConfig.getClipTimeTextMarginRight(),
                clipRect.top + textBounds.height() + trackConfig.getClipTimeTextMarginTop(), paint);
    }

    private void updateScrollAnimation() {
        // Does nothing unless an auto-scroll started by moveHandleOnTouch is running.
        if (scroller == null || scroller.isFinished() || recyclerView == null) {
            BLog.e(TAG, "onDrawUpdateByScroller mScroller is finished: "
                    + (scroller != null ? scroller.isFinished() : ""));
            return;
        }
        scroller.computeScrollOffset();
        int currX = scroller.getCurrX();
        // The step for this frame is the scroller's progress since the previous frame.
        int dx = currX - lastScrollX;
        lastScrollX = currX;

        BLog.e(TAG, "onDrawUpdateByScroller currX: " + currX
                + " dx: " + dx + " xscrolled: " + scrolledX
                + " last xscrolled: " + lastScrollX);

        // Stops the auto-scroll as soon as the step would break the clip length or bounds rules.
        if (!canMove(dx)) {
            BLog.e(TAG, "onDrawUpdateByScroller cannot move");
            scroller.forceFinished(true);
        } else {
            if (dx != 0) {
                // Scrolls the track and moves the dragged handle by the same step, so the clip
                // edge keeps growing while the track slides.
                recyclerView.scrollBy(dx, 0);
                if (touchMode == 0) {
                    moveHandle(leftHandleView, dx);
                } else if (touchMode == 1) {
                    moveHandle(rightHandleView, dx);
                }
                // Asks for another frame, which calls this method again.
                postInvalidate();
            }
        }
    }

    private void moveHandleOnTouch(View view, float upX, float downX) {
        // 当scroller 不再fling 状态才触发autoScroll
        if (!scroller.isFinished()) {
            // While an auto-scroll runs, moves are ignored; moving the finger back into the middle
            // zone, more than edgeThreshold from both sides, stops it.
            if (upX > getLeft() + edgeThreshold && upX < getRight() - edgeThreshold) {
                scroller.forceFinished(true);
            }
            BLog.e(TAG, "doOnTouchActionMove return direct");
            return;
        }

        // 1 代表：往后走 0 代表：往左走移动
        float dtX = upX - downX;
        int ret = -1;
        // Moves of 1 px or less count as no direction, so small jitter never starts an
        // auto-scroll.
        if (dtX > 1) {
            ret = 1;
        } else if (dtX < -1) {
            ret = 0;
        }

        float targetX = view.getX() + dtX;
        BLog.e(TAG, "doOnTouchActionMove curX: " + upX + " lastX: " + downX + " targetX: " + targetX + " dx: " + dtX);
        // Dragging right within edgeThreshold of the right side scrolls over twice the presenter's
        // scroll position minus scrolledX, taking one second for each 1.1 view widths, rounded up;
        // 4000 px on a 1080 px view takes 4000 ms.
        if (Math.abs(targetX - getRight()) <= edgeThreshold && 1 == ret && scroller.isFinished()) {
            lastScrollX = scrolledX;
            int scrollRange = 2 * trackPresenter.getScrollPosition();
            int dx = (int) Math.ceil(((scrollRange - scrolledX) * 1f / (getWidth() * 1.1f)));
            scroller.startScroll(lastScrollX, 0, (scrollRange - scrolledX), 0, dx * 1000);
            postInvalidate();
            return;
        } else if (Math.abs(targetX + view.getWidth() - getLeft()) <= edgeThreshold && 0 == ret && scroller.isFinished()) {
            lastScrollX = scrolledX;
            int scrollRange = 2 * trackPresenter.getScrollPosition();
            int dx = (int) Math.ceil(((scrollRange - scrolledX) * 1f / (getWidth() * 1.1f)));
            scroller.startScroll(lastScrollX, 0, -(scrollRange - scrolledX), 0, dx * 1000);
            postInvalidate();
            return;
        }
        moveHandle(view, dtX);
    }

    private void moveHandle(View v, float dx) {
        // Fractional moves are cut to whole pixels, so a 0.7 px move changes nothing.
        int intDx = (int) dx;
        if (intDx == 0) {
            return;
        }
        TimelineClip clip = trackPresenter.getSelectedClip();
        if (clip == null) {
            return;
        }

        if (canMove(intDx)) {
            long newP = 0;
            if (v == leftHandleView) {
                // Clip start plus half the screen plus the step; with an in point of 1200, half
                // 540 and a step of 5, this gives 1745 before it is converted to time.
                long trackPosition = getClipDragHandLeftPosition() + scrolledX + intDx;
                newP = trackPresenter.positionToTime(trackPosition);
                clip.setTimelineInPoint(newP);
                // The track position is derived again from the new time, so position and time stay
                // in step.
                clip.setTrackInPoint(trackPresenter.timeToPosition(newP));

            } else if (v == rightHandleView) {
                long trackPosition = getClipDragHandRightPosition() + scrolledX + intDx;
                newP = trackPresenter.positionToTime(trackPosition);
                clip.setTimelineOutPoint(newP);
                clip.setTrackOutPoint(trackPresenter.timeToPosition(newP));
            }

            if (timeListener != null) {
                timeListener.onProgress(newP);
            }

            updateHandlePositions();
            // The indicator follows the dragged edge, and its label shows the new time.
            int mode = v == leftHandleView ? INDICATOR_MEASURE_SCROLL : INDICATOR_MEASURE_MOVE;
            updateIndicator(mode, newP);
            invalidate();
        }
    }

    private boolean canMove(int dx) {
        BLog.e(TAG, "checkCanMove dx: " + dx + " touch mode: " + touchMode);
        // A zero step is always allowed, as is any step when no handle drag is active.
        if (dx == 0) {
            return true;
        }
        TimelineClip timelineClip = trackPresenter.getSelectedClip();
        if (timelineClip == null) {
            BLog.e(TAG, "checkCanMove return false bindClip null");
            return false;
        }
        if (touchMode == 1) {
            long inP = timelineClip.getTimelineInPoint();
            long offsetP = trackPresenter.positionToTime(timelineClip.getTrackOutPoint() + halfScreenWidth + dx);
            // The clip must stay longer than 1,000,000 timeline units; an in point of 2,000,000
            // and a new out point of 2,900,000 are rejected.
            if ((offsetP - inP) <= 1000 * 1000) {
                BLog.e(TAG, "checkCanMove return false clip size restrict r1");
                return false;
            }
            BFrame indicatorFrame = trackPresenter.getCurrentFrame();
            int measureRightX = (int) (timelineClip.getTrackOutPoint() + dx + halfScreenWidth);
            BLog.e(TAG, "checkCanMove "
                    + " measureRightX: " + measureRightX
                    + " tail posInRv: " + indicatorFrame.posInRv
                    + " indicRight: " + indicatorFrame.indicRight);

            // The new end must stay left of the limit given by the current frame's posInRv plus
            // indicRight.
            if (measureRightX >= indicatorFrame.posInRv + indicatorFrame.indicRight) {
                return false;
            }
        } else if (touchMode == 0) {
            long newlandmarkPointX = trackPresenter.positionToTime(timelineClip.getTrackInPoint() + halfScreenWidth + dx);
            // Applies the same minimum length when the start is moved.
            if ((timelineClip.getTimelineOutPoint() - newlandmarkPointX) <= 1000 * 1000) {
                BLog.e(TAG, "checkCanMove return false clip size restrict l1");
                return false;
            }
            int targetX = (int) getClipDragHandLeftPosition() + dx;
            // The left handle's edge may not reach or pass the view's left side.
            if (targetX <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * View x of the selected clip's start, using the same formula as toViewX; 0 when there is no
     * selection.
     */
    private long getClipDragHandLeftPosition() {
        long position = 0;
        if (trackPresenter.getSelectedClip() != null) {
            position = trackPresenter.getSelectedClip().getTrackInPoint() - scrolledX + halfScreenWidth;
        }
        return position;
    }

    /**
     * View x of the selected clip's end; 0 when there is no selection.
     */
    private long getClipDragHandRightPosition() {
        long position = 0;
        if (trackPresenter.getSelectedClip() != null) {
            position = trackPresenter.getSelectedClip().getTrackOutPoint() - scrolledX + halfScreenWidth;
        }
        return position;
    }

    private long getIndicatorTrackPoint() {
        // Reverses toViewX for the indicator's center, so a centered indicator gives scrolledX.
        float x = indicatorView.getX() + indicatorView.getWidth() / 2;
        return (int) x - halfScreenWidth + scrolledX;
    }

    /**
     * Converts a track position to view x; with scrolledX 1000 and half 540, position 1200 lands
     * at 740.
     */
    private int toViewX(long trackPosition) {
        return (int) (trackPosition - scrolledX + halfScreenWidth);
    }

    private void elevate(View view) {
        // Raises the view on Android 5.0 and later so it draws above the other children; older
        // versions keep the order in which views were added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setTranslationZ(5f);
        }
    }
}
