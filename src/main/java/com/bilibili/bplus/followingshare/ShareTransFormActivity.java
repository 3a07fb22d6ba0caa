/*
 * Trampoline activity that takes a share request from BiliDynamicShare and hands it to a new
 * ShareLauncher. It stays open to receive the launched activity's result, turns that result into a
 * singleton success, failure or cancel callback, then finishes.
 */
package com.bilibili.bplus.followingshare;

import com.bilibili.qing.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareTransFormActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (100 == requestCode) {
            if (resultCode == BiliDynamicShare.SHARE_SUCCESS) {
                BiliDynamicShare.getInstance().onShareSuccess();
            } else if (resultCode == BiliDynamicShare.SHARE_FAILED) {
                String message = null;
                if (data != null) {
                    message = data.getStringExtra("share_message");
                }
                BiliDynamicShare.getInstance().onShareFailed(100, message);
            } else {
                BiliDynamicShare.getInstance().onShareCancel();
            }
        } else {
            BiliDynamicShare.getInstance().onShareCancel();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle fromData = intent.getExtras();
        // Types 1 and 2 return without finishing, so the activity is still alive to receive the
        // result. Every other path finishes at once.
        if (fromData != null) {
            int shareType = intent.getIntExtra("share_type", 0);
            if (shareType == 1) {
                new ShareLauncher().shareWithFallback(this, fromData, 100);
                return;
            } else if (shareType == 2) {
                new ShareLauncher().shareOrFail(this, fromData, 100);
                return;
            } else {
                // Unknown share types fail with code 5, while missing extras count as a cancel.
                BiliDynamicShare.getInstance().onShareFailed(5,
                        getString(R.string.not_support_type));
            }
        } else {
            BiliDynamicShare.getInstance().onShareCancel();
        }
        finish();
    }
}
