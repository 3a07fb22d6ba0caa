/*
 * Marks one video as not interesting when clicked. It shows a toast through the host's context,
 * sends the unlike request, and tells the host to mark the svid. Nothing happens without a host.
 */
package com.bilibili.bbq.share.biz.item.operate;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Keep;

import app.common.ToastUtils;

import com.bilibili.bbq.share.biz.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

@Keep
public class NoInterestedOperateItem extends BaseOperateItem {

    public interface NoInterestedHost {
        void markNoInterested(long svid);
        Context getHostContext();
    }

    private long svid;
    private String queryId;
    private NoInterestedHost impl;

    public NoInterestedOperateItem(long svid, String queryId, NoInterestedHost impl) {
        super(24);
        this.svid = svid;
        this.queryId = queryId;
        this.impl = impl;
    }

    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params
            , int position) {
        super.onClick(shareType, dialog, platform, params, position);
        if(impl == null)
            return;
        Context context = impl.getHostContext();
        // Without a context the toast is skipped, but the request and the host update still run.
        if (context != null) {
            ToastUtils.showToast(context, R.string.j_player_no_interested, Toast.LENGTH_SHORT);
        }

        // No result callback is passed, so the host is marked right away whatever the server
        // outcome.
        ShareRequest.unlikeVideo(new ShareRequest.ShareParams(svid, queryId));
        impl.markNoInterested(svid);
    }
}
