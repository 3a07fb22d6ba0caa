/*
 * Loads the uri from its intent into a WebView with JavaScript enabled and a ShareJsInterface
 * attached, then reports the outcome through the activity result. finishWithSuccess sets the
 * success result and closes the screen. Back presses first walk the page history and set the
 * cancel result only when no history is left. The WebView is destroyed together with the activity.
 */
package com.bilibili.bplus.followingshare.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bilibili.bplus.followingshare.BiliDynamicShare;
import com.bilibili.bplus.followingshare.ShareJsInterface;

/**
 * The web page that publishes a dynamic post when the client app is missing. The page calls
 * shareSuccess() on the "followingShare" bridge once it has posted; leaving the page cancels.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setData(uri);
        return intent;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The bridge is attached before the page loads, so the page can use it from the start.
        webView.addJavascriptInterface(new ShareJsInterface(this), "followingShare");
        Uri uri = getIntent().getData();
        // Without a uri the activity closes at once and sets no result.
        if (uri == null) {
            finish();
            return;
        }
        webView.loadUrl(uri.toString());
    }

    public void finishWithSuccess() {
        setResult(BiliDynamicShare.SHARE_SUCCESS);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        setResult(BiliDynamicShare.SHARE_CANCEL);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Setting the field to null lets onBackPressed skip the destroyed view.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
