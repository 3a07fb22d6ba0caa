/*
 * Lets page script in WebViewActivity report a successful share. Bridge calls arrive on a WebView
 * background thread, so finishWithSuccess is posted to the activity's UI thread.
 */
package com.bilibili.bplus.followingshare;

import android.webkit.JavascriptInterface;

import com.bilibili.bplus.followingshare.activity.WebViewActivity;

public class ShareJsInterface {

    private WebViewActivity activity;

    public ShareJsInterface(WebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void shareSuccess() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finishWithSuccess();
                }
            });
        }
    }
}
