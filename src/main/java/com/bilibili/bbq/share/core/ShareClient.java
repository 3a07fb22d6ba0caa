/*
 * Keeps one ShareClient per name in a static map and runs shares through it: share releases the
 * previous handler, sends Bilibili shares to BilibiliAssistActivity, and for other platforms
 * builds a handler with createHandler, keeps it as current and starts it. The configuration set on
 * a client is passed to every handler it makes and to the assist activity.
 */
package com.bilibili.bbq.share.core;

import android.app.Activity;
import android.os.Bundle;

import app.common.CopyLinkShare;
import app.common.QQShareHandler;
import app.common.QZoneShareHandler;
import app.common.ShareHandler;
import app.common.SinaShareHandler;
import app.common.WeixinMomentsImageShare;
import app.common.WxMiniProgramShareHandler;

import com.bilibili.bbq.share.core.error.UnSupportedException;
import com.bilibili.bbq.share.core.listener.ShareListener;
import com.bilibili.bbq.share.core.param.BaseShareParam;
import com.bilibili.bbq.share.core.ui.BaseShareActivity;
import com.bilibili.bbq.share.core.ui.BilibiliAssistActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Named share client: picks the handler of a platform and runs one share with it. A share to a
 * dynamic post runs in BilibiliAssistActivity, which reports back through the same listener.
 */
public final class ShareClient {

    /**
     * The request code passed to BilibiliAssistActivity.launch on the Bilibili route.
     */
    public static final int REQUEST_CODE_ASSIST = 10240;

    private static final Map<String, ShareClient> clients = new HashMap<>();

    private final String name;
    private BiliShareConfiguration configuration;
    private ShareHandler current;

    private ShareClient(String name) {
        this.name = name;
    }

    public static ShareClient get(String name) {
        // Lookups and inserts share one lock, so two threads asking for the same new name get the
        // same client.
        synchronized (clients) {
            ShareClient client = clients.get(name);
            if (client == null) {
                client = new ShareClient(name);
                clients.put(name, client);
            }
            return client;
        }
    }

    public String getName() {
        return name;
    }

    public void setConfiguration(BiliShareConfiguration configuration) {
        this.configuration = configuration;
    }

    public BiliShareConfiguration getConfiguration() {
        return configuration;
    }

    public void share(Activity activity, SocializeMedia platform, BaseShareParam params, Bundle extra, final ShareListener listener) {
        // Only one handler is live per client: the previous share's handler is released before any
        // new share starts, even one that later fails.
        if (current != null) {
            current.release();
            current = null;
        }
        if (platform == SocializeMedia.BILIBILI) {
            // The listener is held statically on BaseShareActivity for the assist activity to
            // report to; current stays null on this route.
            BaseShareActivity.setResultListener(listener);
            BilibiliAssistActivity.launch(activity, params, configuration, REQUEST_CODE_ASSIST);
            return;
        }
        ShareHandler handler = createHandler(activity, platform);
        if (handler == null) {
            // A platform without a handler reports STEP_FAILED with an UnSupportedException, but
            // only when a listener was given.
            if (listener != null) {
                listener.onError(platform, ShareListener.STEP_FAILED, new UnSupportedException("no share handler for " + platform));
            }
            return;
        }
        // Kept so that the next share can release it.
        current = handler;
        handler.share(params, extra, listener);
    }

    private ShareHandler createHandler(Activity activity, SocializeMedia platform) {
        switch (platform) {
            case COPYLINK:
                return new CopyLinkShare(activity, configuration);
            case WEIXIN:
                // WEIXIN shares go through the mini-program handler and WEIXIN_MONMENT through the
                // image handler; any platform not listed gets null.
                return new WxMiniProgramShareHandler(activity, configuration);
            case WEIXIN_MONMENT:
                return new WeixinMomentsImageShare(activity, configuration);
            case QQ:
                return new QQShareHandler(activity, configuration);
            case QZONE:
                return new QZoneShareHandler(activity, configuration);
            case SINA:
                return new SinaShareHandler(activity, configuration);
            default:
                return null;
        }
    }
}
