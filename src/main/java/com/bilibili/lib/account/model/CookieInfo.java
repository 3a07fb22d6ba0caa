package com.bilibili.lib.account.model;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The web cookies of the signed-in user, as the passport endpoints send them under "cookie_info":
 * each cookie is set on each of the domains.
 */
@Keep
public class CookieInfo {
    @JSONField(name = "cookies")
    public List<Cookie> cookies;

    @JSONField(name = "domains")
    public List<String> domains;

    @Keep
    public static class Cookie {
        @JSONField(name = "name")
        public String name;

        @JSONField(name = "value")
        public String value;

        @JSONField(name = "http_only")
        public int httpOnly;

        @JSONField(name = "expires")
        public long expires;
    }
}
