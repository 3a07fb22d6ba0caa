package com.bilibili.bbq.share.biz.item.operate;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;

import app.common.ShareUtils;

import com.bilibili.bbq.share.selector.ShareSelectorController;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.lib.router.Router;

@Keep
public class ReportOperateItem extends BaseOperateItem {

    private Activity activity;
    private long userid;
    private long svid;
    private long rpid;
    private int type;
    private long danmakuid;

    /**
     * Use this form when only the user is known; svid, rpid and danmakuid all become 0 through the
     * chained constructors.
     */
    public ReportOperateItem(Activity activity, int type, long userid) {
        this(activity, type, userid, 0);
    }

    public ReportOperateItem(Activity activity, int type, long userid, long svid) {
        this(activity, type, userid, svid, 0, 0);
    }

    public ReportOperateItem(Activity activity, int type, long userid, long svid, long rpid,
                             long danmakuid) {
        super(25);
        this.activity = activity;
        this.type = type;
        this.userid = userid;
        this.svid = svid;
        this.rpid = rpid;
        this.danmakuid = danmakuid;
    }

    @Override
    public void onClick(int position, ShareSelectorController.ShareSelectorDialog dialog, SharePlatform sharePlatform,
                        Bundle extraData, int shareBgResId) {
        super.onClick(position, dialog, sharePlatform, extraData, shareBgResId);
        if (activity == null) {
            return;
        }
        // When the resolved platform has a share content bundle, all four ids are replaced, not
        // merged. Bundle.getLong gives 0 for a missing key, so a bundle without "rpid" sets a
        // constructor-supplied rpid back to 0. The fields keep the new values for any later click.
        Bundle shareConfigs = getShareContent(ShareUtils.resolvePlatform(sharePlatform));
        if (shareConfigs != null) {
            this.userid = shareConfigs.getLong("upMid");
            this.svid = shareConfigs.getLong("svid");
            this.rpid = shareConfigs.getLong("rpid");
            this.danmakuid = shareConfigs.getLong("danmakuid");
        }
        Router.getGlobal()
              .with(activity)
              .withInt("type", type)
              .withLong("userid", userid)
              .withLong("svid", svid)
              .withLong("rpid", rpid)
              .withLong("danmakuid", danmakuid)
              .open("activity://openPage/report");
    }

}
