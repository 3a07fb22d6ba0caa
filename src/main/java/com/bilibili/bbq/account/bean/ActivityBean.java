/*
 * Holds one activity entry, an image url and the link it opens, filled from JSON by fastjson.
 */
package com.bilibili.bbq.account.bean;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 活动信息
 */
@Keep
public class ActivityBean {
    @JSONField(name = "img_url")
    public String imgUrl;//活动图片
    @JSONField(name = "jump_url")
    public String jumpUrl;//点击图片的跳转链接
}
