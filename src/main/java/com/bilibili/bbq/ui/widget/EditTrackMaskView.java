/*
 * Overlays a horizontally scrolling RecyclerView track with a playhead indicator, clip rectangles
 * and two drag handles that trim the presenter's bound clip. The RecyclerView's scroll listener
 * keeps scrolledX in step with the list, and every track position is mapped to screen x by
 * subtracting scrolledX and adding half the screen width, so the screen centre acts as the
 * playhead. While no handle is held, scrolling converts the centre position to a time and seeks
 * the player. Dragging a handle updates the bound clip's start or end and seeks. Near the screen
 * edges a Scroller, advanced from onDraw, auto-scrolls the track. On release the edit is
 * committed, or it is rolled back to the state saved on touch down.
 */
package com.bilibili.bbq.ui.widget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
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

import common.AppResources;
import app.common.ToastUtils;
import common.TrackClip;
import app.common.TrackClipPresenter;
import common.TrackMaskListener;
import common.TrackStateUtils;
import common.TrackViewConfig;
import common.VideoControlListener;

import com.bilibili.bbq.bean.BFrame;
import com.bilibili.bbq.eidtor.sticker.StickerEditListener;
import app.common.CollectionUtils;
import com.bilibili.bbq.util.RecyclerUtils;

import tv.danmaku.android.log.BLog;

public class EditTrackMaskView extends FrameLayout implements TrackMaskListener, StickerEditListener {

    private static final String TAG = "EditTrackMaskView";

    /**
     * Field initializers run after the FrameLayout constructor, so getContext() is already valid
     * here.
     */
    private final int screenWidth = CollectionUtils.getScreenWidth(getContext());

    /**
     * Screen x of the playhead; added when converting track positions to screen x and when
     * converting the centre back to a time.
     */
    private final int halfScreenWidth = screenWidth / 2;

    /**
     * Integer division happens before widening to float, e.g. a width of 1080 gives 180 px; this
     * is the auto-scroll zone at each edge during a handle drag.
     */
    private final float edgeThreshold = screenWidth / 6;

    private Paint paint;
    private TrackViewConfig viewConfig;
    private TrackClipPresenter trackClipPresenter;

    private RecyclerView recyclerView;

    /**
     * Set in onLayout to the RecyclerView's bounds, inset by half the border width so the stroked
     * clip border stays inside the list; with a border of 4 the inset is 2.
     */
    private int trackTop;
    private int trackBottom;

    private View leftHandle;
    private View rightHandle;

    private ImageView centerBackground;
    private TextView timeLabel;

    private View switcherView;
    private TextView switcherText;
    private TextView hiddenTimeLabel;

    /**
     * Running total of the RecyclerView's horizontal scroll, built only from onScrolled deltas;
     * every track-position to screen-x conversion subtracts it.
     */
    private int scrolledX;

    private VideoControlListener videoControllerListener;
    /**
     * Reused by drawClip on every frame, so drawing allocates no new rectangles.
     */
    private Rect clipRect = new Rect();

    private RecyclerView.OnScrollListener scrollListener;

    private Rect textBounds = new Rect();

    /**
     * -1, 0, 1 none, left, right
     */
    private int touchMode = -1;

    /**
     * Codes set by the listener callbacks: 0 seek, 1 seek move, 2 play, 3 pause, 4 stop, 5 range
     * change; TrackStateUtils.isPlaying reads it to decide whether seeks reach the player.
     */
    private int dragState = -1;
    /**
     * Holds a track position, not a time, from the last onSeekTo or onSeekMove; onSeekMove scrolls
     * relative to it, and it starts at 0.
     */
    private long clipTimeOffset;

    /**
     * Written after every touch event, so during ACTION_MOVE it still holds the previous event's x
     * and the difference gives the finger's step.
     */
    private float lastTouchX;

    /**
     * whether the clip handles can be dragged
     */
    private boolean supportDragClip = true;

