/*
 * Holds an authentication reply parsed by fastjson, with token, cookies, sso entries, url, status
 * and message.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.CookieInfo;
import com.bilibili.lib.passport.AccessToken;

import java.util.Date;

/**
 * 认证Bean
 */
@Keep
public class AuthInfo {

    @JSONField(name = "token_info")
    public AccessToken accessToken;

    @JSONField(name = "cookie_info")
    public CookieInfo cookieInfo;

    @JSONField(name = "sso")
    public String[] sso;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "message")
    public String msg;

    /**
     * Sets the held token's expiresAt in seconds, from the given time or else the clock, plus
     * expiresIn, and returns that same token, or null if there is none; e.g. now 1,000,000 ms and
     * expiresIn 3600 give 1000 + 3600 = 4600.
     */
    public AccessToken updateExpireTime(Date now) {
        if (accessToken != null) {
            if (now != null) {
                accessToken.expiresAt = now.getTime() / 1000 + accessToken.expiresIn;
            } else {
                accessToken.expiresAt = System.currentTimeMillis() / 1000 + accessToken.expiresIn;
            }
        }
        return accessToken;
    }
}
