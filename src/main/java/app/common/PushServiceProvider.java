package app.common;

import android.content.Context;

/**
 * getAvailableService may return null when nothing is available, and a null default makes
 * selectService fall back to NoOpPushService.
 */
public interface PushServiceProvider {

    /**
     * 获取可用的服务
     *
     * @param context Context
     * @return New available service
     */
    PushService getAvailableService(Context context);

    /** 默认实例 */
    PushService getDefaultService();
}
