/*
 * Holds one user description entry with an int type, icon, jump link and text, parsed by fastjson.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户描述，type 控制显示
 */
@Keep
public class UserDescNewBean {
    @JSONField(name = "type")
    public int type;

    @JSONField(name = "icon")
    public String icon;

    @JSONField(name = "jump_url")
    public String jumpUrl;

    @JSONField(name = "text")
    public String text;

    /**
     * Prints all four fields for logging, quoting the strings.
     */
    @Override
    public String toString() {
        return "UserDescNewBean{" +
                "type=" + type +
                ", icon='" + icon + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
