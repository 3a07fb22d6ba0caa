package com.bilibili.bbq.share.selector;

import java.util.List;

/**
 * Shows a share selector from which a platform can be chosen.
 */
public interface ISharePlatformSelector {
    /**
     * Show
     * @param title The title of share selector.
     * @param style The style of share selector
     * @param sharePlatforms The platforms to choose from
     */
    void show(String title, Style style, List<SharePlatform> sharePlatforms);

    /**
     * Listener for item
     */
    interface OnItemClickListener {
        /**
         * The listener gets the showing dialog, the tapped view, its SharePlatform and that item's
         * index in the list passed to show.
         */
        void onItemClick(ShareSelectorController.ShareSelectorDialog dialog, SharePlatformView view, SharePlatform item, int position);
    }

    /**
     * Dismiss the selector.
     */
    void dismiss();

    /**
     * Dismiss listener
     */
    interface DismissListener {
        void onDismiss();
    }

    /**
     * BOTTOM is the only style, so a switch over Style needs no other case.
     */
    enum Style {
        BOTTOM
    }
}
