/*
 * Base for share-panel items: it holds a share type and a per-item Bundle, and gives empty
 * defaults for the share-content callback. Subclasses override only what they use and must supply
 * onClick.
 */
package com.bilibili.bbq.jplayer.util.share.item;

import android.os.Bundle;
import androidx.annotation.Keep;

import app.common.ShareHelper;
import app.common.ShareResult;

@Keep
abstract public class BaseItem implements ShareHelper.Callback, ShareItemClickListener {

    public int shareType;
    /**
     * Created for each instance and never reassigned, so subclasses can fill it freely.
     */
    protected final Bundle params = new Bundle();

    public BaseItem(int shareType) {
        this.shareType = shareType;
    }

    @Override
    public Bundle getShareContent(String platform) {
        return null;
    }

    @Override
    public void onShareSuccess(String platform, ShareResult shareResult) {

    }

    @Override
    public void onShareCancel(String platform, ShareResult shareResult) {

    }

    @Override
    public void onShareFail(String platform, ShareResult shareResult) {

    }

    public boolean useCommonImplements() {
        return false;
    }
}
