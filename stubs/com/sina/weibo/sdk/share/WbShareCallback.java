package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Weibo SDK's WbShareCallback: the outcome of a Weibo share.
 */
public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareFail();
}
