/*
 * Push operations offered to the app: reporting results, failures, callbacks and messages, binding
 * an account, switching push off and on, and reaching the config and the active PushService;
 * PushProxy implements it.
 */
package app.common;

import android.content.Context;

public interface PushApi {

    void reportResult(Context context, String type, int event);

    void reportFailure(Context context, String type, int event);

    void reportCallback(Context context, String type, int event);

    void reportMessage(Context context, int type, String utmSource, String encoded);

    void registerAccount(Context context, String accountId, String timeDomain);

    /**
     * 禁用推送
     */
    void disablePush();

    /**
     * 启用推送
     */
    void enablePush();

    /**
     * 获取配置
     */
    PushConfig getServiceRegistry();

    /**
     * Gets push service.
     *
     * @return the push service
     */
    PushService getPushService();
}
