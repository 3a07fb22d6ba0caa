/*
 * Gives a horizontal RecyclerView an elastic edge: when the list can't scroll further, horizontal
 * finger movement translates the whole view, and on release it animates back. A touch listener
 * routes move, up and cancel events to the current state. Idle watches for an edge drag, the drag
 * state moves the view and measures velocity, and bounce-back plays an overshoot and return
 * animation before going idle. The three states share DragState, velocity and the listener, and
 * every transition and offset is reported through OverScrollListener.
 */
package com.bilibili.bbq.baseui.widget.overscroll;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

public class BaseHorizontalOverScrollRecyclerView extends RecyclerView {
    /**
     * Pixels per millisecond after drag damping, written while dragging and read when the bounce
     * starts.
     */
    private float velocity;

    private OverScrollListener overScrollListener;

    private final DragState dragState = new DragState();

    private boolean leftOverScrollEnabled = true;
    private boolean rightOverScrollEnabled = true;

    /**
     * The negative ratio acts as a deceleration in createBounceAnimator.
     */
    private final BounceBackState bounceBackState = new BounceBackState(-2f);

    /**
     * Finger movement in the drag direction is divided by 1.7, so 17 px of finger moves the list
     * 10 px; movement back is undamped.
     */
    private ForwardDragState forwardDragState = new ForwardDragState(1.7f, 1f);

    private final IdleState idleState = new IdleState();
    private OverScrollState currentState = idleState;

    public BaseHorizontalOverScrollRecyclerView(Context context) {
        this(context, null);
    }

