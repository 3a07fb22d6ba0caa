/*
 * An overlay layout that sits over a horizontally scrolling RecyclerView of video frames and draws
 * track controls on top of it: a center playhead line, a time label, left and right add handles,
 * and one image view per transition between clips. It keeps its own total of horizontal scroll,
 * and it places each child by subtracting that total from a position given in RecyclerView
 * coordinates. Once the scroll listener field is added to the RecyclerView, each scroll updates
 * the total, reports the time under the scroll while in drag mode 2, notifies index listeners and
 * repositions the overlays. Touches go both to a gesture detector, which clicks the tapped child,
 * and to the RecyclerView. The recyclerView, ruler and frameProvider fields are set from outside;
 * touches, playback updates and border drawing dereference them.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.widget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.FrameAdapter;
import app.common.IndexListener;
import app.common.SelectionListener2;
import app.common.TimeListener;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BFrame;
import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.BRuler;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.EditUtil;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoEditUtils;
import com.bilibili.bbq.editor.videoeditor.basebiz.utils.VideoTypeUtil;
import com.bilibili.lib.image.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RvObClipView extends RelativeLayout {
    /**
     * Width used to push the add handles outside the ruler range in updateOverlay.
     */
    public static final int handleWidth = VideoEditUtils.dpToPx(25);
    /**
     * Width of a transition view, used to center it over its divider frame.
     */
    public static final int transitionWidth = VideoEditUtils.dpToPx(25);
    /**
     * Static, so every constructor call overwrites it for all instances; it is read in init for
     * the paint stroke, so the constructor must set it first.
     */
    private static int borderStrokeWidth;
    /**
     * Created in onLayout only when recyclerView is set, spanning the RecyclerView's vertical
     * extent; onDraw overwrites only its left and right edges.
     */
    RectF highlightRect;
    public View centerLine;
    public Paint paint;
    /**
     * Converts between time and track position; startOffset and distance bound the editable range
     * used for the handles and range notifications.
     */
    public BRuler ruler;

    ////////////////////  child listeners    ////////////////////////////
    List<IndexListener> positionListeners = new ArrayList<>();
    TimeListener videoControlListener;
    /**
     * A value of -1 means there is no baseline yet, so the first setPlayingTime call only records
     * its position.
     */
    int lastPlayingPosition = -1;

    ///////////////////// states  /////////////////////////////////////
    /**
     * Video mode; 2 means the user is dragging the track.
     */
    int videoMode;
    ////////////////////  views      /////////////////////////////////
    private GestureDetector gestureDetector;
    private List<SimpleDraweeView> transitionViews;
    private List<ViewTransitionItem> transitionItems;
    private SelectionListener2 transitionClickListener;

    /**
     * Running sum of every dx seen by the scroll listener, possibly restored from saved state;
     * toScreenX subtracts it to turn track positions into view X.
     */
    int xScrolled;
    boolean showWhiteBorder;
    RecyclerView recyclerView;
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            xScrolled += dx;
            if (videoMode == 2 && ruler != null && videoControlListener != null) {
                // The time reported is for the scrolled distance plus the ruler's start offset,
                // e.g. xScrolled 300 and startOffset 500 ask the ruler for the time at position
                // 800.
                videoControlListener.onProgress(ruler.position2time(xScrolled + ruler.startOffset));
            }
            notifyScrolled(xScrolled);
            updateOverlay();
            if (showWhiteBorder) {
                // The highlight rectangle is computed from xScrolled in onDraw, so it must be
                // redrawn after each scroll.
                postInvalidate();
            }
        }
    };
    private View leftHandle;
    private View rightHandle;
    private TextView timeText;
    FrameAdapter frameProvider;

    public RvObClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        // Read before init because init copies it into the paint's stroke width.
        borderStrokeWidth = res.getDimensionPixelSize(R.dimen.edit_preview_track_border_stroke_width);
        init(context);
    }

    public RvObClipView(Context context) {
        this(context, null);
    }

    public RvObClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init(Context context) {
        setWillNotDraw(false);

        transitionViews = new ArrayList<>();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(borderStrokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);

        centerLine = new ImageView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            centerLine.setTranslationZ(VideoEditUtils.dpToPx(-5));
        }
        RelativeLayout.LayoutParams lpCL = new RelativeLayout.LayoutParams(VideoEditUtils.dpToPx(2), LayoutParams.MATCH_PARENT);
        centerLine.setLayoutParams(lpCL);
        centerLine.setVisibility(VISIBLE);
        centerLine.setBackgroundResource(R.drawable.upper_shape_roundrect_white);
        // Before layout, getWidth() returns 0, so the line's X is just half the screen width, for
        // example 540 on a 1080-pixel-wide screen.
        centerLine.setX(VideoEditUtils.getScreenWidth(context) / 2 - centerLine.getWidth() / 2);

        leftHandle = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_add, this, false);
        rightHandle = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_add, this, false);
        timeText = (TextView) LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_time_middle, this, false);

        setVisibility(INVISIBLE);
        addView(centerLine);

        addView(leftHandle);
        addView(rightHandle);
        addView(timeText);
        // Both handles start far off screen until updateOverlay places them from the ruler.
        leftHandle.setX(-1000);
        rightHandle.setX(-1000);
        timeText.setX(centerLine.getX() + VideoEditUtils.dpToPx(2));
        setHandlesVisible(false);
        setTimeVisible(false);

        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // Children are tested in the order they were added (center line, handles,
                        // time text, then transitions); the first visible child other than the
                        // line and label that contains the tap gets callOnClick, which is how
                        // handle and transition clicks fire.
                        for (int i = 0; i < getChildCount(); ++i) {
                            View view = getChildAt(i);
                            if (view != centerLine && view != timeText) {
                                if (view.getVisibility() == VISIBLE && e.getX() >= view.getX() && e.getX() <= view.getX() + view.getWidth() && e.getY() >= view.getY() && e.getY() <= view.getY() + view.getHeight()) {
                                    getChildAt(i).callOnClick();
                                    return true;
                                }
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }
                });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners are dropped on detach and are not restored on reattach.
        positionListeners.clear();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (recyclerView == null) {
            return;
        }
        // The horizontal edges here are placeholders; onDraw replaces them with the head and tail
        // frame positions.
        highlightRect = new RectF(l, recyclerView.getTop(), r, recyclerView.getBottom());
    }

    public void setShowWhiteBorder(boolean showWhiteBorder) {
        this.showWhiteBorder = showWhiteBorder;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showWhiteBorder) {
            return;
        }

        // The highlight runs from the head frame to the end of the tail frame; if either is null
        // nothing is drawn.
        BFrame frameLeft = frameProvider.getHeadFrame();
        if (frameLeft == null) {
            return;
        }
        highlightRect.left = toScreenX(frameLeft.posInRv) + borderStrokeWidth / 2;
        BFrame frameRight = frameProvider.getTailFrame();
        if (frameRight == null) {
            return;
        }
        // The right edge is the tail frame's start plus its visible width, e.g. posInRv 1000,
        // indicLeft 20, indicRight 120 give 1100 minus xScrolled.
        highlightRect.right = toScreenX(frameRight.posInRv + frameRight.indicRight - frameRight.indicLeft);
        // The same rectangle is drawn twice, first as a translucent fill and then as a white
        // outline, and the paint is left white afterwards.
        paint.setColor(Color.parseColor("#558996fa"));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(highlightRect, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(highlightRect, paint);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event) {
        boolean clicked = false;
        final GestureDetector gestureDetector = this.gestureDetector;
        // Every event reaches both the gesture detector and the RecyclerView, so taps are detected
        // while the track still scrolls; recyclerView must be non-null here.
        gestureDetector.onTouchEvent(event);
        recyclerView.onTouchEvent(event);
        // A down event switches to drag mode 2, calling onFinished only on entry from another
        // mode; the return is true only when the down lands inside a child other than the line and
        // label, and this test ignores visibility.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (videoMode != 2) {
                videoMode = 2;
                if (videoControlListener != null) {
                    videoControlListener.onFinished();
                }
            }
            for (int i = 0; i < getChildCount(); ++i) {
                View view = getChildAt(i);
                if (view != centerLine && view != timeText) {
                    // Once a hit is found the remaining children are skipped, so the result stays
                    // true.
                    if (clicked)
                        continue;
                    if (event.getX() >= view.getX() && event.getX() <= view.getX() + view.getWidth()) {
                        if (event.getY() >= view.getY() && event.getY() <= view.getY() + view.getHeight()) {
                            clicked = true;
                        }
                    }
                }
            }
        }
        return clicked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean clicked = false;
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view != centerLine && view != timeText) {
                if (ev.getX() >= view.getX() && ev.getX() <= view.getX() + view.getWidth()) {
                    clicked = true;
                    break;
                }
            }
        }

        return clicked;
    }

    public void setTimeVisible(boolean visible) {
        if (visible) {
            timeText.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view in the child list and its bounds, so the
            // touch hit tests still see it.
            timeText.setVisibility(INVISIBLE);
        }
    }

    public void setHandlesVisible(boolean visible) {
        if (visible) {
            leftHandle.setVisibility(VISIBLE);
            rightHandle.setVisibility(VISIBLE);
        } else {
            leftHandle.setVisibility(INVISIBLE);
            rightHandle.setVisibility(INVISIBLE);
        }
    }

    ////////////////////////// set transition items ///////////////////////////////////////.

    private void onTransitionViewClicked(List transitionItems, ViewTransitionItem item, View v) {
        if (transitionClickListener != null) {
            // Reports the item's index within the list that was current when its view was created.
            transitionClickListener.onSelected(transitionItems.indexOf(item));
        }
    }

    public void setViewTransitionItemsByDivider(List<BFrame> dividers) {


        // Old transition views are removed and the old item list is emptied in place, which also
        // empties any list previously returned by getViewTransitionInfoList.
        if (transitionViews != null) {
            for (SimpleDraweeView view : transitionViews) {
                removeView(view);
            }
            transitionViews.clear();
        }

        if (transitionItems != null) {
            transitionItems.clear();
        }

        // With null dividers the view ends with no transitions and skips range notification and
        // overlay updates.
        if (dividers == null) {
            return;
        }

        List<ViewTransitionItem> viewTransitionItemList = new ArrayList<>();

        for (int i = 0; i < dividers.size(); i++) {
            BFrame divider = dividers.get(i);

            // Each divider becomes one transition between the clip before it and the divider's own
            // clip.
            ViewTransitionItem transitionItem = new ViewTransitionItem(divider.getPreBClipId(), divider.bClip.id);

            // Centers the transition view on the divider, e.g. posInRv 400, widthStand 50 and
            // transitionWidth 75 give 400 + 25 - 37 = 388 with integer division.
            transitionItem.posInRv = divider.posInRv + divider.getWidthStand() / 2 - transitionWidth / 2;
            transitionItem.roleInTheme = divider.getRoleInTheme();

            viewTransitionItemList.add(transitionItem);
        }

        setListTransitionInfos(viewTransitionItemList);
        notifyRangeChanged();
        updateOverlay();
    }

    public List<ViewTransitionItem> getViewTransitionInfoList() {
        return transitionItems;
    }

    private void setListTransitionInfos(List<ViewTransitionItem> transitionItems) {
        this.transitionItems = transitionItems;

        // Removes any child tagged with a ViewTransitionItem before new views are inflated.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() != null && child.getTag() instanceof ViewTransitionItem) {
                removeView(child);
            }
        }
        transitionViews.clear();

        // One view per item, tagged with the item and placed at its track position converted to
        // screen X.
        for (ViewTransitionItem transitionInfo : transitionItems) {
            SimpleDraweeView transitionView = (SimpleDraweeView) LayoutInflater.from(getContext()).inflate(R.layout.bili_app_upper_video_iv_transition, this, false);
            transitionView.setTag(transitionInfo);
            transitionView.setX(toScreenX(transitionInfo.posInRv));
            transitionView.setOnClickListener(v -> onTransitionViewClicked(transitionItems, transitionInfo, v));
            addView(transitionView);
            transitionViews.add(transitionView);

        }

        // Backgrounds, images and selection are applied only in updateOverlay, not at creation.
        updateOverlay();
    }

    public int getxScrolled() {
        return xScrolled;
    }

