/*
 * Describes which login and registration methods are available, parsed by fastjson: login offers
 * sms, quick and pwd entries, registration only quick. Each entry carries a rank, and a quick
 * entry adds three boolean flags keyed unicom, telecom and mobile.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登录注册分化支持类型
 */
@Keep
public class LoginTypeBean {
    @JSONField(name = "login")
    public LoginBean login;
    @JSONField(name = "reg")
    public RegisterBean reg;

    /**
     * Extends TypeDetailBean, so it also inherits rank.
     */
    @Keep
    public static class QuickTypeBean extends TypeDetailBean {
        @JSONField(name = "unicom")
        public boolean enableUnicom;
        @JSONField(name = "telecom")
        public boolean enableTelecom;
        @JSONField(name = "mobile")
        public boolean enableMobile;
    }

    @Keep
    public static class TypeDetailBean {
        @JSONField(name = "rank")
        public int rank;
    }

    @Keep
    public static class RegisterBean {
        @JSONField(name = "quick")
        public QuickTypeBean qucik;
    }

    @Keep
    public static class LoginBean {
        @JSONField(name = "sms")
        public TypeDetailBean sms;
        @JSONField(name = "quick")
        public QuickTypeBean qucik;
        @JSONField(name = "pwd")
        public TypeDetailBean pwd;
    }
}
