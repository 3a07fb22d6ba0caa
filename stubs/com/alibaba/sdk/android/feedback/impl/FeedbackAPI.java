package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import org.json.JSONObject;

/**
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback): there is no feedback
 * service here, so no conversation holds unread replies and the feedback page is not opened; it
 * keeps what the app gives it.
 */
public class FeedbackAPI {
    private static Application application;
    private static JSONObject appExtInfo;
    private static int backIcon;

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void setBackIcon(int resId) {
        backIcon = resId;
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "feedback page not available; user " + appExtInfo);
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        if (application == null) {
            callback.onError(-1, "FeedbackAPI not initialised");
        } else {
            callback.onSuccess(0);
        }
    }
}