///////////////////  convenient methods   ///////////////////////////////////////.

    public void setVideoMode(int mode) {
        this.videoMode = mode;
    }

    /**
     * Scrolls only forward: a position equal to or behind the last one (diff below 1) is ignored,
     * e.g. last 100 and new 130 scroll by 30; the scroll then updates xScrolled through the
     * listener.
     */
    public void setPlayingTime(long processUs) {
        int pos = timeToPosition(processUs);
        if (lastPlayingPosition == -1) {
            lastPlayingPosition = pos;
        }
        int diff = pos - lastPlayingPosition;
        if (diff < 1) {
            return;
        }
        lastPlayingPosition = pos;
        recyclerView.scrollBy(diff, 0);
    }

    public long scaleTime(long tUs) {
        // Maps a track time through the speed settings of the provider's clips.
        return EditUtil.getSpeedTimeAt(tUs, frameProvider.getClips());
    }

    public int timeToPosition(long tUs) {
        return ruler.time2position(tUs);
    }

    public int toScreenX(int xPosition) {
        // For example, a track position 500 with 200 already scrolled lands at screen X 300.
        return xPosition - xScrolled;
    }

    /**
     * The pos in recycler view at the middle of screen.
     *
     * @return pos.
     */
    public int getWindowMiddlePos() {
        // Same value as getMiddlePositionInRv; the two differ only in which context supplies the
        // screen width.
        return xScrolled + VideoEditUtils.getScreenWidth(recyclerView.getContext()) / 2;
    }

    public int getMiddlePositionInRv() {
        return xScrolled + VideoEditUtils.getScreenWidth(getContext()) / 2;
    }
