package app.common;

import android.content.Context;

/**
 *  推送服务接口，定义平台推送核心能力。
 */
public interface PushService {

    /**
     * 获取推送商对应的组件
     *
     * @return required components
     */
    Class<?>[] getRequiredComponents();

    /**
     *  查询当前服务类型
     *
     * @return PushService 类型
     */
    int getServiceType();

    /**
     * 启动服务
     *
     * @param context 启动上下文
     */
    void start(Context context);

    /**
     * 设置是否启用
     *
     * @param enabled 是否启用
     */
    void setEnabled(boolean enabled);

    /**
     * 停止
     *
     * @param context 停止上下文
     */
    void stop(Context context);

    /**
     * 注销
     *
     * @param context 上下文
     */
    void unregister(Context context);

    /**
     *  推送可用性
     *
     * @return Is available boolean
     */
    boolean isAvailable();

    /**
     * 注册
     *
     * @param context 注册上下文
     */
    void register(Context context);

    /**
     * 获取Token
     *
     * @param context 注册上下文
     * @return Token
     */
    String getToken(Context context);
}
