/*
 * When its panel entry is clicked, routes to the system-properties activity, or does nothing if no
 * context was given.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;

import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;
import com.bilibili.lib.router.Router;

@Keep
public class DebugPanelOperateItem extends BaseOperateItem {

    private static final String ROUTE_ACTIVITY_SYSTEM_PROPERTIES = "activity://bbq/system";
    private Context context;

    public DebugPanelOperateItem(Context context) {
        super(14);
        this.context = context;
    }

    @Override
    public void onClick(int position, ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        // Router.with needs a context, so a null one turns the click into a no-op.
        if (context == null) {
            return;
        }
        Router.getInstance().with(context).open(ROUTE_ACTIVITY_SYSTEM_PROPERTIES);
    }

}
