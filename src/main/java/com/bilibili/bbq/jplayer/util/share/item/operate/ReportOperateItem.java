/*
 * Opens the report activity through the router with a report type and the ids of the user, video,
 * reply and danmaku. On click, content fetched for the platform's share key can replace all four
 * ids before they are sent as router extras.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.app.Activity;
import android.os.Bundle;
import androidx.annotation.Keep;

import common.ShareKeys;

import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;
import com.bilibili.lib.router.Router;

@Keep
public class ReportOperateItem extends BaseOperateItem {

    private static final String ROUTE_ACTIVITY_REPORT = "activity://bbq/report";

    private Activity activity;

    private int type;
    // 上报相关id
    private long userid;
    private long svid;
    private long rpid;
    private long danmakuid;

    /**
     * The shorter constructors chain to the full one, passing 0 for each omitted id.
     */
    public ReportOperateItem(Activity activity, int type, long userid) {
        this(activity, type, userid, 0);
    }

    public ReportOperateItem(Activity activity, int type, long userid, long svid) {
        this(activity, type, userid, svid, 0, 0);
    }

    public ReportOperateItem(Activity activity, int type, long userid, long svid, long rpid, long danmakuid) {
        super(10);
        this.activity = activity;
        this.type = type;
        this.userid = userid;
        this.svid = svid;
        this.rpid = rpid;
        this.danmakuid = danmakuid;
    }

    @Override
    public void onClick(int position, ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        // The router needs the activity, so a null one makes the click a no-op.
        if (activity == null) {
            return;
        }
        // 针对item得到的内容进行处理
        Bundle postb = getShareContent(ShareKeys.fromPlatform(platform));
        // When a bundle comes back, every id is overwritten. Bundle.getLong returns 0 for an
        // absent key, so an id given to the constructor becomes 0 if the bundle lacks it. The new
        // values stay in the fields for later clicks.
        if (postb != null) {
            userid = postb.getLong("upMid");
            svid = postb.getLong("svid");
            rpid =  postb.getLong("rpid");
            danmakuid =   postb.getLong("danmakuid");
        }
        Router.getInstance()
                .with(activity)
                .extra("type", type)
                .extra("userid", userid)
                .extra("svid", svid)
                .extra("rpid", rpid)
                .extra("danmakuid", danmakuid)
                .open(ROUTE_ACTIVITY_REPORT);
    }
}
