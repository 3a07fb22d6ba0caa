/*
 * Panel entry that opens the system-properties route through the global Router when it is clicked.
 * It relies on the context given at construction and does nothing if that context is null.
 */
package com.bilibili.bbq.share.biz.item.operate;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.lib.router.Router;

@Keep
public class DebugPanelOperateItem extends BaseOperateItem {

    private static final String ROUTE_ACTIVITY_SYSTEM_PROPERTIES = "activity://bbq/system";

    private Context context;

    public DebugPanelOperateItem(Context context) {
        super(29);
        this.context = context;
    }

    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params
            , int position) {
        super.onClick(shareType, dialog, platform, params, position);
        // A null context stops the click before any navigation, because Router.with needs it.
        if(context == null) {
            return;
        }
        Router.getGlobal().with(context).open(ROUTE_ACTIVITY_SYSTEM_PROPERTIES);
    }
}