    /**
     * Linear interpolation keeps the edge auto-scroll at constant speed; its position is read in
     * drawScrollerFrame, with lastScrollerX keeping the previous reading so only the step is
     * applied.
     */
    private Scroller scroller = new Scroller(getContext(), new LinearInterpolator());
    private int lastScrollerX;

    public EditTrackMaskView(@NonNull Context context) {
        this(context, null);
    }

    public EditTrackMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTrackMaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run here, before any setter, because initSwitcher and initTimeLabel
        // already read viewConfig.
        initViews(context);
    }

    public void setViewConfig(TrackViewConfig viewConfig) {
        this.viewConfig = viewConfig;
    }

    public void setTrackClipPresenter(TrackClipPresenter trackClipPresenter) {
        this.trackClipPresenter = trackClipPresenter;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // getAttachViewScrollListener always returns the same cached instance, so removing it
        // first keeps repeated calls from registering it twice.
        this.recyclerView.removeOnScrollListener(getAttachViewScrollListener());
        this.recyclerView.addOnScrollListener(getAttachViewScrollListener());
    }

    public void setVideoControllerListener(VideoControlListener videoControllerListener) {
        this.videoControllerListener = videoControllerListener;
    }

    public void scrollToTime(long time) {
        // The argument is subtracted directly from clipTimeOffset, so the scroll is relative to
        // the last seek target rather than to scrolledX.
        recyclerView.scrollBy((int) (time - clipTimeOffset), 0);
    }

    @Override
    public void onTrackStateChanged(int state) {
        updateHandlesPosition();
    }

    /**
     * Has no null checks, so the presenter and videoControllerListener must be set before this is
     * called.
     */
    public void refreshAtCurrentTime() {
        long time = trackClipPresenter.getCurrentTime();
        updateSwitcherVisibility(time);
        updateHandlesPosition();
        videoControllerListener.seekTo(time);
        invalidate();
    }

    @Override
    public void onSeekTo(long time) {
        dragState = 0;
        // The scroll amount is the pixel gap between the target time and the presenter's current
        // time, e.g. positions 500 and 300 give scrollBy(200); the scroll listener then updates
        // scrolledX and the time label.
        clipTimeOffset = trackClipPresenter.timeToPosition(time);
        int offsetDX = (int) (clipTimeOffset - trackClipPresenter.timeToPosition(trackClipPresenter.getCurrentTime()));
        recyclerView.scrollBy(offsetDX, 0);
    }

    @Override
    public void onSeekMove(long time) {
        // Incremental: each call scrolls only from the previous clipTimeOffset to the new position
        // and then stores it, so a sequence should begin with onSeekTo to set the baseline.
        dragState = 1;
        long newScrolledTime = trackClipPresenter.timeToPosition(time);
        int dx = (int) (newScrolledTime - clipTimeOffset);
        recyclerView.scrollBy(dx, 0);
        clipTimeOffset = newScrolledTime;
        updateSwitcherVisibility(time);
    }

    @Override
    public void onTrackRangeUpdate(long beginTrackTime, long endTrackTime) {

    }

    @Override
    public void onPlayStart() {
        dragState = 2;
    }

    @Override
    public void onPlayPause() {
        dragState = 3;
    }

    @Override
    public void onPlayStop() {
        dragState = 4;
    }

    @Override
    public void onRangeChanged(long startTime, long endTime) {
        dragState = 5;
        // Scrolling by position minus scrolledX leaves scrolledX equal to that position, which
        // timeToX then places at halfScreenWidth, under the playhead.
        long scrollPosition = trackClipPresenter.timeToPosition(endTime);
        recyclerView.scrollBy((int) (scrollPosition - scrolledX), 0);
        updateSwitcherVisibility(endTime);
    }

    /**
     * Records the time in the presenter and refreshes the switcher, but while dragState counts as
     * playing it does not call the player, so scrolls made during playback do not seek the video.
     */
    private void seekToTime(long clipTime) {
        trackClipPresenter.setCurrentTime(clipTime);
        updateSwitcherVisibility(clipTime);
        if (videoControllerListener != null && !TrackStateUtils.isPlaying(dragState)) {
            videoControllerListener.seekTo(clipTime);
        }
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout depends on the RecyclerView's bounds, so nothing is positioned until
        // setRecyclerView has been called.
        if (recyclerView == null) {
            BLog.e(TAG, "layout failed attach a recycler view first");
            return;
        }
        trackTop = recyclerView.getTop() + viewConfig.getBorderWidth() / 2;
        trackBottom = recyclerView.getBottom() - viewConfig.getBorderWidth() / 2;

        // center background
        FrameLayout.LayoutParams centerLp = new FrameLayout.LayoutParams(viewConfig.getIndicatorWidth(),
                recyclerView.getHeight() + viewConfig.getIndicatorExtraHeight());
        centerLp.gravity = Gravity.CENTER_VERTICAL;
        // center background aligned vertically to rv
        centerBackground.setLayoutParams(centerLp);
        // The indicator is taller than the list by the extra height, split evenly, e.g. an extra
        // 20 starts it 10 px above the RecyclerView.
        centerBackground.setY(recyclerView.getY() - viewConfig.getIndicatorExtraHeight() / 2);

        // time label above the track top
        timeLabel.setY(trackTop - timeLabel.getHeight() - viewConfig.getTimeLabelMarginBottom());

        // switcherView above center background
        switcherView.setX(centerBackground.getX() + centerBackground.getWidth() / 2 - switcherView.getWidth() / 2);
        // Centres the switcher horizontally on the indicator and stacks it above it, separated by
        // the configured margin.
        switcherView.setY(centerBackground.getY() - switcherView.getHeight() - viewConfig.getSwitcherMarginBottom());

        // handle position
        int recyclerViewTop = recyclerView.getTop();
        // Distance from the RecyclerView's bottom to this view's bottom, used as bottom padding
        // below.
        int recyclerViewBottom = bottom - recyclerView.getBottom();

        // Handles keep their full height for touch, but top and bottom padding line their content
        // up with the RecyclerView.
        leftHandle.setPadding(leftHandle.getPaddingLeft(), recyclerViewTop,
                leftHandle.getPaddingRight(), recyclerViewBottom);
        rightHandle.setPadding(rightHandle.getPaddingLeft(), recyclerViewTop,
                rightHandle.getPaddingRight(), recyclerViewBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackClipPresenter != null && trackClipPresenter.hasClips()) {
            // Drag support is refreshed from the presenter on every frame, which also shows or
            // hides both handles.
            setDragSupported(trackClipPresenter.isDragSupported());
            // Advances any running edge auto-scroll before the clips are drawn, so the rectangles
            // use the updated scrolledX.
            drawScrollerFrame();
            //1. draw other clips first, bind clip on top
            for (TrackClip clip : trackClipPresenter.getClips()) {
                if (clip == trackClipPresenter.getBindClip()) {
                    continue;
                }
                drawClip(canvas, clip);
            }
            // Drawn last so its border and text sit above any overlapping clip.
            drawClip(canvas, trackClipPresenter.getBindClip());
        } else {
            setDragSupported(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the x coordinate is tested, so a touch anywhere in a handle's column is intercepted
        // and sent to onTouchEvent.
        return RecyclerUtils.isTouchInside(leftHandle, ev.getX()) || RecyclerUtils.isTouchInside(rightHandle, ev.getX());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BLog.e(TAG, "onTouchEvent: " + event.getAction() + " x: " + event.getX());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchUp();
                break;

            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
        }
        // Updated after dispatch so handleTouchMove compares the current x with the previous
        // event's.
        lastTouchX = event.getX();
        // Returns true only while a handle is grabbed, so a down outside both handles does not
        // claim the gesture.
        return touchMode != -1;
    }

    private void handleTouchDown(MotionEvent event) {
        //1. pause video if playing
        if (TrackStateUtils.isPlaying(dragState) && videoControllerListener != null) {
            // Uses the same code as onPlayPause, so later seekToTime calls reach the player again.
            dragState = 3;
            videoControllerListener.pause();
        }
        //2. check is touch handle
        touchMode = -1;
        if (supportDragClip) {
            int touchX = (int) event.getX();
            if (RecyclerUtils.isTouchInside(leftHandle, touchX)) {
                touchMode = 0;
                // Seeks just past the clip start and snapshots the clip so handleTouchUp can roll
                // back an invalid edit.
                seekToTime(trackClipPresenter.getBindClip().getStartTime() + 10L);// start position
                trackClipPresenter.getBindClip().saveState();
            } else if (RecyclerUtils.isTouchInside(rightHandle, touchX)) {
                touchMode = 1;
                long time = trackClipPresenter.getBindClip().getEndTime();
                BLog.e(TAG, "onTouchActionDown hand right position: "
                        + getClipDragHandRightPosition() + " timeline point: " + time);
                seekToTime(time);
                trackClipPresenter.getBindClip().saveState();
            }
        }
    }

    private void handleTouchMove(MotionEvent event) {
        BLog.e(TAG, "onTouchActionMove touch mode: " + touchMode + " currX: "
                + event.getX() + " last touch x: " + lastTouchX);
        if (touchMode == 0) {
            handleDragMove(leftHandle, event.getX(), lastTouchX);
        } else if (touchMode == 1) {
            handleDragMove(rightHandle, event.getX(), lastTouchX);
        }
        invalidate();
    }

    private void handleTouchUp() {
        TrackClip bindClip = trackClipPresenter.getBindClip();
        // Left handle: its right edge marks the clip start, so the scroll brings that edge to the
        // centre, e.g. x 100, width 40, screen 1080 gives smoothScrollBy(-400).
        if (touchMode == 0) {
            recyclerView.smoothScrollBy(
                    (int) (leftHandle.getX() + leftHandle.getWidth() - halfScreenWidth),
                    0);
            if (trackClipPresenter.isBindClipValid()) {
                long time = trackClipPresenter.getBindClip().getStartTime();
                trackClipPresenter.updateBindClipStartTime(time);
                onClipTimeChanged(time);
                updateHandlesPosition();
            } else {
                // An invalid edit is undone 200 ms later: the saved state is restored, the list
                // jumps so scrolledX equals the restored start position, and the time, handles and
                // indicator are reset before a toast is shown.
                postDelayed(() -> {
                    bindClip.restoreState();
                    recyclerView.scrollBy((int) (bindClip.getStartPosition() - scrolledX), 0);
                    long time = bindClip.getStartTime();
                    onClipTimeChanged(time);
                    trackClipPresenter.updateBindClipStartTime(time);
                    updateHandlesPosition();
                    showResetFailedToast();
                    postInvalidate();
                }, 200);
            }
        } else if (touchMode == 1) {
            // Right handle: its left edge marks the clip end, so only its x is measured against
            // the centre.
            recyclerView.smoothScrollBy(
                    (int) (rightHandle.getX() - halfScreenWidth),
                    0);
            if (trackClipPresenter.isBindClipValid()) {
                long time = trackClipPresenter.getBindClip().getEndTime();
                onClipTimeChanged(time);
                trackClipPresenter.updateBindClipEndTime(time);
                updateHandlesPosition();
            } else {
                postDelayed(() -> {
                    bindClip.restoreState();
                    recyclerView.scrollBy((int) (bindClip.getEndPosition() - scrolledX), 0);
                    long time = bindClip.getEndTime();
                    onClipTimeChanged(time);
                    trackClipPresenter.updateBindClipEndTime(time);
                    updateHandlesPosition();
                    showResetFailedToast();
                    postInvalidate();
                }, 200);
            }
        }
        // Cleared before the smooth scroll runs, because RecyclerView animates it on later frames,
        // so its scroll callbacks update the label and seek again.
        touchMode = -1;
    }

    private void showResetFailedToast() {
        ToastUtils.showToast(getContext(),
                R.string.video_editor_sticker_reset_after_modify_failed);
    }

    /**
     * Seeks the player, then puts the indicator back at the centre (type 1) with the label showing
     * the new time.
     */
    private void onClipTimeChanged(long time) {
        if (videoControllerListener != null) {
            videoControllerListener.seekTo(time);
        }
        updateHandlePosition(1, time);
    }

    private void initViews(Context context) {
        initPaintAndConfig(context);
        // Order matters: handles are added first so later children draw above them, and the
        // indicator is created before the time label, whose x depends on it.
        addSubViews(context);
    }

    private void addSubViews(Context context) {
        initHandles(context);
        initCenterIndicator(context);
        initTimeLabel(context);
        initSwitcher(context);
        initHiddenTimeLabel(context);
    }

    private void initSwitcher(Context context) {
        switcherView = LayoutInflater.from(context)
                .inflate(R.layout.layout_bili_app_editor_track_clip_switcher, this, false);
        switcherView.setOnClickListener(
                v -> trackClipPresenter.switchClipAt(getIndicatorTrackPoint()));
        // Starts hidden; updateSwitcherVisibility shows it when clips overlap.
        switcherView.setVisibility(GONE);
        switcherText = switcherView.findViewById(R.id.tv_switcher);
        ImageView switcherBgIV = (ImageView) switcherView.findViewById(R.id.iv_switcher_bg);
        switcherBgIV.setImageResource(viewConfig.getSwitcherBackground());
        setElevation(switcherView);
        addView(switcherView);
    }

    private void initHandles(Context context) {
        leftHandle = LayoutInflater.from(context)
                .inflate(R.layout.bili_app_upper_video_handle_left, this, false);
        leftHandle.setVisibility(GONE);

        rightHandle = LayoutInflater.from(context)
                .inflate(R.layout.bili_app_upper_video_handle_right, this, false);
        rightHandle.setVisibility(GONE);

        addView(leftHandle);
        addView(rightHandle);
    }

    private void initCenterIndicator(Context context) {
        centerBackground = new ImageView(context);
        centerBackground.setBackgroundResource(R.drawable.upper_shape_roundrect_white);
        // The view has no width yet, so this places its left edge at half the screen width until
        // onLayout sets its size.
        centerBackground.setX((screenWidth - centerBackground.getWidth()) / 2);
        setElevation(centerBackground);
        addView(centerBackground);
    }

    public void updateHandlesPosition() {
        TrackClip bindClip = trackClipPresenter.getBindClip();
        if (bindClip != null) {
            // The left handle is shifted left by the handle width so it ends where the clip
            // starts; the right handle begins where the clip ends.
            leftHandle.setX(timeToX(bindClip.getStartPosition() - viewConfig.getHandleWidth()));
            rightHandle.setX(timeToX(bindClip.getEndPosition()));
            invalidate();
        }
    }

    private void setElevation(View audioSwitcher) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // translationZ exists only from API 21, so older versions keep default stacking.
            audioSwitcher.setTranslationZ(5);
        }
    }

    private void initTimeLabel(Context context) {
        timeLabel = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.bili_app_upper_video_handle_time, this, false);
        timeLabel.setX(centerBackground.getX() + centerBackground.getWidth() + viewConfig.getTimeLabelMarginLeft());
        // trackTop and the label height are still 0 here, so this y is provisional until onLayout
        // and updateHandlePosition recompute it.
        timeLabel.setY(trackTop - timeLabel.getHeight() - viewConfig.getTimeLabelMarginBottom());
        addView(timeLabel);
    }

    /**
     * handleType 0 pins the indicator to the left handle's right edge, 1 centres it, 2 pins it to
     * the right handle's left edge, and any other value moves it to x -1000; the switcher and time
     * label follow the indicator.
     */
    private void updateHandlePosition(int handleType, long time) {

        float x;

        switch (handleType) {
            case 0:
                x = leftHandle.getX() + leftHandle.getWidth();
                break;
            case 1:
                x = (screenWidth - centerBackground.getWidth()) / 2;
                break;
            case 2:
                x = rightHandle.getX();
                break;
            default:
                x = -1000;
                break;
        }

        centerBackground.setX(x);
        switcherView.setX(centerBackground.getX() + centerBackground.getWidth() / 2 - switcherView.getWidth() / 2);
        timeLabel.setX(centerBackground.getX() + centerBackground.getWidth() + viewConfig.getTimeLabelMarginLeft());
        timeLabel.setY(trackTop - timeLabel.getHeight() - viewConfig.getTimeLabelMarginBottom());

        // The time is divided by 1000 before formatting, the same conversion the scroll listener
        // uses.
        timeLabel.setText(CollectionUtils.formatTime(time / 1000L));
    }

    private void initHiddenTimeLabel(Context context) {
        hiddenTimeLabel = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.bili_app_upper_video_handle_time, this, false);
        hiddenTimeLabel.setVisibility(GONE);
    }

    private void updateSwitcherVisibility(long currentTime) {
        int indicatorCount = trackClipPresenter.getClipCountAt(currentTime);
        // The switcher only appears when clips overlap at this time, e.g. three clips give a
        // visible "3" and one clip hides it.
        int visible = indicatorCount > 1 ? VISIBLE : GONE;
        switcherView.setVisibility(visible);
        switcherText.setText(String.valueOf(indicatorCount));
    }

    private void setDragSupported(boolean supported) {
        BLog.e(TAG, "updateClipDragHandPosition supportDragClip: " + supported);
        supportDragClip = supported;
        int visible = supported ? VISIBLE : GONE;
        leftHandle.setVisibility(visible);
        rightHandle.setVisibility(visible);
    }

    private void initPaintAndConfig(Context context) {
        // ViewGroups skip onDraw by default; without this the clips and auto-scroll would never be
        // drawn.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A default config from the context, needed by the subviews built next; setViewConfig can
        // replace it later, but the switcher background is already set by then.
        viewConfig = new TrackViewConfig(context);
    }

    private RecyclerView.OnScrollListener getAttachViewScrollListener() {
        // Created once and cached so the remove and add pair in setRecyclerView refers to the same
        // object.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Accumulated before the touch check so scrolledX stays correct even while a
                    // handle is dragged.
                    scrolledX += dx;
                    // While a handle is held, moveHandleBy handles seeking, so the scroll must not
                    // also seek to the centre time.
                    if (touchMode != -1) {
                        return;
                    }
                    // The playhead sits at the screen centre, so the time comes from scrolledX
                    // plus half the screen width.
                    long time = trackClipPresenter.positionToTime(scrolledX + halfScreenWidth);
                    BLog.e(TAG, " on scrolled mXScrolled: " + scrolledX + " timeline time: " + time);

                    timeLabel.setText(CollectionUtils.formatTime(time / 1000L));
                    seekToTime(time);
                }
            };
        }
        return scrollListener;
    }

    private void drawClip(Canvas canvas, TrackClip clip) {
        if (canvas == null || clip == null) {
            return;
        }
        clipRect.top = trackTop;
        // Positions become screen x through timeToX, so clips scroll with the list without being
        // children of it.
        clipRect.left = timeToX(clip.getStartPosition());
        clipRect.bottom = trackBottom;
        clipRect.right = timeToX(clip.getEndPosition());

        //1. bg
        paint.setColor(viewConfig.getBackgroundColor());
        // The shared paint is reset to fill and then to stroke each time, since the text step
        // below also changes its style.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(clipRect, paint);
        //2. border
        paint.setColor(viewConfig.getBorderColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(viewConfig.getBorderWidth());
        canvas.drawRect(clipRect, paint);
        if (clip != trackClipPresenter.getBindClip()) {// only the bind clip shows its text
            return;
        }

        //3. text
        String text = clip.getText();
        paint.setColor(viewConfig.getTextColor());
        paint.setTextSize(viewConfig.getTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Right-aligned inside the clip, e.g. right 600, text width 50, margin 8 gives x 542; the
        // text bounds height pushes the baseline below the top edge.
        canvas.drawText(text,
                clipRect.right - textBounds.width() - viewConfig.getTextMarginRight(),
                clipRect.top + textBounds.height() + viewConfig.getTextMarginTop(),
                paint);
    }

    /**
     * Runs inside onDraw: each frame reads the scroller, applies only the step since the last
     * frame to the list and the held handle, and calls postInvalidate to request the next frame
     * until it finishes.
     */
    private void drawScrollerFrame() {
        if (scroller == null || scroller.isFinished() || recyclerView == null) {
            BLog.e(TAG, "onDrawUpdateByScroller mScroller is finished: " + scroller.isFinished());
            return;
        }
        scroller.computeScrollOffset();
        int currentX = scroller.getCurrX();
        int dx = currentX - lastScrollerX;
        lastScrollerX = currentX;
        BLog.e(TAG, "onDrawUpdateByScroller currX: " + currentX + " dx: " + dx
                + " xscrolled: " + scrolledX + " last xscrolled: " + lastScrollerX);
        if (!canMoveBy(dx)) {
            BLog.e(TAG, "onDrawUpdateByScroller cannot move");
            // Stops the auto-scroll once the held handle would break canMoveBy's limits.
            scroller.forceFinished(true);
        } else if (dx != 0) {
            recyclerView.scrollBy(dx, 0);
            if (touchMode == 0) {
                moveHandleBy(leftHandle, dx);
            } else if (touchMode == 1) {
                moveHandleBy(rightHandle, dx);
            }
            postInvalidate();
        }
    }

    private void handleDragMove(View targetView, float currX, float lastX) {
        // While auto-scroll is running, finger moves are ignored; it stops only when the finger
        // returns to the middle region, outside both edge zones.
        if (!scroller.isFinished()) {
            if (currX > getLeft() + edgeThreshold && currX < getRight() - edgeThreshold) {
                scroller.forceFinished(true);
            }
            BLog.e(TAG, "doOnTouchActionMove return direct");
            return;
        }

        float dx = currX - lastX;
        // Direction 1 is right and 0 is left; steps within one pixel give -1 and never start an
        // auto-scroll.
        int dir = dx > 1 ? 1 : dx < -1 ? 0 : -1;
        float targetX = targetView.getX() + dx;

        BLog.e(TAG, "doOnTouchActionMove"
                + " curX: " + currX
                + " lastX: " + lastX
                + " targetX: " + targetX
                + " dx: " + dx);

        // near an edge: auto scroll the track with the scroller
        if ((Math.abs(targetX - getRight()) <= edgeThreshold && 1 == dir && scroller.isFinished())) {
            lastScrollerX = scrolledX;
            // Distance is twice the track width minus scrolledX, with duration in whole seconds at
            // about 1.1 view widths per second, e.g. 3000 track, 1000 scrolled, width 1080 give
            // 5000 px over ceil(4.2) = 5 s; canMoveBy usually stops it earlier.
            int _dx = trackClipPresenter.getTrackWidth() * 2 - scrolledX;
            int time = (int) Math.ceil(1.0f * _dx / (getWidth() * 1.1f));
            scroller.startScroll(lastScrollerX, 0, _dx, 0, time * 1000);
            postInvalidate();

        } else if (Math.abs(targetX + targetView.getWidth() - getLeft()) <= edgeThreshold && dir == 0 && scroller.isFinished()) {
            lastScrollerX = scrolledX;
            int _dx = trackClipPresenter.getTrackWidth() * 2 - scrolledX;
            int time = (int) Math.ceil(1.0f * _dx / (getWidth() * 1.1f));
            scroller.startScroll(lastScrollerX, 0, -_dx, 0, time * 1000);
            postInvalidate();
        } else {
            moveHandleBy(targetView, dx);
        }
    }

    private void moveHandleBy(View targetView, float dx) {
        // The step is truncated, so movements under one pixel do nothing.
        int dxInt = (int) dx;
        if (dxInt == 0) {
            return;
        }
        TrackClip bindClip = trackClipPresenter.getBindClip();
        if (bindClip == null) {
            return;
        }
        if (canMoveBy(dxInt)) {
            long time = 0;
            if (targetView == leftHandle) {
                // The handle's screen x plus scrolledX and the step gives a track position;
                // converting to a time and back snaps the stored position to the presenter's
                // mapping.
                time = trackClipPresenter.positionToTime(getClipDragHandLeftPosition() + scrolledX + dxInt);
                bindClip.setStartTime(time);
                bindClip.setStartPosition(trackClipPresenter.timeToPosition(time));
            } else if (targetView == rightHandle) {
                time = trackClipPresenter.positionToTime(getClipDragHandRightPosition() + scrolledX + dxInt);
                bindClip.setEndTime(time);
                bindClip.setEndPosition(trackClipPresenter.timeToPosition(time));
            }
            if (videoControllerListener != null) {
                videoControllerListener.seekTo(time);
            }

            updateHandlesPosition();
            // Pins the indicator to the handle being dragged (0 left, 2 right) and shows that
            // handle's time.
            updateHandlePosition((leftHandle == targetView ? 0 : 2), time);
            invalidate();
        }
    }

    private boolean canMoveBy(int dx) {
        BLog.e(TAG, "checkCanMove dx: " + dx + " touch mode: " + touchMode);
        if (dx == 0) {
            return true;
        }
        TrackClip bindClip = trackClipPresenter.getBindClip();
        if (bindClip == null) {
            BLog.e(TAG, "checkCanMove return false bindClip null");
            return false;
        }
        if (touchMode == 1) {
            long handLBeginTime = bindClip.getStartTime();
            // The clip must stay longer than 1000000 time units, checked against the start time;
            // the end also cannot pass the tail frame's posInRv plus indicRight.
            if (trackClipPresenter.positionToTime(bindClip.getEndPosition() + halfScreenWidth + dx) - handLBeginTime <= 1000000) {
                BLog.e(TAG, "checkCanMove return false clip size restrict r1");
                return false;
            }
            BFrame frameModel = trackClipPresenter.getTailFrame();
            int measureRightX = (int) (bindClip.getEndPosition() + dx + halfScreenWidth);
            BLog.e(TAG, "checkCanMove "
                    + " measureRightX: " + measureRightX
                    + " tail posInRv: " + frameModel.posInRv
                    + " indicRight: " + frameModel.indicRight);

            if (measureRightX >= frameModel.posInRv + frameModel.indicRight) {
                return false;
            }

        } else if (touchMode == 0) {
            // keep the clip longer than 1s
            long handRBeginTime = trackClipPresenter.positionToTime(bindClip.getStartPosition() + halfScreenWidth + dx);
            // E.g. end 2900000 and candidate start 2000000 differ by 900000, which is rejected.
            if (bindClip.getEndTime() - handRBeginTime <= 1000000) {
                BLog.e(TAG, "checkCanMove return false clip size restrict l1");
                return false;
            }
            // The left handle's screen x cannot move to 0 or below.
            if (((int) (getClipDragHandLeftPosition()) + dx) <= 0) {
                return false;
            }
        }
        return true;
    }

    private long getClipDragHandLeftPosition() {
        // Same mapping as timeToX, with 0 when there is no bound clip.
        return trackClipPresenter.getBindClip() != null ?
                trackClipPresenter.getBindClip().getStartPosition() - scrolledX + halfScreenWidth : 0;
    }

    private long getClipDragHandRightPosition() {
        return trackClipPresenter.getBindClip() != null ?
                trackClipPresenter.getBindClip().getEndPosition() - scrolledX + halfScreenWidth : 0;
    }

    private long getIndicatorTrackPoint() {
        // Inverse mapping of the indicator's centre; when it is centred the result is about
        // scrolledX.
        return (int) (centerBackground.getX() + centerBackground.getWidth() / 2) - halfScreenWidth + scrolledX;
    }

    private int timeToX(long time) {
        // Maps a track position to screen x, e.g. position 1500 with scrolledX 1000 and half width
        // 540 gives 1040.
        return (int) (time - scrolledX + halfScreenWidth);
    }
}
