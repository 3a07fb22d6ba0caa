package com.bilibili.bbq.baseui.widget.overscroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The over-scrolling horizontal list as its callers see it: the pull distance while dragging, the
 * release, and the start and end of each over-scroll for a host that must stop its own paging.
 */
public class HorizontalOverScrollRecyclerView extends BaseHorizontalOverScrollRecyclerView {

    public interface OverScrollListener {
        /** progress: how far the list is pulled past its end, in px, always positive. */
        void onOverScrolling(int state, float progress);

        /** offset: the pull in px when the finger lifts; state: the state the list goes into. */
        void onOverScrollReleased(int offset, int state);
    }

    public interface OverScrollStateListener {
        void onOverScrollStart();

        void onOverScrollEnd();
    }

    private OverScrollListener listener;
    private OverScrollStateListener stateListener;

    public HorizontalOverScrollRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalOverScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalOverScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOverScrollListener(new BaseHorizontalOverScrollRecyclerView.OverScrollListener() {
            @Override
            public void onOverScrollOffset(int state, float translation) {
                if (listener != null) {
                    listener.onOverScrolling(state, Math.abs(translation));
                }
            }

            @Override
            public void onOverScrollStateChanged(int from, int to) {
                if (from == STATE_IDLE && to != STATE_IDLE && stateListener != null) {
                    stateListener.onOverScrollStart();
                }
                if (to == STATE_BOUNCE_BACK && listener != null) {
                    listener.onOverScrollReleased((int) Math.abs(getTranslationX()), to);
                }
                if (to == STATE_IDLE && from != STATE_IDLE && stateListener != null) {
                    stateListener.onOverScrollEnd();
                }
            }
        });
    }

    public void setOverScrollListener(OverScrollListener listener) {
        this.listener = listener;
    }

    public void setOverScrollStateListener(OverScrollStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
