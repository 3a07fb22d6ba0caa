/*
 * Holds one guide's key and jump link, parsed by fastjson.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GuideInfoBean {
    //引导id
    @JSONField(name = "key")
    public String key;

    //引导跳转链接
    @JSONField(name = "jump_url")
    public String jumpUrl;

    /**
     * Renders both fields for logging; a null field appears as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "GuideInfoBean{" +
                "key='" + key + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                '}';
    }
}
