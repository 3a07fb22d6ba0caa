/*
 * Draws and drives a trim overlay on top of a horizontally scrolling RecyclerView of clip frames:
 * a selection outline between two draggable handles, dark masks over the rest of the strip, a
 * playhead indicator with its time, and the selected duration. Handle positions are kept as
 * absolute timeline pixels in the handles' view tags and turned into on-screen X by subtracting
 * scrollOffset, which the RecyclerView scroll listener adds up and syncScrollFromLayout re-derives
 * from the first visible item. A handle drag goes through the ClipFrameManager model first, then
 * rebuilds the BRuler, repositions the handles and seeks the VideoControlListener; near the view
 * edges a Scroller auto-scrolls the strip, stepped from onDraw. bindRecyclerView has to run before
 * the view is laid out, drawn or touched, since onLayout, onDraw and the handle setters read the
 * RecyclerView, frame manager and ruler it sets.
 */
package com.bilibili.bbq.ui.widget;

import com.bilibili.qing.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import common.AppResources;
import common.ClipFrameManager;
import common.VideoControlListener;

import com.bilibili.bbq.bean.BFrame;
import com.bilibili.bbq.bean.BRuler;
import com.bilibili.bbq.util.TimeUtils;
import app.common.CollectionUtils;

import java.util.List;

/**
 * 显示和 {@link RecyclerView} 重叠的一层view
 */

public class RvObClipEditView extends FrameLayout {
    /**
     * Distance in pixels within which the first and last frame starts count as one point, making
     * the scroll listener pin the strip to the first frame.
     */
    public static final int snapThreshold = CollectionUtils.dp2px(3);
    public static final int indicatorMargin = CollectionUtils.dp2px(6);
    /**
     * Sentinel handle position set by resetHandles; while the left handle holds it, onDraw skips
     * the outline and masks, and the handles sit far off-screen.
     */
    public final int invalidPosition = -10000;
    /**
     * -1 means no handle is dragged, 0 the left handle, 1 the right one; onTouchEvent consumes
     * events only while it is not -1, and the scroll listener skips seeking and snapping
     * meanwhile.
     */
    public int dragTarget = -1;
    public int lastAction;
    public Paint paint;
    public int frameTop;
    public int frameBottom;
    ObViewListener obViewListener;
    VideoControlListener videoControlListener;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ClipFrameManager frameManager;
    BRuler ruler;
    int videoMode = 2; // 1: 跟随播放 2: 手动滑动时同步播放器
    int layoutWidth;
    int selectionColor = Color.parseColor("#44FB7299");
    int outlineColor = 0xffffffff;
    int maskColor = Color.parseColor("#9e131313");
    int strokeWidth = CollectionUtils.dp2px(1);
    RectF selectionRect;
    RectF maskRect;
    boolean handlesEnabled = true;
    /**
     * Set in init to one sixth of the screen width, e.g. 180 px on a 1080 px screen; a dragged
     * handle this close to an edge starts auto-scroll.
     */
    float edgeThreshold; // 容忍值.像素单位
    /**
     * X of the previous touch event, used for per-move deltas; it is rewritten at the end of every
     * event, so the first move after a down measures from the down point.
     */
    float lastTouchX = -1;
    /**
     * X at ACTION_DOWN; onDragEnd receives the total travel from it.
     */
    float downX = -1;
    private TextView indicatorTimeText;
    private TextView leftDurationText;
    private TextView rightDurationText;
    private View leftHandle;
    private View rightHandle;
    private View indicator;
    public View leftAddView;
    public View rightAddView;
    /**
     * Created lazily in handleDrag with a linear interpolator, so edge auto-scroll runs at
     * constant speed; it is advanced only from onDraw.
     */
    Scroller scroller;
    // 窗口居中的位置
    int screenCenterX;
    /**
     * Checked by the delayed dragTarget reset so it does nothing once the view has left its
     * window.
     */
    boolean detached;
    private OnCutClipListener cutClipListener;
    // 当前可见区域的起始位置,会在滑动事件中发生变化.以下位置均为绝对的像素单位,参考在时间轴上的位置
    // 在滑动时修改
    int scrollOffset;
    // 滑动状态缓存
    int lastScrollX;
    /**
     * -1 means no baseline; setPlayingTime records the first position and then scrolls by
     * whole-pixel advances from it.
     */
    int lastPlayingPos = -1;

