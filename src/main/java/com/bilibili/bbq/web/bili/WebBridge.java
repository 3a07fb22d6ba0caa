package com.bilibili.bbq.web.bili;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.bilibili.bbq.web.BBQWebActivity;
import com.bilibili.bbq.web.bean.ShareBridgeBean;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

/**
 * Does the UI work that bridge calls ask for on behalf of a page: opening uris.
 */
public class WebBridge {
    private Activity activity;

    public WebBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * The app's own schemes go through the router; with external set, other uris are offered to
     * the system.
     */
    public void openUri(Uri uri, boolean external) {
        if (activity == null || uri == null) {
            return;
        }
        String scheme = uri.getScheme();
        if ("activity".equals(scheme) || "action".equals(scheme) || "qing".equals(scheme)) {
            Router.getGlobal().with(activity).open(uri.toString());
        } else if (external) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                BLog.w("WebBridge", "no activity for " + uri);
            }
        }
    }

    /** Closes the page's screen. */
    public void close() {
        if (activity != null) {
            activity.finish();
        }
    }

    public void goBack() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    /** Opens the share panel of a BBQWebActivity for the page's share content (JSON). */
    public void share(String args) {
        if (activity instanceof BBQWebActivity) {
            ((BBQWebActivity) activity).share(JSON.parseObject(args, ShareBridgeBean.class));
        }
    }

    public void destroy() {
        activity = null;
    }
}
