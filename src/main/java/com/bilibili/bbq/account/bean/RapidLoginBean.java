/*
 * Holds a quick-login reply parsed by fastjson; its token is a TokenInfoBean, which toAccessToken
 * turns into an AccessToken with an expiry time.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.CookieInfo;

/**
 * 一键登录接口的返回数据结构
 */
@Keep
public class RapidLoginBean {
    @JSONField(name = "token_info")
    public TokenInfoBean tokenInfo;
    @JSONField(name = "cookie_info")
    public CookieInfo cookieInfo;
    @JSONField(name = "sso")
    public String[] sso;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "is_new")
    public boolean isNew;
}
