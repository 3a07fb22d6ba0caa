package app.common;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for view holders being attached to or detached from the window.
 */
public interface ViewHolderListener {
    /**
     * view holder attached to window
     * @param holder current view holder
     */
    void onHolderAttached(RecyclerView.ViewHolder holder);
    /**
     * view holder detached from window
     * @param holder current view holder
     */
    void onHolderDetached(RecyclerView.ViewHolder holder);

    /**
     * view holder attached to window with a payload
     * @param holder current view holder
     * @param payload given payload
     */
    void onHolderAttachedWith(RecyclerView.ViewHolder holder, ViewPayload payload);

    /**
     * view holder detached from window with a payload
     * @param holder current view holder
     * @param payload given payload
     */
    void onHolderDetachedWith(RecyclerView.ViewHolder holder, ViewPayload payload);
}
