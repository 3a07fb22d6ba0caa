package com.bilibili.bbq.web.bili;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A chrome client that answers a page's file input: it asks the subclass to show a chooser and
 * hands the chosen file back to the page when the result comes in.
 */
public abstract class FileChooser extends WebChromeClient {
    private ValueCallback<Uri[]> pending;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (pending != null) {
            pending.onReceiveValue(null);
        }
        pending = filePathCallback;
        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
        if (!onShowFileChooser(Intent.createChooser(intent, null))) {
            pending = null;
            return false;
        }
        return true;
    }

    /**
     * The chosen file, or nothing when the chooser was cancelled.
     */
    public void onReceiveFile(int resultCode, Intent data) {
        if (pending == null) {
            return;
        }
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        pending.onReceiveValue(uri == null ? null : new Uri[]{uri});
        pending = null;
    }

    /**
     * Starts the chooser; false when it cannot be shown.
     */
    protected abstract boolean onShowFileChooser(Intent intent);

    protected abstract Context getContext();
}
