/*
 * Each proxy holds one replaceable delegate and forwards a fixed set of callbacks to it. Setting a
 * new delegate changes where later callbacks go. With no delegate set, each callback falls back to
 * doing nothing or to the base class's default answer.
 */
package com.bilibili.bbq.web.bili;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Clients that pass every callback on to the client they wrap, so the proxy can add its own steps
 * to the page's clients.
 */
public final class DelegatingWebView {

    private DelegatingWebView() {
    }

    /**
     * Forwards only progress, title and file chooser; every other chrome callback keeps
     * WebChromeClient's own behaviour, not the delegate's.
     */
    public static class ChromeClientProxy extends WebChromeClient {
        private WebChromeClient delegate;

        public void setWebChromeClient(WebChromeClient delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (delegate != null) {
                delegate.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (delegate != null) {
                delegate.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // With no delegate, the page's file input is reported as not handled.
            return delegate != null && delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    /**
     * Forwards the two url-loading checks and page start and finish; other view callbacks use
     * WebViewClient's defaults.
     */
    public static class ViewClientProxy extends WebViewClient {
        private WebViewClient delegate;

        public void setDelegate(WebViewClient delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without a delegate the base class decides, which returns false and lets the WebView
            // load the url itself.
            return delegate != null ? delegate.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return delegate != null ? delegate.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (delegate != null) {
                delegate.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (delegate != null) {
                delegate.onPageFinished(view, url);
            }
        }
    }
}