    public RvObClipEditView(@NonNull Context context) {
        this(context, null);
    }

    public RvObClipEditView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RvObClipEditView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds the overlay children once: handles, add buttons, the indicator line and three time
     * labels, inflated without attaching and then added in the order that sets their drawing
     * order, with the indicator raised on API 21 and later. The whole view starts INVISIBLE until
     * setHandlePositions shows it.
     */
    public void init(Context context) {
        // FrameLayout skips onDraw by default; clearing the flag lets the masks and outline be
        // painted.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(selectionColor);

        // 视图初始化
        int indicatorWidth = CollectionUtils.dp2px(2);
        indicatorTimeText = (TextView) LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_time_middle, this, false);
        leftDurationText = (TextView) LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_time_middle, this, false);
        rightDurationText = (TextView) LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_time_middle, this, false);
        leftHandle = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_left, this, false);
        leftAddView = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_add, this, false);
        rightHandle = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_right, this, false);
        rightAddView = LayoutInflater.from(context).inflate(R.layout.bili_app_upper_video_handle_add, this, false);
        indicator = new ImageView(context);
        if (Build.VERSION.SDK_INT >= 21) {
            indicator.setTranslationZ(CollectionUtils.dp2px(5));
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(indicatorWidth, -1);
        lp.topMargin = indicatorMargin;
        lp.bottomMargin = indicatorMargin;
        indicator.setLayoutParams(lp);
        indicator.setVisibility(View.VISIBLE);
        indicator.setBackgroundResource(R.drawable.upper_shape_roundrect_white);
        // The indicator has not been measured yet, so its width is 0 here and it starts at the
        // exact screen center; setIndictorByPosition later recenters it with its real width.
        indicator.setX(CollectionUtils.getScreenWidth(context) / 2 - indicator.getWidth() / 2);
        indicatorTimeText.setX(indicator.getX() - CollectionUtils.dp2px(2));

        // 初始隐藏左侧的duration计数器
        leftDurationText.setX(indicator.getX() - CollectionUtils.dp2px(40));
        leftDurationText.setVisibility(GONE);

        setVisibility(View.INVISIBLE);

        addView(leftHandle);
        addView(leftAddView);
        addView(rightHandle);
        addView(rightAddView);
        addView(indicator);
        addView(indicatorTimeText);
        addView(rightDurationText);
        addView(leftDurationText);

        edgeThreshold = CollectionUtils.getScreenWidth(context) / 6;
        screenCenterX = CollectionUtils.getScreenWidth(context) / 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (recyclerView == null) {
            return;
        }

        layoutWidth = Math.abs(right - left);
        maskRect = new RectF(left, recyclerView.getTop(), right, recyclerView.getBottom());
        int strokeWidth = (int) Math.ceil(paint.getStrokeWidth());
        // Pushing the top edge down by half the rounded stroke plus one keeps the outline stroke
        // inside the strip; with a 3 px stroke, 3/2 is 1, so frameTop is the strip top plus 2.
        frameTop = recyclerView.getTop() + strokeWidth / 2 + 1;
        frameBottom = recyclerView.getBottom() - 1;
        selectionRect = new RectF(left, frameTop, right, frameBottom);

        // 左右handle的上下padding对齐recyclerview
        int hPadding = Math.abs(top - recyclerView.getTop());
        leftHandle.setPadding(leftHandle.getPaddingLeft(), hPadding, leftHandle.getPaddingRight(), hPadding);
        rightHandle.setPadding(rightHandle.getPaddingLeft(), hPadding, rightHandle.getPaddingRight(), hPadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // handle scroller
        if (scroller != null && recyclerView != null && !scroller.isFinished()) {
            // The scroller's X is absolute, so only the change since the last step is applied;
            // with lastScrollX 400 and currX 430 the strip scrolls 30 px and the dragged handle
            // moves by 30 too.
            scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            int diff = currX - lastScrollX;
            lastScrollX = currX;

            if (shouldStopScroll(diff)) {
                // 已到边界, 结束滚动
                scroller.forceFinished(true);
            } else if (diff != 0) {
                recyclerView.scrollBy(diff, 0);
                if (dragTarget == 0) {
                    moveLeftHandle(diff);
                } else if (dragTarget == 1) {
                    moveRightHandle(diff);
                }
                // Requests the next frame; since computeScrollOffset is only called here, this is
                // what keeps the animation going.
                postInvalidate();
            }
        }

        // mask area
        List<BFrame> frames = frameManager.getFrames();
        BFrame firstFrame = frameManager.getFirstFrame();
        BFrame lastFrame = frameManager.getLastFrame();
        if (firstFrame == null || lastFrame == null) {
            return;
        }
        // frame相当于recyclerview的item
        int leftBound = toViewX(firstFrame.posInRv);
        int rightBound = toViewX(lastFrame.posInRv + (lastFrame.indicRight - lastFrame.indicLeft));
        // After resetHandles the left handle holds the sentinel and nothing more is drawn.
        if (getHandleLeftPosition() == invalidPosition) {
            return;
        }
        // 选中范围: 左handle 到 右handle
        float selectLeft = selectionRect.left = toViewX(getHandleLeftPosition()) - 8;
        float selectRight = selectionRect.right = toViewX(getHandleRightPosition()) + 8;

        // draw outline
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(outlineColor);
        canvas.drawRect(selectionRect, paint);

        // draw with mask  last step!
        // left mask
        maskRect.left = leftBound;
        maskRect.right = selectLeft;
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(maskRect, paint);

        // right mask
        maskRect.left = selectRight;
        maskRect.right = rightBound;
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(maskRect, paint);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        lastAction = event.getAction();

        float newX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = newX;

                // 按下时切回手动滑动模式
                if (videoMode != 2) {
                    videoMode = 2;
                    if (videoControlListener != null) {
                        videoControlListener.onTouchDown();
                    }
                }
                // The hit test compares X only, against the handles' translated bounds.
                if (handlesEnabled) {
                    if (isTouchInView(leftHandle, newX)) {
                        dragTarget = 0;
                        if (obViewListener != null) {
                            obViewListener.onDragStart();
                        }
                    } else if (isTouchInView(rightHandle, newX)) {
                        dragTarget = 1;
                        if (obViewListener != null) {
                            obViewListener.onDragStart();
                        }
                    }
                } else {
                    dragTarget = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release the ruler is rebuilt from the model changed during the drag and the
                // strip smooth-scrolls so the center sits on the released handle; onDragEnd gets
                // the travel since down, e.g. down at 100 and up at 160 gives 60.
                if (dragTarget == 0) {
                    ruler = frameManager.updateRuler();
                    smoothScrollToLeftHandle();
                    if (obViewListener != null) {
                        obViewListener.onDragEnd(newX - downX);
                    }
                } else if (dragTarget == 1) {
                    ruler = frameManager.updateRuler();
                    smoothScrollToRightHandle();
                    if (obViewListener != null) {
                        obViewListener.onDragEnd(newX - downX);
                    }
                }
                // dragTarget is cleared 300 ms later rather than now, so the scroll callbacks
                // caused by the smooth scroll still see a drag and skip player seeking and
                // boundary snapping.
                if (dragTarget != -1) {
                    // relax for a moment
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (detached) {
                                // 已从窗口移除
                                return;
                            }
                            dragTarget = -1;
                        }
                    }, 300L);
                }
                lastTouchX = -1;
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                // Type 0 returns the indicator to the screen center and clears its tag.
                setIndictorByPosition(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float dis = newX - lastTouchX;
                if (dragTarget == 0) {
                    handleDrag(leftHandle, dis, lastTouchX, newX);
                }
                if (dragTarget == 1) {
                    handleDrag(rightHandle, dis, lastTouchX, newX);
                }
                // Redraws the outline and masks for the new handle position.
                invalidate();
                break;
        }
        lastTouchX = newX;
        return dragTarget != -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        return isTouchInView(rightHandle, x) || isTouchInView(leftHandle, x);
    }

    // 拖动handle时在touchmove中调用, handle只能是左右的某个
    private void handleDrag(View handle, float diff, float lastTouchX, float newX) {
        if (scroller == null) {
            scroller = new Scroller(getContext(), new LinearInterpolator());
        }

        // While auto-scroll runs, moves are not applied directly; the only effect is stopping the
        // scroll once the finger is back in the middle zone, more than edgeThreshold from both
        // edges.
        if (!scroller.isFinished()) {// 边缘处理时已起滚动
            if (newX > getLeft() + edgeThreshold &&
                    newX < getRight() - edgeThreshold) {
                // 滚动过程中,手指往中间滑动了 强制滚动结束
                scroller.forceFinished(true);
            }
            return;
        }
        // fs is the same move delta as diff; more than one pixel toward an edge is needed to start
        // auto-scroll.
        final float fs = newX - lastTouchX;

        // Right edge case: the handle's left X after the move lies within edgeThreshold of the
        // right side. The distance is twice the strip's total width minus the offset, enough to
        // run past the end; shouldStopScroll or the finger ends it sooner.
        if (Math.abs(handle.getX() + diff - getRight()) <= edgeThreshold && fs > 1) { // handle接近视图边缘
            if (scroller.isFinished()) {
                lastScrollX = scrollOffset;
                int distance = frameManager.getTotalWidth() * 2 - scrollOffset;
                // scroller进行滚动的最小时间单位是ms
                int duration = (int) Math.ceil(distance * 1f / (getWidth() * 1.1f));
                scroller.startScroll(lastScrollX, 0, distance,
                        0, duration * 1000);
                postInvalidate();
            }
        } else if (Math.abs(handle.getX() + diff + handle.getWidth() - getLeft()) <= edgeThreshold && fs < -1) { // handle接近视图边缘
            lastScrollX = scrollOffset;
            int distance = frameManager.getTotalWidth() * 2 - scrollOffset;
            int duration = (int) Math.ceil(distance * 1f / (getWidth() * 1.1f));
            if (scroller.isFinished()) {
                scroller.startScroll(lastScrollX, 0, -distance,
                        0, duration * 1000);
                postInvalidate();
            }
        } else {
            // Away from the edges the handle moves by the delta truncated to whole pixels.
            if (handle == leftHandle) {
                moveLeftHandle((int) diff);
            } else if (handle == rightHandle) {
                moveRightHandle((int) diff);
            }
        }
    }

    /**
     * Views not VISIBLE never match, so disabled handles also turn off dragging and interception.
     * Bounds are inclusive.
     */
    public boolean isTouchInView(View v, float x) {
        if (v.getVisibility() != VISIBLE) return false;
        return x >= v.getX() && x <= v.getX() + v.getWidth();
    }

    /**
     * Moves the left handle by diff timeline pixels if the model allows it, keeping it left of the
     * right handle and, when moving right, at least 1000000 toRulerTime units from it; a
     * too-narrow selection also stops edge auto-scroll. It then rebuilds the ruler, re-derives the
     * offset, places the handle, scrolls the strip and seeks the player to the new left time.
     */
    public void moveLeftHandle(int diff) {
        if (diff == 0) return;
        int newHandleLeft = getHandleLeftPosition() + diff;

        if (diff > 0) {
            long leftTime = toRulerTime(ruler.position2time(newHandleLeft));
            long rightTime = toRulerTime(ruler.position2time(getHandleRightPosition()));

            if (rightTime - leftTime < 1000000L) {
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                return;
            }
        }

        if (newHandleLeft < getHandleRightPosition()) { // 左不超过右
            // canMoveLeft is asked before moveLeft, so a refused move leaves the model untouched.
            if (frameManager.canMoveLeft(diff)) { // 先到模型层处理
                frameManager.moveLeft(diff);
                frameManager.updateRuler();
                // The model change can shift item positions, so the offset is re-derived from
                // layout before the handle is placed.
                syncScrollFromLayout();
                setHandleLeftByPosition(newHandleLeft);
                // Scrolls the strip by -diff, opposite to the handle move; the resulting
                // onScrolled callback refreshes both handles against the new offset.
                recyclerView.scrollBy(-diff, 0);
                if (videoControlListener != null) {
                    // 播放器
                    videoControlListener.seekTo(ruler.position2time(newHandleLeft));
                }
            }
        }
        // Runs even when the bounds check or model refused the move, so the indicator still snaps
        // to the left handle.
        setIndictorByPosition(1);
    }

    /**
     * Right-handle counterpart: moving left must keep at least 1000000 toRulerTime units of
     * selection, and moveRight both checks and applies the model change, returning false when
     * refused. No scroll follows, and the player seeks to the new right time.
     */
    public void moveRightHandle(int diff) {
        if (diff == 0) return;
        int newHandleRight = getHandleRightPosition() + diff;

        if (diff < 0) {
            long leftTime = toRulerTime(ruler.position2time(getHandleLeftPosition()));
            long rightTime = toRulerTime(ruler.position2time(newHandleRight));

            if (rightTime - leftTime < 1000000L) {
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                return;
            }
        }

        if (newHandleRight > getHandleLeftPosition()) { // 右不超过左
            if (frameManager.moveRight(diff)) { // 先到模型层处理
                frameManager.updateRuler();
                syncScrollFromLayout();
                setHandleRightByPosition(newHandleRight);
                if (videoControlListener != null) {
                    // 播放器
                    videoControlListener.seekTo(ruler.position2time(newHandleRight));
                }
            }
        }
        setIndictorByPosition(2);
    }

    public void bindRecyclerView(RecyclerView rv, ClipFrameManager frameManager) {
        layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        // Removing before adding keeps a repeated bind from registering the listener twice. The
        // cast needs a LinearLayoutManager on the RecyclerView.
        rv.removeOnScrollListener(scrollListener);
        rv.addOnScrollListener(scrollListener);
        recyclerView = rv;

        this.frameManager = frameManager;
        this.ruler = frameManager.getRuler();
    }

    /**
     * Keeps scrollOffset in step with every RecyclerView scroll, updates the handles and indicator
     * time, and outside a drag seeks the player in manual mode and keeps the window center inside
     * the strip.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            // dx adds up into the offset step by step; syncScrollFromLayout replaces the sum with
            // a layout-derived value.
            scrollOffset += dx;
            refreshHandles();

            if (ruler != null) {
                // During a drag the time shown is the tagged handle's; otherwise it is the window
                // center's.
                long position2time = ruler.position2time(getIndictorPos());
                position2time = toRulerTime(position2time);
                indicatorTimeText.setText(CollectionUtils.formatTime(position2time / 1000L));
            }

            if (dragTarget != -1) {
                return;
            }

            if (videoMode == 2) {
                if (ruler != null && videoControlListener != null) {
                    videoControlListener.seekTo(ruler.position2time(getWindowMiddlePos()));
                }
            }

            BFrame firstFrame = frameManager.getFirstFrame();
            BFrame lastFrame = frameManager.getLastFrame();

            if (firstFrame == null || lastFrame == null) {
                return;
            }

            // A strip whose first and last frame starts lie within snapThreshold is pinned to the
            // first frame.
            if (Math.abs(lastFrame.posInRv - firstFrame.posInRv) <= snapThreshold) {
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                recyclerView.stopScroll();
                scrollToFirstFrame();
            } else if (scrollOffset + screenCenterX < firstFrame.posInRv) {
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                recyclerView.stopScroll();
                scrollToFirstFrame();
            } else if (scrollOffset + screenCenterX > lastFrame.posInRv + (lastFrame.indicRight - lastFrame.indicLeft)) {
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                recyclerView.stopScroll();
                scrollToLastFrame();
            }
        }
    };

    /**
     * 按当前滚动位置刷新左右handle
     */
    public void refreshHandles() {
        // 同步左右handle
        setHandleLeftByPosition(getHandleLeftPosition());
        // Re-applies the stored absolute positions so the handles follow the new offset; the right
        // setter also refreshes the duration label.
        setHandleRightByPosition(getHandleRightPosition());
        invalidate();
        // Notified on every refresh, which includes each scroll step.
        if (cutClipListener != null) {
            cutClipListener.onHandlesChanged();
        }
    }

    public void setHandlePositions(int position1, int position2) {
        // Shows the overlay, hidden since init, and re-derives the offset before placing the
        // handles so toViewX uses the current layout.
        setVisibility(View.VISIBLE);
        syncScrollFromLayout();
        setHandleLeftByPosition(position1);
        setHandleRightByPosition(position2);
        invalidate();
    }

    public void resetHandles() {
        syncScrollFromLayout();
        // The sentinel hides the outline and masks in onDraw and moves both handles far
        // off-screen.
        setHandleLeftByPosition(invalidPosition);
        setHandleRightByPosition(invalidPosition);
        invalidate();
    }

    // 与layout状态对齐,必须layout完成之后才能调用此方法
    public void syncScrollFromLayout() {
        // Offset is the first visible item's absolute start minus its current screen X; an item
        // starting at 600 drawn at -40 gives 640. Returns without change when no item is visible
        // or the index lies outside the frame list.
        int firstVisiablePos = getFirstVisiablePos();
        if (firstVisiablePos == RecyclerView.NO_POSITION) {
            return;
        }
        List<BFrame> allFrames = frameManager.getFrames();
        if (allFrames == null || firstVisiablePos < 0 || firstVisiablePos >= allFrames.size()) return;
        scrollOffset = allFrames.get(firstVisiablePos).posInRv - (int) layoutManager
                .findViewByPosition(firstVisiablePos).getX();
        refreshHandles();
    }

    public int getFirstVisiablePos() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int toViewX(int xPosition) {
        // With offset 640, absolute position 900 is drawn at view X 260.
        return xPosition - scrollOffset;
    }

    /**
     * 更新左侧handle的位置
     */
    public void setHandleLeftByPosition(int position) {
        // handlesEnabled控制handle是否显示
        if (handlesEnabled) {
            leftHandle.setVisibility(View.VISIBLE);
        } else {
            leftHandle.setVisibility(View.INVISIBLE);
        }
        // The tag is the only store of the handle's absolute position, read back by
        // getHandleLeftPosition. The handle's right edge sits on that position, and the add button
        // goes 15 dp further left.
        leftHandle.setTag(position);
        final int posInView = toViewX(position);
        leftHandle.setX(posInView - leftHandle.getWidth());

        leftAddView.setX(leftHandle.getX() - leftAddView.getWidth() - CollectionUtils.dp2px(15));
    }

    /**
     * 更新右侧handle的位置
     */
    public void setHandleRightByPosition(int position) {
        if (handlesEnabled) {
            rightHandle.setVisibility(View.VISIBLE);
        } else {
            rightHandle.setVisibility(View.INVISIBLE);
        }
        rightHandle.setTag(position);
        final int posInView = toViewX(position);
        // The right handle's left edge sits half an indicator width past the position.
        rightHandle.setX(posInView + indicator.getWidth() / 2);

        rightAddView.setX(rightHandle.getX() + rightHandle.getWidth() + CollectionUtils.dp2px(15));

        // right handle change，set total duration
        if (ruler != null) {
            // The label shows the absolute ruler-time difference of both handles, divided by 1000
            // before formatting.
            long totalDuration = Math.abs(toRulerTime(ruler.position2time(getHandleRightPosition()))
                    - toRulerTime(ruler.position2time(getHandleLeftPosition())));
            rightDurationText.setText(CollectionUtils.formatTime(totalDuration / 1000L));
        }
        // 控制duration text位置
        rightDurationText.setX(rightHandle.getX() - rightDurationText.getWidth() - CollectionUtils.dp2px(3));

        // recyclerView is read without a check, so this needs bindRecyclerView first.
        rightDurationText.setY(recyclerView.getY() + CollectionUtils.dp2px(5));
    }

    public void showDragDuration(int start, int end) {
        // Writes the span between two absolute positions into the left duration label; its
        // visibility is not changed here.
        if (ruler != null) {
            long totalDuration = Math.abs(toRulerTime(ruler.position2time(end))
                    - toRulerTime(ruler.position2time(start)));
            leftDurationText.setText(CollectionUtils.formatTime(totalDuration / 1000L));
        }
    }

    public void setIndictorByPosition(int handleType) {
        // Type 0 or any unknown type centers the indicator and clears its tag, so getIndictorPos
        // falls back to the window center; 1 and 2 pin it to the inner edge of the left or right
        // handle and tag it with that handle's position. Both labels follow the indicator.
        if (handlesEnabled) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(INVISIBLE);
        }
        switch (handleType) {
            case 0:
                indicator.setTag(null);
                indicator.setX(CollectionUtils.getScreenWidth(getContext()) / 2 - indicator.getWidth() / 2);
                break;
            case 1:
                indicator.setTag(getHandleLeftPosition());
                indicator.setX(leftHandle.getX() + leftHandle.getWidth());
                break;
            case 2:
                indicator.setTag(getHandleRightPosition());
                indicator.setX(rightHandle.getX());
                break;
            default:
                indicator.setTag(null);
                indicator.setX(CollectionUtils.getScreenWidth(getContext()) / 2 - indicator.getWidth() / 2);
                break;

        }
        // 更新移动时的时间坐标
        indicatorTimeText.setX(indicator.getX() + CollectionUtils.dp2px(2));

        // 左侧duration文本跟随游标
        leftDurationText.setX(indicator.getX() - CollectionUtils.dp2px(40));
    }

    public int getHandleLeftPosition() {
        Object tag = leftHandle.getTag();
        // An untagged handle reads as 0, not invalidPosition.
        if (tag == null) return 0;
        return (int) tag;
    }

    public int getHandleRightPosition() {
        Object tag = rightHandle.getTag();
        if (tag == null) return 0;
        return (int) tag;
    }

    public int getIndictorPos() {
        Object tag = indicator.getTag();
        if (tag == null) {
            return getWindowMiddlePos();
        }
        return (int) tag;
    }

    public int getWindowMiddlePos() {
        // Absolute timeline pixel under the screen center; it uses the screen width, not this
        // view's width.
        return scrollOffset + CollectionUtils.getScreenWidth(recyclerView.getContext()) / 2;
    }

    private boolean shouldStopScroll(int newScrollerPos) {
        // The argument is the per-step delta from onDraw; a zero step never stops. For the right
        // handle it stops when the step would reach the left handle or the right indicator frame's
        // time is within 50000 of its video's duration; for the left one, when it would reach the
        // right handle or its frame's start time is 50000 or less. With no drag it never stops.
        if (newScrollerPos == 0) {
            return false;
        }
        if (dragTarget == 1) {
            BFrame lastFrame = frameManager.getRightIndicatorFrame();
            if (getHandleRightPosition() + newScrollerPos <= getHandleLeftPosition()) {
                // 已接触左侧边界,不滚动了
                return true;
            }
            if (lastFrame.indicRightTime >= lastFrame.bVideo.duration - 50000L) {
                // 已接触右侧边界,不滚动了
                return true;
            }
        } else if (dragTarget == 0) {
            BFrame firstFrame = frameManager.getLeftIndicatorFrame();
            if (getHandleLeftPosition() + newScrollerPos >= getHandleRightPosition()) {
                // 已接触右侧边界,不滚动了
                return true;
            }
            if (firstFrame.indicLeftTime <= 50000L) {
                // 已接触左侧边界,不滚动了
                return true;
            }
        }
        return false;
    }

    // --------------- interaction - 平滑滚动代表移动游标的位置到左/右handle上 ----------------
    public void smoothScrollToLeftHandle() {
        // Handle minus center plus 1 leaves the center 1 px inside the selection; handle 900 and
        // center 640 give a 261 px scroll.
        recyclerView.smoothScrollBy(getHandleLeftPosition() - getWindowMiddlePos() + 1, 0);
    }

    public void smoothScrollToRightHandle() {
        // Mirror case: the center ends 1 px left of the right handle.
        recyclerView.smoothScrollBy(getHandleRightPosition() - getWindowMiddlePos() - 1, 0);
    }

    public void scrollToFirstFrame() {
        BFrame firstFrame = frameManager.getFirstFrame();
        // The target offset puts the first frame's start 2 px left of the screen center.
        scrollToOffset(firstFrame.posInRv - CollectionUtils.getScreenWidth(recyclerView.getContext()) / 2 + 2);
    }

    public void scrollToLastFrame() {
        BFrame lastFrame = frameManager.getLastFrame();
        // The target offset puts the last frame's end 2 px right of the screen center.
        scrollToOffset(lastFrame.posInRv + (lastFrame.indicRight - lastFrame.indicLeft) - CollectionUtils.getScreenWidth(recyclerView.getContext()) / 2 - 2);
    }

    public void scrollToOffset(int xOffset) {
        // Turns an absolute target offset into a relative scroll; scrollOffset itself is updated
        // afterwards by the scroll listener.
        recyclerView.scrollBy(xOffset - scrollOffset, 0);
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    public BRuler getbRuler() {
        return ruler;
    }

    public long toRulerTime(long raw) {
        // Converts a ruler time with the frame manager's time scale; the minimum-span checks and
        // labels all compare converted values.
        return TimeUtils.convertTime(raw, frameManager.getTimeScale());
    }

    public View getLeftAddView() {
        return leftAddView;
    }

    public void scrollToTime(long pos) {
        // Switches to follow-playback mode and clears the playback baseline, then scrolls so the
        // given time sits under the screen center.
        videoMode = 1;
        lastPlayingPos = -1;
        int time = ruler.time2position(pos) - CollectionUtils.getScreenWidth(recyclerView.getContext()) / 2;
        scrollToOffset(time);
    }

    // 播放时移动画面位置
    public void setPlayingTime(long time) {
        // The first call after a reset only records a baseline. Later calls scroll forward by
        // whole pixels: from 500 to 503 scrolls 3 and moves the baseline to 503. A position behind
        // the baseline scrolls nothing and keeps the baseline, so scrolling resumes only once
        // playback passes it again.
        final int posInRv = timeToPosition(time);
        if (lastPlayingPos == -1) {
            lastPlayingPos = posInRv;
        }

        if (posInRv - lastPlayingPos >= 1) {
            int withOffset = posInRv - lastPlayingPos;
            lastPlayingPos = posInRv;
            recyclerView.scrollBy(withOffset, 0);
        }
    }

    public int timeToPosition(long time) {
        return ruler.time2position(time);
    }

    public void hideAddButtons() {
        leftAddView.setVisibility(GONE);
        rightAddView.setVisibility(GONE);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the parent state in a Bundle together with scrollOffset; onRestoreInstanceState
        // unwraps the same keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("xScrolled", scrollOffset);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // States that are not Bundles go to the parent unchanged.
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            scrollOffset = bundle.getInt("xScrolled");
            state = bundle.getParcelable("superState");
        }
        super.onRestoreInstanceState(state);
    }

    public void setObViewListener(ObViewListener obViewListener) {
        this.obViewListener = obViewListener;
    }

    public void setOnVideoControlListener(VideoControlListener videoControlListener) {
        this.videoControlListener = videoControlListener;
    }

    public void setAddLeftClickListener(OnClickListener l) {
        leftAddView.setOnClickListener(l);
    }

    public void setAddRightClickListener(OnClickListener l) {
        rightAddView.setOnClickListener(l);
    }

    public void setOnCutBlicpListener(OnCutClipListener cutBlicpListener) {
        this.cutClipListener = cutBlicpListener;
    }

    /**
     * Called from refreshHandles, so it fires on each scroll step and each handle placement pass.
     */
    public interface OnCutClipListener {
        void onHandlesChanged();
    }

    /**
     * onDragStart fires on a down over a visible handle; onDragEnd on release or cancel of a
     * handle drag, with the finger's horizontal travel since the down.
     */
    public interface ObViewListener {
        void onDragStart();

        void onDragEnd(float f);
    }
}
