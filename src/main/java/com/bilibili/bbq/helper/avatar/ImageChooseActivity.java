/*
 * Shows an action sheet that lets the user pick a photo from the camera or the gallery, and hands
 * the result back to the caller. On creation it reads the auto-upload flag and the listener key
 * from its intent and claims the caller's callback from ImageChooseHelper. Each sheet item hands
 * control to ImageChooseHelper, which starts the capture or the picker so that its result returns
 * to this activity. onActivityResult then either uploads the image and reports the server URL, or
 * reports the local path. In the OK and cancelled cases the activity then finishes without a
 * transition animation.
 */
package com.bilibili.bbq.helper.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.lib.ui.ProcessInfo;

public class ImageChooseActivity extends AppCompatActivity {
    /**
     * Built in onCreate and set to null once dismissed, so dismissDialog can run from both
     * finishChooser and onDestroy without dismissing twice.
     */
    private ActionSheetDialog dialog;
    /**
     * Read from the "autoUploadImage" extra; when true, a successful result is uploaded and the
     * callback receives the server URL instead of the local path.
     */
    private boolean autoUploadImage;
    /**
     * Stays null when no key was passed or no callback was registered under it; the uses here
     * null-check it, and the helper null-checks the listener it is given.
     */
    private ImageChooseHelper.ImageChooseCallback chooseCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so no enter animation plays; finishChooser does the same
        // after finish for the exit.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        String listenerKey = "";
        Intent intent = getIntent();
        if (intent != null) {
            autoUploadImage = intent.getBooleanExtra("autoUploadImage", false);
            listenerKey = intent.getStringExtra("imageChooseListener");
        }
        if (!TextUtils.isEmpty(listenerKey)) {
            // takeCallback removes the entry, so the callback is claimed once. After a configuration
            // change the retained callback is reused instead of claiming it again.
            chooseCallback = (ImageChooseHelper.ImageChooseCallback) getLastCustomNonConfigurationInstance();
            if (chooseCallback == null) {
                chooseCallback = ImageChooseHelper.takeCallback(listenerKey);
            }
        }
        // The cancel item cancels rather than dismisses, which fires the OnCancelListener set
        // below and so finishes the activity.
        dialog = new ActionSheetDialog.Builder(this)
                .setCancelText("取消").setCancelListener(new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(View view, ActionSheetDialog dialog) {
                        dialog.cancel();
                    }
                }).addItem("拍照", new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(View view, ActionSheetDialog dialog) {
                        // Passing this activity makes it the one that receives the capture result
                        // in onActivityResult.
                        ImageChooseHelper.takePhoto(ImageChooseActivity.this, chooseCallback);
                    }
                }).addItem("图片库", new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(View view, ActionSheetDialog dialog) {
                        ImageChooseHelper.openGallery(ImageChooseActivity.this, chooseCallback);
                    }
                }).build();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishChooser();
            }
        });
        dialog.show();
    }

    /**
     * Hands the callback to the next instance after a configuration change, because the helper's
     * map no longer holds it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return chooseCallback;
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to ProcessInfo, through which the helper's grantPermissions
        // requests were made, so that permission flow can continue.
        ProcessInfo.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code other than OK or CANCELED leaves the activity open.
        if (resultCode == Activity.RESULT_OK) {
            if (autoUploadImage) {
                // On failure only the toast from super.onUploadFailed reports it; chooseCallback
                // is not called before the activity finishes.
                ImageChooseHelper.deliverResult(this, requestCode, resultCode, data, new ImageChooseHelper.ToastFailureListener() {

                    @Override
                    public void onUploadSuccess(Context context, String imgUrl) {
                        if (chooseCallback != null) {
                            chooseCallback.onSuccess(imgUrl);
                        }
                        finishChooser();
                    }

                    @Override
                    public void onUploadFailed(Context context) {
                        super.onUploadFailed(context);
                        finishChooser();
                    }
                });
            } else {
                // The callback gets the local, possibly rescaled file path here; it can be empty,
                // for example when the picker returned no media.
                String avatarFileName = ImageChooseHelper.resolveResultPath(this, requestCode, resultCode, data);
                if (chooseCallback != null) {
                    chooseCallback.onSuccess(avatarFileName);
                }
                finishChooser();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finishChooser();
        }
    }

    @Override
    public void onBackPressed() {
        finishChooser();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Dismissing first keeps the dialog from outliving the finished activity; the transition
     * override removes the exit animation.
     */
    public void finishChooser() {
        dismissDialog();
        finish();
        overridePendingTransition(0, 0);
    }
}
