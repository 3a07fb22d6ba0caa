package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth): shareToQQ and shareToQzone hand the
 * share's params (title, summary, link, image) to the installed QQ (or TIM) app by a send intent,
 * and answer the listener: complete once the app has taken the share, an error when none takes it.
 */
public class Tencent {

    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qq", listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, "qzone", listener);
    }

    private void share(Activity activity, Bundle params, String target, IUiListener listener) {
        for (String pkg : QQ_PACKAGES) {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg)
                    .putExtras(params).putExtra("appId", appId).putExtra("target", target);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                listener.onComplete(null);
                return;
            }
        }
        listener.onError(new UiError(-1, "QQ is not installed", null));
    }
}
