/*
 * Forwards scroll requests and card-position lookups to a single FavorScrollListener, here
 * FavorListFragment, and ignores them when no listener was given.
 */
package com.bilibili.bbq.space.favor;

import android.graphics.Rect;

public class FavorScrollDispatcher {
    private FavorScrollListener listener;

    public FavorScrollDispatcher(FavorScrollListener listener) {
        this.listener = listener;
    }

    public void scrollToPosition(int position) {
        if (listener != null) {
            listener.scrollToPosition(position);
        }
    }

    /**
     * The listener fills the caller's rect; with no listener, rect is returned unchanged.
     */
    public void getItemRect(long videoId, Rect rect) {
        if (listener != null) {
            listener.getItemRect(videoId, rect);
        }
    }

    public interface FavorScrollListener {
        void scrollToPosition(int position);

        void getItemRect(long videoId, Rect rect);
    }
}
