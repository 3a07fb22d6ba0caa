/*
 * Manages one danmaku overlay view inside a host container and passes playback lifecycle calls on
 * to it. attach creates the view only once per container, and every other method becomes a no-op
 * until then. The id, playback clock, container and active flag are shared by reload, pause,
 * resume and destroy. rebuild saves those four values, tears everything down, then puts them back
 * so a later attach can build a fresh view.
 */
package app.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bilibili.bbq.account.AccountService;

public class DanmakuController {
    private DanmakuControl danmakuView;
    private ViewGroup container;
    private long danmakuId;
    private PlaybackClock positionProvider;
    /**
     * Set by pause and resume, replayed into setPaused by reload, and carried across rebuild
     * through DanmakuState.
     */
    private boolean active = false;

    public DanmakuController(PlaybackClock provider, ViewGroup container) {
        this.container = container;
        this.positionProvider = provider;
    }


    public void attach(long danmakuId, long owerId) {
        // A view is added only when the container exists, the id is non-zero and no child already
        // has the new_danmaku_view id, so repeated calls never stack views.
        if (container != null && danmakuId != 0 &&  container.findViewById(Resources2.Id.new_danmaku_view) == null) {
            this.danmakuId = danmakuId;
            this.danmakuView = new DanmakuView(container.getContext(), danmakuId, isOwner(owerId));

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The container's context is cast to Activity, so a non-Activity context throws
            // ClassCastException here. Full screen gives a 100dp top margin, otherwise 80dp.
            boolean isWebFull = WindowUtils.isFullScreen(((Activity)container.getContext()).getWindow());
            layoutParams.topMargin = DanmakuUtils.dpToPx(container.getContext(),
                    isWebFull ? 100 : 80);
            View view = (View)danmakuView;
            // This id is what the guard in attach checks on later calls.
            view.setId(Resources2.Id.new_danmaku_view);
            container.addView(view, layoutParams);
        }
    }

    /**
     * Snapshot of the fields that destroy clears, so rebuild can restore them.
     */
    public static class DanmakuState {
        private long danmakuId;
        private ViewGroup container;
        private PlaybackClock positionProvider;
        private boolean active;

        public DanmakuState(long id, PlaybackClock provider,
                            ViewGroup container, boolean active) {
            this.danmakuId = id;
            this.positionProvider = provider;
            this.container = container;
            this.active = active;
        }
    }

    DanmakuState saveState() {
        return new DanmakuState(danmakuId, positionProvider, container, active);
    }

    void restoreState(DanmakuState state) {
        this.container = state.container;
        this.positionProvider = state.positionProvider;
        this.danmakuId = state.danmakuId;
        this.active = state.active;
    }

    public void setDanmakuId(long id) {
        danmakuId = id;
    }


    public void invalidateView() {
        if (danmakuView instanceof View) {
            ((View)danmakuView).invalidate();
        }
    }


    public void setDanmakuVisibility(int visibility) {
        if (danmakuView instanceof  DanmakuView) {
            ((DanmakuView)danmakuView).setVisibility(visibility);
        }
    }

    public void setContainerVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    /**
     * The enable flag is read before start and written back after it, so the current on/off
     * setting survives the restart.
     */
    public void reload() {
        if (danmakuView != null) {
            boolean enable = danmakuView.getEnable();
            danmakuView.start(danmakuId, positionProvider);
            danmakuView.setEnable(enable);
            danmakuView.setPaused(active);
        }
    }

    public void start() {
        // Resumes only once the view reports itself prepared.
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.resume();
        }
    }


    public void stop() {
        if (danmakuView != null) {
            danmakuView.pause();
        }
    }


    public void pause() {
        if (danmakuView != null) {
            active = false;
            danmakuView.setPaused(false);
        }
    }


    public void resume() {
        if (danmakuView != null) {
            active = true;
            danmakuView.setPaused(true);
        }
    }


    public void release() {
        if (danmakuView != null) {
            danmakuView.refresh();
        }
    }


    /**
     * After this, danmakuView is null while container, clock, id and active are back, so the next
     * attach creates a new view with the old id.
     */
    public void rebuild() {
        DanmakuState state = saveState();
        destroy();
        restoreState(state);
    }


    /**
     * removeAllViews clears every child of the container, not only the danmaku view.
     */
    public void destroy() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        positionProvider = null;
        danmakuId = 0;
        active = false;
    }

    public DanmakuControl getDanmakuView() {
        return danmakuView;
    }

    /**
     * An owner id of zero never matches. Any other value is compared with the signed-in account's
     * user id.
     */
    private boolean isOwner(long owerId) {
        return owerId != 0 && owerId == AccountService.getInstance().getUserId();
    }

}
