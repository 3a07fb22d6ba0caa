/*
 * Receives JPush broadcasts and passes each action to PushDispatcher. A new registration id is
 * registered, and a custom message is parsed into an extras map and handled as an event. A tapped
 * notification is parsed into a SchemeRoute and opened, and a reconnection registers the current
 * id again. Parse and dispatch errors are logged and swallowed, so the receiver never throws from
 * those branches.
 */
package com.bilibili.bbq.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.ErrorLogger;
import app.common.PushDispatcher;
import app.common.SchemeRoute;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.Map;

import tv.danmaku.android.log.BLog;

public class BBQPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Missing extras become an empty bundle, so the lookups below return defaults instead of
        // failing on null.
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            final String rid = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            if (!TextUtils.isEmpty(rid)) {
                // The second argument is true here and false in the reconnection branch below.
                PushDispatcher.getInstance().register(rid, true);
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE, "");
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
            // Messages with empty text are dropped; an empty extra gives a null map rather than a
            // parse error.
            if (!TextUtils.isEmpty(msg)) {
                Map<String, Object> extraMap = null;
                // The try also covers handleEvent, so an exception from dispatching is logged the
                // same way as a JSON error.
                try {
                    // parse extra value
                    extraMap = !TextUtils.isEmpty(extra) ? JSON.parseObject(extra, new TypeReference<Map<String, Object>>() {
                    }) : null;
                    // handle message
                    PushDispatcher.getInstance().handleEvent(context, msg, extraMap);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    BLog.d("bbq push: phrase custom message failed");
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // extra json string
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // No default is given here, so a missing extra comes back null and the notification is
            // skipped.
            if (!TextUtils.isEmpty(extra)) {
                try {
                    // parse json string
                    SchemeRoute message = JSON.parseObject(extra, SchemeRoute.class);
                    // handle notification when user click
                    PushDispatcher.getInstance().openScheme(context, message);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                    BLog.d("bbq push: phrase notification extra failed");
                }
            }
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            // Only a connect event registers again; a disconnect is ignored. The id is read from
            // JPush, not from the bundle.
            boolean connected = bundle.getBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            if (connected) {
                String rid = JPushInterface.getRegistrationID(context);
                if (!TextUtils.isEmpty(rid)) {
                    PushDispatcher.getInstance().register(rid, false);
                }
            }
        }
    }
}
