/*
 * Holds a single ticket string parsed by fastjson from the key ticket.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class RapidRegBean {
    @JSONField(name = "ticket")
    public String ticket;

}
