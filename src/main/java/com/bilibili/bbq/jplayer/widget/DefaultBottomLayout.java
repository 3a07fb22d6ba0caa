/*
 * Hosts the bottom recommendation panel, a BottomPanelFragment placed in a child container, inside
 * a frame whose height is set to 0.8 of the screen width. setVideoIds and setSourceIds store the
 * ids, and onShow passes them to the fragment's loadData and registers this view on the EventBus.
 * onHide clears the visible state, resets the position, hides the fragment and unregisters. As a
 * nested scroll parent it accepts only vertical scrolls, and it turns a strong touch pull past the
 * list top into a swipe-up request.
 */
package com.bilibili.bbq.jplayer.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.NestedScrollingParent2;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import common.EventBus;
import com.bilibili.qing.R;
import common.SlideControlListener;

import com.bilibili.bbq.helper.ScreenUtils;
import com.bilibili.bbq.jplayer.bottompanel.BottomPanelFragment;

/**
 * 底部推荐UI
 */
public class DefaultBottomLayout extends FrameLayout implements NestedScrollingParent2, SlideLayout.OnSlideListener {

    /**
     * Stays null when the context is not a FragmentActivity; onShow and isPanelReady allow for
     * that.
     */
    private BottomPanelFragment panelFragment;
    private long upMid;
    private long seasonId;
    private long videoAid;
    private long cid;
    private long episodeId;
    private boolean visible = false;
    private SlideControlListener slideControlListener;
    private int position = 0;
    /**
     * Set only when the context is an instance of that type, otherwise null.
     */
    private android.support.v7.app.c hostActivity;
    /**
     * True only when a nonzero aid replaces a different nonzero aid; onShow passes it to loadData
     * and then clears it.
     */
    private boolean needRefresh = false;

    public DefaultBottomLayout(@NonNull Context context) {
        this(context, null);
    }

    public DefaultBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultBottomLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getContext() instanceof android.support.v7.app.c) {
            hostActivity = (android.support.v7.app.c) getContext();
        }
        initContent(context);
        adjustHeight();
    }

    private void adjustHeight() {
        // Deferred with post so that layout params assigned by the parent exist; if they are still
        // null, the height is left as it is. A screen width of 1080 gives a height of 864.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp != null) {
                    lp.height = (int) (ScreenUtils.getScreenWidth() * 0.8);
                    setLayoutParams(lp);
                }
            }
        });
    }

    private void initContent(Context context) {
        FrameLayout view = new FrameLayout(context);
        LayoutParams lp = generateDefaultLayoutParams();
        lp.height = LayoutParams.MATCH_PARENT;
        lp.width = LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);
        view.setId(R.id.player_recommend_bottom_content);
        addView(view);
        // The fragment is created and added only when the context is a FragmentActivity.
        if (context instanceof FragmentActivity) {
            // During construction, every id field is still 0, so the fragment starts with zero
            // ids; real ids reach it only through loadData in onShow.
            panelFragment = BottomPanelFragment.newInstance(videoAid, cid, position, upMid, seasonId,
                    new int[]{2}
            );
            FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            ft.setPrimaryNavigationFragment(panelFragment);
            ft.replace(R.id.player_recommend_bottom_content, panelFragment);
            ft.commit();
        }
    }

    public void setVideoIds(long videoAid, long cid, long episodeId) {
        // For example, aid 100 followed by 200 sets the flag. A first aid after 0, a new aid of 0,
        // or the same aid clears it.
        if (this.videoAid == 0 || videoAid == 0 || videoAid == this.videoAid) {
            needRefresh = false;
        } else {
            needRefresh = true;
        }
        this.videoAid = videoAid;
        this.cid = cid;
        this.episodeId = episodeId;
    }

    public void setSourceIds(long upMid, long seasonId) {
        this.upMid = upMid;
        this.seasonId = seasonId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setSlideControlListener(SlideControlListener slideControlListener) {
        this.slideControlListener = slideControlListener;
    }

    @Override
    public void onShow() {
        visible = true;
        // With no aid set, the view is marked visible, but loading and EventBus registration are
        // skipped, and needRefresh keeps its value.
        if (videoAid == 0) {
            return;
        }
        // onHide unregisters on every call, even if this registration was skipped.
        EventBus.getInstance().register(this);
        if (panelFragment != null) {
            panelFragment.loadData(videoAid, cid, position, upMid, seasonId, episodeId, needRefresh);
            panelFragment.setUserVisibleHint(true);
        }
        needRefresh = false;
    }

    @Override
    public void onHide() {
        visible = false;
        // Each hide resets the position to 0, so the next load starts from the first item.
        position = 0;
        if (panelFragment != null) {
            panelFragment.setUserVisibleHint(false);
        }
        EventBus.getInstance().unregister(this);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // The legacy signature refuses every nested scroll; only the typed variant below accepts
        // one.
        return false;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts any scroll that includes the vertical axis, whatever its type.
        return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {

    }

    @Override
    public void onStopNestedScroll(View target) {

    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Touch-driven overscroll past the top of the list asks to slide the panel away
        if (type == 0
                && dyConsumed == 0 && dyUnconsumed < -40
                && slideControlListener != null
                && target instanceof RecyclerView
                && isVisibleState()) {
            // For example, with nothing consumed, a dyUnconsumed of -60 triggers this, while -30
            // does not.
            slideControlListener.onSwipeUp();
        }
    }

    @Override
    public int getNestedScrollAxes() {
        // Always reports no axes, even while a vertical nested scroll is in progress.
        return 0;
    }

    public boolean isVisibleState() {
        return visible;
    }

    /**
     * Reports ready when there is no fragment, so callers are never blocked waiting on a panel
     * that does not exist.
     */
    public boolean isPanelReady() {
        if (panelFragment != null) {
            return panelFragment.isReady();
        }
        return true;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {

    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Flings are never consumed, so the child handles them itself.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onDragStart() {

    }
}
