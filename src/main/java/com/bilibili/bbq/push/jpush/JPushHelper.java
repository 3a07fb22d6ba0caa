/*
 * Static glue between the JPush receiver callbacks and the app's push layer. Connection changes
 * and registrations pass the registration id to PushDispatcher. The first connection change also
 * goes to the active JPushRegistry as its init result. Opened notifications pass their task id and
 * scheme to the push client, and custom messages go to PushDispatcher.handleEvent with their
 * parsed extras. Each alias call carries a new sequence number.
 */
package com.bilibili.bbq.push.jpush;

import android.content.Context;
import android.text.TextUtils;

import app.common.PushDispatcher;
import app.common.PushService;
import app.common.PushServiceFactory;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

class JPushHelper {
    /**
     * Process-wide flag: only the first connection change counts as the init result.
     */
    private static boolean connectionNotified;
    /**
     * Incremented before each alias request, so the first request uses sequence 2 and each later
     * request a new number.
     */
    private static int aliasSequence = 1;

    static void setAlias(Context context, String alias) {
        aliasSequence++;
        JPushInterface.setAlias(context, aliasSequence, alias);
    }

    static void deleteAlias(Context context) {
        aliasSequence++;
        JPushInterface.deleteAlias(context, aliasSequence);
    }

    static void onConnectionChange(Context context, boolean connected) {
        BLog.wfmt("JPushHelper", "JPushHelper...onConnectionChange...connected=%s, context=%s", connected, context);
        if (connected) {
            String registrationID = JPushInterface.getRegistrationID(context);
            if (!TextUtils.isEmpty(registrationID)) {
                // Every connected event that has a registration id registers it again with the
                // flag false, whereas onRegister passes true.
                PushDispatcher.getInstance().register(registrationID, false);
            }
        }

        // 只处理首次连接变化
        if (!connectionNotified) {
            connectionNotified = true;
            PushService registry = PushServiceFactory.getInstance().getPushClient().getPushService();
            // The flag is set even when the active push service is not JPush, so later events
            // never reach any registry.
            if (registry instanceof JPushRegistry) {
                JPushRegistry jPushRegistry = (JPushRegistry) registry;
                jPushRegistry.handleConnectResult(context, connected);
            }
        } else {
            BLog.v("JPushHelper", "Connection changed to " + connected);
        }
    }


    static void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        BLog.wfmt("JPushHelper", "JPushHelper...onNotifyMessageArrived...notificationMessage=%s, context=%s", notificationMessage, context);
    }

    static void onNotificationOpened(Context context, String message) {
        BLog.wfmt("JPushHelper", "JPushHelper...onNotificationOpened...message=%s, context=%s", message, context);
        String taskId;
        String scheme = null;
        String callback = null;
        // A null or empty message dispatches nothing.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject data = new JSONObject(message);
                // optString gives an empty string, not null, for a missing key.
                taskId = data.optString("task_id");
                scheme = null;
                scheme = data.optString("scheme");
                callback = data.optString("callback");
            } catch (Exception ignored) {
                // On malformed JSON taskId becomes null and scheme stays null, yet registerAccount
                // is still called. callback is only logged.
                taskId = null;
            }
            BLog.wfmt("JPushHelper", "JPushHelper...onNotificationOpened...taskId=%s, content=%s, callback=%s",
                    taskId, scheme, callback);
            PushServiceFactory.getInstance().getPushClient().registerAccount(context, taskId, scheme);
        }
    }

    static void onRegister(Context context, String registrationID) {
        BLog.wfmt("JPushHelper", "JPushHelper...onRegister...registrationID=%s, context=%s", registrationID, context);
        if (!TextUtils.isEmpty(registrationID)) {
            PushDispatcher.getInstance().register(registrationID, true);
        }
    }

    static void onCustomMessage(Context context, CustomMessage customMessage) {
        BLog.wfmt("JPushHelper", "JPushHelper...onMessage...customMessage=%s, context=%s", customMessage, context);
        if (customMessage == null) {
            return;
        }

        String content = customMessage.message;
        String originData = customMessage.extra;
        // A message with no body is dropped. Extras are optional, and empty extras give a null
        // map.
        if (!TextUtils.isEmpty(content)) {
            Map<String, Object> data = null;
            try {
                if (!TextUtils.isEmpty(originData)) {
                    data = JSON.parseObject(originData, new TypeReference<Map<String, Object>>() {
                    });
                }
                PushDispatcher.getInstance().handleEvent(context, content, data);
            } catch (Exception e) {
                e.printStackTrace();
                BLog.wfmt("JPushHelper", "bbq push: phrase custom message failed. %s", e.fillInStackTrace());
            }
        }
    }

}
