/*
 * Implements the JPush-based PushService. start enables the JPush components, initializes the SDK
 * and resumes push; stop disables the components and stops push. The SDK's first connection change
 * reaches handleConnectResult through JPushHelper, which sets the alias and treats the
 * registration id as the token. When the flag from setEnabled is true, that result and the
 * register and unregister calls are reported to the shared push client; otherwise only the alias
 * is refreshed.
 */
package com.bilibili.bbq.push.jpush;

import android.content.Context;
import android.text.TextUtils;

import app.common.CommonUtils2;
import app.common.PushApi;
import app.common.PushServiceFactory;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.AlarmReceiver;
import cn.jpush.android.service.DaemonService;
import cn.jpush.android.service.DataProvider;
import cn.jpush.android.service.DownloadProvider;
import cn.jpush.android.service.PushReceiver;
import cn.jpush.android.service.PushService;

import tv.danmaku.android.log.BLog;

public class JPushRegistry implements app.common.PushService {
    /**
     * start and stop switch all of these receivers, services and providers together with one call.
     */
    private static final Class<?>[] components = {JPushOperatorReceiver.class, PushService.class,
            PushReceiver.class, DownloadProvider.class, DataProvider.class, DaemonService.class,
            AlarmReceiver.class};
    /**
     * Gates every report and every enable or disable call on the shared push client; alias
     * handling runs regardless of it.
     */
    private boolean logUploadEnabled;
    private PushApi tokenReporter = PushServiceFactory.getInstance().getPushClient();
    /**
     * Field initializers run in textual order, so tokenReporter must stay declared above this
     * line. A value of 0 means no custom status bar icon.
     */
    private int statusBarIcon = tokenReporter.getServiceRegistry().getNotificationIcon();

    @Override
    public void setEnabled(boolean enableLogUpload) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...init...enableLogUpload=%s", enableLogUpload);
        logUploadEnabled = enableLogUpload;
    }

    @Override
    public void start(Context context) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...registerPushService...context=%s", context);
        CommonUtils2.setComponentsEnabled(context, true, components);
        // Initialization runs on every start, and it runs before resumePush.
        setupJPush(context);
        toggleJPush(context, true);
    }

    @Override
    public void stop(Context context) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...unregisterPushService...context=%s", context);
        CommonUtils2.setComponentsEnabled(context, false, components);
        toggleJPush(context, false);
    }

    @Override
    public void unregister(Context context) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...registerUserToken...context=%s", context);
        refreshAlias(context);
        if (logUploadEnabled) {
            tokenReporter.reportFailure(context, getToken(context), getServiceType());
        }
    }

    @Override
    public void register(Context context) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...unregisterUserToken...context=%s", context);
        refreshAlias(context);
        if (logUploadEnabled) {
            tokenReporter.reportCallback(context, getToken(context), getServiceType());
        }
    }

    @Override
    public String getToken(Context context) {
        // Whatever JPush currently holds is returned and may be empty; refreshAlias treats an
        // empty id as nothing to act on.
        String registrationID = JPushInterface.getRegistrationID(context.getApplicationContext());
        BLog.ifmt("JPushRegistry", "JPushRegistry...getToken...registrationID=%s, context=%s", registrationID, context);
        return registrationID;
    }

    @Override
    public Class<?>[] getRequiredComponents() {
        return components;
    }

    void handleConnectResult(Context context, boolean connected) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...disposeCommandRegisterResult...connected=%s, context=%s", connected, context);
        // JPushHelper calls this only for the first connection change in the process.
        if (connected) {
            BLog.d("JPushRegistry", "JPush init successful.");
            refreshAlias(context);
            if (logUploadEnabled) {
                tokenReporter.enablePush();
                tokenReporter.reportResult(context, getToken(context), getServiceType());
            }
        } else {
            if (logUploadEnabled) {
                BLog.e("JPushRegistry", "JPush init failed.");
                // A failed connect is reported with the code "-1" and an empty detail, and then
                // push is disabled.
                tokenReporter.reportMessage(context, getServiceType(), "-1", "");
                tokenReporter.disablePush();
            }
        }
    }

    private void setupJPush(Context context) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...setupJPush...context=%s", context);
        // Wake-up and debug mode are both set before init is called.
        JCoreInterface.setWakeEnable(context, false);
        JPushInterface.setDebugMode(tokenReporter.getServiceRegistry().isDebugMode());
        JPushInterface.init(context);
        // With an icon of 0, JPush keeps its default notification builder.
        if (statusBarIcon != 0) {
            BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
            builder.statusBarDrawable = statusBarIcon;
            JPushInterface.setDefaultPushNotificationBuilder(builder);
        }
    }

    private void refreshAlias(Context context) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...refreshJPushAlias...context=%s", context);
        String token = getToken(context);
        // No registration id yet means no alias change at all.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        String alias = tokenReporter.getServiceRegistry().getAliasProvider().getAlias(context);
        if (!TextUtils.isEmpty(alias)) {  // 获取到别名则设置，否则删除
            BLog.i("JPushRegistry", "Set alias=" + alias);
            JPushHelper.setAlias(context, alias);
        } else {
            // An empty or null alias from the provider removes any alias set earlier.
            JPushHelper.deleteAlias(context);
        }
    }

    private static void toggleJPush(Context context, boolean enable) {
        BLog.ifmt("JPushRegistry", "JPushRegistry...toggle...enable=%s, context=%s", enable, context);
        if (enable) {
            JPushInterface.resumePush(context);
        } else {
            JPushInterface.stopPush(context);
        }

    }

    @Override
    public int getServiceType() {
        return 6;
    }

    @Override
    public boolean isAvailable() {
        // Always available here; JPushConditionalRegistry overrides this to limit it to Flyme.
        return true;
    }
}
