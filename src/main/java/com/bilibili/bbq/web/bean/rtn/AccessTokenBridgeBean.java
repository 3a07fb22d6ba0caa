/*
 * Wraps one token string, set by the one-argument constructor or left null after the no-arg one;
 * @Keep keeps the class through shrinking.
 */
package com.bilibili.bbq.web.bean.rtn;

import androidx.annotation.Keep;

@Keep
public class AccessTokenBridgeBean {
    public String token;

    public AccessTokenBridgeBean() {
    }

    public AccessTokenBridgeBean(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "AccessTokenBridgeBean{" +
                "token='" + token + '\'' +
                '}';
    }
}
