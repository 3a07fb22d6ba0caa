/*
 * Implements pull-to-refresh around a single content child. A downward drag at the top moves the
 * child down and resizes a header at the top to match. The drag can come from direct touch events
 * or from nested-scroll callbacks sent by a scrolling child. On release, a damped distance at or
 * past the header height pins the content at that height, sets refreshing, calls the listener and
 * schedules a reset after one second; a shorter distance animates the content back to zero. The
 * refreshing flag blocks touch handling and new nested scrolls until the reset animation ends. As
 * a nested-scrolling child itself, the layout passes distance it does not use on to its own
 * parent.
 */
package com.bilibili.bbq.searchv2.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import app.common.DensityUtils;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import app.common.DownloadHost;

import com.bilibili.bbq.baseui.widget.refreshview.RefreshHeader;
import com.bilibili.bbq.baseui.widget.refreshview.RefreshLayout.CanScrollUpCallback;

public class RefreshLayout extends FrameLayout implements NestedScrollingParent, NestedScrollingChild {

    /**
     * Reused on each nested pre-scroll as the array the parent writes its consumed distance into,
     * so no array is allocated per call.
     */
    private final int[] preScrollOffsetInWindow = new int[2];
    /**
     * Receives the window offset from dispatchNestedScroll; its y value is added to the unconsumed
     * distance in onNestedScroll.
     */
    private final int[] scrollOffsetInWindow = new int[2];
    private NestedScrollingChildHelper nestedChildHelper;
    /**
     * The touch Y values are in this view's coordinates. nestedPullDistance is the raw nested
     * distance pulled so far; it is divided by three only when applied.
     */
    private float lastTouchY, downTouchY, nestedPullDistance;
    private View targetView;
    private RefreshHeader headerView;
    /**
     * headerHeight is both the header's starting height and the translation needed to trigger a
     * refresh. maxDragDistance caps the damped drag.
     */
    private int headerHeight, maxDragDistance;
    /**
     * Stays true from a refresh trigger until the reset animation ends; while true, every touch is
     * consumed and nested scrolls are refused.
     */
    private boolean refreshing;
    private DownloadHost.DownloadResultListener refreshListener;
    private NestedScrollingParentHelper nestedParentHelper;
    /**
     * True between onNestedScrollAccepted and onStopNestedScroll, so touch interception leaves the
     * gesture to the nested path.
     */
    private boolean nestedScrollInProgress;

    private CanScrollUpCallback canScrollUpCallback;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * nestedChildHelper must exist before setNestedScrollingEnabled runs, because that override
     * delegates to it.
     */
    private void init(Context context) {
        if (isInEditMode())
            return;

        if (getChildCount() > 1) {
            throw new RuntimeException("can only have one child view");
        }
        // Worked example: the drag is divided by three, so 126 dp of finger travel gives 42 dp of
        // translation and reaches the threshold. Past 219 dp of travel, the damped value exceeds
        // 73 dp and further moves are ignored.
        headerHeight = DensityUtils.dpToPx(context, 42.0F);
        maxDragDistance = DensityUtils.dpToPx(context, 73.0F);
        nestedParentHelper = new NestedScrollingParentHelper(this);
        nestedChildHelper = new NestedScrollingChildHelper(this);
        setChildrenDrawingOrderEnabled(true);
        setNestedScrollingEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Child 0 is read on attach because children are added after construction. The header is
        // appended after it and is only created once, so child 0 stays the content on reattach.
        targetView = getChildAt(0);
        if (headerView == null) {
            addHeaderView();
        }
    }

