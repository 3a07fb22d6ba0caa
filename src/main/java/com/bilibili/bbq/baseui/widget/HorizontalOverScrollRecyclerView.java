/*
 * Lets a horizontal list be dragged past its first or last item, moving the whole view by
 * translationX, then springs it back. A touch listener passes move, up and cancel events to the
 * current state object: EdgeDragState (code 0) waits for an outward drag at an enabled edge,
 * ForwardDragState (1 from the start, 2 from the end) follows the finger with damping, and
 * SpringBackState (3) animates back to the translation the drag began from. The states share
 * dragAnchor and the last drag velocity, switch through changeState, and notify the optional
 * listener of state changes and offsets.
 */
package com.bilibili.bbq.baseui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 *  增强配置的OverScrollRecyclerView
 *  1. 支持单独配置 滑动到开始位置是否支持OverScroll，可以实现此时 Child Touch 去消费Scroll事件
 *  2. 配置forward drag 的红利，例如 0.5。支持Fling
 *  3. 可监听 OverScroll 的动画过程，自己处理OverScroll的绘制
 */
public class HorizontalOverScrollRecyclerView extends RecyclerView {

    /**
     * Set when a drag leaves the idle state: the pointer that owns the drag, the translation to
     * return to, and whether the drag pulls rightward.
     */
    private final DragAnchor dragAnchor = new DragAnchor();

    private boolean startEnabled = true;
    /**
     * Only the start edge has a setter here; the end edge stays enabled.
     */
    private boolean endEnabled = true;
    /**
     * A negative tension makes -|v| / tension a positive duration in buildSpringAnimator.
     */
    private final SpringBackState springBackState = new SpringBackState(-2f);

    /**
     * Default damping: an outward finger move of 17 px moves the view 10 px, while moving back
     * toward the edge is 1:1.
     */
    private ForwardDragState forwardDragState = new ForwardDragState(1.7f, 1f);
    private final EdgeDragState edgeDragState = new EdgeDragState();
    private OverScrollState currentState = edgeDragState;
    /**
     * Pixels per millisecond of the latest damped move; written by ForwardDragState and read when
     * a spring-back starts.
     */
    private float velocity;
    private OverScrollListener overScrollListener;

    @SuppressLint("ClickableViewAccessibility")
    public HorizontalOverScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Returning true consumes the event so the RecyclerView does not scroll with it;
        // ACTION_DOWN and any other action return false and reach the list as usual.
        setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    return currentState.onTouchMove(event);

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    return currentState.onTouchEnd(event);

