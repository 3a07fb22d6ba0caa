/*
 * Implements the HMS-based PushService. setEnabled hooks the HMS agent's connect callback. Once
 * start has marked the service registered, a successful connection requests a token, and a failed
 * one reports the error code and disables push. The token itself arrives later through
 * HuaweiPushReceiver and setToken, which keeps it in memory and in shared preferences and reports
 * it. The lock on this instance guards registered, apiClient, token and tokenPending.
 */
package com.bilibili.bbq.push.huawei;

import android.content.Context;

import app.common.CommonUtils2;
import app.common.ForegroundTracker;
import app.common.PushApi;
import app.common.PushService;
import app.common.PushServiceFactory;
import app.common.RomUtils;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.huawei.hms.support.api.push.service.HmsMsgService;

import tv.danmaku.android.log.BLog;

public class HuaweiPushRegistry implements PushService {
    /**
     * start enables these components, stop disables them, and getRequiredComponents returns them.
     */
    private static final Class<?>[] receiverClasses = {HuaweiMessageReceiver.class, HuaweiPushReceiver.class, HmsMsgService.class};

    private String token;
    private HuaweiApiClient apiClient;
    private boolean registered;
    /**
     * Set when unregister runs before any token is known, so that setToken sends the deferred
     * reportFailure once a token arrives.
     */
    private boolean tokenPending = false;
    /**
     * One retry per failure streak for the retryable token error codes. It is reset to 1 after a
     * request succeeds or finally fails.
     */
    private int retriesLeft = 1; // 重试次数

    /**
     * Fetched once, when the registry is constructed, and used for all reporting and for enabling
     * and disabling push.
     */
    private PushApi tokenReporter = PushServiceFactory.getInstance().getPushClient();

    @Override
    public void setEnabled(boolean enableLogUpload) {
        BLog.vfmt("HuaweiPushRegistry", "init");
        // Routes every connect result from the agent to onClientConnected.
        HuaweiHmsProxyHandler.register((rst, client) -> onClientConnected(rst, client));
    }

    private void onClientConnected(int rst, HuaweiApiClient client) {
        synchronized (this) {
            // The client is stored even when the service is not registered. The result itself is
            // acted on only after start has set registered.
            apiClient = client;
            if (registered) {
                if (rst != 0) {
                    onConnectionFailed(rst);
                } else {
                    requestToken();
                }
            }
        }
    }


    @Override
    public void start(Context context) {
        BLog.vfmt("HuaweiPushRegistry", "registerPushService...context=%s, mToken=%s", context, token);
        synchronized (this) {
            registered = true;
        }
        CommonUtils2.setComponentsEnabled(context, true, receiverClasses);
    }

    @Override
    public void stop(Context context) {
        BLog.vfmt("HuaweiPushRegistry", "unregisterPushService...context=%s, mToken=%s", context, token);
        synchronized (this) {
            registered = false;
        }
        CommonUtils2.setComponentsEnabled(context, false, receiverClasses);
    }

    @Override
    public synchronized void unregister(Context context) {
        BLog.vfmt("HuaweiPushRegistry", "registerUserToken...context=%s, mToken=%s", context, token);
        if (token != null) {
            tokenReporter.reportFailure(context, token, getServiceType());
        } else {
            tokenPending = true;
        }
    }

    @Override
    public void register(Context context) {
        BLog.vfmt("HuaweiPushRegistry", "unregisterUserToken...context=%s, mToken=%s", context, token);
        // Uses the in-memory token, which stays null until setToken has run in this process.
        // getToken(Context) instead reads the persisted copy.
        tokenReporter.reportCallback(context, getToken(), getServiceType());
    }

    @Override
    public Class<?>[] getRequiredComponents() {
        return receiverClasses;
    }

    @Override
    public boolean isAvailable() {
        return RomUtils.isHuawei();
    }

    synchronized void setToken(Context context, String token) {
        BLog.vfmt("HuaweiPushRegistry", "setToken...context=%s, token=%s", context, token);
        this.token = token;

        try {
            // Persisting the token lets getToken(Context) return it later from preferences. A
            // storage failure is logged, and reporting still goes ahead.
            context.getSharedPreferences("sp_hw_task_info",
                    Context.MODE_PRIVATE).edit().putString("sp_task_token_key", this.token).apply();
        } catch (Exception e) {
            BLog.e("HuaweiPushRegistry", e.getMessage());
        }

        tokenReporter.enablePush();
        tokenReporter.reportResult(context, token, getServiceType());
        // Completes an unregister that arrived before the token: the deferred reportFailure is
        // sent once, right after reportResult.
        if (tokenPending) {
            tokenPending = false;
            tokenReporter.reportFailure(context, token, getServiceType());
        }
    }

    @Override
    public String getToken(Context context) {
        // Returns the literal "-1" when nothing is stored or the preferences cannot be read.
        String storedToken = "-1";
        try {
            storedToken = context.getSharedPreferences("sp_hw_task_info", Context.MODE_PRIVATE).getString("sp_task_token_key", "-1");
        } catch (Exception e) {
            BLog.e("HuaweiPushRegistry", e.getMessage());
        }
        return storedToken;
    }

    @Override
    public int getServiceType() {
        return 3;
    }

    private synchronized void requestToken() {
        BLog.vfmt("HuaweiPushRegistry", "requestToken...mToken=%s", token);
        // Without a connected client nothing is requested, and a retry that is in progress ends
        // here.
        if (apiClient == null || !apiClient.isConnected()) {
            return;
        }
        // The result goes to handleTokenResult. Success there only confirms the request; the token
        // itself comes through HuaweiPushReceiver.onToken.
        HuaweiPush.HuaweiPushApi.getToken(apiClient).setResultCallback(this::handleTokenResult);
    }

    private void handleTokenResult(TokenResult result) {
        if (result == null) {
            BLog.w("HuaweiPushRegistry", "result is null");
            return;
        }
        Status status = result.getStatus();
        if (status == null) {
            BLog.w("HuaweiPushRegistry", "status is null");
            return;
        }
        int statusCode = status.getStatusCode();
        if (statusCode == 0) {
            BLog.i("HuaweiPushRegistry", "获取push mToken 成功，等待广播");
            retriesLeft = 1;
        } else {
            // 以下错误码可重试获取token
            if (statusCode == 907135006 || statusCode == 907135003) {
                if (retriesLeft > 0) {
                    retriesLeft--;
                    requestToken();
                    return;
                }
            }
            BLog.w("HuaweiPushRegistry", "获取push mToken 失败，错误码: " + statusCode);
            retriesLeft = 1;
        }
    }

    private synchronized String getToken() {
        return token;
    }

    private void onConnectionFailed(int errorCode) {
        BLog.vfmt("HuaweiPushRegistry", "onConnectionFailed...errorCode=%s, mToken=%s", errorCode, token);
        // Reports the connection error code as a message for this service type with an empty
        // detail, then turns push off in the shared client.
        tokenReporter.reportMessage(ForegroundTracker.getAppContext(), getServiceType(), String.valueOf(errorCode),
                "");
        tokenReporter.disablePush();
        BLog.w("HuaweiPushRegistry", "huawei push register degrade");
    }
}
