/*
 * Receives HMS push callbacks. Raw pass-through messages are only logged. A new token is posted to
 * a BackgroundExecutor handler, which passes it to the active HuaweiPushRegistry through setToken;
 * that registry then stores and reports it.
 */
package com.bilibili.bbq.push.huawei;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.BackgroundExecutor;
import app.common.PushService;
import app.common.PushServiceFactory;

import com.huawei.hms.support.api.push.PushReceiver;

import tv.danmaku.android.log.BLog;

public final class HuaweiPushReceiver extends PushReceiver {
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        BLog.ifmt("HuaweiPushReceiver", "onPushMsg...bytes=%s, bundle=%s, context=%s", msg, bundle, context);
        try {
            if (msg != null) {
                int len = msg.length;
            }
        } catch (Exception e) {
            BLog.efmt("HuaweiPushReceiver", e.fillInStackTrace().toString());
        }
        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        super.onToken(context, token, bundle);
        BLog.ifmt("HuaweiPushReceiver", "onToken...token=%s, bundle=%s", token, bundle);
        // Hands the token to the handler from BackgroundExecutor instead of processing it inside
        // the receiver callback.
        BackgroundExecutor.getHandler(0).post(() -> dispatchToken(token, context));
    }

    private static void dispatchToken(String token, Context context) {
        try {
            PushService registry = PushServiceFactory.getInstance().getPushClient().getPushService();
            // Empty tokens are dropped, and so is any token that arrives while the active push
            // service is not a HuaweiPushRegistry. Any error here is swallowed.
            if (!TextUtils.isEmpty(token) && registry instanceof HuaweiPushRegistry) {
                HuaweiPushRegistry huaweiPushRegistry = (HuaweiPushRegistry) registry;
                huaweiPushRegistry.setToken(context, token);
            }
        } catch (Throwable ignored) {
        }
    }
}