///////////////       layout change / lifecycle    ///////////////////////////////////////////////

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the scroll total is saved beside the parent state, so overlay positions can be
        // recomputed after restore.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("xScrolled", xScrolled);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle is passed to the parent unchanged.
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            xScrolled = bundle.getInt("xScrolled");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public void setOnVideoControlListener(TimeListener videoControlListener) {
        this.videoControlListener = videoControlListener;
    }


    /**
     * notify scroll listeners.
     *
     * @param xScrolled scroll value.
     */
    private void notifyScrolled(int xScrolled) {
        for (IndexListener l : positionListeners) {
            l.onIndexChanged(xScrolled);
        }
    }

    /**
     * notify range change.
     */
    private void notifyRangeChanged() {
        if (ruler == null) {
            return;
        }
        for (IndexListener l : positionListeners) {
            // The range runs from startOffset to startOffset plus distance in track coordinates.
            l.onRangeChanged(ruler.startOffset, ruler.startOffset + ruler.distance);
        }
    }

    public void updateOverlay() {
        BRuler ruler = this.ruler;
        if (ruler == null) {
            return;
        }
        // time.
        int posM = getWindowMiddlePos();
        // The time under the screen middle is speed-scaled, then divided by 1000 before
        // formatting.
        long currentT = ruler.position2time(posM);
        currentT = scaleTime(currentT);
        timeText.setText(VideoEditUtils.formatDuration(currentT / 1000));

        // handles.
        if (leftHandle != null && rightHandle != null) {
            // With handleWidth 75, the left handle sits 112 pixels before startOffset and the
            // right handle 37 pixels past the range end.
            leftHandle.setX(toScreenX(this.ruler.startOffset - handleWidth - handleWidth / 2));
            rightHandle.setX(toScreenX(this.ruler.startOffset + this.ruler.distance + handleWidth / 2));
        }
        // transition view.
        updateTransitionViews();
    }

    private void updateTransitionViews() {
        if (transitionViews == null || transitionItems == null) return;
        // Views and items are paired by index, so nothing is updated unless the two lists have the
        // same size.
        if (transitionViews.size() != transitionItems.size()) return;
        for (int i = 0; i < transitionItems.size(); i++) {
            ViewTransitionItem transitionInfo = transitionItems.get(i);
            SimpleDraweeView transitionView = transitionViews.get(i);

            transitionView.setX(toScreenX(transitionInfo.posInRv));

            // A theme-role transition always gets the fixed theme image and is shown unselected;
            // the others load imgUrl and reflect isSelected, with a different background when the
            // URL is empty.
            final boolean isTheme = VideoTypeUtil.isSupportedType(transitionInfo.roleInTheme);

            if (TextUtils.isEmpty(transitionInfo.imgUrl) && !isTheme) {
                transitionView.setBackgroundResource(R.drawable.upper_editor_shape_transition_rv_selector);
            } else {
                transitionView.setBackgroundResource(R.drawable.upper_editor_shape_transition_ob_selector);
            }

            if (isTheme) {
                transitionView.setSelected(false);
                ImageLoader.getInstance().loadResource(R.drawable.ic_upper_editor_theme_transition, transitionView);
            } else {
                transitionView.setSelected(transitionInfo.isSelected);
                ImageLoader.getInstance().load(transitionInfo.imgUrl, transitionView);
            }

        }
    }

    public void setOnTransitionViewClickListener(SelectionListener2 l) {
        transitionClickListener = l;
    }

    public void setAddLeftClickListener(OnClickListener listener) {
        // The handle is clicked by the gesture detector's callOnClick on a tap, since this layout
        // intercepts touches over it.
        leftHandle.setOnClickListener(listener);
    }

    public void setAddRightClickListener(OnClickListener listener) {
        rightHandle.setOnClickListener(listener);
    }
}
