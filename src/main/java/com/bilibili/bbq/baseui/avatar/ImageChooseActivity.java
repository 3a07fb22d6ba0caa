/*
 * Hosts an action sheet that offers camera capture or gallery pick, then hands the chosen image
 * path to a callback supplied by the caller. The caller registers that callback with
 * ImageChooseHelper under a key passed in the intent. This activity takes the callback once and
 * keeps it across configuration changes as its non-configuration instance. Camera and gallery
 * results arrive in onActivityResult, where autoUploadImage decides whether the image is uploaded
 * before its path is delivered. The cancel, back, success, upload-failure and cancelled-picker
 * paths all end in dismissAndFinish.
 */
package com.bilibili.bbq.baseui.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bilibili.lib.ui.PermissionHelper;

public class ImageChooseActivity extends AppCompatActivity {

    /**
     * Null once dismissed; dismissDialog checks for this, so calling it more than once is
     * harmless.
     */
    private ActionSheetDialog dialog;
    /**
     * Stays null when no key was passed or the key had no entry; the result paths check for null
     * before calling it.
     */
    private ImageChooseHelper.ResultCallback listener;
    /**
     * Read from the intent; when true, the picked image is uploaded first and the callback gets
     * the path only if the upload succeeds.
     */
    private boolean autoUploadImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is disabled before super.onCreate so the sheet appears over the
        // previous screen with no transition.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        String key = "";
        Intent intent = getIntent();
        if(intent != null){
            autoUploadImage = intent.getBooleanExtra("autoUploadImage", false);
            key = getIntent().getStringExtra("imageChooseListener");
        }
        if(!TextUtils.isEmpty(key)) {
            // takeListener removes the entry, so after a configuration change the retained
            // listener is used instead of taking it again.
            listener = (ImageChooseHelper.ResultCallback) getLastCustomNonConfigurationInstance();
            if (listener == null) {
                listener = ImageChooseHelper.takeListener(key);
            }
        }

        // Item clicks do not dismiss the sheet; it stays up until a result, back press or cancel
        // finishes the activity.
        dialog = new ActionSheetDialog.ActionSheetBuilder(this)
                .setCancelText("取消")
                .setOnCancelClickListener(new ActionSheetDialog.ActionItemListener() {

                    @Override
                    public void onItemClick(View view, ActionSheetDialog dialog) {
                        dialog.cancel();
                    }
                })
                .addItem("拍照", new ActionSheetDialog.ActionItemListener() {

                    @Override
                    public void onItemClick(View view, ActionSheetDialog dialog) {
                        ImageChooseHelper.takePhoto(ImageChooseActivity.this, listener);
                    }
                })
                .addItem("图片库", new ActionSheetDialog.ActionItemListener() {

                    @Override
                    public void onItemClick(View view, ActionSheetDialog dialog) {
                        ImageChooseHelper.openGallery(ImageChooseActivity.this, listener);
                    }
                })
                .build();
        // Cancelling the sheet, whether from its cancel item or by the system, closes the whole
        // activity so no empty screen is left behind.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissAndFinish();
            }
        });
        dialog.show();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Pairs with getLastCustomNonConfigurationInstance in onCreate; only the callback carries
        // over, and the dialog is rebuilt by the new instance.
        return listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to PermissionHelper's dispatcher as well as going
        // through the normal framework handling.
        PermissionHelper.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if(autoUploadImage){
                // On success the uploaded path is delivered before closing; on failure the base
                // listener's handling runs through super, then the activity closes.
                ImageChooseHelper.handleActivityResult(this, requestCode, resultCode, data, new ImageChooseHelper.ToastUploadListener() {
                    @Override
                    public void onUploadSuccess(Context mContext, String path) {
                        if(listener != null) {
                            listener.onSuccess(path);
                        }
                        dismissAndFinish();
                    }

                    @Override
                    public void onUploadFailed(Context mContext) {
                        super.onUploadFailed(mContext);
                        dismissAndFinish();
                    }
                });
            } else {
                // Without upload, the path is read straight from the picker result and delivered
                // at once.
                String path = ImageChooseHelper.getImagePathFromResult(this, requestCode, resultCode, data);
                if(listener != null) {
                    listener.onSuccess(path);
                }
                dismissAndFinish();
            }
        }else if (resultCode == Activity.RESULT_CANCELED) {
            dismissAndFinish();
        }
    }

    @Override
    public void onBackPressed() {
        dismissAndFinish();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The dialog is dismissed before finish so its window does not outlive the activity; the zero
     * transition matches the one in onCreate.
     */
    public void dismissAndFinish() {
        dismissDialog();
        finish();
        overridePendingTransition(0, 0);
    }

}
