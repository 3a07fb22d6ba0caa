/*
 * Adapts the mcssdk PushManager to the app's PushService interface. start enables the SDK's
 * PushService component and registers with the key and secret from the registry's LED option. The
 * OppoPushCallback it passes calls handleResult, which reports success, re-requests registration,
 * or reports failure and disables push. register and unregister report the current register ID to
 * the shared push client, but only when it is non-empty.
 */
package com.bilibili.bbq.push.oppo;

import android.content.Context;
import android.text.TextUtils;

import app.common.CommonUtils2;
import app.common.ForegroundTracker;
import app.common.PushApi;
import app.common.PushOptions;
import app.common.PushServiceFactory;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.PushService;

public final class OppoPushChannel implements app.common.PushService {

    /**
     * Components switched on by start and off by stop; getRequiredComponents returns this same
     * array.
     */
    private static final Class<?>[] pushServices = {
        PushService.class
    };

    /**
     * The push client and LED config are read once, when the channel is constructed, and are not
     * re-read later.
     */
    private PushApi pushManager = PushServiceFactory.getInstance().getPushClient();
    private PushOptions.LedOption pushConfig = pushManager.getServiceRegistry().getLedConfig();

    private Context appContext = ForegroundTracker.getAppContext();
    /**
     * Counts how many times registration has been re-requested after a -1 result.
     */
    private int retryCount;
    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void start(Context context) {
        CommonUtils2.setComponentsEnabled(context, true, pushServices);
        PushManager.getInstance().register(context, pushConfig.getAppKey(), pushConfig.getAppSecret(), new OppoPushCallback());
    }

    @Override
    public void stop(Context context) {
        CommonUtils2.setComponentsEnabled(context, false, pushServices);
        // unRegister is skipped when no register ID was ever obtained.
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            PushManager.getInstance().unRegister();
        }
    }

    @Override
    public void unregister(Context context) {
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            pushManager.reportFailure(context, token, getServiceType());
        }
    }

    @Override
    public void register(Context context) {
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            pushManager.reportCallback(context, token, getServiceType());
        }
    }

    @Override
    public String getToken(Context context) {
        return PushManager.getInstance().getRegisterID();
    }

    @Override
    public int getServiceType() {
        return 5;
    }

    @Override
    public Class<?>[] getRequiredComponents() {
        return pushServices;
    }

    @Override
    public boolean isAvailable() {
        return PushManager.isSupportPush(ForegroundTracker.getAppContext());
    }

    void handleResult(int code) {
        if (code == 0) {
            // A zero code means registration succeeded, so the fresh register ID is reported
            // together with the service type.
            pushManager.reportResult(appContext, getToken(appContext), getServiceType());
        } else {
            // Worked case: -1 results arriving with retryCount 0, 1 and 2 re-request registration
            // three times, leaving retryCount at 3. The next -1 falls through to the failure path.
            if (code == -1 && retryCount <= 2) {
                retryCount++;
                PushManager.getInstance().getRegister();
                return;
            }
            // The failing code is sent as a string and push is turned off for the client.
            pushManager.reportMessage(appContext, getServiceType(), String.valueOf(code), null);
            pushManager.disablePush();
        }
    }
}
