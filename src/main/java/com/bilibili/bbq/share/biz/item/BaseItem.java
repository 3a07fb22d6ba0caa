/*
 * Common base for share-panel entries. It holds a share type and an optional
 * ShareHelper.ShareCallback, and forwards every share callback to that callback when one is set.
 * Without a callback, getShareContent returns null and the success, fail and cancel callbacks do
 * nothing. Subclasses supply onClick, and performClick runs it without a dialog or platform.
 */
package com.bilibili.bbq.share.biz.item;

import android.os.Bundle;

import androidx.annotation.Keep;

import app.common.ShareHelper;
import app.common.ShareResult;

@Keep
public abstract class BaseItem implements ShareHelper.ShareCallback, ItemClickListener {
    public int shareType;
    /**
     * Extra arguments handed to onClick by performClick. Each item has one Bundle, and it is
     * reused on every call.
     */
    protected final Bundle params = new Bundle();
    protected ShareHelper.ShareCallback callback;

    public BaseItem(int shareType) {
        this.shareType = shareType;
    }

    public BaseItem(int shareType, ShareHelper.ShareCallback callback) {
        this.shareType = shareType;
        this.callback = callback;
    }

    @Override
    public Bundle getShareContent(String platform) {
        if(callback != null){
            return callback.getShareContent(platform);
        }else
            return null;
    }

    @Override
    public void onShareSuccess(String platform, ShareResult result) {
        if(callback != null){
            callback.onShareSuccess(platform, result);
        }
    }

    @Override
    public void onShareFail(String platform, ShareResult result) {
        if(callback != null){
            callback.onShareFail(platform, result);
        }
    }

    @Override
    public void onShareCancel(String platform, ShareResult result) {
        if(callback != null){
            callback.onShareCancel(platform, result);
        }
    }

    /**
     * Simulated click: the dialog and platform are null and the position is 0, so any onClick
     * override reached this way has to cope with those nulls.
     */
    public void performClick() {
        onClick(shareType, null, null, params, 0);
    }

    public boolean useCommonImplements() {
        // 是否用一些特定的公共实现
        return false;
    }

    /**
     * False here. BaseShareItem overrides it to return true.
     */
    public boolean needAdditionalExecuteOperateCommonImplements() {
        return false;
    }

}
