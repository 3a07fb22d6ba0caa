/*
 * Receives the share type, the platform and the integer result of a completed share.
 */
package com.bilibili.bbq.share.biz.item;

import com.bilibili.bbq.share.selector.SharePlatform;

public interface ShareCompletionListener {
    void onShareCompleted(int shareType, SharePlatform platform, int result);
}
