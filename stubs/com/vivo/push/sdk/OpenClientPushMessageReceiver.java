// Stand-in for the vivo push SDK (com.vivo.push, not served by the registries): the receiver of the SDK's events; a click broadcast's extras become the message's params.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.push.model.UPSNotificationMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if ("com.vivo.pushclient.action.RECEIVE".equals(intent.getAction()) && extras.containsKey("regId")) {
            onReceiveRegId(context, extras.getString("regId"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String key : extras.keySet()) {
            params.put(key, String.valueOf(extras.get(key)));
        }
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setParams(params);
        onNotificationMessageClicked(context, message);
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