    /**
     * The header starts hidden; its height is later overwritten on every drag step to match the
     * content's translation.
     */
    private void addHeaderView() {
        headerView = new RefreshHeader(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headerHeight);
        layoutParams.gravity = Gravity.TOP;
        headerView.setVisibility(GONE);
        addView(headerView, layoutParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting everything while refreshing means the content child gets no touches until
        // the reset finishes.
        if (refreshing) {
            return true;
        }
        if (canChildScrollUp() || nestedScrollInProgress) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                lastTouchY = event.getY();
                // A downward move from the DOWN point while the child is at its top claims the
                // gesture, so later events go to onTouchEvent. downTouchY is only recorded on
                // ACTION_DOWN here.
                if (lastTouchY - downTouchY > 0 && !canChildScrollUp()) {
                    headerView.setVisibility(View.VISIBLE);
                    headerView.startAnimation();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downTouchY = event.getY();
                lastTouchY = downTouchY;
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Stops ancestors from taking the gesture mid-drag; this is undone on UP or
                    // CANCEL.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastTouchY = event.getY();
                float distanceY = lastTouchY - downTouchY;
                // Upward distances are skipped, so the header and content keep their last size and
                // position.
                if (distanceY >= 0 && targetView != null) {
                    // Worked example: 150 px of finger travel gives 50 px; with a headerHeight of
                    // 126 px, progress is about 0.40.
                    distanceY = distanceY / 3;
                    // Past the cap the method returns without updating, so the content stays at
                    // its last position below the cap.
                    if (distanceY > maxDragDistance) {
                        return true;
                    }
                    float progress = distanceY / headerHeight;
                    headerView.getLayoutParams().height = (int) distanceY;
                    headerView.requestLayout();
                    headerView.setProgress(progress);
                    targetView.setTranslationY(distanceY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (targetView != null) {
                    // The decision reads the real translation, so the threshold is measured in
                    // damped pixels, not finger travel.
                    if (targetView.getTranslationY() >= headerHeight) {
                        animateContentTo(headerHeight);
                        refreshing = true;
                        notifyRefresh();
                        // The refresh ends by itself after 1000 ms, whatever the listener does;
                        // resetPosition then clears refreshing.
                        new Handler().postDelayed(() -> resetPosition(), 1000);
                    } else {
                        animateContentTo(0);
                    }
                }
        }
        return super.onTouchEvent(event);
    }

    public void setOnRefreshListener(DownloadHost.DownloadResultListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Does nothing if already in the requested state. Starting is posted, so it runs on a later
     * turn of the message loop rather than inside this call.
     */
    public void setRefreshing(boolean toRefresh) {
        if (refreshing == toRefresh) {
            return;
        }
        if (toRefresh) {
            post(() -> startRefreshing());
        } else {
            resetPosition();
        }
    }

    private void startRefreshing() {
        refreshing = true;
        headerView.setVisibility(VISIBLE);
        headerView.startAnimation();
        animateContentTo(headerHeight);
    }

    /**
     * If the content is already at zero, only the flag is cleared. Otherwise, refreshing stays
     * true for the 350 ms slide back and is cleared when it ends. The header is hidden at once,
     * and this animator does not sync the header's height.
     */
    private void resetPosition() {
        if (targetView == null) {
            return;
        }
        if (targetView.getTranslationY() == 0) {
            refreshing = false;
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, 0);
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                refreshing = false;
            }
        });
        animator.start();
        headerView.hide();
    }

    /**
     * With a callback set, the child counts as able to scroll up if either the target or the
     * callback says so. Without one, only the target decides. A null target counts as at the top.
     */
    private boolean canChildScrollUp() {
        if (targetView == null) {
            return false;
        }
        if (canScrollUpCallback != null) {
            if (!targetView.canScrollVertically(-1) && !canScrollUpCallback.canScrollUp()) {
                return false;
            } else {
                return true;
            }
        }
        return targetView.canScrollVertically(-1);
    }

    /**
     * Each frame calls syncHeaderWithContent so the header tracks the moving content. An earlier
     * animation is not cancelled first.
     */
    private void animateContentTo(float value) {
        if (targetView == null) {
            return;
        }
        ObjectAnimator translationY = ObjectAnimator.ofFloat(targetView, View.TRANSLATION_Y, value);
        translationY.setDuration(250);
        translationY.setInterpolator(new DecelerateInterpolator());
        translationY.addUpdateListener(animation -> syncHeaderWithContent(animation));
        translationY.start();
    }

    private void syncHeaderWithContent(ValueAnimator animation) {
        // Reads the view's current translation, not the animated value. Progress reaches 1.0 when
        // the translation equals headerHeight.
        float value = targetView.getTranslationY();
        headerView.getLayoutParams().height = (int) value;
        headerView.requestLayout();
        headerView.setProgress(value / headerHeight);
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void setCanScrollUpCallback(CanScrollUpCallback callback) {
        this.canScrollUpCallback = callback;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted. The header is shown before any pull happens,
        // and onNestedPreScroll hides it again if the scroll turns out to be upward.
        boolean accept = isEnabled() && !refreshing &&
                ((nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0);
        if (accept) {
            headerView.setVisibility(View.VISIBLE);
            headerView.startAnimation();
        }
        return accept;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedParentHelper.onNestedScrollAccepted(child, target, axes);
        // Also starts a vertical nested scroll with this layout's own parent, so leftover distance
        // can be passed up.
        startNestedScroll(axes & View.SCROLL_AXIS_VERTICAL);
        nestedPullDistance = 0;
        nestedScrollInProgress = true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // An upward scroll first uses up the pull. Example: with a pull of 30, dy 50 consumes 30
        // and leaves the pull at 0; with dy 20, 20 is consumed and the pull becomes 10.
        if (dy > 0 && nestedPullDistance > 0) {
            float pre_pull_dis = nestedPullDistance;
            if (dy > pre_pull_dis) {
                consumed[1] = (int) pre_pull_dis;
                nestedPullDistance = 0;
            } else {
                nestedPullDistance -= dy;
                consumed[1] = dy;
            }
            updatePull(nestedPullDistance);
        }
        // The header is hidden once the pull is used up and some upward distance is still left for
        // the content to scroll.
        if (dy > 0 && nestedPullDistance == 0 && Math.abs(dy - consumed[1]) > 0) {
            headerView.setVisibility(View.GONE);
        }
        // Now let our nested parent consume the leftovers
        final int[] parentConsumed = preScrollOffsetInWindow;
        dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null);
        // Adds the parent's share to what this layout consumed, so the child receives the combined
        // total.
        consumed[0] += parentConsumed[0];
        consumed[1] += parentConsumed[1];
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // If the target is not laid out, or is an AbsListView before Lollipop, the request is
        // dropped. A null target falls through to the superclass.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && targetView instanceof AbsListView)
                || (targetView != null && !ViewCompat.isLaidOut(targetView))) {
            // Ignore the request while the target cannot handle it.
        } else {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * Applies the same divide-by-three damping and cap as the touch path. Example: a raw pull of
     * 300 becomes a 100 px translation.
     */
    private void updatePull(float distance) {
        if (distance >= 0 && targetView != null) {
            distance = distance / 3;
            if (distance > maxDragDistance)
                return;
            float progress = distance / headerHeight;
            headerView.getLayoutParams().height = (int) distance;
            headerView.requestLayout();
            headerView.setProgress(progress);
            targetView.setTranslationY(distance);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedParentHelper.getNestedScrollAxes();
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedParentHelper.onStopNestedScroll(target);
        nestedScrollInProgress = false;
        // The release decision matches the touch UP path, but only runs if some nested pull was
        // built up.
        if (nestedPullDistance > 0) {
            if (targetView != null) {
                if (targetView.getTranslationY() >= headerHeight) {
                    animateContentTo(headerHeight);
                    refreshing = true;
                    notifyRefresh();
                    new Handler().postDelayed(() -> resetPosition(), 1000);
                } else {
                    animateContentTo(0);
                }
            }
            nestedPullDistance = 0;
        }
        // Ends this layout's own nested scroll with its parent, which was started in
        // onNestedScrollAccepted.
        stopNestedScroll();
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                scrollOffsetInWindow);
        // The parent is offered the leftover first. The y value is adjusted by how far the
        // parent's scrolling moved this view in the window.
        final int dy = dyUnconsumed + scrollOffsetInWindow[1];
        // Negative dy is leftover downward pull at the top. Example: dyUnconsumed of -12 with no
        // window shift adds 12 to the pull.
        if (dy < 0 && !canChildScrollUp()) {
            nestedPullDistance = nestedPullDistance + Math.abs(dy);
            updatePull(nestedPullDistance);
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // The nested-child role is delegated entirely to the helper; the overrides below forward
        // to it.
        nestedChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return nestedChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return  nestedChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Flings are not handled here, only passed to this layout's own nested-scrolling parent.
        return dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return  nestedChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return  nestedChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
