/*
 * Holds token fields from JSON and converts them into a new AccessToken, copying mid, token
 * strings and expiresIn and computing expiresAt in seconds.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.passport.AccessToken;

import java.util.Date;

/**
 * token 信息
 */
@Keep
public class TokenInfoBean {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "access_token")
    public String accessToken;
    @JSONField(name = "expires_in")
    public long expiresIn;
    @JSONField(name = "refresh_token")
    public String refreshToken;

    /**
     * Always stamps expiresAt from the current clock; e.g. clock 5,000,000 ms and expiresIn 7200
     * give 5000 + 7200 = 12200.
     */
    public AccessToken toAccessToken() {
        AccessToken accessToken = new AccessToken();
        accessToken.mid = this.mid;
        accessToken.accessToken = this.accessToken;
        accessToken.expiresIn = this.expiresIn;
        accessToken.refreshToken = this.refreshToken;
        accessToken.expiresAt = System.currentTimeMillis() / 1000 + accessToken.expiresIn;
        return accessToken;
    }

    /**
     * Like the no-argument form but measures from the given time, falling back to the clock when
     * it is null; integer division drops milliseconds, so 1,999 ms counts as 1 s.
     */
    public AccessToken toAccessToken(Date now) {
        AccessToken accessToken = new AccessToken();
        accessToken.mid = this.mid;
        accessToken.accessToken = this.accessToken;
        accessToken.expiresIn = this.expiresIn;
        accessToken.refreshToken = this.refreshToken;
        if (now != null) {
            accessToken.expiresAt = now.getTime() / 1000 + accessToken.expiresIn;
        } else {
            accessToken.expiresAt = System.currentTimeMillis() / 1000 + accessToken.expiresIn;
        }
        return accessToken;
    }
}
