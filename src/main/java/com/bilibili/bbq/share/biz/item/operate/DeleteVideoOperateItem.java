/*
 * Deletes one video after the user confirms in a dialog. The host interface supplies the activity
 * for the dialog, the callback for the server request and the local removal step. The dialog
 * cannot be cancelled. Confirming sends the delete request and then asks the host to remove the
 * video locally.
 */
package com.bilibili.bbq.share.biz.item.operate;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Keep;

import app.common.VideoCardItem;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.share.biz.ShareRequest;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

@Keep
public class DeleteVideoOperateItem extends BaseOperateItem {

    /**
     * Host contract: the activity that shows the dialog, the result callback for the server
     * delete, and the local delete.
     */
    public interface DeleteVideoHost {
        void deleteVideo(long svid, long delay);
        ShareRequest.ResultCallback getCallback();
        Activity getActivity();
    }

    private VideoCardItem videoData;
    private DeleteVideoHost impl;

    public DeleteVideoOperateItem(VideoCardItem data, DeleteVideoHost impl) {
        super(27);
        this.videoData = data;
        this.impl = impl;
    }

    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params
            , int position) {
        super.onClick(shareType, dialog, platform, params, position);
        // No dialog is shown without a host, a video and an activity.
        if(impl == null || videoData == null)
            return;
        Activity activity = impl.getActivity();
        if(activity == null)
            return;

        // The svid and query id are read when the dialog opens and are captured for the confirm
        // handler.
        final long svid = videoData.getSvid();
        final String queryId = videoData.getQueryId();
        new BaseAlertDialog.Builder(activity)
        .setTitle(activity.getString(R.string.j_player_delete_video_title))
        .setMessage(activity.getString(R.string.j_player_delete_video_message))
        .setCancelable2(false)
        .setNegativeButton(activity.getString(R.string.j_player_re_consider), null)
        .setPositiveButton(activity.getString(R.string.j_player_detele), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server request goes out first. The host's local deleteVideo runs after it,
                // and its exceptions are caught and printed so they do not escape the button
                // handler.
                ShareRequest.deleteVideo(new ShareRequest.ShareParams(svid, queryId, impl.getCallback()));
                try {
                    impl.deleteVideo(svid, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
        // swallow the back key so the dialog stays open
        .setOnKeyListener((di, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK)
        .create()
        .show();
    }
}
