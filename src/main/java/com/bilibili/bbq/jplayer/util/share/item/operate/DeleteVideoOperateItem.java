/*
 * Deletes the current video after the user confirms in a dialog. onClick builds a non-cancelable
 * confirmation dialog from the fragment's activity. Its positive button sends
 * ShareRequest.deleteVideo and then calls the fragment's onPlayCompleted with the svid. When the
 * request succeeds and the invoker is an InvokerDataListParam with a non-empty data key, the page
 * bean is passed to ListDataStore.updateData under that key.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;

import common.ListDataStore;
import app.common.ErrorLogger;
import com.bilibili.qing.R;

import com.bilibili.bbq.baseui.widget.dialog.AlertDialogs;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.fragment.VideoViewPageFragment;
import com.bilibili.bbq.jplayer.storage.InvokerDataListParam;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.util.share.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;

@Keep
public class DeleteVideoOperateItem extends BaseOperateItem {

    private BBQPageBean pageBean;
    private VideoViewPageFragment fragment;
    private InvokerParam invokerParam;

    public DeleteVideoOperateItem(VideoViewPageFragment fragment, BBQPageBean pageBean, InvokerParam invokerParam) {
        super(12);
        this.fragment = fragment;
        this.pageBean = pageBean;
        this.invokerParam = invokerParam;
    }

    @Override
    public void onClick(int position, final ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, final int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        // All three collaborators are needed later, inside the dialog listeners, so a missing one
        // stops the click before any dialog appears.
        if (fragment == null || pageBean == null || invokerParam == null) {
            return;
        }
        // A fragment with no activity cannot host the dialog, so nothing is shown.
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        // svid and queryId are captured as finals for the nested listeners. A missing originParam
        // gives svid 0 together with an empty queryId, and these are still sent.
        final long svid = pageBean.originParam != null ? pageBean.originParam.mSvid : 0;
        final String queryId = pageBean.originParam != null ? pageBean.originParam.queryId : "";
        // setCancelable(false) and the key listener that consumes KEYCODE_BACK together leave only
        // the two buttons to close the dialog. The negative button has no listener, so it triggers
        // no deletion.
        new AlertDialogs.Builder(activity)
                .setTitle(activity.getString(R.string.j_player_delete_video_title))
                .setMessage(activity.getString(R.string.j_player_delete_video_message))
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.j_player_re_consider), null)
                .setPositiveButton(activity.getString(R.string.j_player_detele), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ShareRequest.deleteVideo(new ShareRequest.ShareRequestParams(svid, queryId, new ShareRequest.ShareResultListener() {
                            @Override
                            public void onResult(boolean success, ShareRequest.ShareBean result) {
                                // Failures and non-list invokers are ignored, so nothing in the
                                // store changes for them.
                                if (success && invokerParam instanceof InvokerDataListParam) {
                                    String dataKey = ((InvokerDataListParam) invokerParam).dataKey;
                                    // An empty data key skips the store update.
                                    if (!TextUtils.isEmpty(dataKey)) {
                                        ListDataStore.getInstance().updateData(dataKey, 9991, pageBean);
                                    }
                                }
                            }
                        }));
                        // This runs right after the request is issued, whatever its outcome. Any
                        // exception from the fragment is reported rather than thrown out of the
                        // click handler.
                        try {
                            fragment.onPlayCompleted(svid);
                        } catch (Exception e) {
                            ErrorLogger.report(e);
                        }
                    }
                })
                .setOnKeyListener((dialog1, keyCode, event) -> (keyCode == KeyEvent.KEYCODE_BACK))
                .create().show();
    }

}
