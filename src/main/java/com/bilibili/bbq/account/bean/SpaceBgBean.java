/*
 * Holds a space background's image url, name and id, parsed by fastjson from img_url, name and
 * bg_id.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SpaceBgBean {
    @JSONField(name = "img_url")
    public String imgUrl; //装扮背景图片

    @JSONField(name = "name")
    public String name; //背景名字

    @JSONField(name = "bg_id")
    public int bgId; //背景id
}
