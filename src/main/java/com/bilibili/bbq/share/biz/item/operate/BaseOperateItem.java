/*
 * Base for panel entries that perform an action instead of sharing. Its onClick is empty, so each
 * shown subclass calls super.onClick and then runs its own action. Share callbacks are still
 * forwarded to any callback held by BaseItem.
 */
package com.bilibili.bbq.share.biz.item.operate;

import android.os.Bundle;

import androidx.annotation.Keep;

import app.common.ShareHelper;

import com.bilibili.bbq.share.biz.item.BaseItem;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

@Keep
public class BaseOperateItem extends BaseItem {

    public BaseOperateItem(int shareType) {
        super(shareType);
    }

    public BaseOperateItem(int shareType, ShareHelper.ShareCallback callback) {
        super(shareType, callback);
    }

    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params
            , int position) {

    }
}
