/*
 * The common parent for the operation items in this package. It passes an action type up to
 * BaseItem and gives onClick an empty body, which every subclass here calls first.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.os.Bundle;
import androidx.annotation.Keep;

import com.bilibili.bbq.jplayer.util.share.item.BaseItem;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;

@Keep
public class BaseOperateItem extends BaseItem {

    public BaseOperateItem(int actionType) {
        super(actionType);
    }

    @Override
    public void onClick(int position, ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, int loopIndex) {
    }
}