    public BaseHorizontalOverScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public BaseHorizontalOverScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Down events hit the default case and return false, so RecyclerView still handles them.
        setOnTouchListener(this::onTouch);
        // Turns off the built-in edge glow so it does not draw alongside the translation.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                return currentState.onTouchEnd(event);
            case MotionEvent.ACTION_MOVE:
                return currentState.onTouchMove(event);
            default:
                return false;
        }
    }

    public void setLeftOverScrollEnabled(boolean leftOverScrollEnabled) {
        this.leftOverScrollEnabled = leftOverScrollEnabled;
    }

    public void setForwardDragRatio(float forwardDragRatio) {
        // Replaces the drag state, keeping a backward ratio of 1.
        forwardDragState = new ForwardDragState(forwardDragRatio, 1f);
    }

    public void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    public int getCurrentState() {
        return currentState.getState();
    }

    private boolean canOverScrollLeft() {
        // At the left edge when the list can no longer scroll toward negative x.
        return leftOverScrollEnabled && !canScrollHorizontally(-1);
    }

    private boolean canOverScrollRight() {
        return rightOverScrollEnabled && !canScrollHorizontally(1);
    }

    private void setOverScrollState(OverScrollState state) {
        OverScrollState previous = currentState;
        // The new state is current before onEnter runs and receives the previous one to report the
        // from-state.
        currentState = state;
        currentState.onEnter(previous);
    }

    private void setContentTranslation(float translation) {
        setTranslationX(translation);
    }

    public interface OverScrollState {

        int getState();

        void onEnter(OverScrollState previous);

        boolean onTouchMove(MotionEvent event);

        boolean onTouchEnd(MotionEvent event);
    }

    private class IdleState implements OverScrollState {
        private final MotionTracker motionTracker = new MotionTracker();

        @Override
        public int getState() {
            return OverScrollListener.STATE_IDLE;
        }

        @Override
        public void onEnter(OverScrollState previous) {
            if (overScrollListener != null) {
                overScrollListener.onOverScrollStateChanged(previous.getState(), getState());
            }
        }

        @Override
        public boolean onTouchMove(MotionEvent event) {
            // start over-scroll
            if (motionTracker.trackMotion(BaseHorizontalOverScrollRecyclerView.this, event)) {
                // Rightward movement at the left edge, or leftward at the right edge, starts a
                // drag.
                if ((canOverScrollLeft() && motionTracker.isForward)
                        || (canOverScrollRight() && !motionTracker.isForward)) {
                    // save drag start info
                    dragState.pointerId = event.getPointerId(0);
                    dragState.startTranslation = motionTracker.startTranslation;
                    dragState.isForward = motionTracker.isForward;

                    // With pointer, start translation and direction saved, this same event goes to
                    // the drag state so the first move is not lost.
                    setOverScrollState(forwardDragState);
                    return forwardDragState.onTouchMove(event);
                }
            }
            return false;
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            return false;
        }
    }

    private class ForwardDragState implements OverScrollState {
        final MotionTracker motionTracker = new MotionTracker();
        private final float forwardRatio;
        private final float backwardRatio;

        int state;

        ForwardDragState(float forwardRatio, float backwardRatio) {
            this.forwardRatio = forwardRatio;
            this.backwardRatio = backwardRatio;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public boolean onTouchMove(MotionEvent event) {
            // A first pointer other than the one that started the drag ends it with a bounce.
            if (dragState.pointerId != event.getPointerId(0)) {
                setOverScrollState(bounceBackState);
                return true;
            }

            // Vertical-dominant or history-less moves are consumed without moving the view.
            if (!motionTracker.trackMotion(BaseHorizontalOverScrollRecyclerView.this, event)) {
                return true;
            }

            float deltaX = motionTracker.deltaX;
            // A forward drag with ratio 1.7 turns 17 px into 10 px; moving back uses
            // backwardRatio, 1 by default.
            float ratio = motionTracker.isForward == dragState.isForward
                    ? forwardRatio : backwardRatio;
            deltaX = deltaX / ratio;

            float translation = motionTracker.startTranslation + deltaX;
            // Moving against the start direction past the starting translation snaps back, reports
            // offset 0 and returns to idle so the list scrolls normally again.
            if (dragState.isForward != motionTracker.isForward
                    && (dragState.isForward && !motionTracker.isForward
                    && translation <= dragState.startTranslation
                    || !dragState.isForward && motionTracker.isForward
                    && translation >= dragState.startTranslation)) {
                // back to start state. return to idle state
                setContentTranslation(dragState.startTranslation);
                if (overScrollListener != null) {
                    // reset over scroll state
                    overScrollListener.onOverScrollOffset(state, 0);
                }
                setOverScrollState(idleState);
            } else {
                //now handling over-scroll
                if (getParent() != null) {
                    // lock parent touch event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                //calculate velocity horizontally  (move distance / delta time)
                long time = event.getEventTime() - event.getHistoricalEventTime(0);
                // 20 px over 16 ms since the oldest sample in this batch gives 1.25 px/ms; a zero
                // interval keeps the previous velocity.
                if (time > 0) {
                    BaseHorizontalOverScrollRecyclerView.this.velocity = deltaX / time;
                }

                // The parent was just told not to intercept, so it cannot steal the rest of this
                // drag.
                setContentTranslation(translation);
                if (overScrollListener != null) {
                    // start/keep over-scroll state
                    overScrollListener.onOverScrollOffset(state, translation);
                }
            }
            return true;
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            // Up or cancel always starts the bounce; returning false lets RecyclerView finish its
            // own handling of the event.
            setOverScrollState(bounceBackState);
            return false;
        }

        @Override
        public void onEnter(OverScrollState previous) {
            // Forward, rightward drags report over-scroll at the left edge, backward ones at the
            // right.
            state = dragState.isForward
                    ? OverScrollListener.STATE_OVER_SCROLL_LEFT
                    : OverScrollListener.STATE_OVER_SCROLL_RIGHT;
            if (overScrollListener != null) {
                overScrollListener.onOverScrollStateChanged(previous.getState(), getState());
            }
        }
    }

    private class BounceBackState implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener, OverScrollState {
        private final Interpolator interpolator = new DecelerateInterpolator();
        private final float bounceRatio;
        private final float doubleBounceRatio;
        private final TranslationState translationState;

        BounceBackState(float bounceRatio) {
            this.bounceRatio = bounceRatio;
            this.doubleBounceRatio = bounceRatio * 2;

            translationState = new TranslationState();
        }

        @Override
        public int getState() {
            return OverScrollListener.STATE_BOUNCE_BACK;
        }

        @Override
        public void onEnter(OverScrollState previous) {
            if (overScrollListener != null) {
                overScrollListener.onOverScrollStateChanged(previous.getState(), getState());
            }
            // Rebuilt on each entry from the current translation and velocity.
            Animator animator = createBounceAnimator();
            animator.addListener(this);
            animator.start();
        }

        /**
         * Events during the animation are consumed so neither the list nor a new drag reacts.
         */
        @Override
        public boolean onTouchMove(MotionEvent event) {
            // handling by next state, ignore this event.
            return true;
        }

        @Override
        public boolean onTouchEnd(MotionEvent event) {
            // handling by next state, ignore this event.
            return true;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (overScrollListener != null) {
                // Both the step and return animators report each frame's translation here.
                overScrollListener.onOverScrollOffset(getState(), (Float) animation.getAnimatedValue());
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Fires when the whole animation, return leg included, has ended.
            setOverScrollState(idleState);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        private Animator createBounceAnimator() {
            translationState.capture(BaseHorizontalOverScrollRecyclerView.this);

            // Zero velocity, or velocity already pointing back toward the start, skips the
            // overshoot.
            if (velocity == 0
                    || velocity < 0 && dragState.isForward
                    || velocity > 0 && !dragState.isForward) {

                return createReturnAnimator(translationState.startTranslation);

            } else {
                // With bounceRatio -2, a velocity of 4 px/ms gives a 2 ms overshoot of 4 px (v·|v|
                // / 4) in the direction of motion; the clamp only matters for a positive ratio.
                float duration = -Math.abs(velocity) / bounceRatio;
                duration = duration < 0 ? 0 : duration;

                float delta = -velocity * Math.abs(velocity) / doubleBounceRatio;
                float translation = translationState.startTranslation + delta;
                Animator stepAnimator = createStepAnimator(BaseHorizontalOverScrollRecyclerView.this,
                        (int) duration, translation);

                Animator returnAnimator = createReturnAnimator(translation);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(stepAnimator, returnAnimator);
                return animatorSet;
            }
        }

        private ObjectAnimator createStepAnimator(View target, final int duration, float to) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, translationState.translationProperty, to);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);
            return animator;
        }

        private ObjectAnimator createReturnAnimator(float from) {
            // Distance is measured from zero: 540 px on a 1080 px wide view gives 400 ms, and 200
            // ms is the floor.
            float distance = Math.abs(from);
            // bounce back distance / view width * 800 =  bounce back duration
            float duration = distance / translationState.viewWidth * 800;
            // Always ends at the translation the drag started from.
            ObjectAnimator animator = ObjectAnimator.ofFloat(BaseHorizontalOverScrollRecyclerView.this,
                    translationState.translationProperty, dragState.startTranslation);
            animator.setDuration(Math.max((int) duration, 200));
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(this);
            return animator;
        }
    }

    private static class MotionTracker {
        boolean isForward;
        float deltaX;
        float startTranslation;

        public boolean trackMotion(View view, MotionEvent event) {
            // Without historical samples there is no earlier position to compare with.
            if (event.getHistorySize() == 0) {
                return false;
            }

            // Compares pointer 0 with its oldest sample in this batch.
            float ty = event.getY(0) - event.getHistoricalY(0, 0);
            float tx = event.getX(0) - event.getHistoricalX(0, 0);

            float adx = Math.abs(tx);
            float ady = Math.abs(ty);
            // A tie counts as horizontal.
            if (adx < ady) {
                return false;
            }

            startTranslation = view.getTranslationX();
            deltaX = tx;
            // Forward means rightward; zero movement counts as backward.
            isForward = deltaX > 0;

            return true;
        }
    }

    /**
     * Taken when the bounce starts, so both animators share the same property and width.
     */
    private static class TranslationState {
        Property<View, Float> translationProperty;
        float startTranslation;
        float viewWidth;

        public void capture(View v) {
            translationProperty = View.TRANSLATION_X;
            startTranslation = v.getTranslationX();
            viewWidth = v.getWidth();
        }
    }

    /**
     * Written when idle starts a drag and read by the drag and bounce states until the next drag.
     */
    private static class DragState {
        int pointerId;
        float startTranslation;
        boolean isForward;
    }

    /**
     * State codes appear as the from and to values of transitions and alongside each translation
     * update.
     */
    public interface OverScrollListener {
        int STATE_IDLE = 0;
        int STATE_OVER_SCROLL_LEFT = 1;
        int STATE_OVER_SCROLL_RIGHT = 2;
        int STATE_BOUNCE_BACK = 3;

        void onOverScrollOffset(int state, float translation);

        void onOverScrollStateChanged(int from, int to);
    }
}
