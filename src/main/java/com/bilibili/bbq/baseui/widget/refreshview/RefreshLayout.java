/*
 * Wraps a single content view with a pull-to-refresh gesture. When the finger moves down past the
 * touch slop and the content cannot scroll further up, touches are intercepted and a RefreshHeader
 * is shown. The content then moves down by a third of the drag, and the header's height and scale
 * follow it. On release the content either settles at the header height and the listener is
 * notified, or it animates back to zero. The refreshing flag swallows all touches until
 * resetContent clears it after the content returns to rest.
 */
package com.bilibili.bbq.baseui.widget.refreshview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.common.DensityUtils;
import app.common.DownloadHost;

public class RefreshLayout extends FrameLayout {

    /**
     * Lets the host report scrollable content that canScrollVertically on the content view does
     * not see; if either source says it can scroll up, no pull starts.
     */
    public interface CanScrollUpCallback {
        boolean canScrollUp();
    }

    private View contentView;
    private RefreshHeader header;
    private boolean refreshing;
    private DownloadHost.DownloadResultListener refreshListener;
    /**
     * The largest damped offset that still updates the header: 73 dp with the default 42 dp
     * header, and 1.75 times the height after setHeadHeight.
     */
    private int pullMaxHeight;
    private int headHeight;
    private int touchSlop;
    /**
     * downY is set on ACTION_DOWN and is the reference for every drag delta; lastY holds the
     * latest pointer y.
     */
    private float lastY, downY;
    private CanScrollUpCallback scrollUpCallback;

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

    private void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        int childCount = getChildCount();
        if (childCount > 1) {
            throw new RuntimeException("can only have one child view");
        }
        // Distances are converted from dp, so the slop and header sizes scale with screen density.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        headHeight = DensityUtils.dp2px(context, 42f);
        pullMaxHeight = DensityUtils.dp2px(context, 73f);
    }

    public void setHeadHeight(int height) {
        headHeight = height;
        // Example: a 40 px header gives a 70 px pull limit after truncation.
        pullMaxHeight = (int) (headHeight * 1.75f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Index 0 is the content view, because the header is appended after any declared child.
        contentView = getChildAt(0);
        // The null check stops a second header being added when the view is detached and
        // reattached.
        if (header == null) {
            addHeader();
        }
    }

    private void addHeader() {
        header = new RefreshHeader(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                headHeight);
        layoutParams.gravity = Gravity.TOP;
        // Stays GONE until a pull or setRefreshing makes it visible.
        header.setVisibility(GONE);
        addView(header, layoutParams);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, every event is intercepted, so the child gets no touches until the
        // reset finishes.
        if (refreshing) {
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = ev.getY();
                lastY = downY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                lastY = ev.getY();
                float delY = lastY - downY;
                // Only a downward move beyond the slop, on content already at its top, starts the
                // pull; upward moves and small jitters fall through to the child.
                if (delY > 0 && delY > touchSlop && !canChildScrollUp()) {
                    header.setVisibility(VISIBLE);
                    header.startAnimation();
                    return true;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (getParent() != null) {
                    // Stops ancestors from taking over the drag while the header follows the
                    // finger.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastY = event.getY();
                float delY = lastY - downY;
                // Dragging back above the start point consumes the event but leaves the header and
                // translation where they were.
                if (delY < 0) {
                    return true;
                }
                if (contentView == null) {
                    return true;
                }
                // The drag is damped to a third, so 150 px of finger travel moves the content 50
                // px.
                float tempY = delY / 3;
                // Beyond pullMaxHeight the last position is kept, so the header stretches no
                // further.
                if (tempY > pullMaxHeight) {
                    return true;
                }
                // proportion passes 1 once the content is below the header height; setProgress
                // clamps the scale there.
                float proportion = tempY / headHeight;
                ViewGroup.LayoutParams params = header.getLayoutParams();
                params.height = (int) tempY;
                header.requestLayout();
                header.setProgress(proportion);
                contentView.setTranslationY(tempY);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (contentView == null) {
                    break;
                }
                float translationY = contentView.getTranslationY();
                // A refresh starts only when the content was pulled at least a full header height;
                // with a 126 px header, a release at 130 px refreshes while one at 100 px springs
                // back.
                if (translationY >= headHeight) {
                    animateTo(headHeight);
                    refreshing = true;
                    notifyRefresh();
                    // A Handler on the touch thread resets the content one second later, whether
                    // or not setRefreshing(false) is called.
                    new Handler().postDelayed(() -> resetContent(), 1000);
                } else {
                    animateTo(0);
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setOnRefreshListener(DownloadHost.DownloadResultListener listener) {
        this.refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        // Calls that repeat the current state are ignored.
        if (this.refreshing == refreshing) {
            return;
        }
        if (refreshing) {
            // Posted to the view's queue, so the start runs on the UI thread after the current
            // call returns.
            post(() -> startRefreshing());
        } else {
            // Removing the pending reset first means a burst of stop calls produces a single
            // reset, 400 ms after the last call.
            removeCallbacks(resetRunnable);
            postDelayed(resetRunnable, 400);
        }
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            resetContent();
        }
    };

    private void startRefreshing() {
        refreshing = true;
        header.setVisibility(VISIBLE);
        header.startAnimation();
        animateTo(headHeight);
    }

    private void resetContent() {
        if (contentView == null) {
            return;
        }
        // When the content is already at rest, only the flag is cleared; the header is not hidden
        // in this branch.
        if (contentView.getTranslationY() == 0) {
            refreshing = false;
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, 0);
        animator.setDuration(350);
        animator.setInterpolator(new DecelerateInterpolator());
        // Both end and cancel clear refreshing and hide the header, so touches are accepted again
        // either way.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                refreshing = false;
                header.hide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                refreshing = false;
                header.hide();
            }
        });
        animator.start();
    }

    private boolean canChildScrollUp() {
        if (contentView == null) {
            return false;
        }
        if (scrollUpCallback != null) {
            // The callback is consulted only when the content view itself reports that it is at
            // its top.
            return contentView.canScrollVertically(-1) || scrollUpCallback.canScrollUp();
        } else {
            return contentView.canScrollVertically(-1);
        }
    }

    /**
     * Animates the content translation to y over 250 ms; each frame resizes and rescales the
     * header through onAnimUpdate, so the header tracks the content.
     */
    private void animateTo(float y) {
        if (contentView == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, y);
        animator.setDuration(250);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> onAnimUpdate(animation));
        animator.start();
    }

    private void onAnimUpdate(ValueAnimator animation) {
        float animatedValue = (float) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = (int) animatedValue;
        header.requestLayout();
        // For example, halfway to a 120 px header, the value 60 gives progress 0.5.
        header.setProgress(animatedValue / headHeight);
    }

    //通知刷新
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * A null callback falls back to checking the content view alone.
     */
    public void setCanScrollUpCallback(CanScrollUpCallback scrollUpCallback) {
        this.scrollUpCallback = scrollUpCallback;
    }
}