                default:
                    return false;
            }
        });

        // The built-in edge glow is turned off so translation alone shows the overscroll.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public HorizontalOverScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalOverScrollRecyclerView(@NonNull Context context,
            @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置是否支持滚动到开始位置时 OverScroll
     */
    public void setStartOverScrollEnabled(boolean enabled) {
        this.startEnabled = enabled;
    }

    /**
     * 设置正向 OverScroll拖拽的距离阻尼，例如 2.0 表示需要拖拽 2buffer 的距离才能拖拽一个 buffer 的距离。
     * buffer 为实际触摸事件x值的改变量
     */
    public void setForwardDragRatio(float ratio) {
        this.forwardDragState = new ForwardDragState(ratio, 1f);
    }

    public void setOverScrollListener(@NonNull OverScrollListener listener) {
        this.overScrollListener = listener;
    }

    public int getCurrentState() {
        return currentState.getState();
    }

    private boolean isAtStart() {
        return startEnabled && !canScrollHorizontally(-1);
    }

    private boolean isAtEnd() {
        return endEnabled && !canScrollHorizontally(1);
    }

    /**
     * The field is switched before onEnter so that listeners reading getCurrentState, and any
     * further change made inside onEnter, see the new state.
     */
    private void changeState(OverScrollState newState) {
        OverScrollState oldState = currentState;
        currentState = newState;
        currentState.onEnter(oldState);
    }

    private void applyOffset(float offset) {
        setTranslationX(offset);
    }

    public interface OverScrollListener {

        void onOverScrollStateChanged(int oldState, int newState);

        void onOverScrollOffset(int state, float offset);
    }

    /**
     * 拖拽与回弹状态机中的一个状态
     */
    public interface OverScrollState {

        /**
         * @return 0 空闲，1 起始端拖拽，2 末端拖拽，3 回弹动画
         */
        int getState();

        void onEnter(OverScrollState oldState);

        boolean onTouchMove(MotionEvent event);

        boolean onTouchEnd(MotionEvent event);
    }

    private static class TranslationInfo {

        Property<View, Float> translationProperty;
        float startTranslation;
        float viewWidth;

        /**
         * Snapshots translation and width when a spring-back begins; the width later scales the
         * return duration.
         */
        public void capture(View view) {
            this.translationProperty = View.TRANSLATION_X;
            startTranslation = view.getTranslationX();
            viewWidth = view.getWidth();
        }
    }

    private static class DragAnchor {

        int pointerId;
        float startOffset;
        boolean forwardDirection;
    }

    private static class DragTracker {

        // 当前Offset
        float startTranslation;
        // 本次拖拽的触摸距离
        float deltaX;
        // 方向
        boolean forwardDirection;

        /**
         * Measures this event's horizontal travel from its oldest batched sample to the current
         * position of pointer index 0. Returns false with no batched samples or when vertical
         * travel is larger; e.g. dx = 12, dy = 5 returns true with forwardDirection true, and
         * equal dx and dy also count as horizontal.
         */
        public boolean updateDrag(View view, MotionEvent event) {
            int historySize = event.getHistorySize();
            if (historySize == 0) {
                return false;
            }
            float dx = event.getX(0) - event.getHistoricalX(0, 0);
            float dy = event.getY(0) - event.getHistoricalY(0, 0);

            if (Math.abs(dx) < Math.abs(dy)) {
                return false;
            }

            this.startTranslation = view.getTranslationX();
            this.deltaX = dx;
            this.forwardDirection = deltaX > 0;

            return true;
        }
    }

    private class EdgeDragState implements OverScrollState {

        private final DragTracker tracker = new DragTracker();

        @Override
        public int getState() {
            return 0;
        }

        @Override
        public boolean onTouchMove(MotionEvent event) {
            if (!tracker.updateDrag(HorizontalOverScrollRecyclerView.this, event)) {
                return false;
            }

            // Only a drag outward from an enabled edge starts overscroll: rightward at the start
            // or leftward at the end. The same event is passed on so the view moves on this first
            // sample.
            if ((isAtStart() && tracker.forwardDirection) || (isAtEnd()
                    && !tracker.forwardDirection)) {
                dragAnchor.pointerId = event.getPointerId(0);
                dragAnchor.startOffset = tracker.startTranslation;
                dragAnchor.forwardDirection = tracker.forwardDirection;

                changeState(forwardDragState);
                return forwardDragState.onTouchMove(event);
            }

            return false;
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            return false;
        }

        @Override
        public void onEnter(OverScrollState oldState) {
            if (overScrollListener != null) {
                overScrollListener.onOverScrollStateChanged(oldState.getState(), getState());
            }
        }
    }

    private class ForwardDragState implements OverScrollState {

        final DragTracker tracker = new DragTracker();

        private final float horizontalRatio;
        private final float verticalRatio;

        int state;

        ForwardDragState(float horizontalRatio, float verticalRatio) {
            this.horizontalRatio = horizontalRatio;
            this.verticalRatio = verticalRatio;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public boolean onTouchMove(MotionEvent event) {
            // Once another pointer holds index 0 the drag ends, and SpringBackState swallows later
            // moves.
            if (dragAnchor.pointerId != event.getPointerId(0)) {
                // 第二个点加入进来了直接回滚
                changeState(springBackState);
                return true;
            }

            // Unusable samples are still consumed so the list does not scroll mid-drag.
            if (!tracker.updateDrag(HorizontalOverScrollRecyclerView.this, event)) {
                return true;
            }

            // 实际的 buffer
            float rawBufferSize = tracker.deltaX;

            boolean forwardExpanding = tracker.forwardDirection == dragAnchor.forwardDirection;
            // Outward moves use the horizontal ratio and moves back use the vertical one; with 1.7
            // and 1, +17 px becomes +10 and -10 px stays -10.
            float actualBufferSize = rawBufferSize / (forwardExpanding ? horizontalRatio
                    : verticalRatio);

            float actualOffset = tracker.startTranslation + actualBufferSize;

            // Moving back past the anchor snaps to it exactly, reports offset 0 and returns to
            // idle; e.g. anchor 0, translation 5, an 8 px move back gives -3, so the view snaps to
            // 0.
            if ((dragAnchor.forwardDirection && !tracker.forwardDirection && actualOffset
                    <= dragAnchor.startOffset) || (!dragAnchor.forwardDirection
                    && tracker.forwardDirection && actualOffset >= dragAnchor.startOffset)) {
                applyOffset(dragAnchor.startOffset);

                if (overScrollListener != null) {
                    overScrollListener.onOverScrollOffset(state, 0f);
                }

                changeState(edgeDragState);
                return true;
            }

            if (getParent() != null) {
                // Keeps parent views from taking the gesture while the view is being pulled.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Time since the oldest batched sample; a zero interval keeps the previous velocity
            // instead of dividing by zero.
            long interval = event.getEventTime() - event.getHistoricalEventTime(0);
            if (interval > 0) {
                velocity = actualBufferSize / interval;
            }
            applyOffset(actualOffset);

            if (overScrollListener != null) {
                overScrollListener.onOverScrollOffset(state, actualOffset);
            }

            return true;
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            // Returning false lets the RecyclerView also handle the release.
            changeState(springBackState);
            return false;
        }

        @Override
        public void onEnter(OverScrollState oldState) {
            // Code 1 for a pull from the start, 2 from the end, fixed for the whole drag.
            state = dragAnchor.forwardDirection ? 1 : 2;

            if (overScrollListener != null) {
                overScrollListener.onOverScrollStateChanged(oldState.getState(), getState());
            }
        }
    }

    private class SpringBackState implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener, OverScrollState {

        private final Interpolator decelerator = new DecelerateInterpolator();
        private final float tension;
        private final float doubleTension;

        private final TranslationInfo translationInfo;

        SpringBackState(float tension) {
            this.tension = tension;
            this.doubleTension = tension * 2f;
            this.translationInfo = new TranslationInfo();
        }

        @Override
        public int getState() {
            return 3;
        }

        @Override
        public void onEnter(OverScrollState oldState) {
            if (overScrollListener != null) {
                overScrollListener.onOverScrollStateChanged(oldState.getState(), getState());
            }

            Animator animator = buildSpringAnimator();
            animator.addListener(this);
            animator.start();
        }

        @Override
        public boolean onTouchMove(MotionEvent event) {
            // All touches are consumed while the animation runs, so the list cannot be scrolled
            // mid-spring.
            return true;
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            return true;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // An Android animator also calls onAnimationEnd after a cancel, so the view returns to
            // idle either way.
            changeState(edgeDragState);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (overScrollListener != null) {
                // Reports the animated translation; for an AnimatorSet the listener sits on each
                // child animator.
                overScrollListener.onOverScrollOffset(getState(),
                        (Float) animation.getAnimatedValue());
            }
        }

        private Animator buildSpringAnimator() {
            // 静止状态，直接返回初始状态
            translationInfo.capture(HorizontalOverScrollRecyclerView.this);

            // Without velocity, or with velocity pointing back toward the anchor, the view just
            // returns; otherwise it first coasts further outward.
            if (velocity == 0 || (velocity < 0 && dragAnchor.forwardDirection) || (velocity > 0
                    && !dragAnchor.forwardDirection)) {
                return animateBack(translationInfo.startTranslation);
            }

            // With tension -2 this is |v| / 2 ms, and endOffset is start + v * |v| / 4; e.g. v = 2
            // px/ms from translation 30 gives a 1 ms coast to 31.
            float animDuration = -Math.abs(velocity) / tension;
            animDuration = animDuration < 0 ? 0 : animDuration;
            float endOffset = -velocity * Math.abs(velocity) / doubleTension
                    + translationInfo.startTranslation;

            Animator firstAnimator = animateTo(HorizontalOverScrollRecyclerView.this,
                    (int) animDuration, endOffset);
            Animator secondAnimator = animateBack(endOffset);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(firstAnimator, secondAnimator);
            return animatorSet;
        }

        private ObjectAnimator animateTo(View view, int duration, float floatValue) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                    translationInfo.translationProperty, floatValue);
            animator.setDuration(duration);
            animator.setInterpolator(decelerator);
            animator.addUpdateListener(this);
            return animator;
        }

        private ObjectAnimator animateBack(float translationFrom) {
            // Duration grows with distance from zero relative to the view width, at 800 ms per
            // full width with a 200 ms floor; e.g. width 1000 px from 500 px gives 400 ms, from
            // 100 px gives 200 ms.
            float alpha = Math.abs(translationFrom) / translationInfo.viewWidth;
            int duration = (int) (alpha * 800);

            // With a single value the animator starts from the translation at its own start, so
            // the return begins wherever the coast ended, and it always targets the drag's
            // starting offset.
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(HorizontalOverScrollRecyclerView.this,
                            translationInfo.translationProperty,
                            dragAnchor.startOffset);
            animator.setDuration(Math.max(duration, 200));
            animator.setInterpolator(decelerator);
            animator.addUpdateListener(this);
            return animator;
        }
    }
}
