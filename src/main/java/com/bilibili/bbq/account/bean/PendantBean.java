/*
 * Holds a pendant's image url, name and id as parsed by fastjson; the Java field img_url keeps the
 * JSON spelling.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 挂件信息
 */
@Keep
public class PendantBean {
    @JSONField(name = "img_url")
    public String img_url; //挂件图片

    @JSONField(name = "name")
    public String name; //挂件名字

    @JSONField(name = "pendants_id")
    public int pendantsId; //挂件ID
}
