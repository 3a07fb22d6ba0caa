/*
 * Holds a ticket login reply: status, message and url, plus a TokenInfoBean, cookies and sso
 * entries; unlike AuthInfo it keeps the token as a TokenInfoBean rather than an AccessToken.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.CookieInfo;

/**
 * ticket 登录返回数据结构
 */
@Keep
public class TicketLoginBean {
    @JSONField(name = "status")
    public int status;

    @JSONField(name = "message")
    public String msg;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "token_info")
    public TokenInfoBean tokenInfo;

    @JSONField(name = "cookie_info")
    public CookieInfo cookieInfo;

    @JSONField(name = "sso")
    public String[] sso;
}
