package com.bilibili.bplus.followingshare;

/**
 * Outcome of a share to a dynamic post, delivered on the main thread.
 */
public interface DynamicShareListener {

    void onShareSuccess();

    void onShareFailed(int code, String msg);

    void onShareCancel();
}
