/*
 * Copies a share link for the chosen platform to the system clipboard. onClick looks up a target
 * URL under the platform's share key, first through getShareContent. If that yields nothing, it
 * asks the share callback held by SharePanelConfig. With no URL from either source it shows a
 * failure toast and stops; otherwise it writes the URL as plain text and shows a copy confirmation
 * toast.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bilibili.base.AppContext;
import common.ShareContents;
import common.ShareResources;
import app.common.ToastUtils;

import com.bilibili.bbq.jplayer.util.share.SharePanelConfig;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;

@Keep
public class CopyLinkOperateItem extends BaseOperateItem {

    private Context context;
    private SharePanelConfig config;

    public CopyLinkOperateItem(Context context, SharePanelConfig config) {
        super(8);
        this.context = context;
        this.config = config;
    }

    @Override
    public void onClick(int position, ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        if (context == null) {
            return;
        }
        String key = "";
        if (platform != null) {
            key = platform.shareKey;
        }
        String url = null;
        // 针对item得到的内容进行处理
        Bundle postb = getShareContent(key);
        // A null bundle or a missing params_target_url entry leaves url null, which sends the
        // lookup to the fallback below.
        if (postb != null) {
            url = postb.getString("params_target_url");
        }
        // The fallback is used only when the item's own content gave no URL. A missing config,
        // callback or bundle leaves url unset.
        if (TextUtils.isEmpty(url)) {
            if (config != null) {
                ShareContents.ShareCallback shareCallback = config.getShareCallback();
                if (shareCallback != null) {
                    Bundle postbe = shareCallback.getShareContent(key);
                    if (postbe != null) {
                        url = postbe.getString("params_target_url");
                    }
                }
            }
        }
        // With no URL from either source nothing is copied, and the failure toast uses the
        // application context.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(AppContext.getContext(), "链接生成失败");
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // ClipData and setPrimaryClip exist only from Honeycomb on, so older releases use
        // ClipboardManager.setText instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Android 3.0 以上
            try {
                // If either caught exception is thrown, the confirmation toast is skipped; only
                // IllegalStateException is logged.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
                Toast.makeText(context, ShareResources.string.bbq_share_sdk_share_copy, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e1) {
            } catch (IllegalStateException e1) {
                Log.e("Clipboard", "Cannot set primary clip!", e1);
            }
        } else {
            // Android 3.0 以下
            clipboard.setText(url);
            Toast.makeText(context, ShareResources.string.bbq_share_sdk_share_copy, Toast.LENGTH_SHORT).show();
        }
    }

}
