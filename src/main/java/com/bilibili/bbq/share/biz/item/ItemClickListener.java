/*
 * Receives a click on a panel entry, with its share type, the hosting dialog, the platform entry,
 * extra parameters and the position.
 */
package com.bilibili.bbq.share.biz.item;

import android.os.Bundle;

import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

public interface ItemClickListener {
    void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params

            , int position);
}
