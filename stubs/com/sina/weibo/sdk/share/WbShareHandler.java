package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WbShareHandler: shareMessage hands the message's title, text, link
 * and image to the installed Weibo app by a send intent and answers the callback: success once
 * Weibo has taken the share, a failure when no Weibo app takes it.
 */
public class WbShareHandler {

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void shareMessage(WeiboMultiMessage message, WbShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WeiboAppManager.WEIBO_PACKAGE);
        if (message.textObject != null) {
            intent.putExtra("title", message.textObject.title)
                    .putExtra("text", message.textObject.text)
                    .putExtra("actionUrl", message.textObject.actionUrl);
        }
        if (message.imageObject != null) {
            intent.putExtra("imagePath", message.imageObject.imagePath);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onWbShareFail();
            return;
        }
        activity.startActivity(intent);
        callback.onWbShareSuccess();
    }
}
