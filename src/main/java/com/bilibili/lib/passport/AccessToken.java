package com.bilibili.lib.passport;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The passport token of the signed-in user, as the passport endpoints send it under "token_info"
 * and as PassportStorage keeps it.
 */
@Keep
public class AccessToken {
    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "access_token")
    public String accessToken;

    @JSONField(name = "refresh_token")
    public String refreshToken;

    @JSONField(name = "expires_in")
    public long expiresIn;

    /** Epoch seconds at which the token stops being accepted. */
    @JSONField(name = "expires")
    public long expiresAt;

    public boolean isValid() {
        return mid > 0 && accessToken != null && accessToken.length() > 0 && !isExpired();
    }

    public boolean isExpired() {
        return expiresAt > 0 && System.currentTimeMillis() / 1000 >= expiresAt;
    }
}
