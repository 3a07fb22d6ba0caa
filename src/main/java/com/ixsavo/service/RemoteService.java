package com.ixsavo.service;

import android.os.IInterface;

/**
 * @Description : RemoteService
 */
public interface RemoteService extends IInterface {

    /**
     * 获取用户名
     * @return 用户名
     */
    String getUserName();

    /**
     * 根据key获取用户名
     * @param key key
     * @return 用户名
     */
    String getUserNameByKey(String key);

    /**
     * 获取登录状态
     * @return 是否登录
     */
    boolean isLoggedIn();

    /**
     * 获取Token
     * @return token
     */
    String getToken();

    /**
     * 根据key获取Token
     * @param key key
     * @return token
     */
    String getTokenByKey(String key);
}
