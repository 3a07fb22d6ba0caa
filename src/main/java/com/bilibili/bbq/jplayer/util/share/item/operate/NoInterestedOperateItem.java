/*
 * Marks the current video as not interesting. onClick shows a toast when the fragment has a
 * context, calls the fragment's onPlayCompleted with the stored svid, and then sends
 * ShareRequest.unlikeVideo with svid and queryId.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Keep;
import android.widget.Toast;

import com.bilibili.qing.R;
import app.common.ToastUtils;

import com.bilibili.bbq.jplayer.fragment.VideoViewPageFragment;
import com.bilibili.bbq.jplayer.util.share.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;

@Keep
public class NoInterestedOperateItem extends BaseOperateItem {

    private VideoViewPageFragment fragment;

    private long svid;
    private String queryId;

    public NoInterestedOperateItem(VideoViewPageFragment fragment, long svid, String queryId) {
        super(9);
        this.fragment = fragment;
        this.svid = svid;
        this.queryId = queryId;
    }

    @Override
    public void onClick(int position, ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        if (fragment == null) {
            return;
        }
        // A fragment with no context only skips the toast; onPlayCompleted and the request still
        // run.
        Context context = fragment.getContext();
        if (context != null) {
            ToastUtils.show(context, R.string.j_player_no_interested, Toast.LENGTH_SHORT);
        }
        fragment.onPlayCompleted(svid);
        // No listener is passed, so the request's outcome is never observed, and the fragment has
        // already been notified by the time it is sent.
        ShareRequest.unlikeVideo(new ShareRequest.ShareRequestParams(svid, queryId));
    }
}
