/*
 * Shows the editor's alert dialogs for unsupported or failed videos. Both video dialogs choose
 * their wording by how many videos are selected. With exactly one, a cancelable dialog says the
 * clip can't be edited but can be uploaded directly, and its button only dismisses it. With any
 * other count, a non-cancelable dialog asks for reselection, and its button finishes the hosting
 * Activity. showVideoNotSupportedDialog reads the video info from the task manager's current task,
 * while showInvalidVideoDialog receives it as an argument.
 */
package com.bilibili.bbq.editor.videoeditor.basebiz.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.common.EditTaskManager;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.editor.videoeditor.editdata.EditVideoInfo;

/**
 * 编辑器Dialog弹出辅助工具类
 */
public class EditDialogUtil {

    /**
     * Returns without showing anything when the context is null, there is no current task, or the
     * task has no video info or selection list.
     */
    public static void showVideoNotSupportedDialog(final Context context) {
        if (context == null) return;
        if (EditTaskManager.getInstance().getCurrentTask() == null) return;
        EditVideoInfo videoInfo = EditTaskManager.getInstance().getCurrentTask().getVideoInfo();

        if (videoInfo == null || videoInfo.getSelectVideoList() == null) return;

        // Exactly one selected video: the dialog can be cancelled, and its button only dismisses
        // it, so the user stays on the current screen.
        if (videoInfo.getSelectVideoList().size() == 1) {
            new BaseAlertDialog.Builder(context)
                    .setTitle("该视频暂不支持编辑").setMessage("右上角可直接上传")
                    .setCancelable2(true)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();
        } else {
            // Zero or several selected videos land here; because the dialog can't be cancelled,
            // the button is the only way out.
            new BaseAlertDialog.Builder(context).setTitle("不支持编辑的视频")
                    .setMessage("您的某个视频有点问题哦，请重新选中视频")
                    .setCancelable2(false)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Only an Activity context is finished; for any other context, the
                            // click does nothing further here.
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Shows the same two dialogs as showVideoNotSupportedDialog, using the caller's video info
     * instead of the current task's; null info or a null list shows nothing.
     */
    public static void showInvalidVideoDialog(final Context context,EditVideoInfo videoInfo) {
        if (context == null) return;

        if (videoInfo == null || videoInfo.getSelectVideoList() == null) return;

        if (videoInfo.getSelectVideoList().size() == 1) {
            new BaseAlertDialog.Builder(context)
                    .setTitle("该视频暂不支持编辑").setMessage("右上角可直接上传")
                    .setCancelable2(true)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();
        } else {
            new BaseAlertDialog.Builder(context).setTitle("不支持编辑的视频")
                    .setMessage("您的某个视频有点问题哦，请重新选中视频")
                    .setCancelable2(false)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    })
                    .create().show();
        }
    }

    /**
     * err_msg_id is a string resource id. The confirm button casts the context to Activity and
     * finishes it, so the context must be an Activity.
     */
    public static void showErrorDialog(final Context context, int err_msg_id) {
        new BaseAlertDialog.Builder(context)
                .setMessage(err_msg_id)
                .setCancelable2(false)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity)context).finish();
                    }
                })
                .create().show();
    }

}
